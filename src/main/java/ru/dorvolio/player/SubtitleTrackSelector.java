/*
 * Adapts the subtitle half of a Selector to ITrackSelector. Unlike the audio and video adapters,
 * it never reports adaptive mode, and whether a single track counts as a choice depends on whether
 * the selector can switch subtitles off.
 */
package ru.dorvolio.player;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ru.dorvolio.player.base.TrackInfo;

public class SubtitleTrackSelector<T extends TrackInfo> implements ITrackSelector {
    private final Selector<T> trackSelector;

    public SubtitleTrackSelector(final Selector<T> trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public boolean adaptive() {
        // Subtitles never report adaptive mode, and setAdaptive below does nothing.
        return false;
    }

    @Override
    public boolean containsTracks() {
        // Needs at least two tracks, or one when subtitles can be deactivated, so a single track
        // can be toggled.
        return trackSelector.getSubtitlesTracksCount() > (deactivatable() ? 0 : 1);
    }

    @Override
    public boolean deactivatable() {
        return trackSelector.canDeactivateSubtitles();
    }

    @Override
    public void disable() {
        trackSelector.disableSubtitles();
    }

    @Override
    public int getCurrentTrackIndex() {
        return trackSelector.getCurrentSubtitlesTrackIndex();
    }

    @Override
    public List<String> getTracksName(TrackNameGenerator generator) {
        List<T> subtitleTracks = trackSelector.getSubtitleTracks();
        // Only an empty track list yields no names. One track is already listed, which is a lower
        // threshold than the audio and video adapters use.
        if (subtitleTracks.size() < 1)
            return new ArrayList<>(0);
        return Stream.of(subtitleTracks).map(generator::getName).toList();
    }

    @Override
    public void selectItem(int i) {
        trackSelector.selectSubtitlesTrack(i);
    }

    @Override
    public void setAdaptive() {
    }
}
