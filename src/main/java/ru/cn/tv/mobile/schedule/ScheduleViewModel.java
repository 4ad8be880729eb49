package ru.cn.tv.mobile.schedule;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import io.reactivex.subjects.BehaviorSubject;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.api.provider.cursor.ScheduleItemCursor;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;
import ru.cn.tv.mobile.Routable;

/**
 * A channel's schedule for one day, the latest request only; null when it could not be read. A
 * tapped telecast on air plays the channel, one with records plays its record.
 */
class ScheduleViewModel extends RxViewModel {
    private final Routable router;
    private final MutableLiveData<Cursor> schedule = new MutableLiveData<>();
    private final BehaviorSubject<String> dayIn = BehaviorSubject.create();

    ScheduleViewModel(RxLoader loader, Routable router) {
        this.router = router;
        bind(dayIn.distinctUntilChanged()
                .switchMap(uri -> loader.query(android.net.Uri.parse(uri)))
                .subscribe(schedule::setValue, error -> schedule.setValue(null)));
    }

    LiveData<Cursor> schedule() {
        return schedule;
    }

    void setChannel(long channelId, long territoryId, Calendar date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(date.getTimeZone());
        dayIn.onNext(TvContentProviderContract.channelSchedule(channelId, territoryId, format.format(date.getTime())).toString());
    }

    void playTelecast(long telecastId, ScheduleItemCursor item) {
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
