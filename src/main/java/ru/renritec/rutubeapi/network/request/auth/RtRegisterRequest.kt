/*
 * POSTs a registration form to accounts/register/ in the "auth" group: add URL-encodes the login
 * sent as email, while addEncoded passes agreement, app_id and sign unchanged.
 */
package ru.renritec.rutubeapi.network.request.auth

import okhttp3.FormBody
import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.utils.Functions

class RtRegisterRequest(
    val login: String
) : BaseJsonRequest<RtRegisterResponse>("auth") {

    var appId = "2"
    var sign: String? = null

    override fun requestMethod(): METHOD = METHOD.POST

    override fun getPath(): String = "accounts/register/"

    override fun getBody(): FormBody? {
        return FormBody.Builder().apply {
            add("email", login)
            addEncoded("agreement", "true")
            addEncoded("app_id", appId)
            addEncoded("sign", sign!!)
        }.build()
    }

    override fun needLogResponseBody() = true

    /**
     * Runs after appId is set to "2", so sign is hashed from the login and that value once, at
     * construction; a later change to appId does not recompute it.
     */
    init {
        // подпись запроса: md5 от логина, appId и секрета
        val signValue = Functions.md5("$login:$appId:SIGN_SECRET_PLACEHOLDER")
        sign = signValue
    }

    override fun getTryLaterAllowed() = true
}
