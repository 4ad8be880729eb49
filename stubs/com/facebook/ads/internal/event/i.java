// Stand-in for the Audience Network SDK's "open_link" event.
package com.facebook.ads.internal.event;

import android.content.Context;

import java.util.Map;

public class i extends d {
    public i(Context context, String token, double sessionTime, String sessionId, Map<String, String> data) {
        super(token, "open_link", sessionTime, sessionId, data);
    }
}
