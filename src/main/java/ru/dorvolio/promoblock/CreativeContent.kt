/*
 * Closed set of content kinds a creative can point to; Telecast alone carries its channel, title
 * and start and end times, while every other kind holds only an identifier.
 */
package ru.dorvolio.promoblock

import com.soywiz.klock.DateTime

sealed class CreativeContent {
    class Channel(val channelId: Long) : CreativeContent()
    class Telecast(
        val telecastId: Long,
        val channelId: Long,
        val title: String,
        val startDateTime: DateTime,
        val endDateTime: DateTime
    ) : CreativeContent()

    class Movie(val movieId: Long) : CreativeContent()
    class Series(val seriesId: Long) : CreativeContent()
    class TvShow(val tvShowId: Long) : CreativeContent()
}
