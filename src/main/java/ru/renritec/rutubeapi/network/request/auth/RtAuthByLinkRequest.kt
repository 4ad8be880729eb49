/*
 * Signs in through a caller-supplied path using a user ID, expiry and check token, and expects an
 * RtSocialAuthResponse. The same three values go into the POST form body and, through
 * getParamsToMap, into the base class's parameter map.
 */
package ru.renritec.rutubeapi.network.request.auth

import java.util.HashMap

import okhttp3.FormBody

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

class RtAuthByLinkRequest(private val segment: String, private val userID: String, private val expire: String, private val token: String) :
        BaseJsonRequest<RtSocialAuthResponse>("auth") {

    override fun requestMethod() = METHOD.POST

    private val tryLaterAllowed = true

    override fun getTryLaterAllowed(): Boolean = tryLaterAllowed

    override fun needLogResponseBody(): Boolean {
        return true
    }

    override fun getBody(): FormBody {
        val builder = FormBody.Builder()
        builder.add("user_id", userID)
        builder.add("expire", expire)
        builder.add("check", token)
        return builder.build()!!
    }

    override fun getPath() = segment

    /**
     * Mirrors getBody key for key. Keep the two in step, and note that token is sent under the key
     * check.
     */
    override fun getParamsToMap(map: HashMap<String, String>) {
        map["user_id"] = userID
        map["expire"] = expire
        map["check"] = token
    }
}
