/*
 * Holds per-language text fields, all nullable and defaulting to null.
 */
package ru.renritec.rutubeapi.network.request.options

data class RtOptionsLanguage(
    val lang: String? = null,
    val title: String? = null,
    val description: String? = null,
    val url_title: String? = null,
)
