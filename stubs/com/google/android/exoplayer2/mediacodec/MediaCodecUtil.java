// Stand-in for ExoPlayer 2.9 (MediaCodecUtil): only its query failure.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {
    }
}
