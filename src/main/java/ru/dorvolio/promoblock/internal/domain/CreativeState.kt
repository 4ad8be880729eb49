/*
 * The possible outcomes of a promo creative: a target to open, known by its id, or NoAction.
 * Telecasts keep their whole content and come in live, future and archive forms, which
 * CalculateCreativeState picks.
 */
package ru.dorvolio.promoblock.internal.domain

import ru.dorvolio.promoblock.CreativeContent

internal sealed class CreativeState {
    class Channel(val channelId: Long) : CreativeState()
    class LiveTelecast(val telecast: CreativeContent.Telecast) : CreativeState()
    class FutureTelecast(val telecast: CreativeContent.Telecast) : CreativeState()
    class ArchiveTelecast(val telecast: CreativeContent.Telecast) : CreativeState()
    class Movie(val movieId: Long) : CreativeState()
    class Series(val seriesId: Long) : CreativeState()
    class TvShow(val tvShowId: Long) : CreativeState()
    object NoAction : CreativeState()
}
