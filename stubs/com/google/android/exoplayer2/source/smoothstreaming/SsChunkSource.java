// Stand-in for ExoPlayer 2.9 (SsChunkSource).
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {
    interface Factory {
    }
}
