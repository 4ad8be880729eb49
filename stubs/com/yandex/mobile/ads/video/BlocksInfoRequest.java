// Stand-in for Yandex Mobile Ads' BlocksInfoRequest (com.yandex.android:mobileads): a request for a
// partner's ad blocks; nothing sends it.
package com.yandex.mobile.ads.video;

import android.content.Context;

import com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo;

public final class BlocksInfoRequest {
    public static final class Builder {
        /**
         * All arguments are dropped here, so the listener is never called.
         */
        public Builder(Context context, String partnerId, RequestListener<BlocksInfo> listener) {
        }

        public BlocksInfoRequest build() {
            return new BlocksInfoRequest();
        }
    }
}
