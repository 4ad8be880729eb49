/*
 * Parses the phone-check reply: a status string, a sent flag and a list of phone error strings
 * that getPhoneErrorMessage joins.
 */
package ru.renritec.rutubeapi.network.request.phone

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

class RtPhoneCheckPhoneNumberResponse(
    val status: String? = null,
    val sent: Boolean? = null,
    val phone: List<String>? = null,
) : BaseJsonResponse() {
    /**
     * Lists expected status names, but status stays a plain String, so comparisons go through the
     * enum's name.
     */
    enum class StatusType {
        ok,
        migrated,
        new,
    }

    fun getPhoneErrorMessage(): String? {
        if (phone == null) return null

        // Items are joined with no separator, so ["a","b"] gives "ab". An empty join returns null.
        val sb = StringBuilder()

        for (item in phone) {
            item?.let {
                sb.append(item)
            }
        }

        val message = sb.toString()
        if (message.isNotEmpty()) return message

        return null
    }
}
