package ru.cn.tv.mobile.telecast;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.api.tv.replies.Telecast;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/**
 * The contractor, the telecast and the telecast's related rubric, each the latest request only.
 * No id (0) or a failed load gives an empty cursor.
 */
class TelecastInfoViewModel extends RxViewModel {
    private static final String TAG = "TelecastInfoViewModel";

    private final MutableLiveData<Cursor> contractor = new MutableLiveData<>();
    private final MutableLiveData<Cursor> telecast = new MutableLiveData<>();
    private final MutableLiveData<Cursor> relatedRubric = new MutableLiveData<>();
    private final BehaviorSubject<Long> contractorIn = BehaviorSubject.create();
    private final BehaviorSubject<Long> telecastIn = BehaviorSubject.create();

    TelecastInfoViewModel(RxLoader loader) {
        bind(contractorIn.distinctUntilChanged()
                .switchMap(id -> id > 0 ? load(loader, TvContentProviderContract.contractor(id)) : Observable.just(empty()))
                .subscribe(contractor::setValue));
        Observable<Cursor> telecasts = telecastIn.distinctUntilChanged()
                .switchMap(id -> id > 0 ? load(loader, TvContentProviderContract.telecastUri(id)) : Observable.just(empty()))
                .share();
        bind(telecasts.subscribe(telecast::setValue));
        // The rubric related to the first rubric of the telecast's channel.
        bind(telecasts
                .switchMap(cursor -> !cursor.moveToFirst() ? Observable.just(empty()) : load(loader, TvContentProviderContract.channel(
                        Telecast.fromJson(cursor.getString(cursor.getColumnIndex("data"))).channel.channelId)))
                .switchMap(channel -> !channel.moveToFirst() || channel.isNull(channel.getColumnIndex("rubrics")) ? Observable.just(empty())
                        : load(loader, TvContentProviderContract.rubricRelated(Long.parseLong(
                                channel.getString(channel.getColumnIndex("rubrics")).split(",")[0]))))
                .subscribe(relatedRubric::setValue));
    }

    private static Observable<Cursor> load(RxLoader loader, Uri uri) {
        return loader.query(uri).onErrorReturn(e -> {
            Log.e(TAG, "Failed to load " + uri, e);
            return empty();
        });
    }

    private static Cursor empty() {
        return new MatrixCursor(new String[]{"_id"});
    }

    LiveData<Cursor> contractor() {
        return contractor;
    }

    LiveData<Cursor> telecast() {
        return telecast;
    }

    LiveData<Cursor> relatedRubric() {
        return relatedRubric;
    }

    void setContractor(long contractorId) {
        contractorIn.onNext(contractorId);
    }

    void setTelecast(long telecastId) {
        telecastIn.onNext(telecastId);
    }
}
