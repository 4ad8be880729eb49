/*
 * Posts a phone-and-password form to the phone-login path and parses the reply as
 * RtPhoneLoginResponse, whose message may be either a value or an object.
 */
package ru.renritec.rutubeapi.network.request.phone

import okhttp3.FormBody

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

class RtPhoneLoginRequest constructor(
    val login: String,
    val password: String
) : BaseJsonRequest<RtPhoneLoginResponse>() {

    override fun getPath() = "accounts/login/phone/"

    override fun requestMethod() = METHOD.POST

    override fun getBody(): FormBody {
        return with(FormBody.Builder()) {
            // The field is named "phone" even though it carries the login string.
            add("phone", login)
            add("password", password)
            build()
        }
    }

    override fun needLogResponseBody() = true

    override fun getTryLaterAllowed() = true
}
