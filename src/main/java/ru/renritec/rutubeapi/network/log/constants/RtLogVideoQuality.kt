/*
 * Supplies the code written for the quality field; auto is its one value.
 */
package ru.renritec.rutubeapi.network.log.constants

/**
 * Quality field; AUTO when the player chooses it.
 */
enum class RtLogVideoQuality(val code: String) {
    AUTO("auto")
}
