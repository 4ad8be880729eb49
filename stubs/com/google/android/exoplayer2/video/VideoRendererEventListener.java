// Stand-in for ExoPlayer 2.9 (VideoRendererEventListener).
package com.google.android.exoplayer2.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface VideoRendererEventListener {
    void onVideoEnabled(DecoderCounters counters);
    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);
    void onVideoInputFormatChanged(Format format);
    void onDroppedFrames(int count, long elapsedMs);
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    void onRenderedFirstFrame(Surface surface);
    void onVideoDisabled(DecoderCounters counters);
}
