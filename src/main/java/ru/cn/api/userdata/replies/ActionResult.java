/*
 * Result of one user-data action, reported as a numeric code.
 */
package ru.cn.api.userdata.replies;

import com.google.gson.annotations.SerializedName;

public class ActionResult {
    @SerializedName("code")
    public int code;
}
