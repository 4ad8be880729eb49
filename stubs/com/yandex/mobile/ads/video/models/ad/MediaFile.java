// Stand-in for Yandex Mobile Ads' MediaFile (com.yandex.android:mobileads).
package com.yandex.mobile.ads.video.models.ad;

public final class MediaFile {
    private final String uri;
    private final String mimeType;
    private final int height;

    public MediaFile(String uri, String mimeType, int height) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.height = height;
    }

    public String getUri() {
        return uri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getHeight() {
        return height;
    }
}
