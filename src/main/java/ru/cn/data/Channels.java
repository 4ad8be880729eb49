/*
 * Passes uri, selection and sortOrder unchanged to the shared RxLoader and returns its Observable
 * of cursors; the class keeps no state of its own beyond the loader.
 */
package ru.cn.data;

import android.database.Cursor;
import android.net.Uri;

import io.reactivex.Observable;
import ru.cn.mvvm.RxLoader;

/** The provider's channel lists, queried again each time they change. */
public class Channels {
    private final RxLoader loader;

    public Channels(RxLoader loader) {
        this.loader = loader;
    }

    /** selection names the list (e.g. all_mobile); sortOrder "favorite" puts favourites first. */
    public Observable<Cursor> channels(Uri uri, String selection, String sortOrder) {
        return loader.query(uri, selection, sortOrder);
    }
}
