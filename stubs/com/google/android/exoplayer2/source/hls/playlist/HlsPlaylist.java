// Stand-in for ExoPlayer 2.9 (HlsPlaylist): a playlist's tag lines.
package com.google.android.exoplayer2.source.hls.playlist;

import java.util.List;

public class HlsPlaylist {
    public final List<String> tags;

    public HlsPlaylist(List<String> tags) {
        this.tags = tags;
    }
}
