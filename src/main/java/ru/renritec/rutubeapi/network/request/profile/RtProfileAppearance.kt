/*
 * Holds a profile's appearance values; each string field is optional and defaults to null.
 */
package ru.renritec.rutubeapi.network.request.profile

import java.io.Serializable

data class RtProfileAppearance(
    val bgcolor: String? = null,
    val image: String? = null,
    val default_image: String? = null,
    val cover_image: String? = null,
    val avatar_image: String? = null
) : Serializable
