/*
 * Both overloads build the dialog but do not show it, so the caller must call show(). The OK
 * button has no listener and only dismisses, and the short form passes a null title, so no title
 * appears.
 */
package ru.cn.tv.errors;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/** A plain dialog telling of an error, closed by OK. */
public final class ErrorDialog {

    private ErrorDialog() {
    }

    public static AlertDialog create(Context context, CharSequence title, CharSequence message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static AlertDialog create(Context context, CharSequence message) {
        return create(context, null, message);
    }
}
