/*
 * Gson model of one rip of a record: its streaming type, parts, access status and ad-targeting
 * flag.
 */
package ru.cn.api.medialocator.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Rip {
    @SerializedName("streaming_type")
    public StreamingType streaming_type;

    @SerializedName("parts")
    public List<RipPart> parts;

    @SerializedName("status")
    public RipStatus status;

    @SerializedName("ad_targeting")
    public boolean adTargeting;

    /**
     * SerializedName maps the wire strings, e.g. "hls"; Gson leaves the field null for an unknown
     * string.
     */
    public enum StreamingType {
        @SerializedName("hls") HTTP_LIVE_STREAMING,
        @SerializedName("progressive") PROGRESSIVE
    }

    public enum RipStatus {
        @SerializedName("allowed") ACCESS_ALLOWED,
        @SerializedName("denied") ACCESS_DENIED,
        @SerializedName("purchased") ACCESS_PURCHASED
    }
}
