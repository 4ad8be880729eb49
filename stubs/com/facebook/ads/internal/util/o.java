// Stand-in for the Audience Network SDK's debug log: crash reports kept in memory until they are sent.
package com.facebook.ads.internal.util;

import android.content.Context;

import com.facebook.ads.internal.event.p;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class o {
    private static JSONArray logs = new JSONArray();

    public static synchronized void a(p report, Context context) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("type", report.getType());
            entry.put("time", g.a(report.getTime()));
            entry.put("session_time", g.a(report.getSessionTime()));
            entry.put("session_id", report.getSessionId());
            entry.put("data", new JSONObject(report.getData()));
            logs.put(entry);
        } catch (JSONException e) {
        }
    }

    public static synchronized JSONArray a(Context context) {
        return logs;
    }

    /** Drops the logs once the server has taken them. */
    public static synchronized void b(Context context) {
        logs = new JSONArray();
    }
}
