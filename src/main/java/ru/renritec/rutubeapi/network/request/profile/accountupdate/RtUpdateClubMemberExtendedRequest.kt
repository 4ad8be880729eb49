/*
 * Reuses ClubMemberRequest and all of its settings, replacing only the JSON body. The new body
 * adds an email and an agreement flag that is always true.
 */
package ru.renritec.rutubeapi.network.request.profile.accountupdate

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import ru.renritec.rutubeapi.network.request.clubmember.ClubMemberRequest

class RtUpdateClubMemberExtendedRequest(private val name: String, private val sex: String, private val dateOfBirth: String, private val email: String) : ClubMemberRequest(name, sex, dateOfBirth) {

    /**
     * Unlike the visitor body, sex is sent here as a quoted string, not a boolean.
     */
    override fun getBody() = RequestBody.create(MediaType.parse("application/json"), "{\"name\":${JSONObject.quote(name)},\"birthdate\":${JSONObject.quote(dateOfBirth)},\"sex\":${JSONObject.quote(sex)},\"email\":${JSONObject.quote(email)},\"agreement\":true}")
}
