// Stand-in for the Audience Network SDK's crash reporting set-up: installs the reporting handler once.
package com.facebook.ads.internal.d;

import android.content.Context;

public class a {
    private static a instance;
    private final Context context;
    private boolean installed;

    private a(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized a a(Context context) {
        if (instance == null) instance = new a(context);
        return instance;
    }

    public synchronized void a() {
        if (installed) return;
        installed = true;
        Thread.setDefaultUncaughtExceptionHandler(new b(Thread.getDefaultUncaughtExceptionHandler(), context));
    }
}
