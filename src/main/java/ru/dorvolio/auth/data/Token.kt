/*
 * Access token with refresh data in two stored forms; expiry is computed only for V2.
 */
package ru.dorvolio.auth.data

import com.soywiz.klock.DateTime
import com.soywiz.klock.TimeSpan

sealed class Token(val accessToken: String) {

    abstract fun isExpired(): Boolean

    /**
     * The earlier stored form, without a lifetime; it is replaced by a V2 token on first use.
     */
    class V1(accessToken: String, val refreshToken: String) : Token(accessToken) {
        override fun isExpired() = false
    }

    class V2(
        accessToken: String,
        val refreshToken: String,
        val timeToLive: TimeSpan,
        val createdAt: DateTime
    ) : Token(accessToken) {
        /**
         * The token is expired once now passes creation plus lifetime. Created at time T with 3600
         * seconds to live, it counts as expired only after T+3600 s.
         */
        override fun isExpired() = DateTime.now() > createdAt + timeToLive
    }
}
