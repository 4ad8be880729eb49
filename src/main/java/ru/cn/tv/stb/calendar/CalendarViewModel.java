/*
 * Turns channel ids pushed through setChannelId into schedule-date cursors: a BehaviorSubject
 * feeds switchMap, which drops the previous channel's query when a new id arrives. The subject
 * holds the last id, and the subscription is made in the constructor, so every id reaches the
 * query.
 */
package ru.cn.tv.stb.calendar;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;

import io.reactivex.subjects.BehaviorSubject;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/**
 * The dates a channel has a schedule for; the latest channel's dates only. The phone's day pager
 * reads them too.
 */
public class CalendarViewModel extends RxViewModel {
    private final MutableLiveData<Cursor> dates = new MutableLiveData<>();
    private final BehaviorSubject<Long> channelIn = BehaviorSubject.create();

    CalendarViewModel(RxLoader loader) {
        // An error from any query reaches the outer subscriber and ends the stream, so dates stays
        // null afterwards.
        bind(channelIn.switchMap(channelId -> loader.query(TvContentProviderContract.dates(channelId)))
                .subscribe(dates::setValue, error -> dates.setValue(null)));
    }

    public LiveData<Cursor> dates() {
        return dates;
    }

    public void setChannelId(long channelId) {
        channelIn.onNext(channelId);
    }
}
