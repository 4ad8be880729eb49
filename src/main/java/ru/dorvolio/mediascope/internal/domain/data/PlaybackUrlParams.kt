/*
 * Five string values, each sharing its name with a field of MediaScopeReportArgs.
 */
package ru.dorvolio.mediascope.internal.domain.data

internal data class PlaybackUrlParams(
    val catId: String,
    val vcId: String,
    val vcVersion: String,
    val accountName: String,
    val tmsec: String
)
