// Stand-in for Yandex Mobile Ads' VideoAd (com.yandex.android:mobileads): an ad with its creatives.
package com.yandex.mobile.ads.video.models.ad;

import java.util.List;

public final class VideoAd {
    private final String adSystem;
    private final String adTitle;
    private final List<Creative> creatives;

    public VideoAd(String adSystem, String adTitle, List<Creative> creatives) {
        this.adSystem = adSystem;
        this.adTitle = adTitle;
        this.creatives = creatives;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }
}
