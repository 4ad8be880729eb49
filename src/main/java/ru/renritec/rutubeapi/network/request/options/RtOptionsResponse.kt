/*
 * Models the play options reply as a BaseJsonResponse subtype. Every field is nullable with a null
 * default, so an instance can be built with any subset of values.
 */
package ru.renritec.rutubeapi.network.request.options

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse
import ru.renritec.rutubeapi.network.request.feed.RtAppearance

data class RtOptionsResponse(
    val id: Int? = null,
    val thumbnail_url: String? = null,
    val referer: String? = null,
    val viewer: Long? = null,
    val black_rabbit: Boolean? = null,
    val appearance: RtAppearance? = null,
    val video_balancer: RtVideoBalancer? = null,
    val detail: RtOptionsDetail? = null,
    val drm_token: String? = null,
    val live_streams: RtLiveStreams? = null,
    val advert: List<RtOptionsAdvert>? = null,
    val limits: List<RtAdLimit>? = null,
    val stat: List<RtOptionsStat>? = null,
    val fts: Long? = null,
    val mobile: Boolean? = null,
    val views_history: String? = null,
    val yast: String? = null,
    val yast_live_online: String? = null,
) : BaseJsonResponse()
