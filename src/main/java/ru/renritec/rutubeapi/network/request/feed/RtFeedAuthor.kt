/*
 * Plain holder for an author's nullable name and avatar URL string.
 */
package ru.renritec.rutubeapi.network.request.feed

data class RtFeedAuthor(
    val name: String? = null,
    val avatar_url: String? = null,
)
