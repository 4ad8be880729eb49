/*
 * Adapts the platform media player to the MediaPlayer base. play resets the platform player, arms
 * a timeout and prepares asynchronously. onPrepared clears the timeout, seeks if asked and starts,
 * while onError and the timeout both end in stop. Every state change goes through setState, which
 * reports it. Audio focus is taken on play or resume and given up on stop or completion.
 */
package ru.dorvolio.player.androidplayer;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

import ru.dorvolio.player.AudioTrackSelector;
import ru.dorvolio.player.SubtitleTrackSelector;
import ru.dorvolio.player.VideoTrackSelector;
import ru.dorvolio.player.base.ChangeQualityListener;
import ru.dorvolio.player.base.MediaPlayer;

import timber.log.Timber;

/**
 * Backend over the platform's android.media.MediaPlayer. A stream that is not prepared within
 * 20 s is reported as error 1001.
 */
public class AndroidMediaPlayer extends MediaPlayer
        implements android.media.MediaPlayer.OnPreparedListener
        , android.media.MediaPlayer.OnCompletionListener
        , android.media.MediaPlayer.OnErrorListener
        , android.media.MediaPlayer.OnInfoListener
        , android.media.MediaPlayer.OnVideoSizeChangedListener {

    private final android.media.MediaPlayer player;
    private final AndroidTrackSelector trackSelector;
    /**
     * Start position in ms for the next prepare, kept until onPrepared uses it.
     */
    private long seekWhenPrepared;

    public AndroidMediaPlayer(Context context, boolean isTV) {
        super(context, isTV);
        player = new android.media.MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnVideoSizeChangedListener(this);
        // The track selector is given this same platform player.
        trackSelector = new AndroidTrackSelector(player);
    }

    /**
     * Only in these states does the platform player have a prepared source to seek or query.
     */
    private boolean isInPlaybackState() {
        PlayerState state = getState();
        return state == PlayerState.LOADED || state == PlayerState.PLAYING || state == PlayerState.PAUSED;
    }

    @Override
    public void play(Uri uri, long seek) {
        Timber.d("play() uri = %s", uri);
        // reset returns the platform player to its idle state, which setDataSource requires.
        player.reset();
        trackSelector.reset();
        seekWhenPrepared = seek;
        playerTimeoutHandler.startTimer(() -> {
            if (listener != null) {
                // Error here is MediaPlayer.Error, inherited from the base, not java.lang.Error.
                listener.onError(new Error(1001, "Timeout while loading " + uri));
            }
            stop();
        }, 20000);
        // Focus is requested before the source opens; stop, reached through the timeout or an
        // error, gives it back.
        audioFocus.request();
        try {
            player.setDataSource(context, uri);
            player.setDisplay(mSurfaceHolder);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
            // LOADING is set only after prepareAsync returns, so a source that throws never shows
            // as loading.
            setState(PlayerState.LOADING);
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Unable to open %s", uri);
            // A source that cannot be opened takes the same path as a platform error:
            // AndroidPlaybackError(1, -1004) goes to the listener, then stop runs.
            onError(player, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void pause() {
        // Calls in other states are ignored rather than passed to the platform player.
        if (getState() == PlayerState.PLAYING) {
            player.pause();
            setState(PlayerState.PAUSED);
        }
    }

    @Override
    public void resume() {
        if (getState() == PlayerState.PAUSED) {
            audioFocus.request();
            player.start();
            setState(PlayerState.PLAYING);
        }
    }

    @Override
    public void stop() {
        // The pending load timeout is cancelled first, so it cannot fire after the stop.
        playerTimeoutHandler.reset();
        // reset() is allowed in every state, the error state included.
        player.reset();
        audioFocus.abandon();
        setState(PlayerState.STOPPED);
        clearSurface();
    }

    @Override
    public void destroy() {
        stop();
        // release frees the platform player, and this object cannot play again afterwards.
        player.release();
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            player.seekTo(msec);
        }
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        if (!isInPlaybackState()) {
            return -1;
        }
        int duration = player.getDuration();
        // Non-positive values become -1, so -1 means unknown whether or not a source is prepared.
        return duration > 0 ? duration : -1;
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume, volume);
    }

    @Override
    public void setChangeQualityListener(ChangeQualityListener listener) {
        // The platform player does not tell which variant it plays.
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        super.setDisplay(holder);
        player.setDisplay(holder);
    }

    @Override
    public AudioTrackSelector getAudioTrackProvider() {
        // Each call wraps the one shared AndroidTrackSelector in a new provider object.
        return new AudioTrackSelector<>(trackSelector);
    }

    @Override
    public SubtitleTrackSelector getSubtitleTracksProvider() {
        return new SubtitleTrackSelector<>(trackSelector);
    }

    @Override
    public VideoTrackSelector getVideoTracksProvider() {
        return new VideoTrackSelector<>(trackSelector);
    }

    @Override
    public void onPrepared(android.media.MediaPlayer mp) {
        playerTimeoutHandler.reset();
        setState(PlayerState.LOADED);
        if (seekWhenPrepared > 0) {
            // For example, play(uri, 90000) seeks to 90000 ms here; 0 or less skips the seek.
            mp.seekTo((int) seekWhenPrepared);
        }
        mp.start();
        setState(PlayerState.PLAYING);
    }

    @Override
    public void onCompletion(android.media.MediaPlayer mp) {
        if (listener != null) {
            listener.onComplete();
        }
        // On completion focus is given up but the player is not reset, unlike stop.
        audioFocus.abandon();
        setState(PlayerState.STOPPED);
    }

    @Override
    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
        Timber.d("Error: %d, %d", what, extra);
        AndroidPlaybackError error = new AndroidPlaybackError(what, extra);
        Timber.e(error);
        if (listener != null) {
            listener.onError(error);
        }
        stop();
        // Returning true marks the error as handled, so the platform does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
        if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            notifyBuffering(true);
        } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            notifyBuffering(false);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
        // The platform player gives no pixel aspect ratio; 0 lets the stream's own ratio apply.
        if (width > 0 && height > 0 && listener != null) {
            listener.videoSizeChanged(width, height, 0);
        }
    }
}
