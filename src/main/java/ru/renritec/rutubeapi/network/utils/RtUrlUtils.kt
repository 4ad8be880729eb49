/*
 * Turns a protocol-relative URL into a full one by adding the endpoint's scheme, or http when
 * there is no endpoint.
 */
package ru.renritec.rutubeapi.network.utils

import ru.renritec.rutubeapi.network.common.SCHEME
import ru.renritec.rutubeapi.network.endpoint.Endpoint

class RtUrlUtils {

    companion object {
        /**
         * Если пришел url начинающийся с //, добавить к нему схему из эндпоинта
         */
        fun relativeUrl(url: String?, baseUrl: String?, endpoint: Endpoint?): String? {
            var result = url
            if (url != null && !url.startsWith("http", true) && url.startsWith("//")) {
                val scheme: SCHEME = endpoint?.scheme ?: SCHEME.http
                result = "$scheme:$url"
            }
            return result
        }
    }
}
