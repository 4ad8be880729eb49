/*
 * Builds a GET to the phone-check path whose parameters are the prepared phone and format=json.
 */
package ru.renritec.rutubeapi.network.request.phone

import ru.renritec.rutubeapi.network.common.METHOD
import ru.renritec.rutubeapi.network.request.base.BaseJsonRequest

class RtPhoneCheckPhoneNumberRequest(val login: String) :
    BaseJsonRequest<RtPhoneCheckPhoneNumberResponse>() {

    override fun getPath() = "accounts/check/phone/"

    override fun requestMethod() = METHOD.GET

    // Плюс в логине передаётся закодированным как %2B; если плюса нет, он добавляется в начало
    fun processLogin(): String {
        // For example, "+79001234567" becomes "%2B79001234567", and "79001234567" gets the same
        // result through the prefix.
        var processedLogin: String
        if ('+' in login) {
            processedLogin = login.replace("+", "%2B")
        } else {
            processedLogin = "%2B$login"
        }
        return processedLogin
    }

    /**
     * super is not called here, so this method sets only these two parameters.
     */
    override fun getParamsToMap(map: HashMap<String, String?>) {
        with(map) {
            put("phone", processLogin())
            put("format", "json")
        }
    }
}
