/*
 * Sends a POST to accounts/merge/ whose form carries the login as email and the password, both
 * URL-encoded by add, and parses the reply as RtAuthResponse.
 */
package ru.renritec.rutubeapi.network.request.auth

import okhttp3.FormBody
import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

/***
 * Мерж логинов на сервере для пользователей Renritec
 */
class RtSyncRequest(
    val login: String,
    val password:String
) : BaseJsonRequest<RtAuthResponse>("auth") {

    override fun requestMethod(): METHOD = METHOD.POST

    override fun getPath(): String = "accounts/merge/"

    /**
     * Marks this request as needing authorization, unlike registration, which keeps the base mode.
     */
    override fun getAuthorizationMode(): RtRequestAuthMode =
        RtRequestAuthMode.REQUIRED

    override fun getBody(): FormBody? {
        return FormBody.Builder().apply {
            add("email", login)
            add("password", password)
        }.build()
    }

    override fun needLogResponseBody() = true

    override fun getTryLaterAllowed() = true

}
