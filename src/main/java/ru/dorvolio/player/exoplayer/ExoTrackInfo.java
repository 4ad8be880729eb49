/*
 * Identifies a track by its renderer, group and track indices, the coordinates
 * DefaultTrackSelector overrides need, plus the height, language and MIME type taken from its
 * Format.
 */
package ru.dorvolio.player.exoplayer;

import com.google.android.exoplayer2.Format;

import ru.dorvolio.player.base.TrackInfo;

final class ExoTrackInfo extends TrackInfo {
    final int rendererIndex;
    final int groupIndex;
    /**
     * A negative value makes setTrack disable the renderer instead of selecting a track.
     */
    final int trackIndex;
    final String sampleMimeType;

    private ExoTrackInfo(final int rendererIndex,
                         final int groupIndex,
                         final int trackIndex,
                         final Format format) {
        super(format.height, format.language);
        this.rendererIndex = rendererIndex;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.sampleMimeType = format.sampleMimeType;
        String id = format.id;

    }

    static ExoTrackInfo createTrackInfo(final Format expected,
                                        final int rendererIndex,
                                        final int groupIndex,
                                        final int trackIndex) {
        return new ExoTrackInfo(rendererIndex, groupIndex, trackIndex, expected);
    }

    /**
     * Equality uses only the three indices, so two instances with different height, language or
     * MIME type but the same indices are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExoTrackInfo)) return false;

        ExoTrackInfo that = (ExoTrackInfo) o;

        return rendererIndex == that.rendererIndex
                && groupIndex == that.groupIndex
                && trackIndex == that.trackIndex;

    }

    @Override
    public int hashCode() {
        // Indices 1, 0 and 2 hash to (1*31+0)*31+2 = 963; only the fields equals compares are
        // used, keeping the two consistent.
        int result = rendererIndex;
        result = 31 * result + groupIndex;
        result = 31 * result + trackIndex;
        return result;
    }
}
