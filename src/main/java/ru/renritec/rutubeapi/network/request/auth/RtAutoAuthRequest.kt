/*
 * Posts the same username and password form to accounts/token_auth/ as RtAuthRequest. The result
 * is typed as RtAutoAuthResponse, which also declares userid.
 */
package ru.renritec.rutubeapi.network.request.auth

import okhttp3.FormBody

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

class RtAutoAuthRequest(val login: String, val password: String) :
        BaseJsonRequest<RtAutoAuthResponse>("auth") {

    override fun requestMethod() = METHOD.POST

    private val tryLaterAllowed = true

    override fun getTryLaterAllowed(): Boolean = tryLaterAllowed

    override fun needLogResponseBody(): Boolean {
        return true
    }

    /**
     * The login is sent under the key username even though RtAutoRegisterRequest sends it as
     * email.
     */
    override fun getBody(): FormBody {
        val builder = FormBody.Builder()
        builder.add("username", login)
        builder.add("password", password)
        return builder.build()!!
    }

    override fun getPath() = "accounts/token_auth/"
}
