package ru.renritec.rutubeapi.network.request.search

import ru.renritec.rutubeapi.network.request.base.BaseJsonResponse

/**
 * Autocomplete suggestions for a search query.
 */
data class RtSearchAutocompleteResponse(
    val results: List<RtAutocompleteResult>? = null
) : BaseJsonResponse()
