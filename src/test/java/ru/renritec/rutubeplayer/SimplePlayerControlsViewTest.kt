/*
 * Tests SimplePlayerControlsView placed in a Robolectric activity. It checks which child views
 * each set of PlayerUiState shows, how fullscreen mode rearranges the playback bars and margin,
 * the ad skip and time-left texts, and how taps and a drag on the progress bar reach the listener.
 * Every listener callback appends a short string to calls, so the order of user actions can be
 * asserted as a list. Fades run on the main looper, so tests idle it for FADE_DURATION_MS before
 * checking final visibility and alpha.
 */
package ru.renritec.rutubeplayer

import android.app.Activity
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.cn.testing.Finger
import ru.renritec.rutubeplayer.model.PlayButtonState
import ru.renritec.rutubeplayer.ui.view.playback.PlaybackView
import ru.renritec.rutubeplayer.ui.view.playercontrols.IPlayerControlsListener
import ru.renritec.rutubeplayer.ui.view.playercontrols.PlayerUiState
import ru.renritec.rutubeplayer.ui.view.playercontrols.SimplePlayerControlsView
import ru.renritec.rutubeplayer.ui.view.viewswitcher.ViewSwitcher

@RunWith(RobolectricTestRunner::class)
class SimplePlayerControlsViewTest {

    private val calls = mutableListOf<String>()
    /**
     * The view is set as the content of a visible activity before any test runs, so it is attached
     * and laid out before sizes are read or gestures are made.
     */
    private val view = SimplePlayerControlsView(RuntimeEnvironment.getApplication(), R.layout.renritec_player_controls).apply {
        listener = object : IPlayerControlsListener {
            override fun onMenuClick() { calls += "menu" }
            override fun onProgressIndicatorRelease(progress: Float) { calls += "release $progress" }
            override fun onProgressIndicatorDragging(progress: Float) { calls += "drag $progress" }
            override fun onErrorUrlClick() { calls += "errorUrl" }
            override fun onErrorButtonClick() { calls += "errorButton" }
            override fun onFullscreenClick() { calls += "fullscreen" }
            override fun onPlayButtonClick() { calls += "play" }
            override fun onAdWebPageClicked() { calls += "adPage" }
            override fun onAdSkipClicked() { calls += "skip" }
            override fun onPreviousVideoClick() { calls += "previous" }
            override fun onNextVideoClick() { calls += "next" }
            override fun onSelectVideoStartClick() { calls += "selectStart" }
            override fun onSelectVideoCloseClick() { calls += "selectClose" }
        }
        Robolectric.buildActivity(Activity::class.java).setup().visible().get().setContentView(this)
        Finger.frames(this, 1)
    }

    /**
     * The non-null assertion turns a missing id into an immediate failure.
     */
    private fun <T : View> find(id: Int): T = view.findViewById<T>(id)!!

    @Test
    fun switchesItsUiStates() {
        val outer = find<PlaybackView>(R.id.pclPlaybackOuter)
        val inner = find<PlaybackView>(R.id.pclPlaybackInner)
        val container = find<View>(R.id.pclContainerWithMottomMargin)
        // first state EMPTY: every state's views hidden; outside fullscreen the outer bar is the one shown
        assertEquals(View.INVISIBLE, find<View>(R.id.pclMainContainer).visibility)
        assertEquals(View.INVISIBLE, find<View>(R.id.pclLoading).visibility)
        assertEquals(View.INVISIBLE, find<View>(R.id.pclAdControls).visibility)
        // a state's views fade in from transparent, the other states' fade out and are hidden
        view.setUiStates(setOf(PlayerUiState.LOADING))
        assertEquals(View.VISIBLE, find<View>(R.id.pclLoading).visibility)
        // Right after the switch the new state's view is visible but fully transparent, and it
        // becomes opaque after one fade duration.
        assertEquals(0f, find<View>(R.id.pclLoading).alpha)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewSwitcher.FADE_DURATION_MS))
        assertEquals(1f, find<View>(R.id.pclLoading).alpha)
        view.setUiStates(setOf(PlayerUiState.AD))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewSwitcher.FADE_DURATION_MS))
        // Switching to AD hides the loading view once its fade-out has finished.
        assertEquals(View.INVISIBLE, find<View>(R.id.pclLoading).visibility)
        assertEquals(View.VISIBLE, find<View>(R.id.pclAdControls).visibility)
        // Outside fullscreen the outer bar fills the width, the inner one is gone and the
        // container keeps a bottom margin of 16.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, outer.layoutParams.width)
        assertEquals(View.GONE, inner.visibility)
        assertEquals(16, (container.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)

        view.fullscreenMode = true
        // Fullscreen swaps them: the outer width drops to 0, the inner bar shows and the bottom
        // margin becomes 0.
        assertEquals(0, outer.layoutParams.width)
        assertEquals(View.VISIBLE, inner.visibility)
        assertEquals(0, (container.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        assertEquals(View.INVISIBLE, find<View>(R.id.pclMainContainer).visibility)
        assertEquals(View.VISIBLE, find<View>(R.id.pclAdControls).visibility) // the states outlast a rebuild

        view.setUiStates(setOf(PlayerUiState.AD, PlayerUiState.PLAY_PAUSE))
        view.setPlayButtonState(PlayButtonState.PAUSE)
        assertEquals(R.drawable.ic_pause, shadowOf(find<ImageButton>(R.id.pclPlayPause).drawable).createdFromResId)
        // The tap on play/pause is recorded as "play".
        Finger.tap(find(R.id.pclPlayPause))

        val skip = find<TextView>(R.id.palSkipBtn)
        view.setAdSkipSeconds(3)
        // A tap during the countdown reaches no listener, and only the tap after it reaches 0 is
        // recorded, which is why calls holds a single "skip".
        Finger.tap(skip)
        assertEquals("Skip in 3", skip.text.toString())
        view.setAdSkipSeconds(0)
        Finger.tap(skip)
        assertEquals("Skip", skip.text.toString())
        view.setAdTimeLeft(75)
        // 75 seconds read as 1:15.
        assertEquals("1:15 Ad", find<TextView>(R.id.palTimeLeft).text.toString())
        assertEquals(listOf("play", "skip"), calls)
    }

    @Test
    fun reportsAProgressDrag() {
        val outer = find<PlaybackView>(R.id.pclPlaybackOuter)
        // The bar shows with the video controls; a finger drags it from a quarter of its track to three quarters.
        view.setUiStates(setOf(PlayerUiState.VIDEO_CONTROLS))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewSwitcher.FADE_DURATION_MS))
        // The usable track leaves out the thumb's radius at both ends; the swipe starts a quarter
        // of the way along it and moves half its length, so it ends at three quarters.
        val track = outer.width - 2 * outer.circleRadius
        Finger.swipe(outer, (outer.circleRadius + track / 4) / outer.width, 0.5f, (track / 2).toInt(), 0)
        // The first drag reports 0.25, and the last drag and the release both report 0.75.
        assertEquals("drag 0.25", calls.first())
        assertEquals(listOf("drag 0.75", "release 0.75"), calls.takeLast(2))

        view.setVideoProgress(1.5f)
        // A progress above 1 is clamped to 1.
        assertEquals(1f, outer.progress, 0f)
    }
}
