// Stand-in for Yandex Mobile Ads' Creative (com.yandex.android:mobileads): media files and a click
// target.
package com.yandex.mobile.ads.video.models.ad;

import java.util.List;

public final class Creative {
    private final String id;
    private final String clickThroughUrl;
    private final List<MediaFile> mediaFiles;

    public Creative(String id, String clickThroughUrl, List<MediaFile> mediaFiles) {
        this.id = id;
        this.clickThroughUrl = clickThroughUrl;
        this.mediaFiles = mediaFiles;
    }

    public String getId() {
        return id;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }
}
