package ru.renritec.rutubeapi.network.vast

import ru.renritec.rutubeapi.network.request.base.BaseResponse
import ru.renritec.rutubeapi.network.vast.model.VastRoot

/**
 * Parsed VAST reply; vast stays null when there is no XML body, and the flags mark the server's
 * empty-ad replies.
 */
class VastResponse(
    /**
     * Корневой xml VAST тег из ответа сервера
     */
    val vast: VastRoot? = null,

    /**
     * Определяет, пришла ли в ответе ошибка показа рекламы SERVER_EMPTY_RESPONSE_NO_BANNER
     */
    val noBanner: Boolean = false,

    /**
     * Определяет, пришла ли в ответе ошибка показа рекламы SERVER_EMPTY_RESPONSE(ERR_SERVER_NO_AD)
     */
    val noAd: Boolean = false
): BaseResponse()
