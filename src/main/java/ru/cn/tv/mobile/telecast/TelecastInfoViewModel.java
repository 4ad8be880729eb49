/*
 * Holds three info cursors for a telecast screen. setContractor and setTelecast push ids into
 * BehaviorSubjects. Pipelines subscribed in the constructor turn each new id into a provider query
 * whose cursor lands on contractor, telecast or relatedRubric. The telecast id drives two
 * pipelines: the telecast row and its related rubric.
 */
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
        // distinctUntilChanged skips a repeated id, and switchMap drops the load for the previous
        // id, so only the newest id's cursor is published.
        bind(contractorIn.distinctUntilChanged()
                .switchMap(id -> id > 0 ? load(loader, TvContentProviderContract.contractor(id)) : Observable.just(empty()))
                .subscribe(contractor::setValue));
        // Both telecast pipelines subscribe to this stream separately, so each one receives every
        // new id.
        Observable<Long> telecasts = telecastIn.distinctUntilChanged();
        bind(telecasts
                .switchMap(id -> id > 0 ? load(loader, TvContentProviderContract.telecastUri(id)) : Observable.just(empty()))
                .subscribe(telecast::setValue));
        bind(telecasts
                .switchMap(id -> load(loader, TvContentProviderContract.rubricRelated(id)))
                .subscribe(relatedRubric::setValue));
    }

    /**
     * onErrorReturn turns a failure into an empty cursor inside switchMap, so the outer stream
     * does not end and later ids still load.
     */
    private static Observable<Cursor> load(RxLoader loader, Uri uri) {
        return loader.query(uri).onErrorReturn(e -> {
            Log.e(TAG, "Failed to load " + uri, e);
            return empty();
        });
    }

    /**
     * A cursor with only an _id column and no rows.
     */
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
