/*
 * Reply to a phone password change: an optional message text and an optional success flag.
 */
package ru.renritec.rutubeapi.network.request.phone

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

class RtPhoneChangePasswordResponse(
    val message: String? = null,
    val success: Boolean? = null
) : BaseJsonResponse()
