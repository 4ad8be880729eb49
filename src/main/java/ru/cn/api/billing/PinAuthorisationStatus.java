/*
 * Gson target for the pin status reply. status is matched to the enum constants by their exact
 * names, since none of them carries a SerializedName.
 */
package ru.cn.api.billing;

import com.google.gson.annotations.SerializedName;

/**
 * The private office's answer on whether the user authorised the parental pin code.
 */
public class PinAuthorisationStatus {

    public enum Status {
        ACCEPTED,
        REJECTED,
        NOT_REQUESTED
    }

    @SerializedName("status")
    public Status status;
}
