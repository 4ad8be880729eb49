/*
 * Describes an authenticated POST to accounts/edit/password/phone/ that sets a new password for a
 * phone number, given the current password. It sends a JSON body, allows try-later handling and
 * logs the response body.
 */
package ru.renritec.rutubeapi.network.request.profile.accountupdate

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

class RtUpdateAccountPasswordPhoneRequest(val phone: String, val passwordNew: String, val passwordCurrent: String) :
    BaseJsonRequest<RtUpdateAccountPasswordPhoneResponse>() {

    private val tryLaterAllowed = true

    override fun requestMethod() = METHOD.POST

    override fun getPath() = "accounts/edit/password/phone/"

    /**
     * JSONObject.quote wraps each value in quotes and escapes quotes, backslashes and control
     * characters, so a password such as a"b still yields valid JSON. invalidate_tokens is always
     * false.
     */
    override fun getBody() = RequestBody.create(MediaType.parse("application/json"), "{\"phone\":${JSONObject.quote(phone)},\"current_pass\":${JSONObject.quote(passwordCurrent)},\"password\":${JSONObject.quote(passwordNew)},\"invalidate_tokens\":false}")

    override fun getAuthorizationMode() = RtRequestAuthMode.REQUIRED

    override fun getTryLaterAllowed() = tryLaterAllowed

    override fun needLogResponseBody() = true
}
