/*
 * Plays an HLS stream on a Cast receiver through the session's RemoteMediaClient and turns the
 * receiver's status updates into the base player's states. play stores the URI and any start
 * offset, then loads the media. A start offset, or a seek made before the media is ready, is kept
 * in lastPosition and pendingSeek and applied again when the receiver reports paused or playing. A
 * non-null mediaStatus marks loaded media; stop, idle handling and play with a new URI clear it.
 * destroy detaches the client, after which position, status and seek calls fall back to defaults.
 */
package ru.dorvolio.player.chromecast;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

import ru.dorvolio.player.base.ChangeQualityListener;
import ru.dorvolio.player.base.MediaPlayer;

import timber.log.Timber;

public class ChromecastPlayer extends MediaPlayer implements RemoteMediaClient.Listener {

    private Uri contentUri;
    /**
     * Non-null only after a status update that carried media info; play, stop and seekTo treat it
     * as "media is loaded on the receiver".
     */
    private MediaStatus mediaStatus;
    /**
     * Target position in milliseconds for a seek that has not been confirmed yet.
     */
    private int lastPosition;
    /**
     * True from play with an offset, or from seekTo, until the load request is sent or a seek
     * succeeds.
     */
    private boolean pendingSeek;
    private CastSession castSession;
    private RemoteMediaClient remoteMediaPlayer;

    public ChromecastPlayer(Context context, CastSession castSession) {
        super(context, false);

        this.castSession = castSession;
        this.remoteMediaPlayer = castSession.getRemoteMediaClient();

        // Stops whatever the receiver already has loaded, so status updates from earlier media
        // don't reach this player.
        if (remoteMediaPlayer.getMediaStatus() != null) {
            // Stop and unload active context
            remoteMediaPlayer.stop();
        }
        remoteMediaPlayer.addListener(this);

        try {
            // An IOException here is only logged, so the player is still built and its listener
            // stays attached.
            this.castSession.setMessageReceivedCallbacks(remoteMediaPlayer.getNamespace(), remoteMediaPlayer);
        } catch (IOException e) {
            Timber.e(e, "Exception while creating media channel");
        }
    }

    private void prepareToPlay() {
        // Without a connection the load is not attempted; the listener gets an error and the state
        // drops straight to STOPPED.
        if (!castSession.isConnected()) {
            if (listener != null) {
                listener.onError(new CastPlaybackError(1));
            }
            setState(PlayerState.STOPPED);
            return;
        }

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, "Peers.TV");

        MediaInfo.Builder builder = new MediaInfo.Builder(contentUri.toString());
        builder.setContentType("application/x-mpegurl");
        builder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
        builder.setMetadata(mediaMetadata);
        MediaInfo mediaInfo = builder.build();

        ResultCallback<RemoteMediaClient.MediaChannelResult> callback = new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onResult(RemoteMediaClient.MediaChannelResult result) {
                Status status = result.getStatus();
                if (status.isSuccess()) {
                    Timber.d("Media loaded successfully");
                    // LOADED is set only once the receiver accepts the load; onStatusUpdated moves
                    // the state on to PLAYING or PAUSED.
                    setState(PlayerState.LOADED);
                } else {
                    Timber.d("Failed to load media: %s", status.getStatusMessage());
                    if (listener != null) {
                        listener.onError(new CastPlaybackError(status.getStatusCode()));
                    }
                    // stop clears mediaStatus, so a later play with the same URI loads again.
                    stop();
                }
            }
        };

        try {
            // The start position goes into the load itself. For example, play(uri, 30000) loads at
            // 30000 ms with autoplay on.
            long position = pendingSeek ? lastPosition : 0;
            remoteMediaPlayer.load(mediaInfo, true, position).setResultCallback(callback);
            // Cleared once the request is sent, so status updates don't seek a second time. If
            // load throws, the flag stays set.
            pendingSeek = false;
        } catch (IllegalStateException e) {
            Timber.e(e, "Problem occurred with media during loading");
        } catch (Exception e) {
            Timber.e(e, "Problem opening media during loading");
        }
    }

    @Override
    public void destroy() {
        // Stops before the client reference is dropped, while it can still send the stop.
        stop();

        try {
            castSession.removeMessageReceivedCallbacks(remoteMediaPlayer.getNamespace());
        } catch (IOException e) {
            Timber.d(e.toString());
        }

        this.remoteMediaPlayer.removeListener(this);
        // With the client gone, getCurrentPosition returns 0, getDuration returns -1,
        // onStatusUpdated does nothing, and seekTo only records the target.
        this.remoteMediaPlayer = null;
    }

    @Override
    public int getCurrentPosition() {
        // While a seek is pending, this reports the target so callers don't see the old position
        // in the meantime.
        if (pendingSeek) {
            return lastPosition;
        }
        return remoteMediaPlayer != null ? (int) remoteMediaPlayer.getApproximateStreamPosition() : 0;
    }

    @Override
    public int getDuration() {
        return remoteMediaPlayer != null ? (int) remoteMediaPlayer.getStreamDuration() : -1;
    }

    @Override
    public void onAdBreakStatusUpdated() {
        // not impl
    }

    @Override
    public void onAudioBecomingNoisy() {
        // not impl
    }

    @Override
    public void onMetadataUpdated() {
        // not impl
    }

    @Override
    public void onPreloadStatusUpdated() {
        // not impl
    }

    @Override
    public void onQueueStatusUpdated() {
        // not impl
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        // not impl
    }

    @Override
    public void onStatusUpdated() {
        if (remoteMediaPlayer == null) {
            return;
        }

        MediaStatus mediaStatus = remoteMediaPlayer.getMediaStatus();
        if (mediaStatus != null && mediaStatus.getMediaInfo() != null) {
            // Only the first status that carries media is kept. Later updates are read fresh and
            // don't replace it.
            if (this.mediaStatus == null) this.mediaStatus = mediaStatus;

            switch (mediaStatus.getPlayerState()) {
                case MediaStatus.PLAYER_STATE_PAUSED:
                    setState(PlayerState.PAUSED);
                    // The pending seek is sent again on each paused or playing update until a seek
                    // callback confirms it.
                    if (pendingSeek) seekTo(lastPosition);
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    setState(PlayerState.PLAYING);
                    if (pendingSeek) seekTo(lastPosition);
                    break;
                // Idle reasons other than the three below leave the state as it is.
                case MediaStatus.PLAYER_STATE_IDLE: {
                    int idleReason = mediaStatus.getIdleReason();

                    String idleReasonString = String.valueOf(idleReason);
                    Timber.i("Idle state: %s", idleReasonString);

                    switch (idleReason) {
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            // An interrupted session stops playback without telling the listener.
                            this.mediaStatus = null;
                            stop();
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                            this.mediaStatus = null;
                            // The listener hears of completion before the state changes, and no
                            // stop is sent to the receiver.
                            if (listener != null) {
                                listener.onComplete();
                            }
                            setState(PlayerState.STOPPED);
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            this.mediaStatus = null;
                            if (listener != null) {
                                // A receiver-side error goes to the listener before the state
                                // drops to STOPPED.
                                listener.onError(new CastPlaybackError(0));
                            }
                            setState(PlayerState.STOPPED);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void pause() {
        // While disconnected, the call is ignored and the state is left unchanged.
        if (!castSession.isConnected()) {
            return;
        }

        // The state changes only after the receiver confirms the pause.
        remoteMediaPlayer.pause().setResultCallback(result -> {
            if (result.getStatus().isSuccess()) {
                setState(PlayerState.PAUSED);
            }
        });
    }

    @Override
    public void play(Uri contentUri, long offsetMs) {
        // The call does nothing when the URI is unchanged and media is still loaded, and offsetMs
        // is then ignored. After a stop, the same URI loads again.
        if (!contentUri.equals(this.contentUri) || mediaStatus == null) {
            this.contentUri = contentUri;
            lastPosition = 0;
            mediaStatus = null;

            // An offset of zero or less starts from the beginning with no pending seek.
            if (offsetMs > 0) {
                lastPosition = (int) offsetMs;
                pendingSeek = true;
            }

            setState(PlayerState.LOADING);
            prepareToPlay();
        }
    }

    @Override
    public void resume() {
        if (!castSession.isConnected()) {
            return;
        }

        // The state changes only after the receiver confirms playback.
        remoteMediaPlayer.play().setResultCallback(result -> {
            if (result.getStatus().isSuccess()) {
                Timber.d("play");
                setState(PlayerState.PLAYING);
            }
        });
    }

    @Override
    public void seekTo(int position) {
        // The target is recorded first, so a seek made before loading, or after destroy, is still
        // reported by getCurrentPosition and used by the next load.
        lastPosition = position;
        pendingSeek = true;

        if (mediaStatus == null || remoteMediaPlayer == null) {
            return;
        }

        int resumeState = getState() == PlayerState.PLAYING ? 1 : 2;
        ResultCallback<RemoteMediaClient.MediaChannelResult> callback = (ResultCallback<RemoteMediaClient.MediaChannelResult>) result -> {
            // A failed seek keeps pendingSeek set, so the next paused or playing update retries
            // it.
            if (result.getStatus().isSuccess()) pendingSeek = false;
        };
        remoteMediaPlayer.seek(position, resumeState).setResultCallback(callback);
    }

    @Override
    public void setChangeQualityListener(ChangeQualityListener listener) {
        // not impl
    }

    @Override
    public void setVolume(float volume) {
        // not impl
    }

    @Override
    public void stop() {
        // When disconnected, mediaStatus is kept and nothing is sent, but the local state still
        // becomes STOPPED.
        if (castSession.isConnected()) {
            if (remoteMediaPlayer != null && mediaStatus != null) {
                remoteMediaPlayer.stop();
            }
            mediaStatus = null;
        }
        setState(PlayerState.STOPPED);
    }
}
