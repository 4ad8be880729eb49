// Stand-in for ExoPlayer 2.9 (HlsManifest): the manifest an HLS source gives its timeline.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;

/**
 * ExoPlayer's manifest also holds the master playlist.
 */
public final class HlsManifest {
    public final HlsPlaylist mediaPlaylist;

    public HlsManifest(HlsPlaylist mediaPlaylist) {
        this.mediaPlaylist = mediaPlaylist;
    }
}
