/*
 * Builds a video search autocomplete request that sends the query as a parameter and expects an
 * RtSearchAutocompleteResponse.
 */
package ru.renritec.rutubeapi.network.request.search

import java.util.HashMap

import ru.renritec.rutubeapi.network.endpoint.Endpoint
import ru.renritec.rutubeapi.network.executor.RetryType
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

class RtSearchAutocompleteRequest(val query: String, val overrideUrl : String? = null)
    : BaseJsonRequest<RtSearchAutocompleteResponse>() {

    init { retryType = RetryType.NoInternet }
    override fun getAuthorizationMode(): RtRequestAuthMode = RtRequestAuthMode.ALLOWED

    override fun needLogResponseBody(): Boolean = false

    override fun getPath(): String = "search/autocomplete/video/"


    /**
     * The query is put as given under the key query, even when it is empty.
     */
    override fun getParamsToMap(map: HashMap<String, String>) {
        map.put("query", query)
    }

    /**
     * A non-null overrideUrl replaces the URL the base class builds from the endpoint and path.
     */
    override fun getUrl(endpoint: Endpoint): String =
            overrideUrl ?: super.getUrl(endpoint)
}
