/*
 * A node of the catalogue's rubric tree as Gson reads it: each rubric may hold child rubrics and
 * input or select options, and defaultFilter() turns the options' default values into a filter
 * keyed by option id.
 */
package ru.cn.api.catalogue.replies;

import android.support.v4.util.LongSparseArray;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Rubric {
    @SerializedName("id")
    public long id;

    @SerializedName("title")
    public String title;

    @SerializedName("ui_hint")
    public UiHintType uiHint;

    @SerializedName("subitems")
    public List<Rubric> subitems;

    @SerializedName("options")
    public List<RubricOption> options;

    public Rubric() {
    }

    /**
     * The options that carry a default value, keyed by option id.
     */
    public LongSparseArray<String> defaultFilter() {
        LongSparseArray<String> filter = new LongSparseArray<>();
        if (options != null) {
            for (RubricOption option : options) {
                // Options without a default are skipped, so a null or empty option list gives an
                // empty filter. Two options with the same id keep the later value, because put
                // replaces the earlier one.
                if (option.defaultValue != null) {
                    filter.put(option.id, option.defaultValue);
                }
            }
        }
        return filter;
    }

    public static Rubric fromJson(String json) {
        return new Gson().fromJson(json, Rubric.class);
    }

    /**
     * Hint codes as the server sends them.
     */
    public enum UiHintType {
        /**
         * The server sends the hint as a string code, for example "1" for TOP, and getValue()
         * returns that same number as an int. An unknown code leaves uiHint null.
         */
        @SerializedName("1") TOP(1),
        @SerializedName("2") GENRES(2),
        @SerializedName("3") STORIES(3);

        private final int value;

        UiHintType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
