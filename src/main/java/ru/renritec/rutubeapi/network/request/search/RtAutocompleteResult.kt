/*
 * Holds one search autocomplete suggestion, with value null when absent.
 */
package ru.renritec.rutubeapi.network.request.search

data class RtAutocompleteResult (
	val value: String? = null
)
