/*
 * request builds the URL, enqueues it on the shared OkHttp client and records the call in pending.
 * OkHttp's callback parses the reply on a background thread, and answer posts the result to the
 * main looper. There, any call that is no longer pending is dropped, so a newer request or
 * cancelRequests silences every earlier call, including the failure its cancellation causes.
 */
package ru.cn.player.timeshift;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.cn.api.iptv.replies.MediaLocation;

/**
 * Asks the stream's server for a shifted copy of a live location: /timeshift/seek on the
 * location's host, with the location and either an offset in seconds behind live or startover=1
 * (the start of the current programme). The server answers the shifted source and its offset; the
 * callback hears it on the main thread. Only the latest request is answered.
 */
public class StreamTimeshifter {
    /**
     * Static, so every timeshifter shares one connection pool and dispatcher; a call gives up
     * after 10 seconds without connecting or without data.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public interface Callback {
        void onSeekCompleted(String source, int offset, boolean restart);

        void onSeekFailed();
    }

    public final MediaLocation location;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The only call whose answer counts; null when no call is in flight.
     */
    private Call pending;

    public StreamTimeshifter(MediaLocation location, Callback callback) {
        this.location = location;
        this.callback = callback;
    }

    public void seekTo(int offsetSeconds) {
        request("offset", String.valueOf(offsetSeconds), false);
    }

    public void startOver() {
        request("startover", "1", true);
    }

    public void cancelRequests() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }

    private void request(String name, String value, final boolean restart) {
        // Cancelling first keeps at most one seek in flight per timeshifter.
        cancelRequests();
        Uri stream = Uri.parse(location.location);
        // Keeps scheme, host and port but replaces path, query and fragment. Example: seekTo(120)
        // on a location with path /live/1.m3u8 and query a=b gives path /timeshift/seek with query
        // stream=<the whole location, percent-encoded> and offset=120.
        String url = stream.buildUpon().encodedPath("/timeshift/seek").clearQuery().fragment(null)
                .appendQueryParameter("stream", location.location)
                .appendQueryParameter(name, value)
                .build().toString();
        final Call call = client.newCall(new Request.Builder().url(url).build());
        // Recorded before enqueue, so the answer posted for this call compares equal to pending.
        pending = call;
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Uses the captured call rather than c; a cancelled call also fails here, and
                // answer then drops it.
                answer(call, null, 0, restart);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String source = null;
                int offset = 0;
                try {
                    // A non-2xx status leaves source null, which answer reports as onSeekFailed.
                    // Example: the body {"source":"s","offset":30} gives onSeekCompleted("s", 30,
                    // restart).
                    if (response.isSuccessful()) {
                        JSONObject reply = new JSONObject(response.body().string());
                        source = reply.getString("source");
                        offset = reply.getInt("offset");
                    }
                } catch (JSONException | IOException e) {
                    // Resets source because getString may have succeeded before getInt failed, so
                    // a reply without an integer offset fails as a whole.
                    source = null;
                } finally {
                    response.close();
                }
                answer(call, source, offset, restart);
            }
        });
    }

    private void answer(final Call call, final String source, final int offset, final boolean restart) {
        handler.post(() -> {
            // A superseded or cancelled call's reply is ignored here, and clearing pending means
            // each answer is delivered only once.
            if (call != pending) {
                return;
            }
            pending = null;
            if (source != null) {
                callback.onSeekCompleted(source, offset, restart);
            } else {
                callback.onSeekFailed();
            }
        });
    }
}
