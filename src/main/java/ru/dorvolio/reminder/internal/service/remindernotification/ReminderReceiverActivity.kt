/*
 * Target of the reminder notification, which carries only the telecast id. It looks up the app's
 * ReminderIntentFactory in RemindersCore's scope, starts the intent that factory builds, and then
 * finishes without showing anything.
 */
package ru.dorvolio.reminder.internal.service.remindernotification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.dorvolio.reminder.Reminder
import ru.dorvolio.reminder.ReminderIntentFactory
import ru.dorvolio.reminder.internal.RemindersCore

/** Opened from a reminder notification: passes the reminder on to the app's own intent. */
class ReminderReceiverActivity : Activity() {

    companion object {
        private const val EXTRA_TELECAST_ID = "telecastId"

        fun intent(context: Context, reminder: Reminder.Telecast): Intent =
            Intent(context, ReminderReceiverActivity::class.java)
                .putExtra(EXTRA_TELECAST_ID, reminder.telecastId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = RemindersCore.instance?.scope?.getInstance(ReminderIntentFactory::class.java)
        // Both must hold: without the factory or the extra nothing is started, and the 0 default
        // of getLongExtra is never used.
        if (factory != null && intent.hasExtra(EXTRA_TELECAST_ID)) {
            startActivity(factory.telecastIntent(this, intent.getLongExtra(EXTRA_TELECAST_ID, 0)))
        }
        // Reached on every path, so the activity never stays open.
        finish()
    }
}
