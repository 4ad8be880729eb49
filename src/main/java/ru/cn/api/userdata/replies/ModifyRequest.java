/*
 * Changes for one target id; the list starts empty, and callers append ModifyRequestChange entries
 * before sending.
 */
package ru.cn.api.userdata.replies;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModifyRequest {
    @SerializedName("target_id")
    public final String targetId;

    @SerializedName("changes")
    public final List<ModifyRequestChange> changes = new ArrayList<>();

    public ModifyRequest(String targetId) {
        this.targetId = targetId;
    }
}
