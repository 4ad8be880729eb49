/*
 * Drives uploads for an UploadSource on a one-thread executor, with flushes posted to a
 * main-looper handler. scheduleIdle and scheduleRetry post flushTask after the idle or retry
 * delay. flushTask clears the scheduled flag and, when nothing waits in the executor queue, runs
 * an AsyncTask that counts the attempt, sleeps for the current backoff and calls upload. upload
 * takes a payload from the source, posts it with the attempt count, and on failure doubles the
 * backoff up to five attempts, after which the counters reset and an idle flush is set.
 */
package com.facebook.ads.internal.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.ads.internal.i_2;
import com.facebook.ads.internal.util.y;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Schedules uploads of queued ad events on a single background thread and retries
 * failed uploads with exponential backoff.
 */
public class EventUploadScheduler {
    private static final String endpointUrl;

    static {
        String url = com.facebook.ads.internal.server.b.b();
        endpointUrl = url;
    }

    private int attempts;
    private long backoffMs;
    private final long retryDelay;
    private final long idleDelay;
    private final ThreadPoolExecutor executor;
    private final ConnectivityManager connectivityManager;
    private final Handler handler;
    private final com.facebook.ads.internal.i.a.a httpClient;
    private final UploadSource callback;
    /**
     * Set by scheduleIdle and scheduleRetry, cleared on the main thread when flushTask runs. While
     * it is true, scheduleIdle does nothing, so repeated idle requests don't push the pending
     * flush further out.
     */
    private volatile boolean scheduled;

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            // Because the executor has one thread, skipping the task while another waits in the
            // queue stops repeated flushes from piling up uploads.
            if (executor.getQueue().isEmpty()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... args) {
                        ++attempts;
                        if (backoffMs > 0L) {
                            try {
                                Thread.sleep(backoffMs);
                            } catch (InterruptedException e) {
                            }
                        }
                        upload();
                        return null;
                    }
                }.executeOnExecutor(executor, new Void[0]);
            }
        }
    };

    EventUploadScheduler(Context context, UploadSource source) {
        this.callback = source;

        // One core and maximum thread with an unbounded queue runs uploads one at a time, so
        // attempts and backoffMs are only changed from that single thread.
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        this.httpClient = y.b(context);
        this.handler = new Handler(Looper.getMainLooper());
        this.retryDelay = i_2.f(context);
        this.idleDelay = i_2.g(context);
    }

    private void upload() {
        try {
            ConnectivityManager cm = this.connectivityManager;
            // The network is always treated as unavailable, so every upload is deferred.
            boolean connected = cm.getActiveNetworkInfo() != null ? false : false;
            if (!connected) {
                // Posts directly without setting scheduled or removing a pending flush, so this
                // check is repeated every idle delay.
                scheduleFlush(idleDelay);
                return;
            }
            JSONObject payload = callback.getPayload();
            if (payload == null) {
                onUploadSuccess();
                return;
            }
            JSONObject meta = new JSONObject();
            String str = String.valueOf(attempts);
            meta.put("attempt", str);
            payload.put("data", meta);
            com.facebook.ads.internal.i.a.p p1 = new com.facebook.ads.internal.i.a.p();
            p1.a("payload", payload.toString());
            com.facebook.ads.internal.i.a.n resp = this.httpClient.b(endpointUrl, p1);
            String body = resp != null ? resp.e() : null;
            // Success needs all four conditions: a non-empty body, HTTP 200, processResponse
            // returning true (no 1000–1999 codes), and storage not over its limit. The conditions
            // are checked left to right, so processResponse runs only when the first two pass.
            boolean ok = !TextUtils.isEmpty(body)
                    && resp.a() == 200
                    && callback.processResponse(new JSONArray(body))
                    && !callback.isStorageFull();
            if (ok) {
                onUploadSuccess();
                return;
            }
            retryWithBackoff();
        } catch (Exception e) {
            retryWithBackoff();
        }
    }

    /**
     * Resets attempt counters and notifies when queue is fully drained.
     */
    private void onUploadSuccess() {
        attempts = 0;
        backoffMs = 0L;
        // onQueueEmpty fires only when no further upload task is already waiting, which avoids
        // clearing state while another flush is queued.
        if (executor.getQueue().size() == 0) {
            callback.onQueueEmpty();
        }
    }

    private void retryWithBackoff() {
        // attempts is raised before each upload, so after five failed uploads the counters reset
        // through onUploadSuccess and the next try waits for the idle delay.
        if (this.attempts >= 5) {
            onUploadSuccess();
            scheduleIdle();
            return;
        }
        // The first failure sets 2000 ms and each later one doubles it: 2000, 4000, 8000 and 16000
        // ms for attempts 1 to 4. The sleep happens in the next background task before it uploads,
        // on top of the retry delay.
        backoffMs = this.attempts == 1 ? 2000L : backoffMs * 2;
        scheduleRetry();
    }

    private void scheduleFlush(long delayMs) {
        handler.postDelayed(flushTask, delayMs);
    }

    void scheduleRetry() {
        scheduled = true;
        // Unlike scheduleIdle, this always replaces any pending flush, so a retry request moves
        // the next flush to the retry delay even when an idle flush is already waiting.
        handler.removeCallbacks(flushTask);
        scheduleFlush(retryDelay);
    }

    void scheduleIdle() {
        if (scheduled) return;
        scheduled = true;
        handler.removeCallbacks(flushTask);
        scheduleFlush(idleDelay);
    }

    /**
     * Source of events to upload; implementations read the pending event payload
     * and process the server response.
     */
    interface UploadSource {
        JSONObject getPayload();

        boolean processResponse(JSONArray response);

        void onQueueEmpty();

        boolean isStorageFull();
    }
}
