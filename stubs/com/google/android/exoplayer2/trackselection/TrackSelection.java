// Stand-in for ExoPlayer 2.9 (TrackSelection).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

public interface TrackSelection {
    Format getSelectedFormat();

    int getSelectedIndexInTrackGroup();

    interface Factory {
    }
}
