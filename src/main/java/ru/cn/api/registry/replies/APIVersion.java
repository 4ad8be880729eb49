/*
 * Gson keeps the initial majorVersion of 1 when the reply has no majorVersion key.
 */
package ru.cn.api.registry.replies;

import com.google.gson.annotations.SerializedName;

public class APIVersion {
    @SerializedName("location")
    public String location;

    /** A version made on the device (a user playlist) counts as the first. */
    @SerializedName("majorVersion")
    public int majorVersion = 1;
}
