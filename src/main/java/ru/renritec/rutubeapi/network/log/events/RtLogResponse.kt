package ru.renritec.rutubeapi.network.log.events

import ru.renritec.rutubeapi.network.request.base.BaseResponse

/**
 * Ответ на статистику контента. Не хранит в себе данных.
 */
open class RtLogResponse : BaseResponse()
