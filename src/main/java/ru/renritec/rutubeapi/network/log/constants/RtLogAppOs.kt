/*
 * Android is the only platform and is written as code 1.
 */
package ru.renritec.rutubeapi.network.log.constants

/**
 * Platform field of the statistics line.
 */
enum class RtLogAppOs(val code: Int) {
    Android(1)
}
