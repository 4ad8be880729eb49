// Stand-in for Yandex Mobile Ads' VideoAdRequest (com.yandex.android:mobileads): a request for a
// block's video ads; nothing sends it.
package com.yandex.mobile.ads.video;

import android.content.Context;

import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo;

import java.util.List;

public final class VideoAdRequest {
    public static final class Builder {
        /**
         * Every argument is dropped here, so the listener never hears back.
         */
        public Builder(Context context, BlocksInfo blocksInfo, RequestListener<List<VideoAd>> listener,
                       String targetRef, String pageRef, String blockId) {
        }

        public Builder setPlayerSize(int width, int height) {
            return this;
        }

        public VideoAdRequest build() {
            return new VideoAdRequest();
        }
    }
}
