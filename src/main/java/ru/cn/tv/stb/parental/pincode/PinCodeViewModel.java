/*
 * Loads the PIN once, when the view model is built, and publishes it as a pair of value and error.
 * changePin writes through the same loader and touches the pair only when the write fails, keeping
 * the last loaded PIN beside the error. The query's subscription is bound to the view model; the
 * insert's is not.
 */
package ru.cn.tv.stb.parental.pincode;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import ru.cn.api.provider.TvContentProviderContract;
import ru.cn.mvvm.RxLoader;
import ru.cn.mvvm.view.RxViewModel;

/** The user's adult-content PIN as stored by the provider, and its change. */
public class PinCodeViewModel extends RxViewModel {
    private final RxLoader loader;
    private final MutableLiveData<Pair<String, Throwable>> pinCode = new MutableLiveData<>();

    PinCodeViewModel(RxLoader loader) {
        this.loader = loader;

        bind(loader.query(TvContentProviderContract.userPornoPinCode())
                .subscribe(this::setPinCode, error -> pinCode.setValue(new Pair<>(null, error))));
    }

    public LiveData<Pair<String, Throwable>> pinCode() {
        return pinCode;
    }

    public void changePin(String newPin) {
        ContentValues values = new ContentValues();
        values.put("pin_code", newPin);

        // Not bound: the dialog closes at once and clearing this would interrupt the change.
        loader.insert(TvContentProviderContract.userPornoPinCode(), values)
                .subscribe(stored -> {}, error -> pinCode.setValue(new Pair<>(pinCode.getValue() != null
                        ? pinCode.getValue().first : null, error)));
    }

    /**
     * Reads the "pincode" column of the first row. An empty result gives a null PIN with a null
     * error, unlike a failed query, which carries its error. The cursor is always closed here
     * after reading.
     */
    private void setPinCode(Cursor cursor) {
        String pin = null;
        if (cursor.moveToFirst()) {
            pin = cursor.getString(cursor.getColumnIndex("pincode"));
        }
        cursor.close();

        pinCode.setValue(new Pair<>(pin, null));
    }
}
