/*
 * Registers an account by posting the email, password, a fixed agreement flag, an app id and an
 * md5 signature to accounts/register/. The signature is computed once, when the object is built.
 */
package ru.renritec.rutubeapi.network.request.auth

import okhttp3.FormBody

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.utils.Functions

class RtAutoRegisterRequest(val login: String, val password: String) :
        BaseJsonRequest<RtAutoRegisterResponse>("auth") {

    override fun requestMethod() = METHOD.POST

    private val tryLaterAllowed = true

    /**
     * sign is derived from this initial value during construction. If appId is reassigned, sign
     * must be reassigned too, or the two will disagree.
     */
    var appId: String = "2"

    // request signature: md5 of login, app id and the signing salt
    var sign: String? = Functions.md5("$login:$appId:SIGN_SALT_PLACEHOLDER")

    override fun getTryLaterAllowed(): Boolean = tryLaterAllowed

    override fun needLogResponseBody(): Boolean {
        return true
    }

    override fun getBody(): FormBody {
        val builder = FormBody.Builder()
        builder.add("email", login)
        builder.add("password", password)
        // addEncoded passes these values through without escaping, while email and password above
        // are escaped by add.
        builder.addEncoded("agreement", "true")
        builder.addEncoded("app_id", appId)
        builder.addEncoded("sign", sign!!)
        return builder.build()!!
    }

    override fun getPath() = "accounts/register/"
}
