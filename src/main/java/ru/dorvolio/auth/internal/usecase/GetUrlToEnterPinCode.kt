/*
 * Builds an authorize URL for the PIN-code flow. It uses the client id, the caller's redirect URL
 * and the access token of the account that is current when the Single is subscribed. No device
 * code is sent.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single

import ru.dorvolio.auth.data.AuthClient
import ru.dorvolio.auth_api.retrofit.AuthApiUrlBuilder

internal class GetUrlToEnterPinCode(
    private val observeAccount: ObserveAccount,
    private val authApiUrlBuilder: AuthApiUrlBuilder,
    private val authClient: AuthClient
) {

    operator fun invoke(redirectUrl: String): Single<String> {
        // firstOrError takes only the first account from the shared stream. If that stream
        // completes without emitting, the Single fails with NoSuchElementException.
        return observeAccount().firstOrError().map { account ->
            authApiUrlBuilder.authorizeUrl(
                authorizeType = AuthApiUrlBuilder.AuthorizeType.PIN_CODE,
                clientId = authClient.clientId,
                redirectUrl = redirectUrl,
                anonymousAccessToken = account.token.accessToken,
                deviceCode = null
            )
        }
    }
}
