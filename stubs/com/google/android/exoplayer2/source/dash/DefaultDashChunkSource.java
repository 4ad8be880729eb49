// Stand-in for ExoPlayer 2.9 (DefaultDashChunkSource).
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
    public static final class Factory implements DashChunkSource.Factory {
        /**
         * The argument is ignored, unlike ExoPlayer's.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
