/*
 * Downloads a VAST document from a fixed URL and parses the XML into VastRoot with Simple XML's
 * Persister. The result is wrapped in a VastResponse. When the XML has no error, no wrapper and no
 * inline first ad, the root is dropped. The raw text is then checked for no-ad markers instead.
 */
package ru.renritec.rutubeapi.network.vast

import org.simpleframework.xml.core.Persister
import ru.renritec.rutubeapi.network.endpoint.Endpoint
import ru.renritec.rutubeapi.network.executor.exception.RtParseException
import ru.renritec.rutubeapi.network.request.base.BaseRequest
import ru.renritec.rutubeapi.network.vast.model.VastRoot

class VastRequest(
        private val url: String,
        groupId: String? = null
) : BaseRequest<VastResponse>(groupId) {

    override fun debugDelayMillis(): Long {
        return 1000L
    }

    override fun getUrl(endpoint: Endpoint): String {
        return url
    }

    override fun needLogResponseBody(): Boolean {
        return true
    }

    /**
     * VastResponse has null root if `No Ad Response`
     */
    @Throws(RtParseException::class)
    override fun parseResponse(string: String?): VastResponse? {
        // An empty-handed call with a null body returns null rather than a VastResponse.
        string ?: return null

        var result: VastRoot? = null
        try {
            result = Persister().read(VastRoot::class.java, string)
        } catch (e: Exception) {
            // Any deserialization failure is rethrown as RtParseException, so callers handle one
            // exception type.
            throw RtParseException(e)
        }

        /*
         * При ошибке, наличии вложенных wrapper-ов или inline возвращаем разобранный ответ
         */

        if (result == null || result.isError() || result.containWrappers() || result.ad?.firstOrNull()?.inLine != null) {
            // An error response, a wrapper chain or an inline first ad returns the parsed root.
            return VastResponse(result)
        }

        // Otherwise the root is null and both flags are set from plain substring checks on the raw
        // response text.
        return VastResponse(null, string.contains("nobanner"), string.contains("noad"))
    }
}
