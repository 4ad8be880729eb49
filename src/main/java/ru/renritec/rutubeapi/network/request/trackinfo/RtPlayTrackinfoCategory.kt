/*
 * Holds a track category's id and name, both nullable, as a Serializable object.
 */
package ru.renritec.rutubeapi.network.request.trackinfo

import java.io.Serializable

data class RtPlayTrackinfoCategory (
    val id: Int?,
    val name: String?
): Serializable
