/*
 * Serializable age restriction record pairing a nullable age with a nullable logo string.
 */
package ru.renritec.rutubeapi.network.request.feed

import java.io.Serializable

data class RtAgeRestriction(
    val age: Int? = null,
    val logo: String? = null
): Serializable
