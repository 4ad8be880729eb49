/*
 * Builds the play options request for one video and parses the reply as RtOptionsResponse. The
 * path embeds the video id. The parameters add the referer and any extra params on top of the base
 * ones.
 */
package ru.renritec.rutubeapi.network.request.options

import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

class RtPlayOptionsRequest(
        private val videoId: String,
        private val referrer: String,
        private val additionalParams: Map<String, String>,
        groupId: String?
) : BaseJsonRequest<RtOptionsResponse>(groupId) {
    override fun getTryLaterAllowed(): Boolean = true

    override fun getAuthorizationMode(): RtRequestAuthMode = RtRequestAuthMode.ALLOWED

    override fun needLogResponseBody(): Boolean {
        return false
    }

    override fun getParamsToMap(map: HashMap<String, String>) {
        super.getParamsToMap(map)

        map["referer"] = referrer

        // toMap copies every entry into the given map after referer is set, so an extra param
        // named referer replaces the referrer value.
        additionalParams.toMap(map)
    }

    override fun getPath(): String {
        return "play/options/${videoId}"
    }
}
