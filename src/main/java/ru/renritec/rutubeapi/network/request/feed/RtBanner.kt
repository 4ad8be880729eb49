/*
 * Serializable banner whose target is a var so RtBrandingResponse can rewrite it in place.
 */
package ru.renritec.rutubeapi.network.request.feed

import java.io.Serializable

data class RtBanner(val id: Long? = null, val picture: String? = null, var target: String? = null, val labels: List<String>? = null):
    Serializable
