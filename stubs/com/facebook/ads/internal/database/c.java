// Stand-in for the Audience Network SDK's events table.
package com.facebook.ads.internal.database;

import com.facebook.ads.internal.e.b;
import com.facebook.ads.internal.e.d;
import com.facebook.ads.internal.e.g;

public class c extends g {
    public static final b a = new b(0, "event_id", "TEXT PRIMARY KEY");
    public static final b b = new b(1, "token_id", "TEXT REFERENCES tokens ON UPDATE CASCADE ON DELETE RESTRICT");
    public static final b c = new b(2, "priority", "INTEGER");
    public static final b d = new b(3, "type", "TEXT");
    public static final b e = new b(4, "time", "REAL");
    public static final b f = new b(5, "session_time", "REAL");
    public static final b g_3 = new b(6, "session_id", "TEXT");
    public static final b h = new b(7, "data", "TEXT");

    public c(d helper) {
        super(helper);
    }

    @Override
    public String a() {
        return "events";
    }

    @Override
    public b[] b() {
        return new b[]{a, b, c, d, e, f, g_3, h};
    }
}
