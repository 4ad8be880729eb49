/*
 * Wraps a single optional url string, null by default when absent.
 */
package ru.renritec.rutubeapi.network.request.feed

data class RtTabLink(
        val url: String? = null
)
