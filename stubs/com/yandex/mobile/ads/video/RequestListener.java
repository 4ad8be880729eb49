// Stand-in for Yandex Mobile Ads' video RequestListener (com.yandex.android:mobileads).
package com.yandex.mobile.ads.video;

public interface RequestListener<T> {
    void onSuccess(T result);

    void onFailure(VideoAdError error);
}
