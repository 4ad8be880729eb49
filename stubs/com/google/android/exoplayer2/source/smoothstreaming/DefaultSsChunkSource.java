// Stand-in for ExoPlayer 2.9 (DefaultSsChunkSource).
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {
    public static final class Factory implements SsChunkSource.Factory {
        /**
         * The argument is ignored, unlike ExoPlayer's.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
