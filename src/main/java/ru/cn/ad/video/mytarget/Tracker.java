/*
 * A callback through which a video adapter reports one AdvEvent at a time.
 */
package ru.cn.ad.video.mytarget;

import ru.dorvolio.ads_core.AdvEvent;

public interface Tracker {
    void trackEvent(AdvEvent event);
}
