// Stand-in for the Flurry analytics SDK: keeps the API key and user id it is given and, with
// logging on, writes them to the device log (tag "FlurryAgent"); with uncaught-exception capture
// on, crashes are logged before the previous handler gets them. Nothing is uploaded.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static String apiKey;
    private static String userId;
    private static boolean logEnabled;

    public static void setUserId(String id) {
        userId = id;
        if (logEnabled) {
            Log.i("FlurryAgent", "user " + userId + " for " + apiKey);
        }
    }

    public static class Builder {
        private boolean captureUncaughtExceptions;
        private boolean logEnabled;

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public void build(Context context, String key) {
            apiKey = key;
            FlurryAgent.logEnabled = logEnabled;
            if (logEnabled) {
                Log.i("FlurryAgent", "started for " + context.getPackageName() + " with key " + key);
            }
            if (captureUncaughtExceptions) {
                final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                    Log.e("FlurryAgent", "uncaught in " + thread.getName(), e);
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                });
            }
        }
    }
}
