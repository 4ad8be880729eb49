/*
 * Gson target for one series in the catalogue's series list and collection replies. Its attributes
 * use the separate CatalogueSeriesSelectionAttributes type.
 */
package ru.cn.api.catalogue.replies;

import com.google.gson.annotations.SerializedName;

public class CatalogueSeriesItem {
    @SerializedName("id")
    public long id;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("attributes")
    public CatalogueSeriesSelectionAttributes attributes;
}
