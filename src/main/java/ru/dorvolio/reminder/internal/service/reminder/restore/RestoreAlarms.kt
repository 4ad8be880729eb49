/*
 * Re-establishes stored alarms. It first deletes stored items whose time has already passed, then
 * schedules an alarm for each remaining item, so expired entries are not rescheduled.
 */
package ru.dorvolio.reminder.internal.service.reminder.restore

import com.soywiz.klock.DateTime

import ru.dorvolio.reminder.internal.service.reminder.alarmscheduler.AlarmScheduler
import ru.dorvolio.reminder.internal.service.reminder.storage.AlarmStorage

class RestoreAlarms(
    private val alarmStorage: AlarmStorage,
    private val alarmScheduler: AlarmScheduler
) {
    operator fun invoke() {
        clearOutdatedAlarms()
        rescheduleAlarms()
    }

    private fun clearOutdatedAlarms() {
        val now = DateTime.now()
        // Items dated exactly now are kept.
        val outdatedItems = alarmStorage.getItems().filter { it.dateTime < now }
        for (item in outdatedItems) {
            alarmStorage.removeItem(item.id)
        }
    }

    private fun rescheduleAlarms() {
        // Reads storage again, so the items removed above are left out.
        for (item in alarmStorage.getItems()) alarmScheduler.scheduleAlarm(item.id, item.dateTime)
    }
}
