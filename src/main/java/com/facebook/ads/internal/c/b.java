package com.facebook.ads.internal.c;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads the queued images and data into the caches.
 */
public class b {

    private static final String a = "b";

    private final c d_3;
    private final d e;
    private final List<Callable<Boolean>> f;
    /**
     * Bound to the looper of the thread that constructs this object.
     */
    private final Handler b_3 = new Handler();
    private final ExecutorService c_3 = Executors.newCachedThreadPool();

    public b(final Context context) {
        this.d_3 = c.a(context);
        this.e = d.a(context);
        this.f = new ArrayList<Callable<Boolean>>();
    }

    /**
     * Kicks off async download of the queued images and data.
     * {@link com.facebook.ads.internal.c.a#a()} will be posted to the handler
     * of the thread that created this object upon completion.
     */
    public void a(final com.facebook.ads.internal.c.a listener) {
        // Snapshot the queue so later additions do not join this batch; f is cleared after
        // submission, so each queued task runs in one batch only.
        final ArrayList<Callable<Boolean>> tasks =
                new ArrayList<Callable<Boolean>>(f);

        // The coordinating runnable itself takes a pool thread while it waits on the futures
        // of the downloads.
        c_3.submit(new Runnable() {
            @Override
            public void run() {
                List<Future<Boolean>> futures =
                        new ArrayList<Future<Boolean>>(tasks.size());
                for (Callable<Boolean> cacheTask : tasks) {
                    futures.add(c_3.submit(cacheTask));
                }

                try {
                    // Wait for all download tasks to finish before notifying
                    // the listener.
                    for (Future<Boolean> future : futures) {
                        future.get();
                    }
                } catch (InterruptedException | ExecutionException e) {
                    Log.e(b.a, "Exception while executing cache downloads.", e);
                }

                // Posts back to the handler of the creating thread, so that thread must have a
                // Looper or the Handler constructor throws.
                b_3.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a();
                    }
                });
            }
        });

        f.clear();
    }

    /**
     * Queue this image url for async downloading into the image cache.
     * Won't begin its download until {@link #a(com.facebook.ads.internal.c.a)} has been called
     */
    public void a(String imageUrl) {
        f.add(new a(imageUrl));
    }

    /**
     * Queue this data url for async downloading into the data cache.
     * Won't begin its download until {@link #a(com.facebook.ads.internal.c.a)}
     * has been called
     */
    public void b(String dataUrl) {
        f.add(new b_2(dataUrl));
    }

    /**
     * Retrieves the locally cached data URL for the provided data URL from the
     * data cache.
     */
    public String c(String dataUrl) {
        return e.b(dataUrl);
    }

    private class a implements Callable<Boolean> {

        private final String b_3;

        public a(String imageUrl) {
            this.b_3 = imageUrl;
        }

        /**
         * Always reports success; failures inside the cache call surface only as exceptions.
         */
        public Boolean a() {
            d_3.a(b_3);
            return true;
        }

        @Override
        public Boolean call() {
            return a();
        }
    }

    private class b_2 implements Callable<Boolean> {

        private final String b_3;

        public b_2(String url) {
            this.b_3 = url;
        }

        public Boolean a() {
            e.a(b_3);
            return true;
        }

        @Override
        public Boolean call() {
            return a();
        }
    }
}
