/*
 * Alarm intents carry the reminder id as the data URI reminder:<id>. onReceive reads the id back
 * and calls onAlarm on the ReminderService from RemindersCore's scope. A broadcast with no data,
 * or arriving while that instance or scope is null, is dropped.
 */
package ru.dorvolio.reminder.internal.service.reminder.alarmscheduler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.dorvolio.reminder.internal.RemindersCore
import ru.dorvolio.reminder.internal.domain.service.ReminderService

/** Receives a reminder's alarm and hands its id to the reminder service. */
class AlarmReceiver : BroadcastReceiver() {

    companion object {
        fun intent(context: Context, id: String): Intent =
            Intent(context, AlarmReceiver::class.java).setData(Uri.fromParts("reminder", id, null))
    }

    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.data?.schemeSpecificPart ?: return
        RemindersCore.instance?.scope?.getInstance(ReminderService::class.java)?.onAlarm(id)
    }
}
