/*
 * Queries the contractor list from the content provider as soon as the view model is built and
 * publishes the cursor on contractors.
 */
package ru.cn.tv.mobile.settings.accounts;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.util.Log;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/** The contractors one can sign in with; a failed load gives null. */
public class AccountsViewModel extends RxViewModel {
    private final MutableLiveData<Cursor> contractors = new MutableLiveData<>();

    public AccountsViewModel(RxLoader loader) {
        // There is one query per instance, started here; a failure is logged and then null is
        // published.
        bind(loader.query(TvContentProviderContract.contractor())
                .subscribe(contractors::setValue, e -> {
                    Log.e("AccountsViewModel", "Failed to load contractors", e);
                    contractors.setValue(null);
                }));
    }

    public LiveData<Cursor> contractors() {
        return contractors;
    }
}
