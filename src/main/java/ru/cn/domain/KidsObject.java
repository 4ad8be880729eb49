package ru.cn.domain;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Calendar;

import ru.cn.domain.statistics.dorvolio.DorvolioTracker;
import ru.cn.utils.Utils;

public class KidsObject {

    /**
     * Instance fields hold one snapshot of the provider row; instances are created only by
     * getKidsObject.
     */
    private boolean isKidsMode;
    private boolean isAllowByLimits;
    private int birthYear;

    private static boolean checkTimerIsInit = false;
    private final static Handler handler = new Handler(Looper.getMainLooper());
    private static KidsModeListener kidsListener;

    /**
     * Set to true when a stored birth year differs from a fresh read; it is cleared only through
     * setAgeChanged.
     */
    private static boolean ageChanged = false;

    public interface KidsModeListener {
        void onTimeLimitEnd();
    }

    /**
     * Returns null outside kids mode, otherwise the current year minus the birth year as a string.
     * If the row cannot be read at this point, getBirthYear falls back to the current year and the
     * result is "0".
     */
    public static String getAgeFilterIsNeed(Context context) {
        if (!KidsObject.isKidsMode(context)) {
            return null;
        } else {
            int birthYear = KidsObject.getBirthYear(context);
            int currentYear = Utils.getCalendar().get(Calendar.YEAR);
            return String.valueOf(currentYear - birthYear);
        }
    }

    public static void setAgeChanged(boolean ageChanged) {
        KidsObject.ageChanged = ageChanged;
    }

    public static boolean isAgeChanged() {
        return KidsObject.ageChanged;
    }

    public static boolean checkPassword(Context context, String password) {
        if (context == null || password == null) {
            return false;
        }

        boolean isCorrect = false;
        Cursor cursor = null;

        try {
            // The password travels as the selection argument; the answer is true only when the
            // first row's is_correct_password column equals 1, and a null or empty cursor gives
            // false.
            cursor = context.getContentResolver().query(Uri.parse("content://ru.cn.launcher/check_password"), null, null, new String[]{password}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isCorrect = (cursor.getInt(cursor.getColumnIndex("is_correct_password")) == 1);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isCorrect;
    }

    private static int getBirthYear(Context context) {
        KidsObject kidsObject = getKidsObject(context);

        if (kidsObject != null) {
            return kidsObject.birthYear;
        } else {
            return Utils.getCalendar().get(Calendar.YEAR);
        }
    }

    /**
     * Each call queries the provider afresh and has side effects: it sets the tracker app mode (1
     * in kids mode, 0 otherwise) and, when the kids flag or birth year differs from the stored
     * copy, deletes through the "ru.cn.api.tw" clear_cache URI. Any exception is logged and gives
     * null.
     */
    private static KidsObject getKidsObject(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://ru.cn.launcher/kids_mode"), null, null, null, null);
            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                KidsObject kidsObject = new KidsObject();
                kidsObject.isKidsMode = 1 == cursor.getInt(cursor.getColumnIndex("is_kids_mode"));
                kidsObject.isAllowByLimits = 1 == cursor.getInt(cursor.getColumnIndex("is_allow_by_limits"));
                kidsObject.birthYear = cursor.getInt(cursor.getColumnIndex("birth_year"));
                // The cursor is closed here once read; on every other path the finally block
                // closes it.
                cursor.close();

                if (kidsObject.isKidsMode) {
                    DorvolioTracker.setAppMode(1);
                } else {
                    DorvolioTracker.setAppMode(0);
                }

                if (isKidsModeChanged(context, kidsObject)) {
                    Uri clearCacheUri = new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_CONTENT)
                            .authority("ru.cn.api.tw")
                            .appendPath("clear_cache")
                            .build();
                    context.getContentResolver().delete(clearCacheUri, null, null);
                }

                return kidsObject;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private static void initCheckTimeLimit(final Context context) {
        // checkTimerIsInit keeps at most one runnable in flight. Only the runnable resets it, once
        // it sees kids mode off, so a later isKidsMode call that finds kids mode on starts a new
        // check.
        if (checkTimerIsInit) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every tick re-reads the provider, so the side effects of getKidsObject repeat
                // every 5 seconds. The listener is called on every tick while limits disallow use,
                // not just once.
                if (KidsObject.isKidsMode(context)) {
                    if (KidsObject.isAllowByLimits(context)) {
                        Log.d("Utils", "no limit " + KidsObject.isAllowByLimits(context));
                    } else {
                        if (kidsListener != null) {
                            kidsListener.onTimeLimitEnd();
                        }

                        Log.d("Utils", "limit " + KidsObject.isAllowByLimits(context));
                    }

                    // Reposting this same runnable keeps the check running every 5000 ms until
                    // kids mode turns off.
                    handler.postDelayed(this, 5000);
                } else {
                    checkTimerIsInit = false;
                }

            }
        }, 5000);

        checkTimerIsInit = true;
    }

    private static boolean isAllowByLimits(Context context) {
        KidsObject kidsObject = getKidsObject(context);

        return (kidsObject != null && kidsObject.isAllowByLimits);
    }

    public static boolean isKidsMode(Context context) {
        // Without the launcher installed, kids mode is false and no provider query is made.
        if (!Utils.isLauncherInstalled()) {
            return false;
        }

        KidsObject kidsObject = getKidsObject(context);

        if (kidsObject != null) {
            if (kidsObject.isKidsMode) {
                // Calling isKidsMode is what starts the periodic time-limit check.
                initCheckTimeLimit(context);
            }

            return kidsObject.isKidsMode;
        } else {
            return false;
        }
    }

    private static boolean isKidsModeChanged(Context context, KidsObject kidsObject) {

        SharedPreferences sharedPref = context.getSharedPreferences(
                "kids_object", Context.MODE_PRIVATE);
        // On the first run nothing is stored, so the defaults equal the fresh values and nothing
        // counts as changed. Example: with no saved "birthYear", the old and new years match and
        // the method returns false unless the kids flag differs.
        boolean isOldKidsMode = sharedPref.getBoolean("isKidsMode", kidsObject.isKidsMode);
        int oldBirthYear = sharedPref.getInt("birthYear", kidsObject.birthYear);

        if (oldBirthYear != kidsObject.birthYear) {
            setAgeChanged(true);
        }

        // Saves the fresh snapshot so that the next call compares against this read.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isKidsMode", kidsObject.isKidsMode);
        editor.putInt("birthYear", kidsObject.birthYear);
        editor.apply();

        return isOldKidsMode != kidsObject.isKidsMode || oldBirthYear != kidsObject.birthYear;
    }

    public static void setKidsModeListener(KidsModeListener kidsListener) {
        KidsObject.kidsListener = kidsListener;
    }
}
