/*
 * Deserialised stream location: a single uri string read from the reply's "uri" key.
 */
package ru.cn.api.medialocator.replies;

import com.google.gson.annotations.SerializedName;

public class Location {
    @SerializedName("uri")
    public String uri;
}
