/*
 * Wraps a SimpleExoPlayer behind the project's MediaPlayer contract. The constructor builds the
 * buffer policy, track selector and renderers once. play() picks a media source from the URI and
 * prepares it, and the player's callbacks then drive state changes back into the base class. On
 * the first READY after idle, a user quality limit may force a video track through setTrack, the
 * same path that track choices from the selectors take. Recoverable errors after playback has been
 * ready are retried through a handler message that replays the same URI and seeks back; other
 * errors are reported and stop playback.
 */
package ru.dorvolio.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import ru.dorvolio.player.AudioTrackSelector;
import ru.dorvolio.player.Selector;
import ru.dorvolio.player.SubtitleTrackSelector;
import ru.dorvolio.player.VideoTrackSelector;
import ru.dorvolio.player.base.ChangeQualityListener;
import ru.dorvolio.player.base.MediaPlayer;
import ru.dorvolio.player.base.TrackInfo;

import timber.log.Timber;

/**
 * Exo player implementation based on {@link com.google.android.exoplayer2.SimpleExoPlayer}
 */

public final class ExoMediaPlayer
        extends MediaPlayer
        implements Player.EventListener
        , SimpleExoPlayer.VideoListener
        , TextOutput
        , Selector.TrackSelector<ExoTrackInfo> {

    /**
     * Upper bound on consecutive retries. The counter resets whenever the player reaches READY, so
     * five failed retries in a row without recovering end playback.
     */
    private static final int RECOVERY_TRY_COUNT = 5;
    /**
     * What code of the only message RecoverHandler acts on; stop() removes any pending one.
     */
    private static final int RECOVERY_MSG = 333;
    /**
     * Static, so it is shared by every instance. It feeds both adaptive track selection and the
     * data source factories, so bandwidth measured during downloads steers quality choices.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private final ExoTrackSelector exoTrackSelector;
    private final ExoHlsTags exoHlsTags;
    private final Handler recoveryHandler;
    private final MetadataExtractor metadataExtractor = new MetadataExtractor();
    private final DetailObserver detailObserver;

    /**
     * Reused as the output argument of Timeline.getWindow in onTimelineChanged; getDateTime reads
     * its start time afterwards.
     */
    private Timeline.Window window;
    private SimpleExoPlayer player;
    private SpleenyTrackSelector trackSelector;
    private SubtitleView subtitleView;
    /**
     * True once STATE_READY was seen since the last idle. It gates the one-time quality override
     * and whether errors may be retried.
     */
    private boolean wasReady;
    /**
     * Set from the timeline: false while the last window is dynamic or no window exists, which
     * makes getDuration report -1.
     */
    private boolean isStaticWindow;

    private Uri contentUri;
    /**
     * Retries made since the last READY; it also scales the retry delay.
     */
    private int recoverCount = 0;
    private final Configuration configuration;

    public ExoMediaPlayer(Context context, Configuration configuration, boolean devMode) {
        super(context, devMode);

        this.recoveryHandler = new RecoverHandler(this);
        this.window = new Timeline.Window();
        this.configuration = configuration;

        //cache section
        final DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        int initialBufferSize = configuration.getInitialBufferDurationMs();
        int rebufferDuration = configuration.getRebufferDurationMs();
        // The minimum buffer is at least 15000 ms and never below either start threshold. For
        // example, initial 2500 and rebuffer 5000 give min 15000 and max 45000, while a rebuffer
        // of 60000 gives min and max 60000.
        int minBufferDuration = Math.max(15000, Math.max(initialBufferSize, rebufferDuration));
        int maxBufferDuration = Math.max(45000, minBufferDuration);
        // Arguments in order: allocator, min and max buffer, buffer needed to start and to restart
        // after a rebuffer, no byte target, and time thresholds taking priority over size
        // thresholds.
        final LoadControl loadControl = new DefaultLoadControl(
                allocator,
                minBufferDuration,
                maxBufferDuration,
                initialBufferSize,
                rebufferDuration,
                C.LENGTH_UNSET,
                true);

        //track selection
        final TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

        this.trackSelector = new SpleenyTrackSelector(trackSelectionFactory);
        // SOFT decoders prefer extension renderers over platform ones; any other setting still
        // enables extension renderers but keeps platform decoders first.
        final int rendererMode = configuration.getDecoders() == Configuration.Decoders.SOFT
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        // The preferred audio language "ru" is set in the selector parameters before the player
        // exists; clearSelectionOverrides in play() leaves these parameters untouched.
        DefaultTrackSelector.ParametersBuilder paramsBuilder = trackSelector.getParameters().buildUpon();
        paramsBuilder.setPreferredAudioLanguage("ru");
        trackSelector.setParameters(paramsBuilder.build());
        // The renderer factory depends on getDefaultInputBuffer; both choices use the same
        // extension mode.
        this.player = ExoPlayerFactory.newSimpleInstance(
                context,
                configuration.getDefaultInputBuffer()
                        ? new DefaultInputBuffersRendererFactory(context, null, rendererMode)
                        : new DefaultRenderersFactory(context, rendererMode),
                trackSelector,
                loadControl);

        player.addListener(this);
        player.addVideoListener(this);
        player.addTextOutput(this);

        this.detailObserver = new DetailObserver(player);

        // If the base class already holds a surface, video output is bound now instead of waiting
        // for setDisplay.
        if (mSurfaceHolder != null) {
            player.setVideoSurfaceHolder(mSurfaceHolder);
            mSurfaceHolder.setKeepScreenOn(true);
        }

        this.subtitleView = new SubtitleView(context);
        // Passes this player as the Selector.TrackSelector callback, whose onTrackSelected applies
        // the chosen track via setTrack.
        this.exoTrackSelector = new ExoTrackSelector(player, trackSelector, !accessibility.captioningEnable, this);
        this.exoHlsTags = new ExoHlsTags();
    }

    /**
     * For http or https URIs with a last path segment, the segment's extension decides between
     * DASH, SmoothStreaming and HLS. Anything else, including other schemes and unknown
     * extensions, goes to the extractor-based progressive source built on the project's
     * DataSourceFactory.
     */
    private MediaSource buildMediaSource() {
        Timber.d("buildMediaSource()");

        String userAgent = configuration.getUserAgent() + " Exo/2.9.3";
        // startsWith("http") matches both http and https.
        if (contentUri.getScheme().startsWith("http") && contentUri.getLastPathSegment() != null) {
            DataSource.Factory dataSourceFactory = new OkHttpDataSourceFactory(configuration.getHttpClient(), userAgent, BANDWIDTH_METER);
            // A segment ending in .m3u8 yields TYPE_HLS and .mpd yields TYPE_DASH; a plain .mp4
            // gives TYPE_OTHER and falls through the switch to the extractor source.
            int type = Util.inferContentType(contentUri.getLastPathSegment());
            switch (type) {
                case C.TYPE_DASH: {
                    return new DashMediaSource.Factory(
                            new DefaultDashChunkSource.Factory(dataSourceFactory),
                            dataSourceFactory).createMediaSource(contentUri);
                }
                case C.TYPE_SS: {
                    return new SsMediaSource.Factory(
                            new DefaultSsChunkSource.Factory(dataSourceFactory),
                            dataSourceFactory).createMediaSource(contentUri);
                }
                case C.TYPE_HLS: {
                    return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
                }
            }
        }

        DataSourceFactory dataSourceFactory = new DataSourceFactory(context, contentUri, userAgent, BANDWIDTH_METER);
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(contentUri);
    }

    /**
     * Applies the user's quality limit by scanning every video track: RESTRICT_LOW keeps the
     * smallest height and RESTRICT_HIGH the largest. With heights 360, 720 and 1080, RESTRICT_LOW
     * overrides to 360. Strict comparisons keep the first track found on ties.
     */
    private void overrideSelectedUserQualityIfNeeded() {
        final Configuration.Quality selectedQuality = configuration.getQuality();
        if (selectedQuality == Configuration.Quality.NO_RESTRICTION) {
            return;
        }
        // The renderer index goes into the track info so setTrack knows which renderer to
        // override.
        final int rendererIndex = trackSelector.getRendererIndex(player, C.TRACK_TYPE_VIDEO);
        final TrackGroupArray typeTrackGroups = trackSelector.getGroupArrayByTrackType(player, C.TRACK_TYPE_VIDEO);
        if (typeTrackGroups == null) {
            throw new IllegalStateException("typeTrackGroups == null");
        }
        // The seed makes the first track always win the comparison. Any other quality value seeds
        // 0, matches no track, and so overrides nothing.
        int bestResolution = selectedQuality == Configuration.Quality.RESTRICT_LOW
                ? Integer.MAX_VALUE
                : selectedQuality == Configuration.Quality.RESTRICT_HIGH ? Integer.MIN_VALUE : 0;
        Format bestFromat = null;
        int bestGroupIndex = -1;
        int bestTrackIndex = 0;

        for (int g = 0; g < typeTrackGroups.length; ++g) {
            TrackGroup groups = typeTrackGroups.get(g);
            for (int i = 0; i < groups.length; i++) {
                Format format = groups.getFormat(i);
                if ((selectedQuality == Configuration.Quality.RESTRICT_LOW && format.height < bestResolution)
                        || (selectedQuality == Configuration.Quality.RESTRICT_HIGH && format.height > bestResolution)) {
                    bestGroupIndex = g;
                    bestTrackIndex = i;
                    bestResolution = format.height;
                    bestFromat = format;
                }
            }
        }
        // If no track matched, bestFromat is still null and nothing is overridden.
        if (bestFromat == null) {
            return;
        }
        // Goes through the same path as a user track choice, so the override lasts until play()
        // clears overrides.
        setTrack(ExoTrackInfo.createTrackInfo(bestFromat, rendererIndex, bestGroupIndex, bestTrackIndex));
    }

    /**
     * Does nothing while no surface is attached.
     */
    private void setKeepScreenOn(boolean screenOn) {
        if (mSurfaceHolder == null) return;
        mSurfaceHolder.setKeepScreenOn(screenOn);
    }

    @Override
    public AudioTrackSelector getAudioTrackProvider() {
        // Each call wraps the same exoTrackSelector in a new selector object; the video and
        // subtitle providers below do the same.
        return new AudioTrackSelector<>(this.exoTrackSelector);
    }

    @Override
    public SubtitleTrackSelector getSubtitleTracksProvider() {
        return new SubtitleTrackSelector<>(this.exoTrackSelector);
    }

    @Override
    public VideoTrackSelector getVideoTracksProvider() {
        return new VideoTrackSelector<>(this.exoTrackSelector);
    }

    /**
     * With a known duration this returns the absolute buffered position. Otherwise, for live or
     * unknown duration, it returns the amount buffered ahead of playback: buffered 30000 and
     * current 25000 give 5000.
     */
    @Override
    public long getBufferPosition() {
        if (player != null) {
            if(getDuration() > 0) {
                return player.getBufferedPosition();
            }
            return player.getBufferedPosition() - player.getCurrentPosition();
        }
        return 0L;
    }

    @Override
    public int getCurrentPosition() {
        if (player != null) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDateTime() {
        // Returns the window start time plus the playback position in ms: a start of 1000000 and a
        // position of 5000 give 1005000. It returns 0 when the window has no start time.
        if (player != null && window != null && window.windowStartTimeMs != C.TIME_UNSET) {
            return window.windowStartTimeMs + player.getCurrentPosition();
        }
        return 0L;
    }

    @Override
    public int getDuration() {
        // -1 stands for unknown. It is returned for dynamic windows, when there is no player, and
        // when the player reports no positive duration.
        if (player != null) {
            if(!isStaticWindow) {
                return -1;
            }
            long duration = player.getDuration();
            return duration > 0 ? (int) duration : -1;
        }
        return -1;
    }

    @Override
    public View getSubtitleView() {
        return this.subtitleView;
    }

    @Override
    public List<String> currentHlsTags() {
        return this.exoHlsTags.getHlsTags();
    }

    /**
     * Starts playback from scratch: arms a 20 s timeout, requests audio focus, resets track
     * overrides and caption renderers, prepares a fresh source and moves to LOADING. The timeout
     * is cancelled when READY arrives.
     */
    @Override
    public void play(final Uri uri, final long seek) {
        Timber.d("play() uri = %s", uri.toString());
        if (contentUri == null || !contentUri.equals(uri)) {
            contentUri = uri;
        }

        setVolume(1.0f);
        detailObserver.reset();
        // reports an error and stops if playback does not become ready in time
        playerTimeoutHandler.startTimer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Code 1001 with empty attributes and no wrapped exception, so recoverable()
                    // is false for it.
                    listener.onError(new ExoPlaybackError(1001, new HashMap<String, String>(), null));
                }
                ExoMediaPlayer.this.stop();
            }
        }, 20000);
        audioFocus.request();
        // Drops overrides from the previous item, including a quality override, so
        // overrideSelectedUserQualityIfNeeded can choose again once READY arrives.
        trackSelector.clearSelectionOverrides();
        // Text renderers are enabled only when system captioning is on; setTrack can re-enable one
        // later.
        for (int i = 0; i < player.getRendererCount(); i++) {
            if (player.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                trackSelector.setRendererDisabled(i, !accessibility.captioningEnable);
            }
        }
        player.setPlayWhenReady(true);
        MediaSource mediaSource = buildMediaSource();
        // resetPosition and resetState are both true, so the previous timeline and position are
        // discarded.
        player.prepare(mediaSource, true, true);
        if (seek > 0) {
            // PREVIOUS_SYNC lets the start seek land on the sync frame at or before the target, so
            // playback may begin slightly earlier than seek. The setting stays in force for later
            // seeks as well.
            player.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
            player.seekTo(seek);
        }
        // Set after prepare, so listeners see LOADING while the source is already preparing.
        setState(PlayerState.LOADING);
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        super.setDisplay(holder);
        if (player != null) {
            if(holder != null) {
                // Keeps the screen on only while the player is set to play; a null holder just
                // detaches the video output.
                setKeepScreenOn(player.getPlayWhenReady());
            }
            player.setVideoSurfaceHolder(holder);
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            audioFocus.request();
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            // Called ahead of player.stop(), while the player still holds its playback state.
            detailObserver.checkPlaybackDiscontinuities(contentUri);
            player.stop();
        }
        audioFocus.abandon();
        playerTimeoutHandler.reset();
        // Cancels a queued retry so that a recovery message cannot restart playback after a stop.
        if (recoveryHandler.hasMessages(RECOVERY_MSG)) {
            recoveryHandler.removeMessages(RECOVERY_MSG);
        }
        setState(PlayerState.STOPPED);
        clearSurface();
    }

    @Override
    public void destroy() {
        stop();
        // After release the player reference is null, so the null-guarded methods return defaults
        // or do nothing.
        if (player != null) {
            player.release();
            player = null;
            contentUri = null;
            recoverCount = 0;
            wasReady = false;
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    /**
     * Maps ExoPlayer states onto the base PlayerState. BUFFERING only raises the buffering flag
     * and IDLE clears wasReady. READY finishes loading and reports PLAYING or PAUSED from
     * playWhenReady. ENDED reports completion and STOPPED.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING: {
                notifyBuffering(true);
                break;
            }
            case Player.STATE_IDLE: {
                wasReady = false;
                break;
            }
            case Player.STATE_READY: {
                // Only the first READY after idle applies the quality limit, so later READY events
                // after seeks or rebuffering do not re-override a track chosen by the user.
                if (!wasReady) {
                    overrideSelectedUserQualityIfNeeded();
                }
                wasReady = true;
                // A successful READY ends a retry streak and cancels the start timeout.
                recoverCount = 0;
                playerTimeoutHandler.reset();
                notifyBuffering(false);
                // From LOADING the state passes through LOADED before PLAYING or PAUSED, so
                // listeners see both.
                if (getState() == PlayerState.LOADING) {
                    setState(PlayerState.LOADED);
                }
                setKeepScreenOn(playWhenReady);
                setState(playWhenReady ? PlayerState.PLAYING : PlayerState.PAUSED);
                break;
            }
            case Player.STATE_ENDED: {
                if (listener != null) {
                    listener.onComplete();
                }
                setKeepScreenOn(false);
                setState(PlayerState.STOPPED);
            }
        }
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Retries only if the stream was ready since the last idle, fewer than five retries were made,
     * and the error is recoverable. Retry n waits n*100 ms, giving 100, 200 and so on up to 500
     * ms. Otherwise the error goes to the listener and playback stops.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Timber.d("Error: %s", error.toString());
        setKeepScreenOn(false);
        // Classification uses the URI and the codecs collected by detailObserver.
        ExoPlaybackError playbackError = ErrorClassifier.classify(error, contentUri, detailObserver.getCodecs());
        Timber.e(playbackError);
        boolean tryToRecover = wasReady && recoverCount < RECOVERY_TRY_COUNT && playbackError.recoverable();
        if (tryToRecover) {
            Timber.i(error, "Attempt to recover from error %d", playbackError.code);
            recoverCount++;
            recoveryHandler.sendEmptyMessageDelayed(RECOVERY_MSG, recoverCount * 100L);
        } else {
            if (listener != null) {
                listener.onError(playbackError);
            }
            stop();
        }
    }

    /**
     * A negative trackIndex disables the track's renderer. Otherwise the renderer is re-enabled if
     * needed and pinned to the given group and track. It returns without effect until the selector
     * has mapped tracks.
     */
    private void setTrack(TrackInfo track) {
        ExoTrackInfo eTrack = (ExoTrackInfo) track;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        if (eTrack.trackIndex < 0) {
            trackSelector.setRendererDisabled(eTrack.rendererIndex, true);
        } else {
            if (trackSelector.getRendererDisabled(eTrack.rendererIndex)) {
                trackSelector.setRendererDisabled(eTrack.rendererIndex, false);
            }
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(eTrack.rendererIndex);
            if (groups == null) {
                throw new IllegalStateException("groups == null");
            }
            trackSelector.setSelectionOverride(eTrack.rendererIndex, groups,
                    new DefaultTrackSelector.SelectionOverride(eTrack.groupIndex, eTrack.trackIndex));
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Timber.i("size changed " + width + ":" + height + " widthHeightRatio=" + pixelWidthHeightRatio);
        if (listener != null) {
            listener.videoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        Timber.d("onCues()");
        // Makes the subtitle view visible on every cue update, including an empty cue list.
        subtitleView.setCues(cues);
        subtitleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // Only the last window is checked, and a null or empty timeline counts as not static. The
        // manifest is then passed on to metadata extraction and HLS tag tracking.
        isStaticWindow =
                timeline != null
                && timeline.getWindowCount() > 0
                && !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;
        onMetadataItems(metadataExtractor.extract(manifest));
        exoHlsTags.onTimelineChanged(manifest);
    }

    @Override
    public void setChangeQualityListener(ChangeQualityListener listener) {
        detailObserver.setQualityListener(listener);
    }

    @Override
    public void onTrackSelected(ExoTrackInfo expectedTrack) {
        // Entry point for track choices made through the selectors built around exoTrackSelector.
        setTrack(expectedTrack);
    }

    /**
     * Holds the player weakly so that a delayed retry message does not keep the player object
     * reachable. Handler() binds to the looper of the creating thread, so retries run on that
     * thread.
     */
    private static class RecoverHandler extends Handler {

        private WeakReference<ExoMediaPlayer> playerRef;

        RecoverHandler(ExoMediaPlayer player) {
            super();
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ExoMediaPlayer.RECOVERY_MSG) {
                ExoMediaPlayer player = playerRef.get();
                if (player != null) {
                    // The position is captured before play() resets it; the same URI is replayed
                    // from 0 and then seeked back, and a position of 0 skips the seek.
                    final int currentPosition = player.getCurrentPosition();
                    player.play(player.contentUri, 0);
                    if (currentPosition != 0) {
                        player.seekTo(currentPosition);
                    }
                }
            }
        }
    }
}
