package ru.renritec.rutubeapi.network.request.profile.accountupdate

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

/**
 * Reply to an avatar upload; only its code is read.
 */
class RtUpdateAvatarResponse : BaseJsonResponse()
