/*
 * Models a JSON response with a country string and two optional lists of AuthType values, one for
 * restore and one for auth.
 */
package ru.renritec.rutubeapi.network.request.jsconfig

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

/**
 * Ответ с опциями соцсетей для авторизации/регистрации
 */
class RtAuthOptionsResponse(
        val country: String? = null,
        val restore_options: List<RtAuthOptionsResponse.AuthType>? = null,
        val auth_options: List<RtAuthOptionsResponse.AuthType>? = null
) : BaseJsonResponse() {
    /**
     * Constants are lowercase, so any lookup by name, such as valueOf, must match that case
     * exactly.
     */
    enum class AuthType {
        facebook,
        vkontakte,
        mailru,
        renritec,
        passmedia
    }
}
