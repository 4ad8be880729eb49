/*
 * Kind of change in a modify request, sent as "add" or "replace".
 */
package ru.cn.api.userdata.replies;

import com.google.gson.annotations.SerializedName;

public enum ChangeOperation {
    @SerializedName("add") ADD,
    @SerializedName("replace") REPLACE
}
