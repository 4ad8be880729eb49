// Stand-in for ExoPlayer 2.9 (SimpleExoPlayer). It renders nothing: prepare() loads the source's
// description off the main thread, then the player is READY with the selected tracks; the position
// follows the clock while playing, a static window ENDs at its duration, a live window is reloaded
// every target duration, and a failed load is reported as a source error before going IDLE.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    /** Reload period of a live playlist. */
    static final long LIVE_RELOAD_MS = 6000;
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TrackSelector trackSelector;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final List<AudioRendererEventListener> audioDebugListeners = new CopyOnWriteArrayList<>();
    private final List<VideoRendererEventListener> videoDebugListeners = new CopyOnWriteArrayList<>();

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private MediaSource source;
    private MediaSource.Description description;
    private TrackSelectionArray selections = new TrackSelectionArray(new TrackSelection[RENDERER_TYPES.length]);
    private int generation;
    private long positionMs;
    private long clockStartMs = -1;

    SimpleExoPlayer(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        trackSelector.init(this::selectTracks);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void addTextOutput(TextOutput output) {
        // No segments are read, so there are never cues.
    }

    public void addAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListeners.add(listener);
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListeners.add(listener);
    }

    /**
     * The surface holder is ignored here, unlike ExoPlayer, which renders video onto it.
     */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
    }

    /**
     * The seek parameters are ignored here, unlike ExoPlayer.
     */
    public void setSeekParameters(SeekParameters seekParameters) {
    }

    /**
     * The volume is ignored here, unlike ExoPlayer, which applies it to the audio output.
     */
    public void setVolume(float volume) {
    }

    public int getRendererCount() {
        return RENDERER_TYPES.length;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public TrackSelectionArray getCurrentTrackSelections() {
        return selections;
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        restartClock();
        // In IDLE, a change here reaches no listener, while ExoPlayer reports every change of
        // playWhenReady through onPlayerStateChanged.
        if (state != STATE_IDLE) {
            setState(state, true);
        }
    }

    /**
     * resetState is ignored here, while ExoPlayer clears the timeline and manifest when it is
     * true.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        source = mediaSource;
        description = null;
        if (resetPosition) {
            positionMs = 0;
        }
        setState(STATE_BUFFERING, false);
        load(++generation);
    }

    private void load(final int loadGeneration) {
        final MediaSource loading = source;
        new Thread(() -> {
            try {
                MediaSource.Description loaded = loading.load();
                handler.post(() -> {
                    if (loadGeneration == generation) {
                        onLoaded(loaded);
                    }
                });
            } catch (IOException e) {
                handler.post(() -> {
                    if (loadGeneration == generation) {
                        fail(ExoPlaybackException.createForSource(e));
                    }
                });
            }
        }, "ExoStandInLoader").start();
    }

    private void onLoaded(MediaSource.Description loaded) {
        boolean first = description == null;
        description = loaded;
        Timeline timeline = new Timeline(loaded.windowStartTimeMs, loaded.isDynamic);
        for (EventListener listener : listeners) {
            // A live reload is reported with reason 1, while ExoPlayer reports such updates as
            // dynamic, reason 2.
            listener.onTimelineChanged(timeline, loaded.manifest, first ? 0 : 1);
        }
        if (first) {
            DecoderCounters counters = new DecoderCounters();
            for (VideoRendererEventListener listener : videoDebugListeners) {
                listener.onVideoEnabled(counters);
            }
            for (AudioRendererEventListener listener : audioDebugListeners) {
                listener.onAudioEnabled(new DecoderCounters());
            }
            selectTracks();
            restartClock();
            setState(STATE_READY, false);
        }
        if (loaded.isDynamic) {
            final int loadGeneration = generation;
            handler.postDelayed(() -> {
                if (loadGeneration == generation) {
                    load(loadGeneration);
                }
            }, LIVE_RELOAD_MS);
        }
    }

    private void selectTracks() {
        if (description == null) {
            return;
        }
        TrackSelectionArray previous = selections;
        selections = trackSelector.selectTracks(RENDERER_TYPES,
                new TrackGroupArray[]{description.video, description.audio, description.text});
        Format video = selected(selections, 0);
        Format audio = selected(selections, 1);
        if (video != null && !video.equals(selected(previous, 0))) {
            for (VideoRendererEventListener listener : videoDebugListeners) {
                listener.onVideoInputFormatChanged(video);
            }
            if (video.width > 0 && video.height > 0) {
                for (VideoListener listener : videoListeners) {
                    listener.onVideoSizeChanged(video.width, video.height, 0, 1f);
                }
            }
        }
        if (audio != null && !audio.equals(selected(previous, 1))) {
            for (AudioRendererEventListener listener : audioDebugListeners) {
                listener.onAudioInputFormatChanged(audio);
            }
        }
        for (EventListener listener : listeners) {
            // Only the video group is passed as the track groups here, while ExoPlayer passes all
            // the period's groups.
            listener.onTracksChanged(description.video, selections);
        }
    }

    private static Format selected(TrackSelectionArray array, int renderer) {
        TrackSelection selection = array.get(renderer);
        return selection != null ? selection.getSelectedFormat() : null;
    }

    private void fail(ExoPlaybackException error) {
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        stop();
    }

    private void setState(int newState, boolean always) {
        if (state == newState && !always) {
            return;
        }
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        scheduleEnd();
    }

    private void restartClock() {
        clockStartMs = SystemClock.elapsedRealtime();
    }

    private boolean isAdvancing() {
        return state == STATE_READY && playWhenReady;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfWindow);
        if (isAdvancing() && description != null && !description.isDynamic && description.durationMs > 0) {
            handler.postDelayed(endOfWindow, Math.max(0, description.durationMs - getCurrentPosition()));
        }
    }

    private final Runnable endOfWindow = () -> {
        positionMs = description.durationMs;
        setState(STATE_ENDED, false);
    };

    public long getCurrentPosition() {
        long position = positionMs + (isAdvancing() ? SystemClock.elapsedRealtime() - clockStartMs : 0);
        if (description != null && !description.isDynamic && description.durationMs > 0) {
            position = Math.min(position, description.durationMs);
        }
        return position;
    }

    /**
     * The buffered position equals the playback position here, while ExoPlayer reports how far it
     * has loaded ahead.
     */
    public long getBufferedPosition() {
        return getCurrentPosition();
    }

    public long getDuration() {
        return description != null && description.durationMs > 0 ? description.durationMs : C.TIME_UNSET;
    }

    /**
     * The seek completes at once here: no BUFFERING state and no onPositionDiscontinuity, unlike
     * ExoPlayer.
     */
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        restartClock();
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    public void stop() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        if (description != null) {
            for (VideoRendererEventListener listener : videoDebugListeners) {
                // The disabled callbacks get null counters here, while ExoPlayer passes the
                // renderer's DecoderCounters.
                listener.onVideoDisabled(null);
            }
            for (AudioRendererEventListener listener : audioDebugListeners) {
                listener.onAudioDisabled(null);
            }
        }
        description = null;
        setState(STATE_IDLE, false);
    }

    public void release() {
        stop();
        listeners.clear();
        videoListeners.clear();
        audioDebugListeners.clear();
        videoDebugListeners.clear();
    }
}
