/*
 * Holds an optional age number that defaults to null when absent.
 */
package ru.renritec.rutubeapi.network.request.feed

data class RtPgRating(
        val age: Int? = null
)
