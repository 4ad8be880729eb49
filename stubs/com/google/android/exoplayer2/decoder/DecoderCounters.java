// Stand-in for ExoPlayer 2.9 (DecoderCounters): a renderer's buffer counts.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
    public int inputBufferCount;
    public int skippedOutputBufferCount;
    public int renderedOutputBufferCount;
    public int droppedBufferCount;
    public int maxConsecutiveDroppedBufferCount;
}
