/*
 * Maps a telecast id to its reminder id and observes whether the reminder service holds that id.
 */
package ru.dorvolio.reminder.internal.domain.usecase

import io.reactivex.Observable
import ru.dorvolio.reminder.internal.domain.ReminderId
import ru.dorvolio.reminder.internal.domain.service.ReminderService

class HasTelecastReminder(private val reminderService: ReminderService) {
    operator fun invoke(telecastId: Long): Observable<Boolean> =
        reminderService.has(ReminderId.ofTelecastId(telecastId))
}
