/*
 * Decides when to ask the user to rate the app in the Play Store, and shows that prompt.
 * saveStartCount raises a capped start counter in the "rating" preferences.
 * runRatingRequestIfNeeded reads that counter, the "needRate" flag and the "lastAsked" time, and
 * opens the dialog once eight starts are counted and about a day has passed since the last prompt.
 * The dialog's buttons either stop prompting for good or reset the counter, so that eight more
 * starts are needed.
 */
package ru.cn.tv.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import java.util.Calendar;

import ru.cn.utils.Utils;
import ru.onlain.tv.mobile.moe.R;

public class Rating {
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Minimum gap between two prompts. It is the current time minus the calendar from
     * Utils.getCalendar moved back one day, computed once when the object is built.
     */
    private long deltaDayMillsec;

    public Rating(Context context) {
        sharedPreferences = context.getSharedPreferences("rating", Context.MODE_PRIVATE);

        Calendar calendar = Utils.getCalendar();
        // Adding -1 to DAY_OF_WEEK moves the calendar back a whole day. If it held the current
        // time, the difference below comes to about 86,400,000 ms.
        calendar.add(Calendar.DAY_OF_WEEK, -1);
        deltaDayMillsec = System.currentTimeMillis() - calendar.getTimeInMillis();
        this.context = context;
    }

    private boolean isMarketInstalled() {
        PackageManager packageManager = context.getPackageManager();
        try {
            // A NameNotFoundException means the Play Store package is absent, so no prompt is
            // shown at all.
            packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void saveStartCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("rating", Context.MODE_PRIVATE);

        int count = sharedPreferences.getInt("started_counter", 0);
        // The cap equals MIN_TICKS_TO_RUN_DIALOG. Higher counts would change nothing, so the
        // stored value stops at 8.
        if (count < 8) { // Limit counter
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("started_counter", ++count).apply();
        }
    }

    private void showRecommendsPopup() {
        // Holds the outer instance for the listeners; its context field is the Android Context
        // used to build the dialog and start the store activity.
        final Rating context = this;

        final CheckBox dontShowAgain = new CheckBox(context.context);
        dontShowAgain.setText(R.string.string_7f0f00c7);

        AlertDialog.Builder builder = new AlertDialog.Builder(context.context);
        builder.setTitle(R.string.string_7f0f019f);
        builder.setMessage(R.string.string_7f0f019c);
        builder.setCancelable(false);
        builder.setView(dontShowAgain);
        builder.setPositiveButton(R.string.string_7f0f019e, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // needRate is cleared before the store opens, so choosing to rate ends all future
                // prompts whatever happens in the store.
                sharedPreferences.edit().putBoolean("needRate", false).apply();

                String appPackage = context.context.getPackageName();
                Uri uri = Uri.parse("market://details?id=" + appPackage);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // NO_HISTORY keeps the store activity off the back stack once the user leaves it.
                int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
                intent.addFlags(flags);
                context.context.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.string_7f0f019d, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // If the box is left unchecked, zeroing the counter means eight more starts must
                // be counted before the next prompt.
                if (dontShowAgain.isChecked()) {
                    sharedPreferences.edit().putBoolean("needRate", false).apply();
                } else {
                    sharedPreferences.edit().putInt("started_counter", 0).apply();
                }
            }
        });
        builder.show();
    }

    public void runRatingRequestIfNeeded() {
        // Defaults to true, so prompting is on until a dialog button clears it.
        boolean needRate = sharedPreferences.getBoolean("needRate", true);
        if ( needRate && isMarketInstalled() ) {
            final int MIN_TICKS_TO_RUN_DIALOG = 8;
            int countStarted = sharedPreferences.getInt("started_counter", 0);
            // Defaults to 0, so the time condition always holds before the first prompt.
            long lastPlayed = sharedPreferences.getLong("lastAsked", 0);
            long now = System.currentTimeMillis();

            if(countStarted >= MIN_TICKS_TO_RUN_DIALOG && (now - lastPlayed >= deltaDayMillsec)) {
                showRecommendsPopup();
                // Recorded after the dialog is shown, so a call within deltaDayMillsec of this
                // moment shows nothing.
                sharedPreferences.edit().putLong("lastAsked", now).apply();
            }
        }
    }
}
