// Stand-in for the Audience Network SDK's internal settings class (the decompiler named it i_2): values read from the
// "fan" SharedPreferences, with defaults when unset.
package com.facebook.ads.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class i_2 {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fan", Context.MODE_PRIVATE);
    }

    /** Delay before a retried upload, in ms. */
    public static long f(Context context) {
        return prefs(context).getLong("retry_delay_ms", 5000L);
    }

    /** Delay before an idle flush, in ms. */
    public static long g(Context context) {
        return prefs(context).getLong("idle_delay_ms", 60000L);
    }

    /** Events per upload batch and the stored-events limit; below 1 means no batching and no limit. */
    public static int h(Context context) {
        return prefs(context).getInt("batch_size", 0);
    }

    /** Whether debug logs go with the uploads. */
    public static boolean e(Context context) {
        return prefs(context).getBoolean("debug", false);
    }
}
