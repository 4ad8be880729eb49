/*
 * Reply of the telecast and schedule calls, wrapping Telecast entries.
 */
package ru.cn.api.tv.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TelecastsResponse {
    @SerializedName("telecasts")
    public List<Telecast> telecasts;
}
