/*
 * Exchanges an authorization code for a token, sending the client credentials and signature. The
 * redirect URL and anonymous token are optional and passed on as given, null included. The call
 * runs on the IO scheduler, with the RxErrors primary request strategy composed onto it.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import ru.dorvolio.auth.data.AuthClient
import ru.dorvolio.auth_api.dto.TokenDto
import ru.dorvolio.auth_api.retrofit.AuthApi
import ru.dorvolio.errorhandling.RxErrors

internal class RequestCodeToken(private val authApi: AuthApi, private val authClient: AuthClient) {

    operator fun invoke(
        code: String, redirectUrl: String?, anonymousToken: String?
    ): Single<TokenDto> {
        return authApi.token(
            grantType = "authorization_code",
            clientId = authClient.clientId,
            clientSecret = authClient.clientSecret,
            signature = authClient.signature,
            code = code,
            redirectUri = redirectUrl,
            anonymousToken = anonymousToken
        ).subscribeOn(Schedulers.io()).compose(RxErrors.primaryRequestStrategy<TokenDto>().forSingle())
    }
}
