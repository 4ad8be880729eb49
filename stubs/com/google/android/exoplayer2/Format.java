// Stand-in for ExoPlayer 2.9 (Format): a track's format, as far as the project reads it.
package com.google.android.exoplayer2;

import java.util.Objects;

public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;

    /**
     * Has only six fields, which equals and hashCode compare; the library's Format has many more,
     * such as codecs and frameRate.
     */
    public Format(String id, String sampleMimeType, int bitrate, int width, int height, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Format)) return false;
        Format f = (Format) o;
        return bitrate == f.bitrate && width == f.width && height == f.height && Objects.equals(id, f.id)
                && Objects.equals(sampleMimeType, f.sampleMimeType) && Objects.equals(language, f.language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sampleMimeType, bitrate, width, height, language);
    }
}
