/*
 * One page of elements from UserDataApi.elements plus the server's total_count.
 */
package ru.cn.api.userdata.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ElementsReply {
    @SerializedName("elements")
    public List<Element> elements;

    @SerializedName("total_count")
    public int total_count;
}
