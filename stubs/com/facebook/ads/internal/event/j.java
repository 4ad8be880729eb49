// Stand-in for the Audience Network SDK's "video" event.
package com.facebook.ads.internal.event;

import android.content.Context;

import java.util.Map;

public class j extends d {
    public j(Context context, String token, double sessionTime, String sessionId, Map<String, String> data) {
        super(token, "video", sessionTime, sessionId, data);
    }
}
