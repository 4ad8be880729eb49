/*
 * Turns one creative into an endless stream of its states, recalculated whenever the current state
 * is due to change. Each round reads the clock, asks CalculateCreativeState for the state and
 * emits it. It then waits for the telecast's end (if live) or start (if future), plus half a
 * second, before the next round. Any other state waits forever, so it becomes the last emission
 * and the stream never completes.
 */
package ru.dorvolio.promoblock.internal.domain.usecase

import com.soywiz.klock.DateTime
import com.soywiz.klock.TimeSpan

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import ru.dorvolio.promoblock.Creative
import ru.dorvolio.promoblock.internal.domain.CreativeState

internal class GetCreativeStates(
    private val calculateCreativeState: CalculateCreativeState
) {

    companion object {
        private val INACCURACY_COMPENSATION_TIME_SPAN = TimeSpan(500.0)
    }

    fun invoke(creative: Creative): Observable<CreativeState> {
        // The range only drives repetition; concatMap starts the next index only after the
        // previous inner stream completes, that is, after its timer fires.
        return Observable.range(0, Int.MAX_VALUE).observeOn(Schedulers.computation())
            .concatMap {
                val currentDateTime = DateTime.now()
                val state = calculateCreativeState.invoke(creative, currentDateTime)
                val nextStateDateTime = nextStateDateTime(state)
                Observable.just(state)
                    .concatWith(delayUntilNextState(currentDateTime, nextStateDateTime))
            }
    }

    private fun delayUntilNextState(
        currentDateTime: DateTime,
        nextStateDateTime: DateTime?
    ): Completable =
        if (nextStateDateTime != null) {
            val timeSpan = nextStateDateTime - currentDateTime
            // Example: a telecast ending 10 000 ms from now gives a 10 500 ms timer, so the clock
            // is past the boundary when the state is recalculated.
            Completable.timer(
                (timeSpan + INACCURACY_COMPENSATION_TIME_SPAN).millisecondsLong,
                TimeUnit.MILLISECONDS
            )
        } else {
            // Never completing keeps concatMap from requesting another round.
            Completable.never()
        }

    private fun nextStateDateTime(creativeState: CreativeState): DateTime? =
        when (creativeState) {
            is CreativeState.LiveTelecast -> creativeState.telecast.endDateTime
            is CreativeState.FutureTelecast -> creativeState.telecast.startDateTime
            is CreativeState.Channel,
            is CreativeState.ArchiveTelecast,
            is CreativeState.Movie,
            is CreativeState.Series,
            is CreativeState.TvShow,
            is CreativeState.NoAction -> null
        }
}
