/*
 * Reply of the channels calls, wrapping ChannelInfo entries under "channels".
 */
package ru.cn.api.tv.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelInfoResponse {
    @SerializedName("channels")
    public List<ChannelInfo> list;
}
