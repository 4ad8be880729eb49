/*
 * Requests track info for one video by its id under play/trackinfo/, always adding
 * picture_type=ios and passing groupId on to the base request.
 */
package ru.renritec.rutubeapi.network.request.trackinfo

import java.util.HashMap

import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

class RtPlayTrackinfoRequest(private val videoId: String, groupId: String? = null) : BaseJsonRequest<RtPlayTrackinfoResponse>(groupId) {
    override fun getPath(): String =
        "play/trackinfo/$videoId/"

    override fun getTryLaterAllowed(): Boolean = true

    override fun getParamsToMap(map: HashMap<String, String>) {
        map.put("picture_type", "ios")
    }

    override fun needLogResponseBody(): Boolean = false
}
