/*
 * Base for JSON requests: subclasses give a path and a response class, getUrl joins endpoint URL,
 * path and query, and parseResponse maps the body through one Gson instance shared by all
 * requests.
 */
package ru.renritec.rutubeapi.network.request.base

import com.google.gson.Gson
import ru.renritec.rutubeapi.network.endpoint.Endpoint

abstract class BaseJsonRequest<T : BaseJsonResponse>(groupId: String? = null) :
    BaseRequest<T>(groupId) {

    companion object {
        val gson = Gson()

        protected fun <T : BaseJsonResponse> parseJsonResponse(body: String?, clazz: Class<T>): T? {
            return gson.fromJson(body, clazz)
        }
    }


    override fun getUrl(endpoint: Endpoint): String {
        val params = getRequestParamsString()
        // Blank params add no '?'; path "accounts/merge/" with params "a=1" gives the endpoint URL
        // followed by "accounts/merge/?a=1".
        return endpoint.getUrl() + getPath() + if (params.isBlank()) "" else "?${params}"
    }

    override fun parseResponse(body: String?): T? {
        return parseJsonResponse(body, getResponseClass())
    }

    /**
     * Path после базового url
     */
    abstract fun getPath(): String
}
