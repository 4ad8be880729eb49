/*
 * Sends a phone-and-password form to the phone-link path with authorization REQUIRED and parses
 * the reply as RtPhoneLinkResponse.
 */
package ru.renritec.rutubeapi.network.request.phone

import okhttp3.FormBody

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

class RtPhoneLinkRequest(val login: String, val password: String) :
    BaseJsonRequest<RtPhoneLinkResponse>() {

    override fun getPath() = "accounts/link/phone/"

    override fun requestMethod() = METHOD.POST

    /**
     * The REQUIRED mode sets this apart from the login request, which posts the same two fields.
     */
    override fun getAuthorizationMode() = RtRequestAuthMode.REQUIRED

    /**
     * The form is rebuilt from the constructor values on each getBody call.
     */
    override fun getBody(): FormBody {
        return with(FormBody.Builder()) {
            add("phone", login)
            add("password", password)
            build()
        }
    }

    override fun needLogResponseBody() = true

    override fun getTryLaterAllowed() = true
}
