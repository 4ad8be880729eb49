/*
 * A single application type, written into the line as the string android.
 */
package ru.renritec.rutubeapi.network.log.constants

/**
 * Application field of the statistics line.
 */
enum class RtLogAppType(val code: String) {
    RenritecAndroidApp("android")
}
