/*
 * Exposes the first entry of results as streamUrl, which is null when results is null or empty.
 */
package ru.renritec.rutubeapi.network.request.streaminfo

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

class RtStreamInfoResponse : BaseJsonResponse() {

    var results : List<String>? = null
        private set

    val streamUrl get() = results?.firstOrNull()

}
