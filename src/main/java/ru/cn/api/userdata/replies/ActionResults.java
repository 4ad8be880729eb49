/*
 * List of ActionResult returned by UserDataApi.delete and modify.
 */
package ru.cn.api.userdata.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActionResults {
    @SerializedName("results")
    public List<ActionResult> results;
}
