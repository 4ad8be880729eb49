/*
 * Gives the code for the HD field, which is 1 when HD is set.
 */
package ru.renritec.rutubeapi.network.log.constants

/**
 * HD field; NONE leaves it empty.
 */
enum class RtLogHdFlag(val code: String) {
    NONE(""), HD("1")
}
