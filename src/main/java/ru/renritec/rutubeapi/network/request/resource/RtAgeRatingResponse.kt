/*
 * Age-rating reply holding an age and a logo string, both null unless set.
 */
package ru.renritec.rutubeapi.network.request.resource

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

data class RtAgeRatingResponse(
    val age: Int? = null,
    val logo: String? = null
): BaseJsonResponse()
