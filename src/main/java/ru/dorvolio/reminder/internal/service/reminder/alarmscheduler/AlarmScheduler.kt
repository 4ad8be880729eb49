/*
 * Wraps AlarmManager for reminder alarms. scheduleAlarm and cancelAlarm build equal PendingIntents
 * from the id, so a cancel matches the alarm scheduled under that id and a second schedule
 * replaces the first.
 */
package ru.dorvolio.reminder.internal.service.reminder.alarmscheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.soywiz.klock.DateTime

class AlarmScheduler(private val context: Context) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun scheduleAlarm(id: String, dateTime: DateTime) {
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a time already past fires
        // at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, dateTime.unixMillisLong, pendingIntent(id))
    }

    fun cancelAlarm(id: String) {
        alarmManager.cancel(pendingIntent(id))
    }

    /** One PendingIntent per alarm id: the id's data URI keeps two alarms apart. */
    private fun pendingIntent(id: String): PendingIntent =
        PendingIntent.getBroadcast(context, 0, AlarmReceiver.intent(context, id),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
