/*
 * Fills each outgoing log event with the shared session and user context and the current video's
 * context, then passes it to the network executor. Callers keep the mutable fields (userId,
 * selectedQuality, currentVideoDetails, lastChunkDownloadSpeedKbps) up to date and call
 * incrementVideoNum when a new video starts. send copies whatever those fields hold at call time,
 * so any update must happen before the send it should affect.
 */
package ru.renritec.rutubeapi.network.log.manager

import ru.renritec.rutubeapi.network.executor.RtNetworkExecutor
import ru.renritec.rutubeapi.network.log.constants.RtLogAppOs
import ru.renritec.rutubeapi.network.log.constants.RtLogAppType
import ru.renritec.rutubeapi.network.log.constants.RtLogContentType
import ru.renritec.rutubeapi.network.log.constants.RtLogHdFlag
import ru.renritec.rutubeapi.network.log.constants.RtLogPaidStatus
import ru.renritec.rutubeapi.network.log.constants.RtLogVersion
import ru.renritec.rutubeapi.network.log.constants.RtLogVideoProtocol
import ru.renritec.rutubeapi.network.log.constants.RtLogVideoQuality
import ru.renritec.rutubeapi.network.log.events.BaseLogEvent

class RtLogManager(
    val networkExecutor: RtNetworkExecutor,
    private val appGuid: String,
    private val sessionGuid: String,
    var userId: Long?,
) {

    /**
     * Written into p7 of each event and changed only by incrementVideoNum, starting from 0.
     */
    private var videoNum: Int = 0
    private var logStrNum: Int = 0

    var selectedQuality: RtLogVideoQuality? = null

    var currentVideoDetails: RtLogVideoDetails? = null

    var lastChunkDownloadSpeedKbps: Long = 0L

    /**
     * Mutates and returns the same event. Fields missing from currentVideoDetails fall back to an
     * empty string, 0 or NONE.
     */
    private fun <T : BaseLogEvent<*>> createBaseEvent(event: T): T {
        event.p1_timestamp = 0
        event.p2_ip = ""
        event.p3_version = RtLogVersion.VERSION_4_4
        event.p4_app_guid = appGuid
        event.p5_user_id = this.userId ?: 0L
        event.p6_session_guid = sessionGuid
        event.p7_video_number = videoNum
        // Incremented before it is assigned, so the first event sent gets request number 1, the
        // second gets 2, and so on.
        logStrNum++
        event.p8_request_number = logStrNum
        event.p9_video_quality = selectedQuality
        event.p10_app_type = RtLogAppOs.Android
        event.p11_app_name = RtLogAppType.RenritecAndroidApp
        event.p12_content_type = (
            when (currentVideoDetails?.isLicensed) {
                null -> RtLogContentType.NONE
                true -> RtLogContentType.RtLicensed
                false -> RtLogContentType.RtByUser
            }
        )
        event.p13_content_id = currentVideoDetails?.trackId ?: ""
        event.p14_stream_id = currentVideoDetails?.channelId ?: ""
        event.p15_hd_flag = currentVideoDetails?.isHD ?: RtLogHdFlag.NONE
        event.p16_edge = currentVideoDetails?.edge ?: ""
        event.p17_bitrate_kbps = currentVideoDetails?.bitrate ?: 0
        event.p18_paid_status = currentVideoDetails?.paidStatus ?: RtLogPaidStatus.NONE
        event.p19_video_protocol = RtLogVideoProtocol.HLS
        event.lastChunkDownloadSpeed = lastChunkDownloadSpeedKbps
        return event
    }

    fun incrementVideoNum() {
        videoNum++
    }

    /**
     * The request number is used up during stamping, before execute runs, so it advances even if
     * execution fails.
     */
    fun send(event: BaseLogEvent<*>) {
        networkExecutor.execute(createBaseEvent(event))
    }
}
