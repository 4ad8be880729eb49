// Stand-in for ExoPlayer 2.9 (DashChunkSource).
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {
    interface Factory {
    }
}
