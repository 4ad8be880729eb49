/*
 * Rips found for one catalogue item, keyed by its numeric catalogue_item_id.
 */
package ru.cn.api.medialocator.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SourceReply {
    @SerializedName("catalogue_item_id")
    public long catalogue_item_id;

    @SerializedName("rips")
    public List<Rip> rips;
}
