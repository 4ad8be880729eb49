/*
 * Requests the like and dislike counts for one video from rating/video/<videoId>, decoded as
 * RtLikeInfoResponse, with authorization allowed but not required, try-later permitted, and
 * response-body logging off.
 */
package ru.renritec.rutubeapi.network.request.video

import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

class RtLikeInfoRequest(val videoId: String, groupId: String? = null) : BaseJsonRequest<RtLikeInfoResponse>(groupId) {

    override fun getPath(): String = "rating/video/$videoId"

    override fun getAuthorizationMode() = RtRequestAuthMode.ALLOWED
    override fun getTryLaterAllowed() = tryLaterAllowed
    private val tryLaterAllowed = true
    override fun needLogResponseBody(): Boolean {
        return false
    }
}
