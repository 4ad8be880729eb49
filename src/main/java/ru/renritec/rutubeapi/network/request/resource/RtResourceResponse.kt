/*
 * One page of resource results together with paging fields such as has_next, next, page and
 * per_page. The class is open so other replies can extend it.
 */
package ru.renritec.rutubeapi.network.request.resource

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

open class RtResourceResponse(
    val has_next: Boolean? = null,
    val next: String? = null,
    val page: Int? = null,
    val per_page: Int? = null,
    val results: List<RtResourceResult>? = null
): BaseJsonResponse()
