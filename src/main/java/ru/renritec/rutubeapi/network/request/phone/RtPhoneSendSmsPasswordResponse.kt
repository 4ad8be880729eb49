package ru.renritec.rutubeapi.network.request.phone

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

/**
 * Reply to sending the SMS password; only its code is read.
 */
class RtPhoneSendSmsPasswordResponse : BaseJsonResponse()
