// Stand-in for ExoPlayer 2.9 (SeekParameters).
package com.google.android.exoplayer2;

public final class SeekParameters {
    public static final SeekParameters PREVIOUS_SYNC = new SeekParameters();
}
