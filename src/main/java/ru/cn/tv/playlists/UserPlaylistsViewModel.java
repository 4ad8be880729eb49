/*
 * Starts the playlist query in the constructor and publishes every cursor the loader emits to
 * userPlaylists.
 */
package ru.cn.tv.playlists;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/** The playlists the user added (contractor 0); null when they could not be read. */
class UserPlaylistsViewModel extends RxViewModel {
    private final MutableLiveData<Cursor> userPlaylists = new MutableLiveData<>();

    UserPlaylistsViewModel(RxLoader loader) {
        // The subscription is bound to the view model; an error ends it and leaves userPlaylists
        // null.
        bind(loader.query(TvContentProviderContract.playlistUri(), "contractor_id=0")
                .subscribe(userPlaylists::setValue, error -> userPlaylists.setValue(null)));
    }

    LiveData<Cursor> userPlaylists() {
        return userPlaylists;
    }
}
