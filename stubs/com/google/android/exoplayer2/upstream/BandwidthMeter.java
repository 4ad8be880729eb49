// Stand-in for ExoPlayer 2.9 (BandwidthMeter).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
