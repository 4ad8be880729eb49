// Stand-in for ExoPlayer 2.9 (MappingTrackSelector): keeps the track groups each renderer was offered.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    protected final void setCurrentMappedTrackInfo(MappedTrackInfo info) {
        currentMappedTrackInfo = info;
    }

    /**
     * Holds only renderer groups; ExoPlayer's also holds renderer types, support levels and
     * unmapped groups.
     */
    public static final class MappedTrackInfo {
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }
}
