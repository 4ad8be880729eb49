/*
 * Reply of RegistryApi.whereAmI: the contractor, the territories and the reported ip address.
 */
package ru.cn.api.registry.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WhereAmI {
    @SerializedName("contractor")
    public Contractor contractor;

    @SerializedName("territories")
    public List<Territory> territories;

    @SerializedName("ipAddress")
    public String ipAddress;

    /**
     * Takes the first territory, or null when the list is null or empty.
     */
    public Territory getTerritory() {
        return territories == null || territories.isEmpty() ? null : territories.get(0);
    }
}
