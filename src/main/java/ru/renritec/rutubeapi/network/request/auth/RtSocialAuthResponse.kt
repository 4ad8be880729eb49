/*
 * Result of a social login with token, user id and email; type is the only mutable field and can
 * be set after parsing.
 */
package ru.renritec.rutubeapi.network.request.auth

import java.io.Serializable
import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

data class RtSocialAuthResponse(

    val token: String? = null,
    val userid: Long? = null,
    val email: String? = null,
    val success: Boolean? = null,
    var type: String? = null

) : BaseJsonResponse(), Serializable {}
