/*
 * Serializable holder of an optional id, name and title, all defaulting to null.
 */
package ru.renritec.rutubeapi.network.request.feed

import java.io.Serializable

data class RtType(
        val id: Int? = null,
        val name: String? = null,
        val title: String? = null
) : Serializable
