/*
 * Serializable author record in which every field is nullable and defaults to null.
 */
package ru.renritec.rutubeapi.network.request.video

import java.io.Serializable

data class RtAuthorInfo (
        val id: Int? = null,
        val name: String? = null,
        val avatar_url: String? = null
): Serializable
