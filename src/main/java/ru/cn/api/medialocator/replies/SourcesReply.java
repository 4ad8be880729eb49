/*
 * Top-level reply of MediaLocatorApi.records, wrapping the list of SourceReply entries.
 */
package ru.cn.api.medialocator.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SourcesReply {
    @SerializedName("replies")
    public List<SourceReply> replies;
}
