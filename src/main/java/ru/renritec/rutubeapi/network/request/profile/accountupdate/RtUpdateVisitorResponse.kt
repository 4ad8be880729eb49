package ru.renritec.rutubeapi.network.request.profile.accountupdate

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

/**
 * Reply to a visitor update; only its code is read.
 */
class RtUpdateVisitorResponse : BaseJsonResponse()
