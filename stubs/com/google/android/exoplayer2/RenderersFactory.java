// Stand-in for ExoPlayer 2.9 (RenderersFactory).
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
