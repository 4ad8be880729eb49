/*
 * Builds a POST to the passmedia account-link path with authorization REQUIRED. It adds code and
 * state to whatever parameters the base request already puts in the map.
 */
package ru.renritec.rutubeapi.network.request.passmedia

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

class RtPassMediaLinkRequest(val code: String, val state: String?) :
    BaseJsonRequest<RtPassMediaLinkResponse>() {

    override fun getPath() = "social/auth_social_account/link/passmedia/"

    override fun requestMethod() = METHOD.POST

    override fun getAuthorizationMode() = RtRequestAuthMode.REQUIRED

    override fun getParamsToMap(map: HashMap<String, String?>) {
        // Base parameters go in first, so the two keys below overwrite any base entries of the
        // same name.
        super.getParamsToMap(map)

        with(map) {
            put("code", code)
            // A null state is sent as an empty string, so the key is always present.
            put("state", state ?: "")
        }
    }
}
