/*
 * Describes an authenticated PUT to accounts/edit/password/ that changes the password from the
 * current one. It sends the new password, a second copy of it and the current password as JSON,
 * allows try-later handling and logs the response body.
 */
package ru.renritec.rutubeapi.network.request.profile.accountupdate

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

class RtUpdateAccountPasswordRequest(val passwordNew: String, val passwordNew2nd: String, val passwordCurrent: String) :
    BaseJsonRequest<RtUpdateAccountPasswordResponse>() {

    private val tryLaterAllowed = true

    override fun requestMethod() = METHOD.PUT

    override fun getPath() = "accounts/edit/password/"

    /**
     * The two new-password values are sent exactly as given and are not compared here.
     * invalidate_tokens is always false, and JSONObject.quote escapes every string value.
     */
    override fun getBody() = RequestBody.create(MediaType.parse("application/json"), "{\"new_pass\":${JSONObject.quote(passwordNew)},\"again_pass\":${JSONObject.quote(passwordNew2nd)},\"current_pass\":${JSONObject.quote(passwordCurrent)},\"invalidate_tokens\":false}")

    override fun getAuthorizationMode() = RtRequestAuthMode.REQUIRED

    override fun getTryLaterAllowed() = tryLaterAllowed

    override fun needLogResponseBody() = true

}
