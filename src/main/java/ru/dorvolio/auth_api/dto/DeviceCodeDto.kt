/*
 * Device code reply as Gson reads it. Every field is nullable, and MapDeviceCode checks which ones
 * are present.
 */
package ru.dorvolio.auth_api.dto

import com.google.gson.annotations.SerializedName

class DeviceCodeDto {
    @SerializedName("device_code")
    var deviceCode: String? = null
        private set

    @SerializedName("user_code")
    var userCode: String? = null
        private set

    @SerializedName("expires_in")
    var expiresInSeconds: Long? = null
        private set

    @SerializedName("interval")
    var intervalSeconds: Long? = null
        private set
}
