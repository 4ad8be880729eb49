// Stand-in for the Audience Network SDK's event of a given type and priority.
package com.facebook.ads.internal.event;

import android.content.Context;

import java.util.Map;

public class l extends d {
    private final h priority;

    public l(Context context, String token, double sessionTime, String sessionId, Map<String, String> data,
             String type, h priority) {
        super(token, type, sessionTime, sessionId, data);
        this.priority = priority;
    }

    @Override
    public boolean i() {
        return priority == h.IMMEDIATE;
    }
}
