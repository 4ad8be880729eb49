/*
 * Given by the app; ReminderReceiverActivity asks it for the intent that opens a telecast.
 */
package ru.dorvolio.reminder

import android.content.Context
import android.content.Intent

/** The app's own intent that a tapped reminder notification opens. */
interface ReminderIntentFactory {
    fun telecastIntent(context: Context, telecastId: Long): Intent
}
