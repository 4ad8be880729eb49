/*
 * A use case that hands the reminder straight to the reminder service's add.
 */
package ru.dorvolio.reminder.internal.domain.usecase

import io.reactivex.Completable
import ru.dorvolio.reminder.Reminder
import ru.dorvolio.reminder.internal.domain.service.ReminderService

class AddReminder(private val reminderService: ReminderService) {
    operator fun invoke(reminder: Reminder): Completable = reminderService.add(reminder)
}
