/*
 * Body of UserDataApi.modify, sent as a "modify_requests" list that starts empty.
 */
package ru.cn.api.userdata.replies;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModifyRequests {
    @SerializedName("modify_requests")
    public final List<ModifyRequest> modifyRequests = new ArrayList<>();
}
