/*
 * Exposes the audio, video and text tracks of an ExoPlayer instance as flat lists of ExoTrackInfo
 * and reports choices among them. Each list is built from the track groups that
 * SpleenyTrackSelector returns for the renderer of that type, with one entry per format. Lists are
 * rebuilt on every call, so an index only has meaning against the player's state at that moment.
 * Current-track queries read the player's active selections and look the result up in those lists.
 * Selecting an index hands the matching entry to the listener given at construction, while
 * disabling subtitles and restoring adaptive video act on the track selector directly.
 */
package ru.dorvolio.player.exoplayer;

import com.annimon.stream.Stream;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;

import ru.dorvolio.player.Selector;

final class ExoTrackSelector implements Selector<ExoTrackInfo> {

    private final SpleenyTrackSelector trackSelector;
    private final SimpleExoPlayer player;
    private final boolean disableableSubtitles;
    /**
     * Receives the entry picked by selectAudioTrack, selectSubtitlesTrack or selectVideoTrack;
     * those calls apply no selection inside this class.
     */
    private final Selector.TrackSelector<ExoTrackInfo> trackSelectedListener;

    ExoTrackSelector(final SimpleExoPlayer player, final SpleenyTrackSelector trackSelector,
                     final boolean disableableSubtitles, final Selector.TrackSelector<ExoTrackInfo> trackSelectedListener) {
        this.player = player;
        this.trackSelector = trackSelector;
        this.trackSelectedListener = trackSelectedListener;
        this.disableableSubtitles = disableableSubtitles;
    }

    /**
     * Builds an ExoTrackInfo from the selection the player currently holds for the renderer of the
     * given type. It returns null when that renderer has no selection, and throws when no renderer
     * of that type exists.
     */
    private ExoTrackInfo getCurrentTrackByType(int typeTrack) {
        final int rendererIndex = trackSelector.getRendererIndex(player, typeTrack);
        if (rendererIndex < 0) {
            throw new IllegalStateException("These is't the renderer you're looking for");
        }
        final TrackSelection selection = player.getCurrentTrackSelections().get(rendererIndex);
        if (selection == null) {
            return null;
        }
        final Format selectedFormat = selection.getSelectedFormat();
        // The group index is searched separately because a TrackSelection reports only the track's
        // position inside its own group.
        return ExoTrackInfo.createTrackInfo(selectedFormat, rendererIndex, getGroupIndex(typeTrack, selectedFormat), selection.getSelectedIndexInTrackGroup());
    }

    /**
     * Scans every group and track in order and returns the index of the first group holding a
     * format equal to the selected one. It returns -1 before the player is ready, when there are
     * no groups, or when nothing matches.
     */
    private int getGroupIndex(int typeTrack, Format selectedFormat) {
        if (player.getPlaybackState() != SimpleExoPlayer.STATE_READY) {
            return -1;
        }
        final TrackGroupArray arrayByTrackType = trackSelector.getGroupArrayByTrackType(player, typeTrack);
        if (arrayByTrackType == null) {
            return -1;
        }
        for (int i = 0, length = arrayByTrackType.length; i < length; i++) {
            final TrackGroup trackGroup = arrayByTrackType.get(i);
            for (int j = 0, trackGroupLength = trackGroup.length; j < trackGroupLength; j++) {
                if (trackGroup.getFormat(j).equals(selectedFormat)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Flattens the type's track groups into one list with an entry per format, each tagged with
     * its renderer, group and in-group positions; for groups [[a, b], [c]] the entries carry
     * (0,0), (0,1) and (1,0). Before the player is ready it returns an empty list.
     */
    private List<ExoTrackInfo> getTrackInfoByType(final int type) {
        if (player.getPlaybackState() != SimpleExoPlayer.STATE_READY) {
            return new ArrayList<>(0);
        }
        final int rendererIndex = trackSelector.getRendererIndex(player, type);
        final TrackGroupArray typeTrackGroups = trackSelector.getGroupArrayByTrackType(player, type);
        if (typeTrackGroups == null) {
            return new ArrayList<>(0);
        }
        final List<ExoTrackInfo> list = new ArrayList<>();
        for (int i = 0, length = typeTrackGroups.length; i < length; i++) {
            final TrackGroup trackGroup = typeTrackGroups.get(i);
            for (int j = 0, trackGroupLength = trackGroup.length; j < trackGroupLength; j++) {
                list.add(ExoTrackInfo.createTrackInfo(trackGroup.getFormat(j), rendererIndex, i, j));
            }
        }
        // CEA-608 caption tracks are dropped after indexing, so list positions can differ from the
        // group positions stored in each entry.
        return Stream.of(list).filter(exoTrackInfo -> !MimeTypes.APPLICATION_CEA608.equals(exoTrackInfo.sampleMimeType)).toList();
    }

    /**
     * The index is a position in the filtered list from getTrackInfoByType; an index at or beyond
     * the list size is ignored without notifying the listener.
     */
    private void trackSelected(final int type, final int index) {
        final List<ExoTrackInfo> list = getTrackInfoByType(type);
        if (list.size() > index) {
            trackSelectedListener.onTrackSelected(list.get(index));
        }
    }

    @Override
    public boolean canAdaptiveAudioStreaming() {
        return false;
    }

    @Override
    public boolean canAdaptiveVideoStreaming() {
        return true;
    }

    @Override
    public boolean canDeactivateAudio() {
        return false;
    }

    @Override
    public boolean canDeactivateSubtitles() {
        return disableableSubtitles;
    }

    @Override
    public void disableAudio() {
    }

    @Override
    public void disableSubtitles() {
        final int rendererIndex = trackSelector.getRendererIndex(player, C.TRACK_TYPE_TEXT);
        // Disables the whole text renderer rather than deselecting a single track.
        trackSelector.setRendererDisabled(rendererIndex, true);
    }

    @Override
    public void disableVideo() {

    }

    @Override
    public List<ExoTrackInfo> getAudioTracks() {
        return getTrackInfoByType(C.TRACK_TYPE_AUDIO);
    }

    @Override
    public int getAudioTracksCount() {
        return getAudioTracks().size();
    }

    @Override
    public int getCurrentAudioTrackIndex() {
        // indexOf gives -1 when no entry in the freshly built list equals the current track.
        return  getAudioTracks().indexOf(getCurrentTrackByType(C.TRACK_TYPE_AUDIO));
    }

    @Override
    public int getCurrentSubtitlesTrackIndex() {
        return getSubtitleTracks().indexOf(getCurrentTrackByType(C.TRACK_TYPE_TEXT));
    }

    @Override
    public int getCurrentVideoTrackIndex() {
        // Without a selection override the video track is chosen adaptively
        if (trackSelector.getSelectionOverride(player, C.TRACK_TYPE_VIDEO) == null) {
            return -1;
        }
        return getVideoTracks().indexOf(getCurrentTrackByType(C.TRACK_TYPE_VIDEO));
    }

    @Override
    public List<ExoTrackInfo> getSubtitleTracks() {
        return getTrackInfoByType(C.TRACK_TYPE_TEXT);
    }

    @Override
    public int getSubtitlesTracksCount() {
        return getSubtitleTracks().size();
    }

    @Override
    public List<ExoTrackInfo> getVideoTracks() {
        return getTrackInfoByType(C.TRACK_TYPE_VIDEO);
    }

    @Override
    public int getVideoTracksCount() {
        return getVideoTracks().size();
    }

    @Override
    public void selectAudioTrack(int index) {
        trackSelected(C.TRACK_TYPE_AUDIO, index);
    }

    @Override
    public void selectSubtitlesTrack(int index) {
        trackSelected(C.TRACK_TYPE_TEXT, index);
    }

    @Override
    public void selectVideoTrack(int index) {
        trackSelected(C.TRACK_TYPE_VIDEO, index);
    }

    @Override
    public void setAdaptiveVideoStream() {
        final int rendererIndex = trackSelector.getRendererIndex(player, C.TRACK_TYPE_VIDEO);
        final TrackGroupArray typeTrackGroups = trackSelector.getGroupArrayByTrackType(player, C.TRACK_TYPE_VIDEO);
        if (typeTrackGroups == null) {
            throw new IllegalStateException("typeTrackGroups == null");
        }
        // Removing the override lets the track selector pick video tracks adaptively again, which
        // getCurrentVideoTrackIndex reports as -1.
        trackSelector.clearSelectionOverride(rendererIndex, typeTrackGroups);
    }
}
