/*
 * One video-on-demand source: a numeric type plus a video id and url.
 */
package ru.cn.api.medialocator.replies;

import com.google.gson.annotations.SerializedName;

public class Vod {
    @SerializedName("type")
    public int type;

    @SerializedName("video_id")
    public String videoId;

    @SerializedName("video_url")
    public String videoUrl;
}
