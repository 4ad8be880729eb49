/*
 * Reports whether the first X-Proxy-Country header value is exactly RU; missing headers give
 * false.
 */
package ru.renritec.rutubeapi.network.request.jsconfig

import ru.renritec.rutubeapi.network.request.base.BaseResponse

class RtJsconfigResponse : BaseResponse() {
    fun isRu(): Boolean {
        return headers?.get("X-Proxy-Country")?.firstOrNull() == "RU"
    }
}
