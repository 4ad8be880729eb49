/*
 * Wraps one swappable media engine inside a FrameLayout that owns a SurfaceView. Each time play()
 * runs, the engine class is picked from an integer player type, and the current engine is reused
 * when its class already matches. Engine callbacks arrive through one shared PlaybackListener and
 * one BufferingListener and are fanned out to the registered Listener objects: some are posted to
 * the view's queue and some are delivered at once. Video size reports feed a VideoSizeCalculator,
 * whose rectangle positions the surface during layout. Sources with the magnet scheme go through a
 * BytefogSession, which resolves a playable URI before the engine starts.
 */
package ru.cn.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;

import com.google.android.gms.cast.framework.CastSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

import ru.cn.api.experiments.Experiments;
import ru.cn.utils.Utils;
import ru.cn.utils.bytefog.BytefogSession;
import ru.dorvolio.player.ITrackSelector;
import ru.dorvolio.player.VideoSizeCalculator;
import ru.dorvolio.player.androidplayer.AndroidMediaPlayer;
import ru.dorvolio.player.base.BufferingListener;
import ru.dorvolio.player.base.FitMode;
import ru.dorvolio.player.base.MediaPlayer;
import ru.dorvolio.player.chromecast.ChromecastPlayer;
import ru.dorvolio.player.exoplayer.Configuration;
import ru.dorvolio.player.exoplayer.ExoMediaPlayer;
import ru.dorvolio.player.metadata.MetadataItem;

import timber.log.Timber;

public class SimplePlayer extends FrameLayout {

    /**
     * stateChanged, onError and onComplete reach listeners on a later pass of the view's message
     * queue. Size, quality, metadata and buffering calls run synchronously inside the engine's
     * callback.
     */
    public interface Listener {
        void stateChanged(MediaPlayer.PlayerState state);
        void qualityChanged(int qualityCode);
        void videoSizeChanged(int w, int h);
        void onError(int playerType, int code);
        void onComplete();
        void onMetadata(List<MetadataItem> metadataItems);

        void startBuffering();
        void endBuffering();
    }
    /**
     * Selects which engine class play() builds: 0 for AndroidMediaPlayer, 5 for ExoMediaPlayer,
     * 105 for ChromecastPlayer.
     */
    private int playerType = 0;
    private MediaPlayer mediaPlayer = null;
    /**
     * Holds the last surface handed over by the SurfaceView callback, or null while no surface
     * exists, so that an engine created later in play() can be attached to it immediately.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Position to restore once the engine next reports LOADED or PLAYING. It is set from the
     * current position on error and cleared to 0 after the seek, or when play() switches to a
     * different source.
     */
    private int mSeekWhenReady;
    /**
     * Remembered so that each newly created engine gets the same headset setting as the one it
     * replaces.
     */
    private boolean needsHandleHeadsetUnplug = true;

    private Uri source = null;
    private CastSession castSession;

    private BytefogSession bytefogSession;

    /**
     * Width-to-height ratio used to widen reported video sizes when the engine supplies no ratio
     * of its own. 0 means unset; setAspectRatio keeps positive values between 0.5 and 3.
     */
    private float aspectRatio = 0;
    private VideoSizeCalculator sizeCalculator = new VideoSizeCalculator();

    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop is iterating.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<>();

    private MediaPlayer.PlaybackListener mediaPlayerListener = new MediaPlayer.PlaybackListener() {
        @Override
        public void onError(MediaPlayer.Error error) {
            // The snapshot freezes the listener set at the moment of the error: a listener removed
            // before the posted task runs still receives it, and one added afterwards does not.
            final List<Listener> listenersSnapshot = new ArrayList<>(listeners);

            // playerType is captured now because setPlayerType may change it before the delayed
            // task runs.
            final int type = playerType;
            // A zero delay still defers delivery to a later pass of the view's message queue, so
            // listeners do not run inside the engine's own callback.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listenersSnapshot) {
                        listener.onError(type, error.code);
                    }
                }
            }, 0);

            // Saving the position lets a later load of the same source resume where the error
            // happened, through the seek in onStateChanged.
            mSeekWhenReady = mediaPlayer.getCurrentPosition();
        }

        @Override
        public void onStateChanged(final MediaPlayer.PlayerState state) {
            final List<Listener> listenersSnapshot = new ArrayList<>(listeners);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listenersSnapshot) {
                        listener.stateChanged(state);
                    }
                }
            }, 0);

            // A stopped engine no longer needs the resolved magnet stream, so the session is shut
            // down and dropped here as well as in play().
            if (state == MediaPlayer.PlayerState.STOPPED && bytefogSession != null) {
                bytefogSession.stop();
                bytefogSession = null;
            }

            // The pending seek is applied on the first LOADED or PLAYING report and then cleared,
            // so it happens once; other states leave it waiting.
            if (mSeekWhenReady > 0) {
                switch (state) {
                    case LOADED:
                    case PLAYING:
                        mediaPlayer.seekTo(mSeekWhenReady);
                        mSeekWhenReady = 0;
                        break;
                }
            }
        }

        @Override
        public void onComplete() {
            final List<Listener> listenersSnapshot = new ArrayList<>(listeners);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listenersSnapshot) {
                        listener.onComplete();
                    }
                }
            }, 0);
        }

        @Override
        public void videoSizeChanged(int width, int height, float widthHeightRatio) {
            Timber.d("Video size detected: " + width + "x" + height + " widthHeightRatio=" + widthHeightRatio);

            // The engine's pixel ratio wins over the configured one. For example, 720x576 with
            // widthHeightRatio 1.5 becomes 1080x576; with no engine ratio but aspectRatio 2.0,
            // height 576 gives width 1152. The int cast truncates any fraction.
            if(widthHeightRatio > 0)
                width = (int)(width * widthHeightRatio);
            else if(aspectRatio > 0)
                width = (int)(height * aspectRatio);

            Timber.i("" + width + "x" + height);
            // The calculator needs the display size before requestLayout so that onLayout can
            // place the surface. setFixedSize makes the surface buffer match that size.
            sizeCalculator.setVideoSize(width, height);
            sv.getHolder().setFixedSize(width, height);
            for (Listener listener : listeners) {
                listener.videoSizeChanged(width, height);
            }

            // Re-runs onLayout so the surface rectangle reflects the new video size.
            requestLayout();
        }
    };

    /**
     * Buffering events are forwarded synchronously, unlike the posted state and error events.
     */
    private BufferingListener bufferingListener = new BufferingListener() {
        @Override
        public void startBuffering() {
            for (Listener listener : listeners) {
                listener.startBuffering();
            }
        }

        @Override
        public void endBuffering() {
            for (Listener listener : listeners) {
                listener.endBuffering();
            }
        }
    };

    SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // An engine that already exists gets the new surface at once; one created later picks
            // up mSurfaceHolder in play().
            mSurfaceHolder = holder;

            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(mSurfaceHolder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Detaching stops the engine from drawing into a surface that no longer exists.
            mSurfaceHolder = null;

            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    private View subtitleView;
    /**
     * Created during field initialization, so it exists before the constructor adds it as the
     * first child.
     */
    private SurfaceView sv = new SurfaceView(getContext());

    public SimplePlayer(Context context) {
        this(context, null);
    }

    public SimplePlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimplePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(sv);
        sv.getHolder().addCallback(surfaceHolderCallback);
    }

    /**
     * Tells whether the existing engine can be reused for the requested type. A null player or an
     * unknown type returns false, which makes play() rebuild.
     */
    private boolean isCurrentType(int playerType, MediaPlayer player) {
        switch (playerType) {
            case 0:
                return player instanceof AndroidMediaPlayer;
            case 5:
                return player instanceof ExoMediaPlayer;
            case 105:
                return player instanceof ChromecastPlayer;
            default:
                return false;
        }
    }

    /**
     * These are the three states in which position and duration queries are treated as meaningful.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && (
                    (mediaPlayer.getState() == MediaPlayer.PlayerState.PLAYING) ||
                    (mediaPlayer.getState() == MediaPlayer.PlayerState.PAUSED) ||
                    (mediaPlayer.getState() == MediaPlayer.PlayerState.LOADED));
    }

    /**
     * Duplicates are ignored, so a listener registered twice still gets each event once.
     */
    public void addListener(Listener listener) {
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    public List<String> currentHlsTags() {
        if (mediaPlayer != null) {
            return mediaPlayer.currentHlsTags();
        }

        return null;
    }

    public ITrackSelector getAudioTrackProvider() {
        if (mediaPlayer == null) {
            return null;
        }

        return mediaPlayer.getAudioTrackProvider();
    }

    public long getBufferPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getBufferPosition();
        }

        return 0;
    }

    /**
     * Reports 0 outside LOADED, PLAYING and PAUSED even when the engine has a position;
     * getCurrentPositionReal skips that check.
     */
    public int getCurrentPosition() {
        if (isInPlaybackState() && mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    public int getCurrentPositionReal() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    public Uri getCurrentSource() {
        return source;
    }

    public long getDateTime() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDateTime();
        }

        return 0;
    }

    /**
     * -1 means no duration is available, either because no engine exists or because it is outside
     * LOADED, PLAYING and PAUSED.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }

        return -1;
    }

    public FitMode getFitMode() {
        return sizeCalculator.getMode();
    }

    public int getPlayerType() {
        return playerType;
    }

    /**
     * With no engine yet, STOPPED is reported.
     */
    public MediaPlayer.PlayerState getState() {
        if (mediaPlayer != null)
            return mediaPlayer.getState();

        return MediaPlayer.PlayerState.STOPPED;
    }

    public ITrackSelector getSubtitlesTrackProvider() {
        if (mediaPlayer == null) {
            return null;
        }

        return mediaPlayer.getSubtitleTracksProvider();
    }

    public float getUserZoom() {
        return sizeCalculator.getZoom();
    }

    public ITrackSelector getVideoTracksProvider() {
        if (mediaPlayer == null) {
            return null;
        }

        return mediaPlayer.getVideoTracksProvider();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.getState() == MediaPlayer.PlayerState.PLAYING;
    }

    /**
     * Children are placed only here rather than by FrameLayout: the surface gets the calculator's
     * rectangle, and the subtitle overlay covers the whole view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Rect rect = sizeCalculator.calculate(left, top, right, bottom);
        sv.layout(rect.left, rect.top, rect.right, rect.bottom);

        if (subtitleView != null) {
            subtitleView.layout(left, top, right, bottom);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void play(Uri source) {
        if (source == null) {
            return;
        }

        play(source, 0);
    }

    public void play(String source) {
        if (source == null) {
            return;
        }

        play(Uri.parse(source), 0);
    }

    public void play(String source, long resumePosition) {
        if (source == null) {
            return;
        }

        play(Uri.parse(source), resumePosition);
    }

    /**
     * The order is: reset the pending seek on a source change, pause other players, reuse or
     * rebuild the engine, then start playback either directly or through a magnet session.
     */
    public void play(Uri source, long resumePosition) {
        if (this.source != null) {
            // A different scheme, or a different non-null path, counts as a new source and drops
            // any pending resume seek. For example, moving from path /a to /b clears it, while
            // replaying /a keeps it.
            if (!TextUtils.equals(source.getScheme(), this.source.getScheme()) ||
                    source.getPath() != null && !source.getPath().equals(this.source.getPath())) {
                mSeekWhenReady = 0;
            }
        }

        this.source = source;

        // Ask other music players to pause
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        getContext().sendBroadcast(intent);

        // The engine is rebuilt only when its class no longer matches playerType; otherwise the
        // same instance plays the new source.
        if (!isCurrentType(playerType, mediaPlayer)) {
            if (mediaPlayer != null) {
                // The old engine is destroyed and dropped before a replacement is built.
                mediaPlayer.destroy();
                mediaPlayer = null;
            }

            boolean isTV = Utils.isTV();

            switch (playerType) {
                case 0:
                    mediaPlayer = new AndroidMediaPlayer(getContext(), isTV);
                    break;
                case 5:
                    // The ExoPlayer configuration gathers buffer durations, the HTTP client, the
                    // user agent and the quality limit from ExoPlayerUtils, plus an experiment
                    // flag for input buffers.
                    Configuration.Decoders decoders = Configuration.Decoders.AUTO;
                    int initialBufferDuration = ExoPlayerUtils.initialBufferDuration(getContext());
                    int rebufferDuration = ExoPlayerUtils.rebufferDuration(getContext());
                    OkHttpClient client = ExoPlayerUtils.defaultCallFactory();
                    String userAgent = ExoPlayerUtils.userAgent(getContext());
                    Configuration.Quality quality = ExoPlayerUtils.qualityRestriction(getContext());
                    boolean useNewInputBuffs = Experiments.eligibleForExperiment("default_input_buffers");
                    Configuration configuration = new Configuration(initialBufferDuration, rebufferDuration, client, userAgent, quality, decoders, useNewInputBuffs);
                    MediaPlayer exoPlayer = new ExoMediaPlayer(getContext(), configuration, isTV);

                    // These quality and metadata hooks exist only for this engine, and they
                    // forward to all registered listeners synchronously.
                    exoPlayer.setChangeQualityListener(q -> {
                        for (Listener listener: listeners) {
                            listener.qualityChanged(q);
                        }
                    });

                    exoPlayer.setMetadataListener(m -> {
                        for (Listener listener : listeners)
                            listener.onMetadata(m);
                    });

                    mediaPlayer = exoPlayer;
                    break;
                case 105:
                    // Uses the cast session stored by setCastSession at the moment the engine is
                    // built.
                    mediaPlayer = new ChromecastPlayer(getContext(), castSession);
                    break;
            }

            // This wiring applies only to a newly built engine; a reused engine keeps its existing
            // listeners, surface and settings.
            if (mediaPlayer != null) {
                mediaPlayer.setListener(mediaPlayerListener);
                mediaPlayer.setBufferingListener(bufferingListener);

                // The engine may supply its own subtitle overlay, which is added above the surface
                // and laid out over the full view in onLayout.
                subtitleView = mediaPlayer.getSubtitleView();

                if (subtitleView != null) {
                    addView(subtitleView);
                }

                if (mSurfaceHolder != null) {
                    mediaPlayer.setDisplay(mSurfaceHolder);
                }

                mediaPlayer.setNeedHeadsetUnpluggedHandle(needsHandleHeadsetUnplug);

                // CaptioningManager exists from API 19, so older systems leave the engine's
                // caption flag as it is.
                if (Build.VERSION.SDK_INT >= 19) {
                    CaptioningManager captioningManager = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);

                    if (captioningManager != null) {
                        mediaPlayer.accessibility.captioningEnable = captioningManager.isEnabled();
                    }
                }
            }
        }

        // Magnet sources are not played directly. The session resolves them and calls back with a
        // URI string, which is then handed to the engine with the same resume position.
        if (source != null && "magnet".equals(source.getScheme())) {
            // Any previous session is stopped before a new one replaces it.
            if (bytefogSession != null) {
                bytefogSession.stop();
            }

            bytefogSession = new BytefogSession(getContext(), source);
            // A session error goes through the same path as engine errors, so listeners see it
            // with the current player type; the engine is then stopped.
            bytefogSession.setOnErrorListener(errorInt -> {
                mediaPlayerListener.onError(new MediaPlayer.Error(errorInt, "Bytefog error: " + errorInt));
                mediaPlayer.stop();
            });

            bytefogSession.start(uri -> mediaPlayer.play(Uri.parse(uri), resumePosition));
        } else {
            // A plain source needs no session, so one left over from an earlier magnet source is
            // stopped.
            if (bytefogSession != null) {
                bytefogSession.stop();
                bytefogSession = null;
            }

            mediaPlayer.play(source, resumePosition);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Only a PAUSED engine is resumed; other states are ignored.
     */
    public void resume() {
        if (mediaPlayer != null && mediaPlayer.getState() == MediaPlayer.PlayerState.PAUSED) {
            mediaPlayer.resume();
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Positive values are clamped to 0.5..3, so 4.0 becomes 3 and 0.3 becomes 0.5. Zero or
     * negative values are stored unchanged and ignored by videoSizeChanged. The ratio takes effect
     * at the next size report.
     */
    public void setAspectRatio(float aspectRatio) {
        Timber.i("Ratio %s", aspectRatio);
        this.aspectRatio = aspectRatio;
        if(this.aspectRatio > 0)
            if(this.aspectRatio > 3)
                this.aspectRatio = 3;
            else if(this.aspectRatio < 0.5)
                this.aspectRatio = 0.5f;

    }

    /**
     * Layout is requested only when the current mode, FIT_TO_SIZE, uses the crop.
     */
    public void setAutoCrop(int autoCropWidth, int autoCropHeight) {
        sizeCalculator.setCrop(autoCropWidth, autoCropHeight);

        if (sizeCalculator.getMode() == FitMode.FIT_TO_SIZE) {
            requestLayout();
        }
    }

    public final void setCastSession(CastSession castSession) {
        this.castSession = castSession;
    }

    public void setFitMode(FitMode fitMode) {
        sizeCalculator.setMode(fitMode);
        requestLayout();
    }

    public void setNeedHeadsetUnpluggedHandle(boolean need) {
        needsHandleHeadsetUnplug = need;
        if (mediaPlayer != null) {
            mediaPlayer.setNeedHeadsetUnpluggedHandle(need);
        }
    }

    /**
     * The stored type is read only by the next play() call.
     */
    public void setPlayerType(int playerType) {
        // -1 picks the best available player
        if (playerType == -1) {
            // The preference order is a connected cast session, then ExoPlayer when usable, then
            // the platform player.
            if (castSession != null && castSession.isConnected()) {
                playerType = 105;
            } else if (ExoPlayerUtils.isUsable(getContext())) {
                playerType = 5;
            } else {
                playerType = 0;
            }
        }

        this.playerType = playerType;
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume);
        }
    }

    /**
     * Zoom matters only in FIT_TO_USER, so layout is requested only then.
     */
    public void setZoom(float zoom) {
        sizeCalculator.setZoom(zoom);

        if (sizeCalculator.getMode() == FitMode.FIT_TO_USER) {
            requestLayout();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Steps up by 0.1 while zoom is below 1.5. Because the check comes before the step, zoom can
     * end just under 1.6; for example, 1.45 becomes 1.55.
     */
    public void zoomIn() {
        if (sizeCalculator.getMode() != FitMode.FIT_TO_USER) {
            return;
        }

        float zoom = sizeCalculator.getZoom();

        if (zoom < 1.5f) {
            sizeCalculator.setZoom(zoom + 0.1f);
            requestLayout();
        }
    }

    /**
     * Steps down by 0.1 while zoom is above 0.5, so 0.55 becomes 0.45, and further calls then
     * change nothing.
     */
    public void zoomOut() {
        if (sizeCalculator.getMode() != FitMode.FIT_TO_USER) {
            return;
        }

        float zoom = sizeCalculator.getZoom();

        if (zoom > 0.5f) {
            sizeCalculator.setZoom(zoom - 0.1f);
            requestLayout();
        }
    }
}
