/*
 * Contract for listing one kind of track by name, selecting one by index, disabling them or
 * switching to adaptive choice; TrackNameGenerator turns each TrackInfo into its name.
 */
package ru.dorvolio.player;

import java.util.List;

import ru.dorvolio.player.base.TrackInfo;

/**
 * One kind of track (audio, subtitles or video) of the current player, as a list to choose from.
 */
public interface ITrackSelector {
    boolean adaptive();

    boolean containsTracks();

    boolean deactivatable();

    void disable();

    int getCurrentTrackIndex();

    List<String> getTracksName(TrackNameGenerator generator);

    void selectItem(int i);

    void setAdaptive();

    interface TrackNameGenerator {
        String getName(TrackInfo trackInfo);
    }
}
