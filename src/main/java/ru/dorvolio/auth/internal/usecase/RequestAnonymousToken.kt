/*
 * Requests an anonymous token using the client id, secret and signature. The call runs on the IO
 * scheduler, and the RxErrors primary request strategy is applied to the resulting Single.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import ru.dorvolio.auth.data.AuthClient
import ru.dorvolio.auth_api.dto.TokenDto
import ru.dorvolio.auth_api.retrofit.AuthApi
import ru.dorvolio.errorhandling.RxErrors

internal class RequestAnonymousToken(private val authApi: AuthApi, private val authClient: AuthClient) {

    operator fun invoke(): Single<TokenDto> {
        return authApi.token(
            grantType = "dorvolio:anonymous",
            clientId = authClient.clientId,
            clientSecret = authClient.clientSecret,
            signature = authClient.signature
        ).subscribeOn(Schedulers.io()).compose(RxErrors.primaryRequestStrategy<TokenDto>().forSingle())
    }
}
