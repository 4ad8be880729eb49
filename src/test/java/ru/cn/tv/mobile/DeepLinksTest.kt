/*
 * Checks DeepLinks.parseFromIntent on view intents. A path naming a known kind of page followed by
 * a numeric id gives the matching MobileAppArgs carrying that id. A different action, an id that
 * is not a number, an unknown kind or an empty path gives null.
 */
package ru.cn.tv.mobile

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinksTest {

    /**
     * A VIEW intent with the link as its data, the action that the first test relies on.
     */
    private fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    @Test
    fun linksToPagesGiveTheirArgs() {
        assertEquals(15L, (DeepLinks.parseFromIntent(view("https://example.org/channel/15")) as MobileAppArgs.Channel).cnId)
        assertEquals(7L, (DeepLinks.parseFromIntent(view("https://example.org/telecast/7")) as MobileAppArgs.DeepLink.Telecast).telecastId)
        assertEquals(3L, (DeepLinks.parseFromIntent(view("https://example.org/collection/3")) as MobileAppArgs.DeepLink.Collection).collectionId)
        assertEquals(301L, (DeepLinks.parseFromIntent(view("https://example.org/movie/301")) as MobileAppArgs.DeepLink.Movie).movieId)
    }

    @Test
    fun otherIntentsAndLinksGiveNothing() {
        // The same link as the first channel case, sent with MAIN instead of VIEW, gives null, so
        // the intent's action is checked and not only its link.
        assertNull(DeepLinks.parseFromIntent(Intent(Intent.ACTION_MAIN, Uri.parse("https://example.org/channel/15"))))
        assertNull(DeepLinks.parseFromIntent(view("https://example.org/channel/abc")))
        assertNull(DeepLinks.parseFromIntent(view("https://example.org/news/1")))
        assertNull(DeepLinks.parseFromIntent(view("https://example.org/")))
    }
}
