/*
 * Formats a remaining span as localised hour and minute plurals, leaving out a part that is zero.
 */
package ru.dorvolio.time

import android.content.Context
import com.soywiz.klock.TimeSpan
import ru.dorvolio.reminder.R

/** "2 hours 5 minutes"; a part-minute counts as a whole one, so the result never reads zero. */
fun TimeSpan.asHumanizedRemainingTime(context: Context): String {
    // 2 h 4 min 1 s is 7,441,000 ms and rounds up to 125 minutes, giving 2 hours 5 minutes; zero
    // or negative spans give 1 minute.
    val totalMinutes = Math.max(1L, (millisecondsLong + 59_999L) / 60_000L)
    val hours = (totalMinutes / 60).toInt()
    val minutes = (totalMinutes % 60).toInt()
    val res = context.resources
    val parts = mutableListOf<String>()
    if (hours > 0) parts += res.getQuantityString(R.plurals.reminder_hours, hours, hours)
    if (minutes > 0) parts += res.getQuantityString(R.plurals.reminder_minutes, minutes, minutes)
    return parts.joinToString(" ")
}
