/*
 * Gson target for one page of a list reply: the items, how many were skipped before them, and the
 * total count.
 */
package ru.cn.api.catalogue.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SelectionPage<T> {
    @SerializedName("items")
    public List<T> items;

    @SerializedName("items_skipped")
    public int itemsSkipped;

    @SerializedName("total_count")
    public int totalCount;
}
