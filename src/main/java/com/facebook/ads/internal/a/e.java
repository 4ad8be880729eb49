/*
 * Logs an event when b() runs: it passes the stored tracking id and params to the AdEventManager
 * singleton, together with the URI's "type" query parameter and a priority read from its
 * "priority" parameter. a() returns null, so the action yields no result object.
 */
package com.facebook.ads.internal.a;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.ads.internal.event.AdEventManager;
import com.facebook.ads.internal.event.h;

import java.util.Map;

/**
 * An action that logs an event, with the priority and type taken from the
 * query parameters of its URI.
 */
public class e extends a {

    private final Uri d;

    private final String c;

    private final Context b;

    private final Map<String, String> e;

    public e(
            Context context,
            String trackingId,
            Uri uri,
            Map<String, String> params) {
        this.b = context;
        this.c = trackingId;
        this.d = uri;
        this.e = params;
    }

    @Override
    public com.facebook.ads.internal.util.b.a a() {
        return null;
    }

    @Override
    public void b() {
        AdEventManager eventManager = AdEventManager.getInstance(this.b);

        // The default priority, used when the URI has no "priority" parameter or it is empty.
        h priority = h.IMMEDIATE;
        String priorityString = this.d.getQueryParameter("priority");

        if (!TextUtils.isEmpty(priorityString)) {
            try {
                // The parameter is an index into h.values(). For example, "0" picks the first
                // constant. A non-numeric or out-of-range value throws here, and the catch keeps
                // IMMEDIATE.
                priority = h.values()[Integer.valueOf(priorityString)];
            } catch (Exception ex) {
                // Ignore.
            }
        }

        eventManager.logWithHandler(
                this.c,
                this.e,
                this.d.getQueryParameter("type"),
                priority);
    }

}
