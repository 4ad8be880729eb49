/*
 * A backend's tracks grouped into audio, subtitles and video. Each group has a list, a count, a
 * current index and selection by index, plus checks for what can be made adaptive or turned off. T
 * lets each backend return its own TrackInfo subclass.
 */
package ru.dorvolio.player;

import java.util.List;

import ru.dorvolio.player.base.TrackInfo;

/**
 * A backend's tracks by type; indexes are positions in the lists it returns.
 */
public interface Selector<T extends TrackInfo> {
    boolean canAdaptiveAudioStreaming();

    boolean canAdaptiveVideoStreaming();

    boolean canDeactivateAudio();

    boolean canDeactivateSubtitles();

    void disableAudio();

    void disableSubtitles();

    void disableVideo();

    List<T> getAudioTracks();

    int getAudioTracksCount();

    int getCurrentAudioTrackIndex();

    int getCurrentSubtitlesTrackIndex();

    int getCurrentVideoTrackIndex();

    List<T> getSubtitleTracks();

    int getSubtitlesTracksCount();

    List<T> getVideoTracks();

    int getVideoTracksCount();

    void selectAudioTrack(int index);

    void selectSubtitlesTrack(int index);

    void selectVideoTrack(int index);

    void setAdaptiveVideoStream();

    /**
     * Receives the chosen track.
     */
    interface TrackSelector<T> {
        void onTrackSelected(T track);
    }
}
