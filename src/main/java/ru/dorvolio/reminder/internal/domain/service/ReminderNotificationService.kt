/*
 * Shows a notification for a reminder, completing once it is shown or failing.
 */
package ru.dorvolio.reminder.internal.domain.service

import io.reactivex.Completable
import ru.dorvolio.reminder.Reminder

interface ReminderNotificationService {
    fun showNotification(reminder: Reminder): Completable
}
