/*
 * One change: the operation is fixed at construction, while attributes are set afterwards and stay
 * null until then.
 */
package ru.cn.api.userdata.replies;

import com.google.gson.annotations.SerializedName;

public class ModifyRequestChange {
    @SerializedName("operation")
    public final ChangeOperation operation;

    @SerializedName("attributes")
    public Attributes attributes;

    public ModifyRequestChange(ChangeOperation operation) {
        this.operation = operation;
    }
}
