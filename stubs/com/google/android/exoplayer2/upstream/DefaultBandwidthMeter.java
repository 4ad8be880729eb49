// Stand-in for ExoPlayer 2.9 (DefaultBandwidthMeter): the stand-in measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
