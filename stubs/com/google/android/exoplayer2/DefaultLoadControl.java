// Stand-in for ExoPlayer 2.9 (DefaultLoadControl): buffering thresholds; the stand-in player does not buffer.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {
    /**
     * Every threshold and the allocator are ignored here, unlike ExoPlayer, where they decide
     * buffering.
     */
    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                              int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
    }
}
