/*
 * Describes the profile call on "profile/user", typed to RtProfileResponse; authorization is
 * allowed but not required, and response-body logging is turned off.
 */
package ru.renritec.rutubeapi.network.request.profile

import java.util.HashMap
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

class RtProfileRequest() : BaseJsonRequest<RtProfileResponse>() {
    override fun getTryLaterAllowed() = true

    override fun getAuthorizationMode() = RtRequestAuthMode.ALLOWED

    override fun getParamsToMap(map: HashMap<String, String>) {
        // Puts picture_type=ios into the parameter map on every call.
        map["picture_type"] = "ios"
    }

    override fun getPath() = "profile/user"

    override fun needLogResponseBody() = false
}
