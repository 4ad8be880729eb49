/*
 * One part of a rip, listing the locations it can be fetched from.
 */
package ru.cn.api.medialocator.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RipPart {
    @SerializedName("locations")
    public List<Location> locations;
}
