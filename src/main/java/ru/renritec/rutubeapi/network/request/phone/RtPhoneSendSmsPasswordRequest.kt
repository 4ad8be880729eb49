/*
 * Posts a form holding only the phone field to the send-password path and parses the reply as
 * RtPhoneSendSmsPasswordResponse.
 */
package ru.renritec.rutubeapi.network.request.phone

import okhttp3.FormBody

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

class RtPhoneSendSmsPasswordRequest(val login: String) :
    BaseJsonRequest<RtPhoneSendSmsPasswordResponse>() {

    override fun getPath() = "accounts/sendpass/phone/"

    override fun requestMethod() = METHOD.POST

    override fun getBody(): FormBody {
        return with(FormBody.Builder()) {
            // No password is sent; the login value alone goes under "phone".
            add("phone", login)
            build()
        }
    }

    override fun needLogResponseBody() = true

    override fun getTryLaterAllowed() = true
}
