/*
 * Plugs the app into the reminder library; the intent for a reminder's telecast is built by
 * MobileAppIntents.reminderTelecast from the telecast id.
 */
package ru.cn.tv.mobile.reminder

import android.content.Context
import android.content.Intent
import ru.cn.tv.mobile.MobileAppIntents
import ru.dorvolio.reminder.ReminderIntentFactory

/** A tapped reminder opens the app at the reminded telecast. */
class MobileReminderIntentFactory : ReminderIntentFactory {
    override fun telecastIntent(context: Context, telecastId: Long): Intent =
        MobileAppIntents.reminderTelecast(context, telecastId)
}
