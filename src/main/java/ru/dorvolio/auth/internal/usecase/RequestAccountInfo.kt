/*
 * Fetches account info for an access token, subscribing to the API call on the io scheduler
 * instead of the caller's thread.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import ru.dorvolio.auth_api.dto.AccountInfoDto
import ru.dorvolio.auth_api.retrofit.AuthApi

internal class RequestAccountInfo(private val authApi: AuthApi) {

    operator fun invoke(accessToken: String): Single<AccountInfoDto> {
        return authApi.accountInfo(accessToken).subscribeOn(Schedulers.io())
    }
}
