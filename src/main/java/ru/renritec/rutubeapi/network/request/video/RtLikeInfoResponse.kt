/*
 * Like and dislike counts for a video; either may be null.
 */
package ru.renritec.rutubeapi.network.request.video

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

data class RtLikeInfoResponse (
        val likes: Int? = null,
        val dislikes: Int? = null
) : BaseJsonResponse()
