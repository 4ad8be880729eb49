/*
 * Holds one comment's id, its author as RtAuthorInfo, its creation timestamp string and its text,
 * each defaulting to null.
 */
package ru.renritec.rutubeapi.network.request.comments

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse
import ru.renritec.rutubeapi.network.request.video.RtAuthorInfo

data class RtCommentItem(
    val id: String? = null,
    val user: RtAuthorInfo? = null,
    val created_ts: String? = null,
    val text: String? = null
) : BaseJsonResponse()
