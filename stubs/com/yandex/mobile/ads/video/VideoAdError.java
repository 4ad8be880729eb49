// Stand-in for Yandex Mobile Ads' VideoAdError (com.yandex.android:mobileads).
package com.yandex.mobile.ads.video;

public final class VideoAdError {
    private final int code;
    private final String description;

    public VideoAdError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
