/*
 * Sends a refresh_token grant with the client's id, secret and signature. The call runs on the io
 * scheduler with RxErrors' primary request strategy applied.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import ru.dorvolio.auth.data.AuthClient
import ru.dorvolio.auth.data.Token
import ru.dorvolio.auth_api.dto.TokenDto
import ru.dorvolio.auth_api.retrofit.AuthApi
import ru.dorvolio.errorhandling.RxErrors

internal class RequestRefreshedToken(private val authApi: AuthApi, private val authClient: AuthClient) {

    operator fun invoke(token: Token): Single<TokenDto> {
        // The when is exhaustive over the sealed Token, so a V1 token, which never reports expiry,
        // is refreshed the same way as a V2 token.
        val refreshToken = when (token) {
            is Token.V1 -> token.refreshToken
            is Token.V2 -> token.refreshToken
        }
        return authApi.token(
            grantType = "refresh_token",
            clientId = authClient.clientId,
            clientSecret = authClient.clientSecret,
            signature = authClient.signature,
            refreshToken = refreshToken
        ).subscribeOn(Schedulers.io()).compose(RxErrors.primaryRequestStrategy<TokenDto>().forSingle())
    }
}
