/*
 * Extends DefaultTrackSelector with lookups keyed by track type rather than renderer index. A type
 * is turned into the first renderer index with that type, and that index is used to read the
 * mapped track groups and the current selection override. Results depend on the player's renderer
 * list and on the selector's last mapping, so any of them can be null until tracks are mapped.
 */
package ru.dorvolio.player.exoplayer;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

/**
 * DefaultTrackSelector that finds renderers and their track groups by track type.
 */
final class SpleenyTrackSelector extends DefaultTrackSelector {

    SpleenyTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        super(adaptiveTrackSelectionFactory);
    }

    /**
     * The first renderer of the type, or -1 when the player has none.
     */
    int getRendererIndex(SimpleExoPlayer player, int trackType) {
        // Renderers are scanned in order, so with video, audio and text at 0, 1 and 2, asking for
        // audio gives 1; a second renderer of the same type is never returned.
        for (int i = 0; i < player.getRendererCount(); i++) {
            if (player.getRendererType(i) == trackType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null before the tracks are mapped or when the player has no renderer of the type.
     */
    TrackGroupArray getGroupArrayByTrackType(SimpleExoPlayer player, int trackType) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getCurrentMappedTrackInfo();
        int rendererIndex = getRendererIndex(player, trackType);
        // Both checks are needed: mapped info stays null until tracks are first mapped, and -1 is
        // not a valid renderer index.
        if (mappedTrackInfo == null || rendererIndex < 0) {
            return null;
        }
        return mappedTrackInfo.getTrackGroups(rendererIndex);
    }

    /**
     * Null when the groups are unknown; otherwise the override DefaultTrackSelector holds for this
     * renderer and these exact groups, which is also null when none was set.
     */
    SelectionOverride getSelectionOverride(SimpleExoPlayer player, int trackType) {
        TrackGroupArray groups = getGroupArrayByTrackType(player, trackType);
        if (groups == null) {
            return null;
        }
        return getSelectionOverride(getRendererIndex(player, trackType), groups);
    }
}
