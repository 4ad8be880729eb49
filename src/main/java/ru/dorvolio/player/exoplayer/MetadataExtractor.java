/*
 * Turns the #EXT-X-DATERANGE tags of an HLS media playlist into MetadataItem objects. The
 * package-level extract accepts any manifest object and yields an empty list unless it is an
 * HlsManifest with a media playlist. Each matching tag line is then parsed by convert, which reads
 * attributes with the regular expressions below. Lines that fail to parse are dropped, and items
 * sharing an ID are reduced to one.
 */
package ru.dorvolio.player.exoplayer;

import com.annimon.stream.Stream;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.dorvolio.player.metadata.MetadataItem;

final class MetadataExtractor {
    /**
     * Quoted patterns capture lazily up to the next double quote, so a captured value never
     * contains one.
     */
    private static final Pattern ATTRIBUTE_ID = Pattern.compile("ID=\"(.+?)\"");
    private static final Pattern ATTRIBUTE_START_DATE = Pattern.compile("START-DATE=\"(.+?)\"");
    private static final Pattern ATTRIBUTE_END_DATE = Pattern.compile("END-DATE=\"(.+?)\"");
    private static final Pattern ATTRIBUTE_DURATION = Pattern.compile("DURATION=([\\d\\.]+)");
    private static final Pattern ATTRIBUTE_CLASS = Pattern.compile("CLASS=\"(.+?)\"");
    /**
     * Matches X- prefixed attributes whose value is a quoted string (group 4), a hex number with
     * upper-case digits (group 5) or a decimal number (group 6).
     */
    private static final Pattern ATTRIBUTE_X_PREFIX =
            Pattern.compile("(X-[a-zA-Z-]+)=((\"(.+?)\")|(0[xX][0-9A-F]+)|([\\d\\.]+))");

    /**
     * Returns the first capture of the first match anywhere in the tag line, or null when the
     * attribute is absent.
     */
    private static String stringAttribute(Pattern pattern, String string) {
        final Matcher matcher = pattern.matcher(string);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Collects every X- attribute as a name mapped to a raw string, taking whichever value group
     * matched. A repeated name keeps the last value, and numbers stay strings, so X-COUNT=0x1F
     * stores "0x1F".
     */
    private static Map<String, Object> arrayAttribute(Pattern pattern, String string) {
        final Matcher matcher = pattern.matcher(string);
        final Map<String, Object> r = new HashMap<>();
        while (matcher.find()) {
            final String key = matcher.group(1);
            String value = matcher.group(4);
            if (value == null) {
                value = matcher.group(5);
            }
            if (value == null) {
                value = matcher.group(6);
            }
            if (value != null) {
                r.put(key, value);
            }
        }
        return r;
    }

    private MetadataItem convert(String string) {
        final String id = stringAttribute(ATTRIBUTE_ID, string);
        final String cls = stringAttribute(ATTRIBUTE_CLASS, string);
        final String startDateStr = stringAttribute(ATTRIBUTE_START_DATE, string);
        final String endDateStr = stringAttribute(ATTRIBUTE_END_DATE, string);
        final String durationStr = stringAttribute(ATTRIBUTE_DURATION, string);
        final Map<String, Object> attributes = arrayAttribute(ATTRIBUTE_X_PREFIX, string);
        // ID, CLASS and START-DATE are required, plus at least one of END-DATE or DURATION;
        // otherwise the tag is skipped.
        if (id == null || cls == null || startDateStr == null
                || durationStr == null && endDateStr == null) {
            return null;
        }

        final long startTime;
        final long endTime;
        try {
            startTime = Util.parseXsDateTime(startDateStr);
            // END-DATE takes precedence over DURATION when both are present.
            if (endDateStr != null) {
                endTime = Util.parseXsDateTime(endDateStr);
            } else {
                final double duration = Double.parseDouble(durationStr);
                // DURATION is in seconds; with a start of 1000 ms and DURATION=12.5 the end is
                // 1000 + 12500 = 13500 ms.
                endTime = (long) (duration * 1000.0 + startTime);
            }
            return new MetadataItem(cls, id, startTime, endTime, attributes);
        } catch (Exception ignored) { }
        return null;
    }

    private List<MetadataItem> extract(HlsManifest manifest) {
        final HlsPlaylist mediaPlaylist = manifest.mediaPlaylist;
        if (mediaPlaylist == null) {
            return Collections.emptyList();
        }
        return Stream.of(mediaPlaylist.tags)
                .filter(s -> s.startsWith("#EXT-X-DATERANGE"))
                .map(this::convert)
                .withoutNulls()
                .distinctBy(item -> {
                    // Items are deduplicated by ID alone, so two tags with the same ID but
                    // different times leave a single entry.
                    return item.uniqueId;
                })
                .toList();
    }

    List<MetadataItem> extract(Object manifest) {
        if (manifest instanceof HlsManifest) {
            return extract((HlsManifest) manifest);
        }
        return Collections.emptyList();
    }
}
