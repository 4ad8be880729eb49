/*
 * Keeps reminders as stored alarm items and keeps the system alarms in step with them. add stores
 * an item and schedules its alarm; remove cancels the alarm and deletes the item; both signal
 * changes, and has re-reads storage on each signal. When an alarm goes off, onAlarm drops the item
 * and pushes its reminder onto the fired stream. Each Completable does its work on subscription,
 * and again on every later subscription.
 */
package ru.dorvolio.reminder.internal.service.reminder

import com.soywiz.klock.minutes
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import ru.dorvolio.reminder.Reminder
import ru.dorvolio.reminder.internal.domain.ReminderId
import ru.dorvolio.reminder.internal.domain.service.ReminderService
import ru.dorvolio.reminder.internal.service.reminder.alarmscheduler.AlarmScheduler
import ru.dorvolio.reminder.internal.service.reminder.storage.AlarmStorage

class ReminderServiceImpl(
    private val alarmStorage: AlarmStorage,
    private val alarmScheduler: AlarmScheduler
) : ReminderService {

    companion object {
        /** How long before the telecast starts its reminder goes off. */
        private val ALARM_ADVANCE = 5.minutes
    }

    private val changes = PublishSubject.create<Unit>()
    private val fired = PublishSubject.create<Reminder>()

    override fun add(reminder: Reminder): Completable = Completable.fromAction {
        val item = when (reminder) {
            is Reminder.Telecast -> AlarmStorage.Item(ReminderId.of(reminder), reminder.startDateTime - ALARM_ADVANCE, reminder)
        }
        alarmStorage.addItem(item)
        alarmScheduler.scheduleAlarm(item.id, item.dateTime)
        changes.onNext(Unit)
    }

    override fun remove(id: String): Completable = Completable.fromAction {
        alarmScheduler.cancelAlarm(id)
        alarmStorage.removeItem(id)
        changes.onNext(Unit)
    }

    override fun has(id: String): Observable<Boolean> =
        changes.startWith(Unit).map { alarmStorage.getItem(id) != null }

    override fun firedReminders(): Observable<Reminder> = fired

    override fun onAlarm(id: String) {
        // Ids with no stored item are ignored, so nothing is emitted for them.
        val item = alarmStorage.getItem(id) ?: return
        alarmStorage.removeItem(id)
        changes.onNext(Unit)
        // The item is removed first, so has already reads false when this emits; a PublishSubject
        // keeps nothing, so with no subscriber at this moment the reminder is lost.
        fired.onNext(item.reminder)
    }
}
