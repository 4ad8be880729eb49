package ru.renritec.rutubeapi.network.request.profile.accountupdate

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

/**
 * Reply to a phone password change; only its code is read.
 */
class RtUpdateAccountPasswordPhoneResponse : BaseJsonResponse()
