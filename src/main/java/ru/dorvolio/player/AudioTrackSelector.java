/*
 * Adapts the audio half of a Selector to the ITrackSelector interface by forwarding each call to
 * the matching audio method. Whether audio is adaptive can be queried, but setAdaptive does
 * nothing here.
 */
package ru.dorvolio.player;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import ru.dorvolio.player.base.TrackInfo;

public class AudioTrackSelector<T extends TrackInfo> implements ITrackSelector {
    private final Selector<T> trackSelector;

    public AudioTrackSelector(final Selector<T> trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public boolean adaptive() {
        return trackSelector.canAdaptiveAudioStreaming();
    }

    /**
     * One audio track leaves nothing to choose, so at least two are required.
     */
    @Override
    public boolean containsTracks() {
        return trackSelector.getAudioTracksCount() > 1;
    }

    @Override
    public boolean deactivatable() {
        return trackSelector.canDeactivateAudio();
    }

    @Override
    public void disable() {
        trackSelector.disableAudio();
    }

    @Override
    public int getCurrentTrackIndex() {
        return trackSelector.getCurrentAudioTrackIndex();
    }

    @Override
    public List<String> getTracksName(TrackNameGenerator generator) {
        List<T> audioTracks = trackSelector.getAudioTracks();
        // Matches containsTracks: with fewer than two tracks an empty list comes back instead of a
        // single name.
        if (audioTracks.size() < 2)
            return new ArrayList<>(0);
        return Stream.of(audioTracks).map(generator::getName).toList();
    }

    @Override
    public void selectItem(int i) {
        trackSelector.selectAudioTrack(i);
    }

    @Override
    public void setAdaptive() {
    }
}
