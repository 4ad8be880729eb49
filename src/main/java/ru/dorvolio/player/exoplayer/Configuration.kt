/*
 * Holds buffer durations in milliseconds, the OkHttp client, the user agent, and the quality and
 * decoder choices as one value-compared data class.
 */
package ru.dorvolio.player.exoplayer

import okhttp3.OkHttpClient

data class Configuration(
    val initialBufferDurationMs: Int,
    val rebufferDurationMs: Int,
    val httpClient: OkHttpClient,
    val userAgent: String,
    val quality: Quality,
    val decoders: Decoders,
    val defaultInputBuffer: Boolean
) {
    enum class Quality {
        NO_RESTRICTION, RESTRICT_LOW, RESTRICT_HIGH
    }
    enum class Decoders {
        SOFT, HARDWARE, AUTO
    }
}
