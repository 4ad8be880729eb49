/*
 * Sealed hierarchy with one kind: a telecast reminder holding its id, title and start.
 */
package ru.dorvolio.reminder

import com.soywiz.klock.DateTime

sealed class Reminder {
    data class Telecast(val telecastId: Long, val title: String, val startDateTime: DateTime) : Reminder()
}
