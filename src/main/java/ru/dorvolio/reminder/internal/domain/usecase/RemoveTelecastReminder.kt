/*
 * Maps a telecast id to its reminder id and asks the reminder service to remove it.
 */
package ru.dorvolio.reminder.internal.domain.usecase

import io.reactivex.Completable
import ru.dorvolio.reminder.internal.domain.ReminderId
import ru.dorvolio.reminder.internal.domain.service.ReminderService

class RemoveTelecastReminder(private val reminderService: ReminderService) {
    operator fun invoke(telecastId: Long): Completable =
        reminderService.remove(ReminderId.ofTelecastId(telecastId))
}
