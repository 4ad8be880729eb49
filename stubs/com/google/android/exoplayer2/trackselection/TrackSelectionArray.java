// Stand-in for ExoPlayer 2.9 (TrackSelectionArray): one selection (or null) per renderer.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private final TrackSelection[] selections;

    public TrackSelectionArray(TrackSelection... selections) {
        this.selections = selections;
    }

    public TrackSelection get(int index) {
        return selections[index];
    }

    public TrackSelection[] getAll() {
        return selections.clone();
    }
}
