/*
 * Captures the channel's state at construction. toggleFavourite then applies the opposite change
 * to TvContentProviderContract's favourite-channel URI on the io scheduler.
 */
package ru.cn.tv;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import ru.cn.api.provider.TvContentProviderContract;
import timber.log.Timber;

/**
 * Adds a channel to the favourites or removes it, through the provider, off the main thread.
 */
public class FavouriteWorker {
    private final long channelId;
    private final boolean isFavourite;
    private final ContentResolver resolver;

    public FavouriteWorker(long channelId, boolean isFavourite, Activity activity) {
        this.channelId = channelId;
        this.isFavourite = isFavourite;
        this.resolver = activity.getContentResolver();
    }

    public void toggleFavourite() {
        Uri uri = TvContentProviderContract.favoriteChannel(channelId);
        // isFavourite is the state before the toggle: true deletes the row, false inserts an empty
        // ContentValues. The Disposable is not kept, so nothing cancels the work, and a failure is
        // only logged with the channel id.
        Completable.fromAction(() -> {
            if (isFavourite) {
                resolver.delete(uri, null, null);
            } else {
                resolver.insert(uri, new ContentValues());
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(() -> {}, e -> Timber.e(e, "Favourite channel %d not changed", channelId));
    }
}
