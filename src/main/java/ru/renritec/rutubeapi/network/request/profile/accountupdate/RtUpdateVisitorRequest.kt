/*
 * Describes an authenticated PUT to accounts/visitor/ that updates the visitor's name, birthdate
 * and gender as JSON.
 */
package ru.renritec.rutubeapi.network.request.profile.accountupdate

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

/**
 * sex goes through String.toBoolean, so only "true" in any letter case sends is_female true;
 * "female" or "1" sends false.
 */
open class RtUpdateVisitorRequest(private val name: String, private val sex: String, private val dateOfBirth: String) :
    BaseJsonRequest<RtUpdateVisitorResponse>() {

    override fun requestMethod() = METHOD.PUT

    override fun getPath() = "accounts/visitor/"

    // sex is sent unquoted as a JSON boolean literal
    override fun getBody() = RequestBody.create(MediaType.parse("application/json"), "{\"name\":${JSONObject.quote(name)},\"birthdate\":${JSONObject.quote(dateOfBirth)},\"is_female\":${sex.toBoolean()}}")

    override fun getAuthorizationMode() = RtRequestAuthMode.REQUIRED
}
