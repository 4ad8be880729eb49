/*
 * Pairs an optional name with an optional integer limit, both null by default.
 */
package ru.renritec.rutubeapi.network.request.options

data class RtAdLimit(
        val name: String? = null,
        val limit: Int? = null
)
