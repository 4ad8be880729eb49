/*
 * Answers a VAST request whose URL is a data URI by decoding the text after the first comma and
 * parsing it; any other URL gets null.
 */
package ru.renritec.rutubeapi.network.vast

import java.net.URLDecoder
import ru.renritec.rutubeapi.network.endpoint.Endpoint

/**
 * Answers a request whose URL carries the VAST document itself ("data:" URI) without the network.
 */
internal object VastUrlPrehandler {
    fun getVastByRequestUrl(request: VastRequest): VastResponse? {
        val url = request.getUrl(Endpoint(""))
        if (!url.startsWith("data:")) {
            return null
        }
        // With no comma, the whole URL is decoded, because substringAfter then returns its input.
        val document = URLDecoder.decode(url.substringAfter(','), "UTF-8")
        // A null parse stays null; a parsed reply gets code 200.
        return request.parseResponse(document)?.apply { code = 200 }
    }
}
