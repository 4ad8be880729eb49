// Stand-in for ExoPlayer 2.9 (TrackSelector): chooses a track for each renderer; a change of choice makes the player choose again.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {
    private Runnable invalidationListener;

    public final void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    public abstract TrackSelectionArray selectTracks(int[] rendererTypes, TrackGroupArray[] rendererTrackGroups);

    protected final void invalidate() {
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }
}
