// Stand-in for the Google Cast framework 16 (MediaMetadata).
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public final class MediaMetadata {
    public static final int MEDIA_TYPE_TV_SHOW = 2;
    public static final String KEY_TITLE = "title";
    private final Map<String, String> values = new HashMap<>();

    /**
     * mediaType is ignored here, unlike the real class.
     */
    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }
}
