/*
 * Gson target for one entry of a rubric's items page, where guide_type tells what kind of media
 * the entry is.
 */
package ru.cn.api.catalogue.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CatalogueItem {
    @SerializedName("id")
    public long id;

    @SerializedName("title")
    public String title;

    @SerializedName("guide_type")
    public MediaGuideType guideType;

    @SerializedName("selection_attributes")
    public SelectionAttributes selectionAttributes;

    /**
     * Holds full Rubric objects, so one item can lead to further rubrics.
     */
    @SerializedName("related_rubrics")
    public List<Rubric> relatedRubrics;

    public static class SelectionAttributes {
        @SerializedName("views_count")
        public int viewsCount;
    }

    /**
     * Each constant is read from the lower-case string in its SerializedName. Any other string
     * leaves guideType null.
     */
    public enum MediaGuideType {
        @SerializedName("fragment") FRAGMENT,
        @SerializedName("channel") CHANNEL,
        @SerializedName("movie") MOVIE,
        @SerializedName("series") SERIES,
        @SerializedName("tv_show") TV_SHOW
    }
}
