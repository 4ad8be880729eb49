/*
 * Supplies the version string, 4.4, that begins every statistics line.
 */
package ru.renritec.rutubeapi.network.log.constants

/**
 * Version of the statistics line (its first field).
 */
enum class RtLogVersion(val version: String) {
    VERSION_4_4("4.4")
}
