/*
 * Holds the code each content type writes into its field of a log line: licensed is 1, user 0.
 */
package ru.renritec.rutubeapi.network.log.constants

/**
 * Licensed or user video; NONE leaves the field empty.
 */
enum class RtLogContentType(val code: String) {
    NONE(""), RtLicensed("1"), RtByUser("0")
}
