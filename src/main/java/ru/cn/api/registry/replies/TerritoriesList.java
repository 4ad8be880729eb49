/*
 * Reply of RegistryApi.territories wrapping the list of Territory entries.
 */
package ru.cn.api.registry.replies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TerritoriesList {
    @SerializedName("territories")
    public List<Territory> territories;
}
