/*
 * A stored element: its id and its raw attribute JSON.
 */
package ru.cn.api.userdata.replies;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Element {
    @SerializedName("id")
    public String id;

    @SerializedName("attributes")
    public JsonObject attributes;

    public <T> T getElement(Class<T> elementClass) {
        // Maps the attributes onto the given class by field name, e.g. into BookmarkClass; null
        // attributes give null.
        return new Gson().fromJson(attributes, elementClass);
    }
}
