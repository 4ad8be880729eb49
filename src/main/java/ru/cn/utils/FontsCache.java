/*
 * Loads a typeface from the app's assets by name, trying fonts/<name>.otf and then
 * fonts/<name>.ttf. Each loaded typeface is kept in a process-wide synchronized map, so later
 * calls for the same name skip asset loading.
 */
package ru.cn.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class FontsCache {
    private static final Hashtable<CharSequence, Typeface> _cache = new Hashtable<>();

    public static final Typeface getFont(Context c, CharSequence name) {
        Typeface tf = _cache.get(name);

        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(c.getAssets(), "fonts/" + name + ".otf");
            } catch (RuntimeException e) {
                tf = null;
            }

            if (tf != null) {
                _cache.put(name, tf);
            } else {
                // This attempt is not wrapped like the .otf one, so its exception reaches the
                // caller, and a failed name is not cached.
                tf = Typeface.createFromAsset(c.getAssets(), "fonts/" + name + ".ttf");

                if (tf != null) {
                    _cache.put(name, tf);
                }
            }
        }

        return tf;
    }
}
