/*
 * Keeps a set of channel ids in private shared preferences, stored as decimal strings under one
 * key. Each synchronized method takes a fresh copy of the set through stored(), reads or changes
 * it, and writes the whole set back. The lock stops two read-modify-write calls on one instance
 * from overlapping.
 */
package ru.cn.api.allowed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Channels the user let through the age filter, kept on the device.
 */
public class AllowedChannels {
    private static final String KEY = "ids";

    private final SharedPreferences preferences;

    public AllowedChannels(Context context) {
        preferences = context.getSharedPreferences("allowed_channels", Context.MODE_PRIVATE);
    }

    public synchronized boolean insert(long id) {
        Set<String> ids = stored();
        // A duplicate id leaves the set unchanged and returns false, but the set is still written
        // back.
        boolean added = ids.add(String.valueOf(id));
        preferences.edit().putStringSet(KEY, ids).apply();
        return added;
    }

    public synchronized boolean removeAll(List<Long> removed) {
        Set<String> ids = stored();
        boolean changed = false;
        for (Long id : removed) {
            // The |= keeps changed true once any id was present. Ids that are not stored are
            // ignored, and an empty list returns false.
            changed |= ids.remove(String.valueOf(id));
        }
        preferences.edit().putStringSet(KEY, ids).apply();
        return changed;
    }

    public synchronized List<Long> ids() {
        List<Long> result = new ArrayList<>();
        for (String id : stored()) {
            result.add(Long.valueOf(id));
        }
        return result;
    }

    public synchronized boolean contains(long id) {
        return stored().contains(String.valueOf(id));
    }

    /**
     * The copy lets callers change the set without touching the instance that getStringSet
     * returned. An absent key gives an empty set.
     */
    private Set<String> stored() {
        return new HashSet<>(preferences.getStringSet(KEY, new HashSet<>()));
    }
}
