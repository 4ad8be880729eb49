/*
 * Serializable author record with an optional id, name and url.
 */
package ru.renritec.rutubeapi.network.request.resource

import java.io.Serializable

data class RtResourceAuthor(
    val id: Int? = null,
    val name: String? = null,
    val url: String? = null
): Serializable
