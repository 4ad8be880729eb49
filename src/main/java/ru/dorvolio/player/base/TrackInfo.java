/*
 * Immutable pair of public final fields, set once in the constructor and read directly by callers.
 */
package ru.dorvolio.player.base;

/**
 * A track as the selectors list it: the video height (0 when not known) and the language.
 */
public class TrackInfo {
    public final int height;
    public final String language;

    public TrackInfo(int height, String language) {
        this.height = height;
        this.language = language;
    }
}
