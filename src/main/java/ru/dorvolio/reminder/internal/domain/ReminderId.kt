/*
 * Builds string keys for reminders: a telecast with id 42 maps to "telecast:42".
 */
package ru.dorvolio.reminder.internal.domain

import ru.dorvolio.reminder.Reminder

object ReminderId {
    fun of(reminder: Reminder): String =
        when (reminder) {
            is Reminder.Telecast -> ofTelecastId(reminder.telecastId)
        }

    fun ofTelecastId(telecastId: Long): String =
        "telecast:$telecastId"
}
