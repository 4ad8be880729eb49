/*
 * Builds an authorized POST to accounts/clubmember/ that sends a member's name, sex and birth date
 * as JSON; the parent gets a null group id.
 */
package ru.renritec.rutubeapi.network.request.clubmember

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest
import ru.renritec.rutubeapi.network.request.base.RtRequestAuthMode

open class ClubMemberRequest(private val name: String, private val sex: String, private val dateOfBirth: String) : BaseJsonRequest<ClubMemberResponse>(null) {

    override fun requestMethod(): METHOD {
        return METHOD.POST
    }

    override fun getPath(): String {
        return "accounts/clubmember/"
    }

    override fun getAuthorizationMode(): RtRequestAuthMode {
        return RtRequestAuthMode.REQUIRED
    }

    /**
     * JSONObject.quote returns the value already wrapped in quotes, so the template adds none of
     * its own: name Ann becomes "name":"Ann". The birth date is sent under the birthdate key, and
     * agreement is always true.
     */
    override fun getBody(): RequestBody {
        // Values are quoted and escaped so user input cannot break the JSON structure
        return RequestBody.create(MediaType.parse("application/json"), "{\"name\":${JSONObject.quote(name)},\"birthdate\":${JSONObject.quote(dateOfBirth)},\"sex\":${JSONObject.quote(sex)},\"agreement\":true}")
    }
}
