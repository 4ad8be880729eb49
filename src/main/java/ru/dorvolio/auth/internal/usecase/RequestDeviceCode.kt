/*
 * Asks the auth API for a device code using only the client id. The request is subscribed on the
 * io scheduler and composed with RxErrors' primary request strategy.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import ru.dorvolio.auth.data.AuthClient
import ru.dorvolio.auth_api.dto.DeviceCodeDto
import ru.dorvolio.auth_api.retrofit.AuthApi
import ru.dorvolio.errorhandling.RxErrors

internal class RequestDeviceCode(private val authApi: AuthApi, private val authClient: AuthClient) {

    operator fun invoke(): Single<DeviceCodeDto> {
        return authApi.deviceCode(authClient.clientId)
            .subscribeOn(Schedulers.io())
            .compose(RxErrors.primaryRequestStrategy<DeviceCodeDto>().forSingle())
    }
}
