// Stand-in for ExoPlayer 2.9 (AudioSink): only its initialization failure.
package com.google.android.exoplayer2.audio;

public interface AudioSink {
    final class InitializationException extends Exception {
    }
}
