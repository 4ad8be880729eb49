// Stand-in for ExoPlayer 2.9 (MediaSource): the stand-in player asks a source for its description (timeline, manifest, tracks); it plays nothing.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** Runs off the main thread. */
    Description load() throws IOException;

    /**
     * ExoPlayer has no such class; its sources report timelines and tracks separately.
     */
    final class Description {
        public Object manifest;
        public long durationMs = com.google.android.exoplayer2.C.TIME_UNSET;
        public boolean isDynamic;
        public long windowStartTimeMs = com.google.android.exoplayer2.C.TIME_UNSET;
        public TrackGroupArray video = TrackGroupArray.EMPTY;
        public TrackGroupArray audio = TrackGroupArray.EMPTY;
        public TrackGroupArray text = TrackGroupArray.EMPTY;
    }
}
