/*
 * Exchanges a device code for a token, sending the client credentials, signature and an optional
 * anonymous token. The call runs on the IO scheduler.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import ru.dorvolio.auth.data.AuthClient
import ru.dorvolio.auth_api.dto.TokenDto
import ru.dorvolio.auth_api.retrofit.AuthApi

internal class RequestDeviceCodeToken(private val authApi: AuthApi, private val authClient: AuthClient) {

    operator fun invoke(deviceCode: String, anonymousToken: String?): Single<TokenDto> {
        return authApi.token(
            grantType = "dorvolio:device_code",
            clientId = authClient.clientId,
            clientSecret = authClient.clientSecret,
            signature = authClient.signature,
            deviceCode = deviceCode,
            anonymousToken = anonymousToken
        ).subscribeOn(Schedulers.io())
    }
}
