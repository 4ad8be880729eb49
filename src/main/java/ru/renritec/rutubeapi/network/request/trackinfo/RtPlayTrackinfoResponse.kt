/*
 * Maps the track info JSON into snake_case fields and adds an adult check and an HTML-formatted
 * title.
 */
package ru.renritec.rutubeapi.network.request.trackinfo

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse
import ru.renritec.rutubeapi.network.request.resource.RtAgeRatingResponse
import ru.renritec.rutubeapi.network.utils.formatHtml

data class RtPlayTrackinfoResponse(
	val is_adult: Boolean? = null,
	/** Объект, описывающий возрастное ограничение*/
	val pg_rating: RtAgeRatingResponse? = null,
	val author: RtAuthor? = null,
	val is_licensed: Boolean? = null,
	val duration: Long? = null,
	val title: String? = null,
	val track_id: Long? = null,
	val id: String? = null,
	val category: RtPlayTrackinfoCategory? = null,
	val tags: List<RtPlayTrackinfoTag>? = null,
	val cuepoints: List<RtPlayTrackinfoCuepoints>? = null
) : BaseJsonResponse() {
	/**
	 * Adult means a pg_rating age of 16 or more: 18 gives true, while 12 or a missing rating gives
	 * false, and is_adult is not consulted.
	 */
	fun isAdult() = (pg_rating?.age ?: 0) >= 16
	val formattedTitle: String?
		get() = title.formatHtml()
}
