/*
 * On a boot-completed broadcast, looks up RestoreAlarms in RemindersCore's scope and runs it.
 * Other actions, or a null instance or scope, do nothing.
 */
package ru.dorvolio.reminder.internal.service.reminder.restore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ru.dorvolio.reminder.internal.RemindersCore

/** Alarms do not survive a reboot: they are scheduled again from storage. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        RemindersCore.instance?.scope?.getInstance(RestoreAlarms::class.java)?.invoke()
    }
}
