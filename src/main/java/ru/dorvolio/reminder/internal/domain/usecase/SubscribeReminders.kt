/*
 * Connects fired reminders to notifications, showing each one in turn. Calling it twice subscribes
 * twice, so each notification would be shown twice.
 */
package ru.dorvolio.reminder.internal.domain.usecase

import ru.dorvolio.reminder.internal.domain.service.ReminderNotificationService
import ru.dorvolio.reminder.internal.domain.service.ReminderService
import timber.log.Timber

class SubscribeReminders(
    private val reminderService: ReminderService,
    private val reminderNotificationService: ReminderNotificationService
) {
    /** Shows a notification for every reminder whose alarm goes off, for the life of the process. */
    operator fun invoke() {
        reminderService.firedReminders()
            .concatMapCompletable { reminder ->
                reminderNotificationService.showNotification(reminder)
                    .doOnError { Timber.e(it, "Reminder notification failed") }
                    .onErrorComplete()
            }
            .subscribe()
    }
}
