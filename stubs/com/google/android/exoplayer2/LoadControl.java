// Stand-in for ExoPlayer 2.9 (LoadControl).
package com.google.android.exoplayer2;

public interface LoadControl {
}
