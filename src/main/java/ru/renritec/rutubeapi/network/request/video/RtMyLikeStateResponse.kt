/*
 * Wraps a list of vote records, of which only the first is read; a null or empty list makes every
 * derived property null.
 */
package ru.renritec.rutubeapi.network.request.video

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

data class RtMyLikeStateResponse (
        val results: ArrayList<RtMyLikeInfoInner>? = null
) : BaseJsonResponse() {

    val innerInfo: RtMyLikeInfoInner? get() = if (results.isNullOrEmpty()) null else results[0]

    val isLiked: Boolean? get() = if (results.isNullOrEmpty()) null else results[0].isLiked

    val id: String? get() = if (results.isNullOrEmpty()) null else results[0].id
}
