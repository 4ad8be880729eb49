/*
 * Holds the current video's metadata, which RtLogManager copies into each log event.
 * setAvailableQualities derives the HD flag from the largest reported quality value.
 */
package ru.renritec.rutubeapi.network.log.manager

import ru.renritec.rutubeapi.network.log.constants.RtLogHdFlag
import ru.renritec.rutubeapi.network.log.constants.RtLogPaidStatus
import ru.renritec.rutubeapi.network.log.constants.RtLogVideoQuality
import ru.renritec.rutubeapi.network.utils.Functions

data class RtLogVideoDetails(
    var isLicensed: Boolean?,
    var trackId: String,
    var channelId: String?,
    var isHD: RtLogHdFlag?,
    var edge: String?,
    var bitrate: Int?,
    var paidStatus: RtLogPaidStatus?,
    var quality: RtLogVideoQuality?,
    var videoDuration: Long?
) {
    /**
     * Sorts the caller's list in place, and a null or empty list leaves isHD unchanged. For
     * example, [1000000, 5000000] becomes [5000000, 1000000], which gives HD.
     */
    fun setAvailableQualities(availableQualities: MutableList<Int>?) {
        if (availableQualities.isNullOrEmpty()) return
        // descending, so the highest quality comes first
        availableQualities.sortWith { o1, o2 -> o2.compareTo(o1) }
        val maxQuality = availableQualities[0]
        // The comparison is strict, so a maximum of exactly 4194304 gives NONE.
        isHD = if (maxQuality > 4194304) {
            RtLogHdFlag.HD
        } else RtLogHdFlag.NONE
        Functions.log("maxQuality = $maxQuality")
    }
}
