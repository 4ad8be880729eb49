package ru.renritec.rutubeapi.network.request.auth

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

/**
 * Авторизация
 * RtAuthResponse
 */

data class RtAuthResponse(
        val token: String? = null,
        val email: List<String>? = null
) : BaseJsonResponse()
