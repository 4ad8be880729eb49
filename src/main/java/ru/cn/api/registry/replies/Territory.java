/*
 * A territory with id and title; timezone is boxed so an absent value stays null instead of 0.
 */
package ru.cn.api.registry.replies;

import com.google.gson.annotations.SerializedName;

public class Territory {
    @SerializedName("territoryId")
    public long territoryId;

    @SerializedName("title")
    public String title;

    /** Offset from UTC in seconds; null when unknown. */
    @SerializedName("timezone")
    public Long timezone;
}
