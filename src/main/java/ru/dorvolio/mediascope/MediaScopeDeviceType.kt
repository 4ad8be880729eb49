/*
 * Device types, each with the code it sends as the dvtp query parameter of a report.
 */
package ru.dorvolio.mediascope

enum class MediaScopeDeviceType(val code: String) {
    ANDROID("android")
}
