/*
 * Holds a genre's optional id and name as a Serializable value.
 */
package ru.renritec.rutubeapi.network.request.feed

import java.io.Serializable

data class RtGenre(
    val id: Long? = null,
    val name: String? = null
): Serializable
