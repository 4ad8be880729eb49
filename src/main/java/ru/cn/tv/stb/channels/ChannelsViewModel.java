/*
 * Maps (age filter, view mode) pairs from setMode to channel queries: the age filter picks the URI
 * and the view mode indexes SELECTIONS for the selection, and switchMap drops the previous query
 * on each change.
 */
package ru.cn.tv.stb.channels;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.support.v4.util.Pair;

import io.reactivex.subjects.BehaviorSubject;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/**
 * The channels of a view mode (0 all, 1 favourites, 2 adult, 3 HD, 4 intersections) under an age
 * filter, as the provider's wrapped channel cursor; null when they could not be read.
 */
class ChannelsViewModel extends RxViewModel {
    /**
     * Indexed by view mode, so modes must stay 0–4; e.g. mode 3 queries with "hd" and mode 0 with
     * a null selection.
     */
    private static final String[] SELECTIONS = {null, "favourite", "porno", "hd", "intersections"};

    private final MutableLiveData<Cursor> channels = new MutableLiveData<>();
    private final BehaviorSubject<Pair<String, Integer>> modeIn = BehaviorSubject.create();

    ChannelsViewModel(RxLoader loader) {
        // A mode outside 0–4 throws inside switchMap; the error, like a query error, ends the
        // stream and sets channels to null.
        bind(modeIn.switchMap(mode -> loader.query(TvContentProviderContract.channels(mode.first), SELECTIONS[mode.second]))
                .subscribe(channels::setValue, error -> channels.setValue(null)));
    }

    LiveData<Cursor> channels() {
        return channels;
    }

    void setMode(String ageFilter, int viewMode) {
        modeIn.onNext(new Pair<>(ageFilter, viewMode));
    }
}
