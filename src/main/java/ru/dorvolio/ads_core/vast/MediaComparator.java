/*
 * Comparator for sorting media files best first: a type earlier in the list wins, and for the same
 * type the smaller height distance wins.
 */
package ru.dorvolio.ads_core.vast;

import java.util.Comparator;
import java.util.List;

/**
 * Orders media files by the MIME type's place in the list, then by how close the height is to the
 * optimal dimension.
 */
public class MediaComparator implements Comparator<MediaFile> {
    private final List<String> mimeTypes;
    private final int optimalDimension;

    public MediaComparator(List<String> mimeTypes, int optimalDimension) {
        this.mimeTypes = mimeTypes;
        this.optimalDimension = optimalDimension;
    }

    @Override
    public int compare(MediaFile one, MediaFile other) {
        int oneTypeIndex = mimeTypes.indexOf(one.type);
        int otherTypeIndex = mimeTypes.indexOf(other.type);
        if (oneTypeIndex != otherTypeIndex) {
            return oneTypeIndex - otherTypeIndex;
        }
        // With an optimal dimension of 720, heights 720, 480 and 1080 have distances 0, 240 and
        // 360 and sort in that order.
        return Math.abs(one.height - optimalDimension) - Math.abs(other.height - optimalDimension);
    }
}
