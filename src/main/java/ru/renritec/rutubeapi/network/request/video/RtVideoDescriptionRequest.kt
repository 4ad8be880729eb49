/*
 * Requests one video's description from video/<videoId>, decoded as RtVideoDescriptionResponse,
 * with try-later permitted and response-body logging off.
 */
package ru.renritec.rutubeapi.network.request.video

import java.util.HashMap

import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

class RtVideoDescriptionRequest(val videoId: String, groupId: String? = null) : BaseJsonRequest<RtVideoDescriptionResponse>(groupId) {
    override fun getPath(): String = "video/$videoId"

    /**
     * Adds picture_type=ios to the request parameter map.
     */
    override fun getParamsToMap(map: HashMap<String, String>){
        map["picture_type"] = "ios"
    }

    override fun getTryLaterAllowed() = tryLaterAllowed
    private val tryLaterAllowed = true
    override fun needLogResponseBody(): Boolean {
        return false
    }
}
