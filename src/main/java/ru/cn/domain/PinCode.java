/*
 * Manages a user PIN code stored through the app's TV content provider: it checks whether one
 * exists, saves one, and creates a random one or disables it only after a billing authorisation
 * check passes. Each operation does its provider or network work in an AsyncTask's doInBackground
 * and reports through callbacks in onPostExecute on the main thread. The status field is held per
 * instance in memory, starts at require, and changes only through setStatus and resetState.
 */
package ru.cn.domain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.security.SecureRandom;

import ru.cn.api.billing.PinAuthorisationApi;
import ru.cn.api.billing.PinAuthorisationStatus;
import ru.cn.api.provider.TvContentProviderContract;

public final class PinCode {
    private final Context context;

    private Status status = Status.require;

    public enum Status {
        require, temporarilyDisable, disable
    }

    public interface PinCodeCheckCallbacks {
        void userPinCodeExist();

        void userPinCodeNotExists();
    }

    public interface PinCodeSaveCallbacks {
        void pinCodeSaveSuccess();

        void pinCodeSaveError();
    }

    public interface PinOperationCallbacks {
        void onSuccess();

        void onError();
    }

    public PinCode(Context context) {
        this.context = context;
    }

    public void resetState() {
        status = Status.require;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Reports existence only by whether the provider's cursor has any row; the listener may be
     * null.
     */
    public void getPinCode(final PinCodeCheckCallbacks pinCodeWrapperListener) {
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                Uri uri = TvContentProviderContract.userPornoPinCode();
                return context.getContentResolver().query(uri, null, null, null, null);
            }

            @Override
            protected void onPostExecute(Cursor pin_code) {
                // Assumes the provider returned a cursor; the cursor is closed after the callback.
                if (pin_code.getCount() > 0) {
                    pin_code.moveToFirst();
                    if (pinCodeWrapperListener != null) {
                        pinCodeWrapperListener.userPinCodeExist();
                    }
                } else {
                    if (pinCodeWrapperListener != null) {
                        pinCodeWrapperListener.userPinCodeNotExists();
                    }
                }
                pin_code.close();
            }
        }.execute();
    }

    /**
     * Creation is gated: only an ACCEPTED authorisation status leads to generating and saving a
     * new PIN, and everything else reports onError.
     */
    public void createPin(final PinOperationCallbacks callbacks) {
        checkAuthoriseStatus(new PinOperationCallbacks() {
            @Override
            public void onSuccess() {
                createNewPin(callbacks);
            }

            @Override
            public void onError() {
                callbacks.onError();
            }
        });
    }

    /**
     * Disabling only runs the authorisation check and passes its result straight to the caller; no
     * provider data is changed here.
     */
    public void disablePin(PinOperationCallbacks callbacks) {
        checkAuthoriseStatus(callbacks);
    }

    /**
     * The callbacks must not be null here, although savePinCode itself accepts a null callback.
     */
    private void createNewPin(final PinOperationCallbacks callbacks) {
        String pin_code = generatePinCode();
        savePinCode(pin_code, new PinCodeSaveCallbacks() {

            @Override
            public void pinCodeSaveSuccess() {
                callbacks.onSuccess();
            }

            @Override
            public void pinCodeSaveError() {
                callbacks.onError();
            }
        });
    }

    private String generatePinCode() {
        int min = 1001;
        int max = 9999;
        // nextInt(9999 - 1001 + 1) yields 0..8998, so after adding 1001 the PIN is in 1001..9999
        // and has exactly four digits.
        int pin_code = new SecureRandom().nextInt(max - min + 1) + min;
        return String.valueOf(pin_code);
    }

    private void checkAuthoriseStatus(final PinOperationCallbacks callbacks) {
        new AsyncTask<Void, Void, PinAuthorisationStatus>() {
            @Override
            protected PinAuthorisationStatus doInBackground(Void... params) {
                String url = null;
                try {
                    // A provider failure ends the task with null, which onPostExecute reports as
                    // onError; a null URL from an empty result is still passed to getStatus.
                    url = privateOfficeURL();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                PinAuthorisationStatus status = null;
                try {
                    status = new PinAuthorisationApi().getStatus(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return status;
            }

            @Override
            protected void onPostExecute(PinAuthorisationStatus status) {

                // A null status means that either the URL lookup or the status request failed.
                if (status == null) {
                    callbacks.onError();
                    return;
                }
                // Only ACCEPTED reports onSuccess; REJECTED, NOT_REQUESTED and any other value all
                // report onError.
                switch (status.status) {
                    case ACCEPTED:
                        callbacks.onSuccess();
                        break;
                    case REJECTED:
                        callbacks.onError();
                        break;
                    case NOT_REQUESTED:
                        callbacks.onError();
                        break;
                    default:
                        callbacks.onError();
                        break;
                }
            }
        }.execute();
    }

    /**
     * Reads private_office_uri from the first contractor row, and returns null when the query
     * returns no cursor or no rows. It is called from the background thread.
     */
    private String privateOfficeURL() {
        Uri uri = TvContentProviderContract.contractor();

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String privateOfficeUrl = null;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            privateOfficeUrl = cursor.getString(cursor.getColumnIndex("private_office_uri"));
            cursor.close();
        }
        return privateOfficeUrl;
    }

    public void savePinCode(final String pinCode, final PinCodeSaveCallbacks saveCallbacks) {

        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... params) {
                Uri uri = TvContentProviderContract.userPornoPinCode();

                ContentValues values = new ContentValues();
                values.put("pin_code", pinCode);

                // Success is judged only by insert returning a non-null Uri.
                return context.getContentResolver().insert(uri, values);
            }

            @Override
            protected void onPostExecute(Uri uri) {
                if (uri != null) {
                    if (saveCallbacks != null) {
                        saveCallbacks.pinCodeSaveSuccess();
                    }
                } else {
                    if (saveCallbacks != null) {
                        saveCallbacks.pinCodeSaveError();
                    }
                }
            }
        }.execute();
    }
}
