/*
 * Holds a track author's id, name and url, each possibly null.
 */
package ru.renritec.rutubeapi.network.request.trackinfo

data class RtAuthor (
    val url: String?,
    val id: Int?,
    val name: String?
)
