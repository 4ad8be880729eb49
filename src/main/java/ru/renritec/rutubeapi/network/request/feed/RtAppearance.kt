/*
 * Holds nullable cover and avatar image strings; unlike its neighbours, it is not Serializable.
 */
package ru.renritec.rutubeapi.network.request.feed

data class RtAppearance(
    val cover_image: String? = null,
    val avatar_image: String? = null
)
