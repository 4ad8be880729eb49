/*
 * Checks a token response and turns it into a V2 token, or into a failed Single. A server-reported
 * error becomes AuthError, while a missing field becomes IllegalStateException.
 */
package ru.dorvolio.auth.internal.usecase

import com.soywiz.klock.DateTime
import com.soywiz.klock.seconds

import io.reactivex.Single

import ru.dorvolio.auth.AuthError
import ru.dorvolio.auth.data.Token
import ru.dorvolio.auth_api.dto.TokenDto

internal class MapToken {

    operator fun invoke(tokenDto: TokenDto): Single<Token> {
        // The checks run in order. A response that has both an error and missing fields reports
        // the server error, and among missing fields the access token is reported first.
        return when {
            tokenDto.error != null -> Single.error(AuthError("Error in token request: ${tokenDto.error}"))
            tokenDto.accessToken == null -> Single.error(IllegalStateException("Incomplete token response - \"access_token\" is missed"))
            tokenDto.refreshToken == null -> Single.error(IllegalStateException("Incomplete token response - \"refresh_token\" is missed"))
            tokenDto.expiresInSeconds == null -> Single.error(IllegalStateException("Incomplete token response - \"expires_in\" is missed"))
            else -> {
                Single.just(
                    Token.V2(
                        tokenDto.accessToken!!,
                        tokenDto.refreshToken!!,
                        tokenDto.expiresInSeconds!!.seconds,
                        DateTime.now()
                    )
                )
            }
        }
    }
}
