/*
 * Holds the vod sources for one entry of a VodSourcesReply.
 */
package ru.cn.api.medialocator.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VodSourceReply {
    @SerializedName("vods")
    public List<Vod> vods;
}
