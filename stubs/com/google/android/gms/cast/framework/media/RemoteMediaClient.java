// Stand-in for the Google Cast framework 16 (RemoteMediaClient) with the receiver it talks to: a
// load fetches the media URL (an answer other than 2xx fails the load with status 2100), then the
// receiver plays or pauses, its position following the clock; live streams have no duration.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient implements Cast.MessageReceivedCallback {
    private static final int LOAD_FAILED = 2100;

    public interface Listener {
        void onStatusUpdated();
        void onMetadataUpdated();
        void onQueueStatusUpdated();
        void onPreloadStatusUpdated();
        void onSendingRemoteMediaRequest();
        void onAdBreakStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaStatus mediaStatus;
    private long positionMs;
    private long clockStartMs;
    private int loads;

    public String getNamespace() {
        return "urn:x-cast:com.google.cast.media";
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public long getApproximateStreamPosition() {
        boolean playing = mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
        // Grows without bound while playing, because nothing here ends playback with
        // IDLE_REASON_FINISHED, as a real receiver does at the media's end.
        return positionMs + (playing ? SystemClock.elapsedRealtime() - clockStartMs : 0);
    }

    public long getStreamDuration() {
        // Always 0 here, for any media; the real client returns the loaded stream's duration.
        return 0;
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        Answer answer = new Answer();
        int load = ++loads;
        new Thread(() -> {
            String failure = fetch(mediaInfo.getContentId());
            handler.post(() -> {
                // A later load or a stop has changed loads, so the superseded load's answer is
                // never delivered here; the real client answers such a request with a replaced
                // status.
                if (load != loads) {
                    return;
                }
                if (failure != null) {
                    answer.deliver(new Status(LOAD_FAILED, failure));
                    return;
                }
                positionMs = playPosition;
                answer.deliver(new Status(0, null));
                report(mediaInfo, autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, 0);
            });
        }, "CastReceiverStandIn").start();
        return answer;
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            connection.disconnect();
            return code >= 200 && code < 300 ? null : "HTTP " + code;
        } catch (IOException | IllegalArgumentException e) {
            return e.toString();
        }
    }

    public PendingResult<MediaChannelResult> play() {
        return change(MediaStatus.PLAYER_STATE_PLAYING);
    }

    public PendingResult<MediaChannelResult> pause() {
        return change(MediaStatus.PLAYER_STATE_PAUSED);
    }

    public PendingResult<MediaChannelResult> seek(long position, int resumeState) {
        if (mediaStatus == null) {
            return change(0);
        }
        positionMs = position;
        clockStartMs = SystemClock.elapsedRealtime();
        int state = resumeState == 1 ? MediaStatus.PLAYER_STATE_PLAYING
                : resumeState == 2 ? MediaStatus.PLAYER_STATE_PAUSED : mediaStatus.getPlayerState();
        return change(state);
    }

    public PendingResult<MediaChannelResult> stop() {
        loads++;
        return change(mediaStatus == null ? 0 : MediaStatus.PLAYER_STATE_IDLE);
    }

    /** Moves the loaded media to the state; without loaded media the request fails. */
    private PendingResult<MediaChannelResult> change(int playerState) {
        Answer answer = new Answer();
        if (mediaStatus == null || mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
            answer.deliver(new Status(LOAD_FAILED, "No media loaded"));
            return answer;
        }
        positionMs = getApproximateStreamPosition();
        answer.deliver(new Status(0, null));
        report(mediaStatus.getMediaInfo(), playerState,
                playerState == MediaStatus.PLAYER_STATE_IDLE ? MediaStatus.IDLE_REASON_CANCELED : 0);
        return answer;
    }

    private void report(MediaInfo mediaInfo, int playerState, int idleReason) {
        clockStartMs = SystemClock.elapsedRealtime();
        mediaStatus = new MediaStatus(mediaInfo, playerState, idleReason);
        handler.post(() -> {
            for (Listener listener : listeners) {
                // Only onStatusUpdated is ever called here; the real client also calls the
                // metadata, queue, preload and sending callbacks as those change.
                listener.onStatusUpdated();
            }
        });
    }

    private final class Answer extends PendingResult<MediaChannelResult> {
        private Status status;
        private ResultCallback<? super MediaChannelResult> callback;

        void deliver(Status status) {
            this.status = status;
            post();
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> callback) {
            this.callback = callback;
            post();
        }

        private void post() {
            if (status != null && callback != null) {
                Status result = status;
                ResultCallback<? super MediaChannelResult> target = callback;
                callback = null;
                MediaChannelResult channelResult = () -> result;
                handler.post(() -> target.onResult(channelResult));
            }
        }
    }
}
