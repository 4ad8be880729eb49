/*
 * Gson target for the attributes of a series.
 */
package ru.cn.api.catalogue.replies;

import com.google.gson.annotations.SerializedName;

public class CatalogueSeriesSelectionAttributes {
    @SerializedName("year")
    public String year;

    @SerializedName("picture_url")
    public String pictureUrl;

    /**
     * Season numbers as ints. The field stays null, not empty, when the reply has no seasons key.
     */
    @SerializedName("seasons")
    public int[] seasons;

    @SerializedName("tags")
    public String[] tags;

    @SerializedName("directors")
    public String[] directors;

    @SerializedName("actors")
    public String[] actors;
}
