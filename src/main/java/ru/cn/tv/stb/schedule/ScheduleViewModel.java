/*
 * Turns setChannel calls into provider queries. Each call pushes a schedule URI into dayIn, and
 * the chain built in the constructor queries that URI and posts the cursor to schedule.
 */
package ru.cn.tv.stb.schedule;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/** A channel's schedule for one day, the latest request only; null when it could not be read. */
public class ScheduleViewModel extends RxViewModel {
    private final MutableLiveData<Cursor> schedule = new MutableLiveData<>();
    private final BehaviorSubject<String> dayIn = BehaviorSubject.create();

    protected ScheduleViewModel(RxLoader loader) {
        // distinctUntilChanged skips a repeated URI, and switchMap drops an older query once a
        // newer URI arrives. An error in one query posts null and ends only that query, so dayIn
        // keeps being served.
        bind(dayIn.distinctUntilChanged()
                .switchMap(uri -> loader.query(android.net.Uri.parse(uri))
                        .doOnError(error -> schedule.setValue(null))
                        .onErrorResumeNext(Observable.empty()))
                .subscribe(schedule::setValue, error -> schedule.setValue(null)));
    }

    public LiveData<Cursor> schedule() {
        return schedule;
    }

    public void setChannel(long channelId, long territoryId, Calendar date) {
        // Locale.US keeps the digits ASCII. Taking the zone from the calendar means the calendar's
        // own day is formatted, not the device's day for the same instant.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(date.getTimeZone());

        // The provider reads the day from the segment the contract calls the territory title.
        dayIn.onNext(TvContentProviderContract.channelSchedule(channelId, territoryId, format.format(date.getTime())).toString());
    }
}
