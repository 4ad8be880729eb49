/*
 * Builds a POST to the passmedia auth-token path and parses the reply as RtSocialAuthResponse.
 * Unlike the link request, it keeps the base class's authorization mode.
 */
package ru.renritec.rutubeapi.network.request.passmediaauth

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.auth.RtSocialAuthResponse
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

class RtPassMediaAuthRequest(val code: String, val state: String?) :
    BaseJsonRequest<RtSocialAuthResponse>() {

    override fun getPath() = "social/auth-token/passmedia/"

    override fun requestMethod() = METHOD.POST

    override fun getParamsToMap(map: HashMap<String, String?>) {
        super.getParamsToMap(map)

        with(map) {
            put("code", code)
            // A null state becomes an empty string, so the key is always sent.
            put("state", state ?: "")
        }
    }
}
