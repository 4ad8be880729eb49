/*
 * Posts a phone-and-password form to the phone password-edit path and keeps the base class's
 * authorization mode. The logged-in variant uses the same path and body but sets REQUIRED.
 */
package ru.renritec.rutubeapi.network.request.phone

import okhttp3.FormBody

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

class RtPhoneChangePasswordWhenForgotRequest(
    val login: String,
    val password: String
) : BaseJsonRequest<RtPhoneChangePasswordResponse>() {

    override fun getPath() = "accounts/edit/password/phone/"

    override fun requestMethod() = METHOD.POST

    override fun getBody(): FormBody {
        return with(FormBody.Builder()) {
            // The login value is sent under the form key "phone".
            add("phone", login)
            add("password", password)
            build()
        }
    }

    override fun needLogResponseBody() = true

    override fun getTryLaterAllowed() = true
}
