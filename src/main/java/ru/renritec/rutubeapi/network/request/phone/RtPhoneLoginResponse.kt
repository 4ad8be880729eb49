/*
 * Parses the phone-login reply, where message may arrive either as a plain JSON value or as an
 * object of field errors. getPhoneErrorMessage turns either shape into one string, or null.
 */
package ru.renritec.rutubeapi.network.request.phone

import android.util.Log

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

class RtPhoneLoginResponse(
    val message: JsonElement? = null,
    val reason: String? = null,
    val success: Boolean? = null,
) : BaseJsonResponse() {

    /**
     * Computed once, on first use, for logging parse failures.
     */
    private val TAG by lazy { RtPhoneLoginResponse::class.java.simpleName }

    fun getPhoneErrorMessage(): String? {
        try {
            if (message is JsonPrimitive) {
                // A primitive is returned as its string form, so a number 5 gives "5".
                return message.asString
            } else if (message is JsonObject) {
                // getAsJsonArray throws if "phone" is not an array; the catch below logs the error
                // and the method falls through to null.
                val phoneErrors: JsonArray? = message.getAsJsonArray("phone")
                phoneErrors?.let {
                    val sb = StringBuilder()
                    for (item in it) {
                        item?.let {
                            // Appending a JsonElement uses its toString, so string items keep
                            // their JSON quotes: ["bad"] gives "\"bad\"".
                            sb.append(item)
                        }
                    }
                    val message = sb.toString()
                    if (message.isNotEmpty()) {
                        return message
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
        // Reached for a null or array message, a missing or empty phone list, or any exception.
        return null
    }
}
