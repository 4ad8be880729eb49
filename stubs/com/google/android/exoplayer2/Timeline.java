// Stand-in for ExoPlayer 2.9 (Timeline): the stand-in's timelines hold one window.
package com.google.android.exoplayer2;

public final class Timeline {
    private final long windowStartTimeMs;
    private final boolean isDynamic;

    Timeline(long windowStartTimeMs, boolean isDynamic) {
        this.windowStartTimeMs = windowStartTimeMs;
        this.isDynamic = isDynamic;
    }

    public int getWindowCount() {
        return 1;
    }

    /**
     * Ignores windowIndex and sets two fields, where the library fills the whole Window for that
     * index.
     */
    public Window getWindow(int windowIndex, Window window) {
        window.windowStartTimeMs = windowStartTimeMs;
        window.isDynamic = isDynamic;
        return window;
    }

    public static final class Window {
        public long windowStartTimeMs = C.TIME_UNSET;
        public boolean isDynamic;
    }
}
