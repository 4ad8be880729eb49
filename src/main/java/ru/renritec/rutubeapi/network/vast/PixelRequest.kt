/*
 * Sends a single tracking request to a given URL. The request ignores the endpoint and uses the
 * URL as passed. It maps a method string to METHOD and can send a text/html body. Its response is
 * neither logged nor parsed into an object.
 */
package ru.renritec.rutubeapi.network.vast

import okhttp3.MediaType
import okhttp3.RequestBody
import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.endpoint.Endpoint
import ru.renritec.rutubeapi.network.request.base.BaseRequest
import ru.renritec.rutubeapi.network.request.base.BaseResponse

internal class PixelRequest(private val url: String,
                            private val method: String?,
                            private val bodyContent: String?) : BaseRequest<BaseResponse>() {

    override fun getUrl(endpoint: Endpoint): String {
        return url
    }

    override fun requestMethod(): METHOD {
        // Only exact lowercase names match. Null and uppercase strings such as "GET" fall through
        // to GET.
        return when (method) {
            "post" -> METHOD.POST
            "delete" -> METHOD.DELETE
            "head" -> METHOD.HEAD
            "patch" -> METHOD.PATCH
            "put" -> METHOD.PUT
            else -> METHOD.GET
        }
    }

    override fun getBody(): RequestBody? = if (bodyContent != null) {
            RequestBody.create(
                    MediaType.parse("text/html; charset=utf-8"), bodyContent)
        } else {
            null
        }

    override fun needLogResponseBody(): Boolean {
        return false
    }

    /**
     * Always returns null, so a successful call produces no response object.
     */
    override fun parseResponse(string: String?): BaseResponse? {
        return null
    }
}
