/*
 * Gson target for one episode in a series episodes page.
 */
package ru.cn.api.catalogue.replies;

import com.google.gson.annotations.SerializedName;

public class CatalogueEpisodesItem {
    @SerializedName("id")
    public long id;

    @SerializedName("title")
    public String title;

    @SerializedName("attributes")
    public Attributes attributes;

    public static class Attributes {
        @SerializedName("picture_url")
        public String pictureUrl;

        /**
         * duration is boxed, so a missing value stays null, while a missing episode number falls
         * back to 0.
         */
        @SerializedName("duration")
        public Long duration;

        @SerializedName("episode")
        public int episode;
    }
}
