/*
 * Holds three optional strings deserialized by Gson, with drmDash read from the JSON key
 * "drm.dash".
 */
package ru.renritec.rutubeapi.network.request.options

import com.google.gson.annotations.SerializedName

data class RtVideoBalancer(
    val m3u8: String? = null,
    val default: String? = null,

    @SerializedName("drm.dash")
    val drmDash: String? = null,
)
