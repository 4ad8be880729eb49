/*
 * One vote record, an id plus a score: score 1 maps isLiked to true, -1 to false, and anything
 * else to null.
 */
package ru.renritec.rutubeapi.network.request.video

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

data class RtMyLikeInfoInner (
        val id: String? = null,
        val score: Int? = null
) : BaseJsonResponse(){

    val isLiked: Boolean? get() = if (score == -1) false else if (score == 1) true else null

}
