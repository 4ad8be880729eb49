/*
 * Accepts a media file whose type is in the allowed MIME list and whose height is -1 or at most
 * maxDimension; the default list is MP4 plus two HLS playlist types. E.g. with 720, a 1080-high
 * MP4 fails and a -1 one passes; width is not checked.
 */
package ru.dorvolio.ads_core.vast;

import java.util.Arrays;
import java.util.List;

import ru.dorvolio.ads_core.Predicate;

public class MediaPredicate implements Predicate<MediaFile> {

    public static final List<String> DEFAULT_MIME_TYPES = Arrays.asList("video/mp4", "application/x-mpegURL", "application/vnd.apple.mpegurl");

    private final List<String> mimeTypes;
    private final int maxDimension;

    @SuppressWarnings("WeakerAccess")
    public MediaPredicate(int maxDimension) {
        this(DEFAULT_MIME_TYPES, maxDimension);
    }

    public MediaPredicate(List<String> mimeTypes, int maxDimension) {
        this.mimeTypes = mimeTypes;
        this.maxDimension = maxDimension;
    }

    @Override
    public boolean apply(MediaFile value) {
        return mimeTypes.contains(value.type) && (value.height == -1 || value.height <= maxDimension);
    }
}
