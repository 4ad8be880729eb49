// Stand-in for Yandex Mobile Ads' BlocksInfo (com.yandex.android:mobileads): a partner's ad blocks.
package com.yandex.mobile.ads.video.models.blocksinfo;

import java.util.List;

public final class BlocksInfo {
    private final List<Block> blocks;

    public BlocksInfo(List<Block> blocks) {
        this.blocks = blocks;
    }

    public List<Block> getBlocks() {
        return blocks;
    }
}
