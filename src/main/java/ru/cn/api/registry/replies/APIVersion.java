package ru.cn.api.registry.replies;

import com.google.gson.annotations.SerializedName;

public class APIVersion {
    @SerializedName("location")
    public String location;

    @SerializedName("majorVersion")
    public int majorVersion;
}
