/*
 * Sets a new password by posting only new_pass to a caller-supplied path, and expects an
 * RtSocialAuthResponse.
 */
package ru.renritec.rutubeapi.network.request.auth

import okhttp3.FormBody

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

class RtChangePasswordRequest(private val segment: String, private val newPassword: String ) :
        BaseJsonRequest<RtSocialAuthResponse>("auth") {

    override fun requestMethod() = METHOD.POST

    private val tryLaterAllowed = true

    override fun getTryLaterAllowed(): Boolean = tryLaterAllowed

    override fun needLogResponseBody(): Boolean {
        return true
    }

    /**
     * The body carries no account identifier, so the segment path alone decides which account is
     * changed.
     */
    override fun getBody(): FormBody {
        val builder = FormBody.Builder()
        builder.add("new_pass", newPassword)
        return builder.build()!!
    }

    override fun getPath() = segment
}
