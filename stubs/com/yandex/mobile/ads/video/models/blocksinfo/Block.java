// Stand-in for Yandex Mobile Ads' Block (com.yandex.android:mobileads): one ad block by its id.
package com.yandex.mobile.ads.video.models.blocksinfo;

public final class Block {
    private final String id;

    public Block(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
