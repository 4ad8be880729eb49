/*
 * Wraps a ContentResolver: query builds a stream of change signals that starts with one signal and
 * adds one per content notification, and maps each signal to a fresh cursor on the io scheduler;
 * insert and delete run once on io, and update runs detached.
 */
package ru.cn.mvvm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Content provider calls as Rx streams: queries run on the io scheduler, answer on the main
 * thread, and query again each time their URI is notified as changed.
 */
public class RxLoader {

    private final ContentResolver resolver;

    public RxLoader(Context context) {
        // The application itself has no application context yet while it attaches (App's scope).
        Context app = context.getApplicationContext();
        this.resolver = (app != null ? app : context).getContentResolver();
    }

    public Observable<Cursor> query(Uri uri) {
        // Null selection and sort order ask the provider for all rows in its default order.
        return query(uri, null);
    }

    public Observable<Cursor> query(Uri uri, String selection) {
        return query(uri, selection, null);
    }

    public Observable<Cursor> query(Uri uri, String selection, String sortOrder) {
        Observable<Object> changes = Observable.create(emitter -> {
            // The main-looper handler makes onChange run on the main thread.
            ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    emitter.onNext(uri);
                }
            };
            // true also reports changes to URIs below this one, such as single rows of a table.
            resolver.registerContentObserver(uri, true, observer);
            // Disposing the stream unregisters the observer.
            emitter.setCancellable(() -> resolver.unregisterContentObserver(observer));
            // The first signal makes the query run once right away, before any change.
            emitter.onNext(uri);
        });

        // subscribeOn registers the observer on the main thread, the first observeOn moves each
        // query to io, and the last brings cursors back to main; signals queue, so each
        // notification in a burst runs its own query in turn.
        return changes
                .observeOn(Schedulers.io())
                .map(change -> {
                    Cursor cursor = resolver.query(uri, null, selection, null, sortOrder);
                    if (cursor == null) {
                        // A null cursor ends the stream with this error instead of emitting null,
                        // which Rx does not allow.
                        throw new IllegalStateException("No cursor for " + uri);
                    }
                    return cursor;
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Answers 1 when the provider stored the row, 0 when it did not. */
    public Single<Integer> insert(Uri uri, ContentValues values) {
        return Single.fromCallable(() -> resolver.insert(uri, values) != null ? 1 : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Integer> delete(Uri uri, String selection, String[] selectionArgs) {
        // Answers the number of rows the provider reports deleted.
        return Single.fromCallable(() -> resolver.delete(uri, selection, selectionArgs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Starts the update at once; callers don't wait for it. */
    public void update(Uri uri, ContentValues values, String selection) {
        // Failures are dropped and the subscription is not kept, so it cannot be cancelled.
        Completable.fromAction(() -> resolver.update(uri, values, selection, null))
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe();
    }

    public void notifyChange(Uri uri) {
        // Observers registered by query on this URI or on a parent of it run their query again.
        resolver.notifyChange(uri, null);
    }
}
