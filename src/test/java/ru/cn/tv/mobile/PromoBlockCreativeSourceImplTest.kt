/*
 * Runs PromoBlockCreativeSourceImpl against a local Backend under Robolectric, then checks which
 * creatives it emits and how their images, content and times come out. Each test gets a fresh
 * backend, started in setUp and stopped in tearDown.
 */
package ru.cn.tv.mobile

import backend.Backend
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorvolio.promoblock.CreativeContent
import ru.dorvolio.promoblock_api.retrofit.PromoBlockApi
import java.util.concurrent.Callable

@RunWith(RobolectricTestRunner::class)
class PromoBlockCreativeSourceImplTest {

    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = Backend.start(0)
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /**
     * Creatives without a mobile image, with content this client does not know, or whose
     * publication ended are left out; a smart TV image becomes a bonus image.
     */
    @Test
    fun creativesFromTheStandInKeepOnlyShowableOnes() {
        // The source gets a Callable that builds the PromoBlockApi when it is called, rooted at
        // the backend's promoblock/ path with a plain OkHttpClient.
        val source = PromoBlockCreativeSourceImpl(Callable {
            PromoBlockApi.create(backend.url() + "promoblock/", OkHttpClient())
        })

        // blockingFirst waits for the first list the stream emits, so every assertion below checks
        // that one result.
        val creatives = source.creatives().blockingFirst()

        assertEquals(listOf(1L, 2L), creatives.map { it.id })
        val telecast = creatives[0]
        assertEquals("http://127.0.0.1/promo/1-m.png", telecast.image.url)
        assertEquals(listOf(1280), telecast.bonusImages.map { it.width })
        val content = telecast.content as CreativeContent.Telecast
        assertEquals("Evening news", content.title)
        // The telecast must last exactly one hour: 60 × 60000 ms = 3,600,000 ms between its start
        // and end.
        assertEquals(60L * 60000, (content.endDateTime - content.startDateTime).millisecondsLong)
        // publicationEndTime is nullable, and the !! makes the test fail outright if it is absent.
        assertTrue(telecast.publicationEndTime!! > content.endDateTime)
        assertTrue(creatives[1].bonusImages.isEmpty())
        assertEquals(301L, (creatives[1].content as CreativeContent.Movie).movieId)
    }
}
