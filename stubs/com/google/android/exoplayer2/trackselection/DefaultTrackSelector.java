// Stand-in for ExoPlayer 2.9 (DefaultTrackSelector). Its choice per renderer: none when disabled;
// the override when one is set for the renderer's groups; otherwise the first video track, the
// audio group in the preferred language (else the first) and no text.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultTrackSelector extends MappingTrackSelector {
    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();
    private final Set<Integer> disabledRenderers = new HashSet<>();
    private Parameters parameters = new Parameters(null);

    /**
     * The factory is ignored, so every selection here is fixed to a single track; ExoPlayer uses
     * it to build adaptive video selections.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        invalidate();
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (disabled ? disabledRenderers.add(rendererIndex) : disabledRenderers.remove(rendererIndex)) {
            invalidate();
        }
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        if (!overrides.containsKey(rendererIndex)) {
            overrides.put(rendererIndex, new HashMap<>());
        }
        overrides.get(rendererIndex).put(groups, override);
        invalidate();
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> forRenderer = overrides.get(rendererIndex);
        return forRenderer != null ? forRenderer.get(groups) : null;
    }

    public final void clearSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> forRenderer = overrides.get(rendererIndex);
        if (forRenderer != null && forRenderer.remove(groups) != null) {
            invalidate();
        }
    }

    public final void clearSelectionOverrides() {
        if (!overrides.isEmpty()) {
            overrides.clear();
            invalidate();
        }
    }

    @Override
    public TrackSelectionArray selectTracks(int[] rendererTypes, TrackGroupArray[] rendererTrackGroups) {
        setCurrentMappedTrackInfo(new MappedTrackInfo(rendererTrackGroups));
        TrackSelection[] selections = new TrackSelection[rendererTypes.length];
        for (int i = 0; i < rendererTypes.length; i++) {
            TrackGroupArray groups = rendererTrackGroups[i];
            SelectionOverride override = getSelectionOverride(i, groups);
            if (disabledRenderers.contains(i) || groups.length == 0) {
                continue;
            }
            if (override != null) {
                // Only the override's first track is used, unlike ExoPlayer, which makes an
                // adaptive selection over all listed tracks when there are several.
                selections[i] = new Fixed(groups.get(override.groupIndex), override.tracks[0]);
            } else if (rendererTypes[i] == C.TRACK_TYPE_VIDEO) {
                selections[i] = new Fixed(groups.get(0), 0);
            } else if (rendererTypes[i] == C.TRACK_TYPE_AUDIO) {
                int chosen = 0;
                for (int g = groups.length - 1; g >= 0; g--) {
                    String language = groups.get(g).getFormat(0).language;
                    if (language != null && language.equals(parameters.preferredAudioLanguage)) {
                        chosen = g;
                    }
                }
                selections[i] = new Fixed(groups.get(chosen), 0);
            }
        }
        return new TrackSelectionArray(selections);
    }

    private static final class Fixed implements TrackSelection {
        private final TrackGroup group;
        private final int index;

        Fixed(TrackGroup group, int index) {
            this.group = group;
            this.index = index;
        }

        @Override
        public Format getSelectedFormat() {
            return group.getFormat(index);
        }

        @Override
        public int getSelectedIndexInTrackGroup() {
            return index;
        }
    }

    /**
     * Only the preferred audio language is kept, unlike ExoPlayer's parameters, which also cover
     * text language and video size and bitrate limits.
     */
    public static final class Parameters {
        final String preferredAudioLanguage;

        Parameters(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(preferredAudioLanguage);
        }
    }

    public static final class ParametersBuilder {
        private String preferredAudioLanguage;

        ParametersBuilder(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
        }

        public ParametersBuilder setPreferredAudioLanguage(String language) {
            this.preferredAudioLanguage = language;
            return this;
        }

        public Parameters build() {
            return new Parameters(preferredAudioLanguage);
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
