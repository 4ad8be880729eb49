/*
 * Adapts the video half of a Selector to ITrackSelector. Video can never be switched off through
 * this adapter, and it is the only one of the three adapters whose setAdaptive forwards to the
 * selector.
 */
package ru.dorvolio.player;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ru.dorvolio.player.base.TrackInfo;

public class VideoTrackSelector<T extends TrackInfo> implements ITrackSelector {
    private final Selector<T> trackSelector;

    public VideoTrackSelector(final Selector<T> trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public boolean adaptive() {
        return trackSelector.canAdaptiveVideoStreaming();
    }

    @Override
    public boolean containsTracks() {
        // As with audio, a single track offers no choice.
        return trackSelector.getVideoTracksCount() > 1;
    }

    @Override
    public boolean deactivatable() {
        return false;
    }

    @Override
    public void disable() {
        trackSelector.disableVideo();
    }

    @Override
    public int getCurrentTrackIndex() {
        return trackSelector.getCurrentVideoTrackIndex();
    }

    @Override
    public List<String> getTracksName(TrackNameGenerator generator) {
        List<T> videoTracks = trackSelector.getVideoTracks();
        // Fewer than two tracks give an empty list, consistent with containsTracks.
        if (videoTracks.size() < 2)
            return new ArrayList<>(0);
        return Stream.of(videoTracks).map(generator::getName).toList();
    }

    @Override
    public void selectItem(int i) {
        trackSelector.selectVideoTrack(i);
    }

    @Override
    public void setAdaptive() {
        // Hands track choice back to the selector's adaptive video streaming.
        trackSelector.setAdaptiveVideoStream();
    }
}
