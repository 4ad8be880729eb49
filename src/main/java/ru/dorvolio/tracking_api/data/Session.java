/*
 * Hands out the tracking session id from its own preferences file. Each getId call both checks and
 * refreshes the last use time, so regular calls keep one session going. Only a call that comes
 * after the gap starts a new random UUID and reports it to the listener.
 */
package ru.dorvolio.tracking_api.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The tracking session: its id lasts while the app is used, and a new one starts after half an
 * hour without events, which the listener hears.
 */
public class Session {

    public interface OnSessionChangeListener {
        void onSessionChange(String session);
    }

    private static final long TIMEOUT_MS = 30 * 60 * 1000;

    private final SharedPreferences preferences;
    private final OnSessionChangeListener listener;

    public Session(Context context, OnSessionChangeListener listener) {
        this.preferences = context.getSharedPreferences("tracking.session", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public String getId() {
        long now = System.currentTimeMillis();
        String id = preferences.getString("id", null);
        // A first call with no stored id always starts a session; the gap is strict, so a call
        // exactly 30 minutes (1,800,000 ms) later keeps the id.
        boolean expired = id == null || now - preferences.getLong("last_use", 0) > TIMEOUT_MS;
        if (expired) {
            id = UUID.randomUUID().toString();
        }
        preferences.edit().putString("id", id).putLong("last_use", now).apply();
        // The listener hears the new id after it is stored, so a getId call inside the listener
        // returns that same id.
        if (expired) {
            listener.onSessionChange(id);
        }
        return id;
    }
}
