// Stand-in for ExoPlayer 2.9 (TrackGroup): formats of one track that can be switched between.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

import java.util.Arrays;

public final class TrackGroup {
    public final int length;
    private final Format[] formats;

    /**
     * An empty group is accepted here, but ExoPlayer's constructor rejects it.
     */
    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackGroup && Arrays.equals(formats, ((TrackGroup) o).formats);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(formats);
    }
}
