// Stand-in for ExoPlayer 2.9 (DashMediaSource): the stand-in does not parse these manifests, so such a source fails to load as an unrecognized format.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {
    private final Uri uri;

    private DashMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Description load() throws UnrecognizedInputFormatException {
        throw new UnrecognizedInputFormatException("Dash manifests are not parsed by the stand-in: " + uri);
    }

    public static final class Factory {
        /**
         * Both factories are ignored, unlike ExoPlayer, which uses them to fetch the manifest and
         * chunks.
         */
        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri);
        }
    }
}
