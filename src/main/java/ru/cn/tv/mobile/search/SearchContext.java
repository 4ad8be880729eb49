/*
 * Each constant carries its own int, so reordering the constants does not change the value passed
 * on.
 */
package ru.cn.tv.mobile.search;

/** The section a search started from; passed to the search screen as its int value. */
public enum SearchContext {
    OTHER(0),
    CHANNELS(1),
    TELECAST(2),
    MOVIES(3),
    SERIES(4);

    private final int value;

    SearchContext(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
