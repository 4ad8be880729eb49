// Stand-in for the Google Cast framework 16 (MediaInfo): what a receiver is asked to load.
package com.google.android.gms.cast;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    final String contentId;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public static final class Builder {
        private final String contentId;

        public Builder(String contentId) {
            this.contentId = contentId;
        }

        /**
         * Ignores its argument here; the real builder stores content type, stream type and
         * metadata.
         */
        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(contentId);
        }
    }
}
