/*
 * Holds one page of comments: the has_next flag, the next and previous links, page number, page
 * size and the items.
 */
package ru.renritec.rutubeapi.network.request.comments

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

data class RtCommentsResponse(
    val has_next: Boolean? = null,
    val next: String? = null,
    val previous: String? = null,
    val page: Int? = null,
    val per_page: Int? = null,
    val results: List<RtCommentItem>? = null
) : BaseJsonResponse()
