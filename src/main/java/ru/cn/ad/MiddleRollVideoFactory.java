/*
 * Builds a video adapter for each ad network type a place lists. It returns null for types it has
 * no adapter for, including type 2, which MiddleRollFactory serves natively; PreRollFactory
 * combines the two factories.
 */
package ru.cn.ad;

import android.content.Context;

import ru.cn.ad.video.VAST.VastAdapter;
import ru.cn.ad.video.ima.IMAVideoAdapter;
import ru.cn.ad.video.mytarget.MyTargetVideoAdapter;
import ru.cn.ad.video.yandex.YandexVideoAdapter;
import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

/**
 * Video adapters for a place's networks, by network type: 1 VAST, 3 IMA, 4 myTarget, 5 Yandex.
 * myTarget's overlay is the phone one, so it is left out on TV.
 */
public class MiddleRollVideoFactory implements AdAdapter.Factory {
    static final int TYPE_VAST = 1;
    /**
     * Declared here but handled only by MiddleRollFactory; in this factory type 2 falls to the
     * default null.
     */
    static final int TYPE_ADMOB = 2;
    static final int TYPE_IMA = 3;
    static final int TYPE_MYTARGET = 4;
    static final int TYPE_YANDEX = 5;

    private final Context context;
    /**
     * Used only to decide the type-4 case.
     */
    private final boolean isTV;

    public MiddleRollVideoFactory(Context context, boolean isTV) {
        this.context = context;
        this.isTV = isTV;
    }

    @Override
    public AdAdapter create(AdSystem adSystem) {
        switch (adSystem.type) {
            case TYPE_VAST:
                return new VastAdapter(context, adSystem);
            case TYPE_IMA:
                return new IMAVideoAdapter(context, adSystem);
            case TYPE_MYTARGET:
                return isTV ? null : new MyTargetVideoAdapter(context, adSystem);
            case TYPE_YANDEX:
                return new YandexVideoAdapter(context, adSystem);
            // Null means this factory offers no adapter for the network.
            default:
                return null;
        }
    }
}
