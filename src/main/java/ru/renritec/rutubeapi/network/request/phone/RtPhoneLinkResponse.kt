package ru.renritec.rutubeapi.network.request.phone

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

/**
 * Reply to linking a phone; only its code is read.
 */
class RtPhoneLinkResponse : BaseJsonResponse()
