package ru.dorvolio.auth.data

/**
 * userCode is shown to the user, who confirms it on another device; deviceCode is what this device
 * polls with, every intervalSeconds until expiresInSeconds pass.
 */
class DeviceCode(val deviceCode: String, val userCode: String, val expiresInSeconds: Long, val intervalSeconds: Long)
