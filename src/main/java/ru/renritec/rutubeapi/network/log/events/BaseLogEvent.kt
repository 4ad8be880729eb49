/*
 * Builds analytics log requests whose URL query is a pipe-separated list of positional values
 * instead of key=value pairs. Callers fill the public fields of an event, then getUrl asks
 * getLogParams for the list, percent-encodes each item and joins them. Subclasses override
 * getLogParams, call super first and append tagged "KEY:value" items, so the 17 common slots
 * always come first in a fixed order. The response body is ignored, and each event yields an empty
 * instance of its response class.
 */
package ru.renritec.rutubeapi.network.log.events

import android.net.Uri
import android.text.TextUtils
import ru.renritec.rutubeapi.network.endpoint.Endpoint
import ru.renritec.rutubeapi.network.log.constants.RtLogAppOs
import ru.renritec.rutubeapi.network.log.constants.RtLogAppType
import ru.renritec.rutubeapi.network.log.constants.RtLogContentType
import ru.renritec.rutubeapi.network.log.constants.RtLogHdFlag
import ru.renritec.rutubeapi.network.log.constants.RtLogPaidStatus
import ru.renritec.rutubeapi.network.log.constants.RtLogVersion
import ru.renritec.rutubeapi.network.log.constants.RtLogVideoProtocol
import ru.renritec.rutubeapi.network.log.constants.RtLogVideoQuality
import ru.renritec.rutubeapi.network.request.base.BaseRequest

abstract class BaseLogEvent<T : RtLogResponse> : BaseRequest<T>() {

    var p1_timestamp: Long = 0
    private val ALLOWED_URI_CHARS = ":"   // символы, которые не экранируются в параметрах
    var p2_ip: String = ""
    var p3_version: RtLogVersion = RtLogVersion.VERSION_4_4    // версия протокола 4.4
    var p4_app_guid: String = ""          // любой уникальный идшник девайса.
    var p5_user_id: Long = 0              // Ноль если не задан.
    var p6_session_guid: String = ""      // уникальный для сессии.
    var p7_video_number: Int = 0          // Номер видео в сессии.
    var p8_request_number: Int = 0        // Номер запроса в пределах видео.
    var p9_video_quality: RtLogVideoQuality? = RtLogVideoQuality.AUTO
    var p10_app_type: RtLogAppOs = RtLogAppOs.Android
    var p11_app_name: RtLogAppType = RtLogAppType.RenritecAndroidApp
    var p12_content_type: RtLogContentType = RtLogContentType.NONE
    var p13_content_id: String = ""         // ID видео
    var p14_stream_id: String = ""          // ID трансляции
    var p15_hd_flag: RtLogHdFlag = RtLogHdFlag.NONE
    var p16_edge: String = ""               // CDN
    var p17_bitrate_kbps: Int = 0        // текущий битрейт видеопотока
    var p18_paid_status: RtLogPaidStatus = RtLogPaidStatus.NONE       //Признак платности видео
    /**
     * Формат видеопотока.
     */
    var p19_video_protocol: RtLogVideoProtocol = RtLogVideoProtocol.HLS
    var lastChunkDownloadSpeed: Long = 0   // Если не задан, то нет в запросе.
    var droppedFramesPerSecond: Int = 0       // Если не задан, то нет в запросе.

    /**
     * Empty values keep their place, so the position alone identifies a parameter. For example,
     * ["a", "", "b"] becomes "a||b".
     */
    open fun getLogParams(): ArrayList<String> {
        /*
        Общие параметры запроса по порядку, начиная с p3_version.
        p1_timestamp и p2_ip в запрос не попадают.
        */

        /**
         * Маскирует ID пользователя.
         */
        fun Long.maskUserId() = (this xor 0x3039L)

        // A zero bitrate goes out as an empty slot, not as "0".
        val bitrate = if (p17_bitrate_kbps == 0) "" else p17_bitrate_kbps.toString()
        // A user id of 0 becomes an empty slot. Any other id is XORed with a fixed mask before
        // sending, and the same XOR reverses it.
        val userID = if (p5_user_id == 0L) "" else p5_user_id.maskUserId().toString()

        val list = arrayListOf(
                p3_version.version,
                p4_app_guid,
                userID,
                p6_session_guid,
                p7_video_number.toString(),
                p8_request_number.toString(),
                p9_video_quality?.code ?: "",
                p10_app_type.code.toString(),
                p11_app_name.code,
                p12_content_type.code,
                p13_content_id,
                p14_stream_id,
                p15_hd_flag.code,
                p16_edge,
                bitrate,
                p18_paid_status.code,
                p19_video_protocol.code
        )

        // These optional tagged items follow the 17 fixed slots only when they are non-zero. For
        // example, a speed of 1500 appends "BW:1500".
        if (lastChunkDownloadSpeed != 0L) {
            list.add("BW:" + lastChunkDownloadSpeed)
        }

        if (droppedFramesPerSecond != 0) {
            list.add("FRMD:" + droppedFramesPerSecond)
        }

        return list
    }

    /**
     * This is final, so subclasses can change only the list of values, never the encoding or the
     * separator.
     */
    final override fun getRequestParamsString(): String {
        // Uri.encode keeps letters, digits, a few unreserved symbols and ':' as they are. A '|'
        // inside a value becomes %7C, so it cannot be mistaken for a separator.
        val escapedList = getLogParams().map { Uri.encode(it, ALLOWED_URI_CHARS) }
        return TextUtils.join("|", escapedList)
    }

    /**
     * Produces the endpoint URL followed by "?" and the joined parameter string, with no parameter
     * names.
     */
    final override fun getUrl(endpoint: Endpoint): String {
        return endpoint.getUrl() + "?" + getRequestParamsString()
    }

    /**
     * Opts out of response-body logging, and subclasses may override this.
     */
    override fun needLogResponseBody(): Boolean {
        return false
    }

    /**
     * Ignores the body and creates the response through reflection, so the response class needs a
     * no-argument constructor.
     */
    override fun parseResponse(jsonBody: String): T {
        return this.responseClass.newInstance()
    }
}
