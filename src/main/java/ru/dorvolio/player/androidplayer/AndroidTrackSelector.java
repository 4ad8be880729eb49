/*
 * Implements Selector on top of Android's MediaPlayer, where only audio tracks can be listed and
 * switched. Subtitle and video queries return empty lists or zero, and their actions do nothing.
 * MediaPlayer numbers tracks by their position in its full track array, whereas this interface
 * counts only audio tracks, so the audio methods translate between the two by walking
 * getTrackInfo. The last selected position is cached for API levels below 21, and reset clears
 * that cache.
 */
package ru.dorvolio.player.androidplayer;

import android.media.MediaPlayer;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import ru.dorvolio.player.Selector;

import timber.log.Timber;

public class AndroidTrackSelector implements Selector<AndroidTrackInfo> {
    private final MediaPlayer player;
    /**
     * Position in the full MediaPlayer track array of the last audio track selected here, or -1 if
     * none has been selected since construction or reset.
     */
    private int selectedAudioTrack = -1;

    AndroidTrackSelector(MediaPlayer player) {
        this.player = player;
    }

    /**
     * Get currently selected audio track position.
     */
    private int getCurrentAudioTrackPosition() {
        // getSelectedTrack exists only from API 21. Below that, the cached selection is used,
        // falling back to the first audio track's position, or -1 when there is no audio track.
        if (Build.VERSION.SDK_INT >= 21)
            return player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        if (selectedAudioTrack != -1)
            return selectedAudioTrack;
        MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        for (int i = 0; i < tracks.length; ++i) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                return i;
        }
        return -1;
    }

    /**
     * Get tracks of given type
     *
     * @param type Type of track, can be any of:
     *             MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO or
     *             MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO or
     *             MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
     */
    private List<AndroidTrackInfo> getTracks(int type) {
        MediaPlayer.TrackInfo[] sourceTracks;
        try {
            // getTrackInfo can throw when the player is not in a suitable state. The failure is
            // logged and an empty list is returned.
            sourceTracks = player.getTrackInfo();
        } catch (Exception e) {
            Timber.e("Unable to get tracks of type %d", type);
            return new ArrayList<>(0);
        }
        List<AndroidTrackInfo> result = new ArrayList<>(sourceTracks.length);
        for (int i = 0; i < sourceTracks.length; ++i) {
            MediaPlayer.TrackInfo info = sourceTracks[i];
            // Each kept track carries its position in the full array, so it can be mapped back to
            // MediaPlayer's numbering.
            if (info.getTrackType() == type)
                result.add(AndroidTrackInfo.createTrackInfo(info, i));
        }
        return result;
    }

    @Override
    public boolean canAdaptiveAudioStreaming() {
        return false;
    }

    @Override
    public boolean canAdaptiveVideoStreaming() {
        return false;
    }

    @Override
    public boolean canDeactivateAudio() {
        return false;
    }

    @Override
    public boolean canDeactivateSubtitles() {
        return false;
    }

    @Override
    public void disableAudio() {

    }

    @Override
    public void disableSubtitles() {

    }

    @Override
    public void disableVideo() {
    }

    @Override
    public List<AndroidTrackInfo> getAudioTracks() {
        return getTracks(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
    }

    @Override
    public int getAudioTracksCount() {
        // Builds the full audio list just to count it, so on failure it shares getTracks' empty
        // result and returns 0.
        return getAudioTracks().size();
    }

    @Override
    public int getCurrentAudioTrackIndex() {
        // Converts a full-array position into an audio-only index. With tracks [video, audio,
        // text, audio] and current position 3, the one audio track before it brings audioSoFar to
        // 1, which is returned. A position that does not hold an audio track yields -1.
        int currentIndex = getCurrentAudioTrackPosition();
        if (currentIndex == -1)
            return -1;
        int audioSoFar = 0;
        MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        for (int i = 0; i < tracks.length; ++i) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                if (currentIndex == i)
                    return audioSoFar;
                ++audioSoFar;
            }
        }
        return -1;
    }

    /**
     * Subtitle and video indices are fixed at 0, even though their track lists are always empty.
     */
    @Override
    public int getCurrentSubtitlesTrackIndex() {
        return 0;
    }

    @Override
    public int getCurrentVideoTrackIndex() {
        return 0;
    }

    @Override
    public List<AndroidTrackInfo> getSubtitleTracks() {
        return new ArrayList<>(0);
    }

    @Override
    public int getSubtitlesTracksCount() {
        return getSubtitleTracks().size();
    }

    @Override
    public List<AndroidTrackInfo> getVideoTracks() {
        return new ArrayList<>(0);
    }

    @Override
    public int getVideoTracksCount() {
        return 0;
    }

    /**
     * Clears the cached selection, so later lookups below API 21 fall back to the first audio
     * track.
     */
    public void reset() {
        selectedAudioTrack = -1;
    }

    @Override
    public void selectAudioTrack(int i) {
        // The reverse of getCurrentAudioTrackIndex: i counts down at each audio track, so i = 1 on
        // [video, audio, text, audio] selects position 3. An i outside the audio range selects
        // nothing and leaves the cache unchanged.
        MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        for (int trackPosition = 0; trackPosition < tracks.length; ++trackPosition) {
            if (tracks[trackPosition].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                if (i == 0) {
                    player.selectTrack(trackPosition);
                    // remembered for API levels without getSelectedTrack()
                    selectedAudioTrack = trackPosition;
                    return;
                }
                i--;
            }
        }
    }

    @Override
    public void selectSubtitlesTrack(int i) {

    }

    @Override
    public void selectVideoTrack(int i) {
    }

    @Override
    public void setAdaptiveVideoStream() {

    }
}
