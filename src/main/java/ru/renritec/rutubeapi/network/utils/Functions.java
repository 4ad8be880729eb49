/*
 * Static helpers shared across the app for hashing, keyboard control, device naming, dialogs,
 * toasts and debug logging. The members share one piece of state: the timestamp read and reset by
 * startNanos and logNanos, so each logNanos reports the time since the previous logNanos or
 * startNanos call. Log output is gated by isDebug, which returns true, so every log call currently
 * writes. The String toast overloads post to the main looper, while the resource-id overloads show
 * the toast on the calling thread.
 */
package ru.renritec.rutubeapi.network.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Functions {
    /**
     * Last reference point for logNanos, in System.nanoTime units; it starts at class load and is
     * overwritten by startNanos and by every logNanos call.
     */
    private static long LastNanos = System.nanoTime();

    public static boolean isDebug() {
        return true;
    }

    public static void startNanos() {
        Functions.LastNanos = System.nanoTime();
    }

    /**
     * Returns the MD5 of the string's default-charset bytes as lowercase hex, or an empty string
     * if MD5 is unavailable; s must not be null or getBytes throws.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        digest.update(s.getBytes());
        byte[] messageDigest = digest.digest();
        StringBuilder hexString = new StringBuilder();
        // Each of the 16 digest bytes gives two hex digits, high nibble then low, so the result is
        // 32 characters and leading zeros are kept, e.g. byte 0x0A gives "0a".
        for (byte aMessageDigest : messageDigest) {
            String h = Integer.toHexString(0xF & (aMessageDigest >> 4));
            hexString.append(h);
            h = Integer.toHexString(0xF & (aMessageDigest >> 0));
            hexString.append(h);
        }
        return hexString.toString();
    }

    public static void NotImplemented(Context ctx) {
        showShortToast(ctx, "Not implemented");
    }

    public static void Assert(boolean b) {
        if (!b) {
            throw new RuntimeException("Assert");
        }
    }

    public static void CloseKeyboard(Activity ctx) {
        if (ctx != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The focused view supplies the window token, so nothing is hidden when the activity
            // has no focused view.
            if (ctx.getCurrentFocus() != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromInputMethod(ctx.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static void OpenKeyboard(View view) {
        if (view != null) {
            Context ctx = view.getContext();
            InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // The view is focused first so that the soft input shown next targets it.
                view.requestFocus();
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A case-sensitive prefix check avoids repeating the maker, e.g. manufacturer "Acme" with
        // model "Acme X1" gives "Acme X1", while model "X1" gives "Acme X1" by concatenation.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static void showAlert(Context context, String message) {
        showAlert(
            context,
            null,
            message,
            "Ok"
        );
    }

    public static void showAlert(Context context, int title, int message, int buttonNegative) {
        showAlert(
            context,
            context.getString(title),
            context.getString(message),
            context.getString(buttonNegative)
        );
    }

    /**
     * Builds and shows a dialog whose only button is the negative one, and that button just
     * cancels the dialog.
     */
    public static void showAlert(Context context, String title, String message, String buttonNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(buttonNegative, new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
            );
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showLongToast(Context ctx, String msg) {
        final Context ctx_ = ctx;
        final String msg_ = msg;
        // Posting to the main looper lets this be called from any thread; the toast appears later,
        // not before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx_, msg_, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showLongToast(Context ctx, int msg) {
        // Unlike the String overload, this creates and shows the toast directly on the calling
        // thread.
        Toast.makeText(ctx, ctx.getString(msg), Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context ctx, String msg) {
        final Context ctx_ = ctx;
        final String msg_ = msg;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx_, msg_, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShortToast(Context ctx, int msg) {
        Toast.makeText(ctx, ctx.getString(msg), Toast.LENGTH_SHORT).show();
    }

    public static void log(String message) {
        log("Renritec", message);
    }

    public static void log(String tag, String message) {
        if (isDebug()) {
            // Messages are written at warning level.
            Log.w(tag, message);
        }
    }

    public static void log(Exception e) {
        if (isDebug()) {
            e.printStackTrace();
        }
    }

    public static void logNanos(String message) {
        long nanos = System.nanoTime();
        // The elapsed nanoseconds are converted to whole microseconds, e.g. 2,345,678 ns gives
        // 2345, printed as "2 millis 345 micros".
        long delta = (nanos - LastNanos) / 1000;
        log(message + "; nanos = " + (delta > 1000 ? (delta / 1000 + " millis ") : "") + (delta % 1000) + " micros");
        LastNanos = nanos;
    }
}
