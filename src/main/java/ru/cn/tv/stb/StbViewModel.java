/*
 * Backs the set-top-box screen. It exposes the current category and a "related rubric" (a rubric
 * tied to a channel, paired with a cursor of its items) as LiveData, and it blocks or unblocks
 * channels. setTelecast pushes a channel id into relatedRubricIn. The chain then clears
 * relatedRubric, looks up the rubric through the loader, queries its items with the rubric's
 * default filter, and publishes the pair on the main thread. Missing data or any error yields the
 * empty pair. Every subscription is passed to bind.
 */
package ru.cn.tv.stb;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.annimon.stream.Optional;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import ru.cn.api.catalogue.replies.Rubric;
import ru.cn.api.parental.BlockedChannelProviderContract;
import ru.cn.api.parental.CursorConverter;
import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.domain.PinCode;
import ru.cn.domain.tv.CurrentCategory;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

final class StbViewModel extends RxViewModel {

    private final RxLoader loader;
    private final PinCode pinCode;
    private final MutableLiveData<Pair<Rubric, Cursor>> relatedRubric;
    private final MutableLiveData<CurrentCategory.Type> category;
    /**
     * Input stream of channel ids; each id restarts the rubric lookup chain.
     */
    private final PublishSubject<Long> relatedRubricIn;

    StbViewModel(RxLoader loader, CurrentCategory currentCategory, PinCode pinCode) {
        this.loader = loader;
        this.pinCode = pinCode;

        relatedRubric = new MutableLiveData<>();
        category = new MutableLiveData<>();

        bind(currentCategory.category()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(category::setValue));

        relatedRubricIn = PublishSubject.create();
        // Shared (null, null) placeholder meaning "no related rubric"; observers must check both
        // fields for null.
        Pair<Rubric, Cursor> empty = Pair.create(null, null);

        // Publishing the empty pair first hides the previous channel's rubric while the new one
        // loads. It runs on the thread that calls setTelecast, and LiveData.setValue needs the
        // main thread.
        bind(relatedRubricIn.doOnNext(l -> relatedRubric.setValue(empty))
                .switchMap(channelId -> relatedRubric(channelId).onErrorReturnItem(Optional.empty()))
                .switchMap(optionalRubric -> {
                    if( !optionalRubric.isPresent() )
                        return Observable.just(empty);

                    return relatedElements(optionalRubric.get())
                            .map(cursor -> {
                                // A null or zero-row cursor counts as nothing to show.
                                if( cursor == null || cursor.getCount() <= 0 )
                                    return empty;
                                else
                                    return Pair.create(optionalRubric.get(), cursor);
                            })
                            .onErrorReturnItem(empty);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(relatedRubric::setValue, throwable -> relatedRubric.setValue(empty))
        );
    }

    LiveData<CurrentCategory.Type> category() {
        return category;
    }

    public PinCode pinCode() {
        return pinCode;
    }

    LiveData<Pair<Rubric, Cursor>> relatedRubric() {
        return relatedRubric;
    }

    void setBlocked(long channelId, boolean blocked) {
        // take(1) uses only the first cursor the query emits, so later reloads of the channel do
        // not repeat the block or unblock.
        bind(channel(channelId).take(1)
                .switchMapSingle(cursor -> {
                    if( blocked )
                        return blockChannel(cursor);
                    else
                        return unblockChannel(channelId);
                })
                .subscribe(integer -> {
                    // Notifying the channels URI lets channel lists reload with the new blocked
                    // state.
                    Uri uri = TvContentProviderContract.channels();
                    loader.notifyChange(uri);
                }, throwable -> {
                }));
    }

    void setTelecast(long channelId) {
        relatedRubricIn.onNext(channelId);
    }

    private Observable<Cursor> channel(long channelId) {
        Uri uri = TvContentProviderContract.channel(channelId);
        return loader.query(uri);
    }

    private Observable<Optional<Rubric>> relatedRubric(long channelId) {
        // Ids of zero or below skip the query and give an empty result.
        if( channelId <= 0 )
            return Observable.just(Optional.empty());

        Uri uri = TvContentProviderContract.rubricRelated(channelId);

        return loader.query(uri)
                .map(cursor -> {
                    if( cursor.getCount() <= 0 )
                        return Optional.empty();

                    // Only the first row's "data" column is parsed. The cursor is closed here, and
                    // a null from Rubric.fromJson becomes an empty Optional.
                    cursor.moveToFirst();
                    String json = cursor.getString(cursor.getColumnIndex("data"));
                    Rubric rubric = Rubric.fromJson(json);
                    cursor.close();

                    return Optional.ofNullable(rubric);
                });
    }

    private Observable<Cursor> relatedElements(Rubric rubric) {
        LongSparseArray<String> filter = rubric.defaultFilter();
        Uri uri = TvContentProviderContract.rubricItemsUri(rubric.id, filter);
        return loader.query(uri);
    }

    private Single<Integer> blockChannel(Cursor cursor) {
        // With an empty cursor the channel was not found, so nothing is inserted and 0 is
        // returned.
        if( cursor.getCount() <= 0 )
            return Single.just(0);

        cursor.moveToFirst();
        // The whole channel row is converted into ContentValues and inserted as the
        // blocked-channel record.
        ContentValues values = CursorConverter.convert(cursor);
        cursor.close();

        Uri uri = BlockedChannelProviderContract.blockedChannelsUri();
        return loader.insert(uri, values);
    }

    private Single<Integer> unblockChannel(long channelId) {
        Uri uri = BlockedChannelProviderContract.blockedChannelsUri();
        // The selection is null and the channel id goes in as the only selection argument; the
        // provider decides how that argument is matched.
        return loader.delete(uri, null, new String[]{String.valueOf(channelId)});
    }
}
