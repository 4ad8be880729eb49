// Stand-in for the Audience Network SDK's session: its start time and id, taken once.
package com.facebook.ads.internal.f;

import java.util.UUID;

public class g {
    private static double time;
    private static String id;

    public static synchronized void a() {
        if (id == null) {
            time = System.currentTimeMillis() / 1000.0;
            id = UUID.randomUUID().toString();
        }
    }

    public static synchronized double b() {
        a();
        return time;
    }

    public static synchronized String c() {
        a();
        return id;
    }
}
