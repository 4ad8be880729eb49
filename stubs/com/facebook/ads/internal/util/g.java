// Stand-in for the Audience Network SDK's helpers: time formatting, and opening an ad's link.
package com.facebook.ads.internal.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class g {
    /** Seconds with millisecond precision. */
    public static String a(double seconds) {
        return String.format(Locale.US, "%.3f", seconds);
    }

    public static void a(aj params, Context context, Uri uri, String clientToken) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
