/*
 * Checks how CalculateCreativeState maps a creative's content to a CreativeState at a given
 * moment, and that GetCreativeStates emits again when that moment passes a boundary. A telecast is
 * classified by where now falls between its start and end, a movie keeps its id, and no content
 * means no action.
 */
package ru.dorvolio.promoblock.internal.domain.usecase

import com.soywiz.klock.DateTime
import com.soywiz.klock.hours
import com.soywiz.klock.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.dorvolio.promoblock.Creative
import ru.dorvolio.promoblock.CreativeContent
import ru.dorvolio.promoblock.CreativeImage
import ru.dorvolio.promoblock.internal.domain.CreativeState
import java.util.concurrent.TimeUnit

class GetCreativeStatesTest {

    /**
     * Only the content varies between creatives; the id, image and remaining fields stay fixed.
     */
    private fun creative(content: CreativeContent?) =
        Creative(1, CreativeImage("http://127.0.0.1/1.png", 1, 1), emptyList(), content, null, null, null)

    private fun telecast(start: DateTime, end: DateTime) = CreativeContent.Telecast(5, 7, "News", start, end)

    @Test
    fun aTelecastIsFutureThenLiveThenArchiveAndOtherContentKeepsItsKind() {
        val now = DateTime.now()
        val calculate = CalculateCreativeState()
        assertTrue(calculate.invoke(creative(telecast(now + 1.hours, now + 2.hours)), now) is CreativeState.FutureTelecast)
        assertTrue(calculate.invoke(creative(telecast(now - 1.hours, now + 1.hours)), now) is CreativeState.LiveTelecast)
        assertTrue(calculate.invoke(creative(telecast(now - 2.hours, now - 1.hours)), now) is CreativeState.ArchiveTelecast)
        assertEquals(9L, (calculate.invoke(creative(CreativeContent.Movie(9)), now) as CreativeState.Movie).movieId)
        assertTrue(calculate.invoke(creative(null), now) is CreativeState.NoAction)
    }

    @Test
    fun theStateIsRecalculatedWhenTheTelecastStarts() {
        val now = DateTime.now()
        // The telecast starts one second ahead, so a second emission must follow; take(2) ends the
        // stream there, and the ten-second timeout fails the test if it never comes.
        val states = GetCreativeStates(CalculateCreativeState())
            .invoke(creative(telecast(now + 1.seconds, now + 1.hours)))
            .take(2).timeout(10, TimeUnit.SECONDS).toList().blockingGet()
        assertTrue(states[0] is CreativeState.FutureTelecast)
        assertTrue(states[1] is CreativeState.LiveTelecast)
    }
}
