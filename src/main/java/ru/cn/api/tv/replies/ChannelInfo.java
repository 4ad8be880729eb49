/*
 * Gson model of channel info from the media guide, including its categories, rubrics and the
 * telecast now on air.
 */
package ru.cn.api.tv.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.cn.api.catalogue.replies.Rubric;

public class ChannelInfo {
    @SerializedName("channelId")
    public long channelId;

    @SerializedName("title")
    public String title;

    @SerializedName("logoURL")
    public String logo;

    /**
     * hasSchedule arrives as an int, not a boolean.
     */
    @SerializedName("hasSchedule")
    public int hasSchedule;

    @SerializedName("ageRestriction")
    public int ageRestriction;

    @SerializedName("categories")
    public List<Category> categories;

    @SerializedName("rubrics")
    public List<Rubric> rubrics;

    @SerializedName("currentTelecast")
    public Telecast currentTelecast;

    public static class Category {
        @SerializedName("title")
        public String title;

        @SerializedName("type")
        public CategoryType type;
    }

    /**
     * Matched by constant name with no SerializedName; Gson leaves the field null for an unknown
     * type string.
     */
    public enum CategoryType {
        PORNOGRAPHIC,
        HD,
        INTERSECTIONS,
        OTHER
    }
}
