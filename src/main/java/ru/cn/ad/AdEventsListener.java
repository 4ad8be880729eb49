/*
 * Writes one info log line naming the place whose ad has just started.
 */
package ru.cn.ad;

import android.util.Log;

/**
 * Hears that an ad of a place started playing.
 */
public final class AdEventsListener {
    public static void reportEvent(String placeId) {
        Log.i("AdEventsListener", "Ad started for place " + placeId);
    }
}
