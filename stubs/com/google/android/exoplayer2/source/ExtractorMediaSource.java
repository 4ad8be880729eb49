// Stand-in for ExoPlayer 2.9 (ExtractorMediaSource): a progressive stream. The stand-in reads its
// first bytes to see that there is media; an empty one is an unrecognized format.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

public final class ExtractorMediaSource implements MediaSource {
    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public Description load() throws IOException {
        // Only an empty stream fails here, while ExoPlayer raises UnrecognizedInputFormatException
        // when no extractor recognizes the data.
        try (InputStream in = dataSourceFactory.createDataSource().open(new DataSpec(uri))) {
            if (in.read(new byte[188]) <= 0) {
                throw new UnrecognizedInputFormatException("No media in " + uri);
            }
        }
        // The tracks are fixed here, one AVC video and one AAC audio track with zero bitrate and
        // size, while ExoPlayer reports the tracks the extractor finds.
        Description description = new Description();
        description.video = new TrackGroupArray(new TrackGroup(new Format("0", "video/avc", 0, 0, 0, null)));
        description.audio = new TrackGroupArray(new TrackGroup(new Format("1", "audio/mp4a-latm", 0, 0, 0, null)));
        return description;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }
}
