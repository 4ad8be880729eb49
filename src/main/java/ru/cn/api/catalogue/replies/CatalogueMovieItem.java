/*
 * Gson target for one movie in the catalogue's movie list and collection replies, with its display
 * details under attributes.
 */
package ru.cn.api.catalogue.replies;

import com.google.gson.annotations.SerializedName;

public class CatalogueMovieItem {
    @SerializedName("id")
    public long id;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("attributes")
    public Attributes attributes;

    public static class Attributes {
        @SerializedName("picture_url")
        public String pictureUrl;

        @SerializedName("short_description")
        public String shortDescription;

        @SerializedName("tags")
        public String[] tags;

        /**
         * year arrives as text, not as a number.
         */
        @SerializedName("year")
        public String year;

        /**
         * Boxed, so a missing duration stays null rather than 0. The array fields likewise stay
         * null when their key is absent.
         */
        @SerializedName("duration")
        public Long duration;

        @SerializedName("directors")
        public String[] directors;

        @SerializedName("actors")
        public String[] actors;
    }
}
