/*
 * Reminders are addressed by string id: add, remove and has use it, and onAlarm receives the id
 * whose alarm went off.
 */
package ru.dorvolio.reminder.internal.domain.service

import io.reactivex.Completable
import io.reactivex.Observable
import ru.dorvolio.reminder.Reminder

interface ReminderService {
    fun add(reminder: Reminder): Completable

    fun remove(id: String): Completable

    fun has(id: String): Observable<Boolean>

    /** Reminders whose alarm has gone off. */
    fun firedReminders(): Observable<Reminder>

    fun onAlarm(id: String)
}
