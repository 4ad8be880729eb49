/*
 * Validates a device code reply into a DeviceCode and fails the Single when a required field is
 * absent.
 */
package ru.dorvolio.auth.internal.usecase

import io.reactivex.Single

import ru.dorvolio.auth.data.DeviceCode
import ru.dorvolio.auth_api.dto.DeviceCodeDto

internal class MapDeviceCode {

    /**
     * Without an interval the device polls every five seconds.
     */
    operator fun invoke(dto: DeviceCodeDto): Single<DeviceCode> {
        val deviceCode = dto.deviceCode
        val userCode = dto.userCode
        val expiresIn = dto.expiresInSeconds
        // Device code, user code and expiry are required; missing any of them gives
        // IllegalStateException. A reply with no interval but the other fields present polls every
        // 5 seconds.
        return if (deviceCode == null || userCode == null || expiresIn == null) {
            Single.error(IllegalStateException("Incomplete device code response"))
        } else {
            Single.just(DeviceCode(deviceCode, userCode, expiresIn, dto.intervalSeconds ?: 5))
        }
    }
}
