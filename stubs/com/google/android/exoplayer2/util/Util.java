// Stand-in for ExoPlayer 2.9 (Util): content-type guess from a file name and xs:dateTime parsing.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

import java.time.OffsetDateTime;
import java.util.Locale;

public final class Util {
    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.endsWith(".ism") || name.endsWith(".isml") || name.matches(".*\\.ism(l)?/manifest(\\(.+\\))?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    /** Milliseconds since the epoch of a date-time such as 2019-01-01T10:00:00.5+03:00. */
    public static long parseXsDateTime(String value) {
        // A value without an offset throws DateTimeParseException here, while ExoPlayer reads it
        // as UTC.
        return OffsetDateTime.parse(value).toInstant().toEpochMilli();
    }
}
