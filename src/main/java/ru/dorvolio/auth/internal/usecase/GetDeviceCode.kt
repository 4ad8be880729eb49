/*
 * Requests a device code and then passes the response to MapDeviceCode, whose own Single supplies
 * the final value or error.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single

import ru.dorvolio.auth.data.DeviceCode

internal class GetDeviceCode(private val requestDeviceCode: RequestDeviceCode, private val mapDeviceCode: MapDeviceCode) {

    operator fun invoke(): Single<DeviceCode> {
        return requestDeviceCode().flatMap { dto ->
            mapDeviceCode(dto)
        }
    }
}
