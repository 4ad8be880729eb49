// Stand-in for ExoPlayer 2.9 (DataSource): reads the bytes a DataSpec names.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;

/**
 * ExoPlayer's open returns a length; bytes come from read.
 */
public interface DataSource {
    /** Opens the data and gives a stream over it. */
    InputStream open(DataSpec dataSpec) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
