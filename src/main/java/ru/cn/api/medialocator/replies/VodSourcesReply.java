/*
 * Top-level reply of MediaLocatorApi.vodRecords, wrapping VodSourceReply entries.
 */
package ru.cn.api.medialocator.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VodSourcesReply {
    @SerializedName("replies")
    public List<VodSourceReply> replies;
}
