/*
 * Base for playback backends. Subclasses implement play, pause, seek and the rest, and call
 * setState, notifyBuffering and onMetadataItems. These filter out repeats and forward to the
 * single listener of each kind. The base also owns the audio focus helper, the headset receiver
 * behind it and a load timeout on the main thread. A stop forces an end of buffering before the
 * state change reaches the listener.
 */
package ru.dorvolio.player.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.List;

import ru.dorvolio.player.ITrackSelector;
import ru.dorvolio.player.metadata.MetadataItem;

/**
 * A playback backend. It reports its state, errors, completion, buffering and metadata to the
 * listeners set on it, holds audio focus while playing and pauses when the headset is unplugged.
 */
public abstract class MediaPlayer implements HeadsetReceiver.AudioBecomingNoisyListener {

    /**
     * Every instance starts STOPPED; AndroidMediaPlayer moves through LOADING, LOADED, PLAYING and
     * PAUSED and back to STOPPED.
     */
    public enum PlayerState {
        STOPPED, LOADING, LOADED, PLAYING, PAUSED
    }

    public static class Error extends Exception {
        /**
         * The framework code for platform errors, and 1001 for a load timeout.
         */
        public final int code;

        public Error(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface PlaybackListener {
        void onError(Error error);

        void onStateChanged(PlayerState state);

        void onComplete();

        void videoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    public interface MetadataListener {
        void onMetadata(List<MetadataItem> items);
    }

    /** System accessibility settings the backend starts with. */
    public static final class Accessibility {
        public boolean captioningEnable;
    }

    /** Runs one pending task after a delay, e.g. a timeout while a stream is loading. */
    public static final class PlayerTimeoutHandler {
        /**
         * Bound to the main looper, so timeout tasks run on the main thread whichever thread armed
         * them.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void startTimer(Runnable onTimeout, int delayMs) {
            // Resetting first means arming again replaces the earlier task instead of adding a
            // second.
            reset();
            handler.postDelayed(onTimeout, delayMs);
        }

        public void reset() {
            // A null token removes every task of this handler; the handler belongs to this object
            // alone, so other posts are untouched.
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected final Context context;
    protected PlaybackListener listener;
    protected SurfaceHolder mSurfaceHolder;
    public final Accessibility accessibility = new Accessibility();
    protected final AudioFocus audioFocus;
    /**
     * AndroidMediaPlayer arms it in play and clears it in stop and onPrepared.
     */
    protected final PlayerTimeoutHandler playerTimeoutHandler = new PlayerTimeoutHandler();

    private PlayerState state = PlayerState.STOPPED;
    private BufferingListener bufferingListener;
    private MetadataListener metadataListener;
    /**
     * False at start, so an end reported before any start is dropped.
     */
    private boolean buffering;
    /**
     * True by default, so an unplugged headset pauses playback until this is set otherwise.
     */
    private boolean needHeadsetUnpluggedHandle = true;

    /** On a TV box a transient focus loss does not pause playback. */
    public MediaPlayer(Context context, boolean isTV) {
        this.context = context;
        // The headset receiver goes to AudioFocus, and this object hears its noisy event.
        HeadsetReceiver headsetReceiver = new HeadsetReceiver();
        headsetReceiver.setAudioBecomingNoisyListener(this);
        this.audioFocus = new AudioFocus(context, this, headsetReceiver, !isTV);
    }

    public abstract void play(Uri uri, long seek);

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void destroy();

    public abstract void seekTo(int msec);

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract void setVolume(float volume);

    public abstract void setChangeQualityListener(ChangeQualityListener listener);

    public PlayerState getState() {
        return state;
    }

    /** Listeners hear only real changes. */
    protected void setState(PlayerState state) {
        // For example, PLAYING then PLAYING again sends nothing, while PLAYING then PAUSED sends
        // one change.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (state == PlayerState.STOPPED) {
            // A stop in the middle of buffering still sends endBuffering, and does so before
            // onStateChanged.
            notifyBuffering(false);
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /** Start and end are reported in pairs. */
    protected void notifyBuffering(boolean buffering) {
        if (this.buffering == buffering) {
            return;
        }
        this.buffering = buffering;
        if (bufferingListener != null) {
            if (buffering) {
                bufferingListener.startBuffering();
            } else {
                bufferingListener.endBuffering();
            }
        }
    }

    protected void onMetadataItems(List<MetadataItem> items) {
        if (metadataListener != null) {
            metadataListener.onMetadata(items);
        }
    }

    /** Paints the surface black so the last frame does not stay after a stop. */
    protected void clearSurface() {
        if (mSurfaceHolder == null) {
            return;
        }
        try {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            // lockCanvas can return null when the surface is not ready, and then nothing is drawn.
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // A surface still held by a decoder cannot be drawn on.
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setBufferingListener(BufferingListener listener) {
        this.bufferingListener = listener;
    }

    public void setMetadataListener(MetadataListener listener) {
        this.metadataListener = listener;
    }

    public void setNeedHeadsetUnpluggedHandle(boolean need) {
        this.needHeadsetUnpluggedHandle = need;
    }

    @Override
    public void onAudioBecomingNoisy() {
        // Only a playing backend pauses; a paused or loading one is left as it is.
        if (needHeadsetUnpluggedHandle && state == PlayerState.PLAYING) {
            pause();
        }
    }

    /**
     * These defaults return null or 0 for a backend that does not supply the value, so callers
     * must handle both.
     */
    public View getSubtitleView() {
        return null;
    }

    public List<String> currentHlsTags() {
        return null;
    }

    public ITrackSelector getAudioTrackProvider() {
        return null;
    }

    public ITrackSelector getSubtitleTracksProvider() {
        return null;
    }

    public ITrackSelector getVideoTracksProvider() {
        return null;
    }

    public long getBufferPosition() {
        return 0;
    }

    public long getDateTime() {
        return 0;
    }
}
