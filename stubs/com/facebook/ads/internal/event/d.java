// Stand-in for the Audience Network SDK's event base: one logged event with its client token, type, times and data.
package com.facebook.ads.internal.event;

import java.util.Map;

import org.json.JSONObject;

public abstract class d {
    private final String token;
    private final String type;
    private final double time = System.currentTimeMillis() / 1000.0;
    private final double sessionTime;
    private final String sessionId;
    private final Map<String, String> data;

    protected d(String token, String type, double sessionTime, String sessionId, Map<String, String> data) {
        this.token = token;
        this.type = type;
        this.sessionTime = sessionTime;
        this.sessionId = sessionId;
        this.data = data;
    }

    /** Whether the event asks for an upload soon rather than at the next idle flush. */
    public boolean i() {
        return false;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public double getTime() {
        return time;
    }

    public double getSessionTime() {
        return sessionTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getData() {
        return data == null ? null : new JSONObject(data).toString();
    }
}
