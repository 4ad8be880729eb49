/*
 * Gives the code for the paid-status field; only the empty value is defined.
 */
package ru.renritec.rutubeapi.network.log.constants

/**
 * Paid-status field; NONE leaves it empty.
 */
enum class RtLogPaidStatus(val code: String) {
    NONE("")
}
