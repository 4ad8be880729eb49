/*
 * Turns a creative into the state that decides what it leads to, reading only its content and the
 * moment it is given. Channel, movie, series and tv show pass their ids through, while a telecast
 * is compared with its start and end. The when has no else branch, so a new content kind must be
 * handled here before it compiles.
 */
package ru.dorvolio.promoblock.internal.domain.usecase

import com.soywiz.klock.DateTime

import ru.dorvolio.promoblock.Creative
import ru.dorvolio.promoblock.CreativeContent
import ru.dorvolio.promoblock.internal.domain.CreativeState

internal class CalculateCreativeState {

    /** A telecast is future before its start, live until its end and archive after it. */
    fun invoke(creative: Creative, dateTime: DateTime): CreativeState =
        when (val content = creative.content) {
            null -> CreativeState.NoAction
            is CreativeContent.Channel -> CreativeState.Channel(content.channelId)
            is CreativeContent.Telecast -> when {
                // For a start of 20:00 and an end of 21:00, 19:59 gives future, exactly 20:00
                // gives live, and exactly 21:00 gives archive.
                dateTime < content.startDateTime -> CreativeState.FutureTelecast(content)
                dateTime < content.endDateTime -> CreativeState.LiveTelecast(content)
                else -> CreativeState.ArchiveTelecast(content)
            }
            is CreativeContent.Movie -> CreativeState.Movie(content.movieId)
            is CreativeContent.Series -> CreativeState.Series(content.seriesId)
            is CreativeContent.TvShow -> CreativeState.TvShow(content.tvShowId)
        }
}
