/*
 * Requests the /jsconfig/ path with header collection on; parseResponse ignores the body and
 * returns an empty RtJsconfigResponse.
 */
package ru.renritec.rutubeapi.network.request.jsconfig

import ru.renritec.rutubeapi.network.endpoint.Endpoint
import ru.renritec.rutubeapi.network.request.base.BaseRequest

/**
 * Запрос к /jsconfig/
 */
internal class RtJsconfigRequest : BaseRequest<RtJsconfigResponse>() {

    init {
        // Header collection is needed because the response's only check reads headers, not the
        // body.
        setCollectHeaders(true)
    }

    override fun getTryLaterAllowed(): Boolean = true

    override public fun getUrl(endpoint: Endpoint): String {
        return endpoint.scheme.name + "://" + endpoint.host + "/jsconfig/"
    }

    override public fun parseResponse(string: String?): RtJsconfigResponse {
        return RtJsconfigResponse()
    }
}
