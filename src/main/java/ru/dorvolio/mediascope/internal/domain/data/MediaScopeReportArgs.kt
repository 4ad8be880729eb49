/*
 * Report values, already strings; MediaScopeCore writes each as one query parameter, e.g. catId as
 * catid and vcVersion as vcver.
 */
package ru.dorvolio.mediascope.internal.domain.data

internal data class MediaScopeReportArgs(
    val catId: String,
    val vcId: String,
    val vcVersion: String,
    val fts: String,
    val vts: String,
    val eventType: String,
    val accountName: String,
    val tmsec: String
)
