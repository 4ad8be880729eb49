// Stand-in for Play Services (GoogleApiAvailability): the error dialog for a connection result code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** A dialog telling of the error; requestCode is the one a resolution would answer with. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Always a plain OK dialog with requestCode ignored, unlike the real one.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
