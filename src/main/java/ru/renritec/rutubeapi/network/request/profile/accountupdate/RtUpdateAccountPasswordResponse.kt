/*
 * Reply to a password change: an optional message and success flag, both defaulting to null.
 */
package ru.renritec.rutubeapi.network.request.profile.accountupdate

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

class RtUpdateAccountPasswordResponse(val message: String? = null, val success: Boolean? = null) : BaseJsonResponse()
