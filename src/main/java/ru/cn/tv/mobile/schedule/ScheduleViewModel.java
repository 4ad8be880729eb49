/*
 * Adds routing to the shared schedule view model, turning schedule taps into play requests on the
 * router.
 */
package ru.cn.tv.mobile.schedule;

import ru.cn.api.provider.cursor.ScheduleItemCursor;
import ru.cn.mvvm.RxLoader;
import ru.cn.tv.mobile.Routable;

/**
 * The STB screen's schedule loading, and a tapped telecast on air plays the channel, one with
 * records plays its record.
 */
class ScheduleViewModel extends ru.cn.tv.stb.schedule.ScheduleViewModel {
    private final Routable router;

    ScheduleViewModel(RxLoader loader, Routable router) {
        super(loader);
        this.router = router;
    }

    void playTelecast(long telecastId, ScheduleItemCursor item) {
        // The on-air check comes first, so a telecast that is on air plays live even if it has
        // records; one that is neither on air nor recorded does nothing.
        if (item.isOnTime(System.currentTimeMillis())) {
            router.playChannel(item.getChannelId());
        } else if (item.hasRecords()) {
            router.playTelecast(telecastId);
        }
    }

    void playChannel(long channelId) {
        router.playChannel(channelId);
    }
}
