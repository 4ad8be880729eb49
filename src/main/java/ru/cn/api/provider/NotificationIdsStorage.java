/*
 * Keeps the ids of telecasts with an active reminder as a string set in private preferences and
 * announces each change. scheduleNotification reads the telecast from a schedule cursor and
 * toggles its id through add. It then reads the new state back with isNotificationIdExist to
 * choose the toast text, and broadcasts a reminder intent addressed to one fixed package.
 */
package ru.cn.api.provider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import ru.cn.api.provider.cursor.ScheduleItemCursor;
import ru.onlain.tv.mobile.moe.R;

public class NotificationIdsStorage {
    // toggles the id: removes it when stored, stores it otherwise
    private static void add(Context context, long id) {
        SharedPreferences settings = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        // Works on a copy because the set returned by getStringSet must not be modified; storing
        // the copy also hands the editor a new value to write.
        Set<String> notificationIds = new HashSet<String>(settings.getStringSet("notificationIds", new HashSet<String>()));
        SharedPreferences.Editor editor = settings.edit();
        String stringId = String.valueOf(id);
        if (!notificationIds.remove(stringId)) {
            notificationIds.add(stringId);
        }
        editor.putStringSet("notificationIds", notificationIds);
        // apply updates the in-memory preferences at once and writes to disk later, so a read made
        // straight after this call already sees the new state.
        editor.apply();
    }

    public static boolean isNotificationIdExist(Context context, long id) {
        SharedPreferences settings = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        // Gives false both when nothing has ever been stored and when the id is not in the stored
        // set.
        if (settings.contains("notificationIds")) {
            Set<String> notificationIds = settings.getStringSet("notificationIds", null);
            if (notificationIds != null) {
                String stringId = String.valueOf(id);
                if (notificationIds.contains(stringId)) return true;
            }
        }
        return false;
    }

    /**
     * Schedule Notification for telecast
     *
     * @param context the Application Context
     * @param cursor  the Cursor
     */
    public static void scheduleNotification(Context context, Cursor cursor) {
        // The cursor must be a ScheduleItemCursor positioned on the wanted row; any other Cursor
        // fails here with ClassCastException.
        String title = ((ScheduleItemCursor) cursor).getTitle();
        String channelTitle = ((ScheduleItemCursor) cursor).getChannelTitle();
        long notificationId = ((ScheduleItemCursor) cursor).getTelecastId();
        long channelId = ((ScheduleItemCursor) cursor).getChannelId();
        long time = ((ScheduleItemCursor) cursor).getTime();

        add(context, notificationId);

        String notificationsStatus;
        // Checked after the toggle, so true means this call switched the reminder on and false
        // means it switched it off.
        if (isNotificationIdExist(context, notificationId)) {
            notificationsStatus = context.getString(R.string.string_7f0f01ec);
        }
        else {
            notificationsStatus = context.getString(R.string.string_7f0f01ed);
        }

        Toast.makeText(context, context.getString(R.string.string_7f0f01ee) + title + notificationsStatus, Toast.LENGTH_LONG).show();
        String message =
                context.getString(R.string.string_7f0f0165)  + " - \"" +
                        title + "\" " +
                        context.getString(R.string.string_7f0f0164) + " " + channelTitle;

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // channelId travels in a separate Bundle that putExtras merges into the intent next to the
        // other extras.
        extras.putLong("channelId", channelId);
        intent.setPackage("ru.cn.launcher");
        intent.setAction("ru.cn.peerstv.Notification");
        intent.putExtra("notificationId",notificationId);
        // The time is scaled by 1000 before sending; for example 1,500 becomes 1,500,000.
        intent.putExtra("time", time * 1000);
        intent.putExtra("message", message);
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtras(extras);
        // Lets the broadcast reach the target package even while that package is in the stopped
        // state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }
}
