// Stand-in for ExoPlayer 2.9 (HlsPlaylistTracker): only its failures.
package com.google.android.exoplayer2.source.hls.playlist;

import java.io.IOException;

public interface HlsPlaylistTracker {
    /**
     * ExoPlayer's versions of both carry the playlist url.
     */
    final class PlaylistStuckException extends IOException {
    }

    final class PlaylistResetException extends IOException {
    }
}
