/*
 * Formats a millisecond count as mm:ss, or H:mm:ss once whole hours appear, working on the
 * magnitude, so -65000 and 65000 both give 01:05.
 */
package ru.renritec.rutubeplayer.helper

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Locale

@SuppressLint("SimpleDateFormat")
fun Long.formatTimeForPlayer(): String {
    val prefix = if (this < -500) "- " else ""
    val simpleDateFormatPattern = prefix + (if (Math.abs(this) > 60 * 60 * 1000) "H:mm:ss" else "mm:ss")
    SimpleDateFormat(simpleDateFormatPattern, Locale.getDefault())
    val absValue = Math.abs(this)
    // For 3725000 ms: seconds = 3725 % 60 = 5, minutes = 3720 % 3600 / 60 = 2, hours = 3725 / 3600
    // = 1, giving 1:02:05.
    val seconds = (absValue / 1000) % 60
    val minutes = (absValue / 1000 - seconds) % (60 * 60) / 60
    val hours = (absValue / 1000) / (60 * 60)

    var resultString = String.format("%02d:%02d", minutes, seconds)
    if (hours > 0) {
        val hourString = hours.toString()
        resultString = "$hourString:$resultString"
    }
    return resultString
}
