/*
 * onTimelineChanged is given each new manifest and replaces the tags every time, so getHlsTags
 * always returns those of the latest call, never a merge of earlier ones.
 */
package ru.dorvolio.player.exoplayer;

import com.google.android.exoplayer2.source.hls.HlsManifest;

import java.util.Collections;
import java.util.List;

/**
 * The tags of the HLS media playlist last loaded; empty for other kinds of stream.
 */
final class ExoHlsTags {
    private List<String> hlsTags = Collections.emptyList();

    List<String> getHlsTags() {
        return hlsTags;
    }

    void onTimelineChanged(Object manifest) {
        if (manifest instanceof HlsManifest && ((HlsManifest) manifest).mediaPlaylist != null) {
            hlsTags = ((HlsManifest) manifest).mediaPlaylist.tags;
        } else {
            hlsTags = Collections.emptyList();
        }
    }
}
