/*
 * Gson target for one rubric option: its id, whether it takes free input or a choice from a list,
 * and an optional default value that Rubric.defaultFilter() collects.
 */
package ru.cn.api.catalogue.replies;

import com.google.gson.annotations.SerializedName;

public class RubricOption {
    @SerializedName("id")
    public long id;

    @SerializedName("type")
    public RubricOptionType type;

    @SerializedName("default_value")
    public String defaultValue;

    public enum RubricOptionType {
        @SerializedName("input") INPUT,
        @SerializedName("select") SELECT
    }
}
