/*
 * Sends the same phone-and-password form to the same path as the forgot-password request. It
 * differs only in asking for RtRequestAuthMode.REQUIRED.
 */
package ru.renritec.rutubeapi.network.request.phone

import okhttp3.FormBody

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

class RtPhoneChangePasswordWhenLoggedInRequest(
    val login: String,
    val password: String
) : BaseJsonRequest<RtPhoneChangePasswordResponse>() {

    override fun getPath() = "accounts/edit/password/phone/"

    override fun requestMethod() = METHOD.POST

    override fun getAuthorizationMode() = RtRequestAuthMode.REQUIRED

    /**
     * FormBody.Builder URL-encodes each field, so login and password are passed in raw.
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
