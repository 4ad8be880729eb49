/*
 * Immutable holder set once by the constructor; titleId and optionsArrayId hold int resource ids,
 * not the text and the array.
 */
package ru.cn.tv.stb.settings;

/** A settings row chosen from a list: its preference key, title and options array. */
public class PreferenceItem {
    public final String key;
    public final int titleId;
    public final int optionsArrayId;

    public PreferenceItem(String key, int titleId, int optionsArrayId) {
        this.key = key;
        this.titleId = titleId;
        this.optionsArrayId = optionsArrayId;
    }
}
