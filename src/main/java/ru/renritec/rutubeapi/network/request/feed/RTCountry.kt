/*
 * Serializable country record with two nullable fields, both defaulting to null.
 */
package ru.renritec.rutubeapi.network.request.feed

import java.io.Serializable

data class RTCountry(
    val twp_letter: String? = null,
    val name: String? = null
): Serializable
