/*
 * Robolectric tests of BottomSheetMenuDialog hosted in a visible FragmentActivity. Every test
 * shows the dialog through show(), which commits it under the tag "options" and waits until every
 * row is bound. The tests then read the rows by adapter position. They check the titles and row
 * icons, which row carries the visible marker and how a tap moves it, and that the sheet is gone
 * after the activity is recreated.
 */
package ru.cn.tv.mobile.playeroptions

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.cn.testing.Finger
import ru.onlain.tv.mobile.moe.R

@RunWith(RobolectricTestRunner::class)
class BottomSheetMenuDialogTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own activity.
     */
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().visible()
    private val activity = screen.get()

    private fun show(dialog: BottomSheetMenuDialog): RecyclerView {
        dialog.show(activity.supportFragmentManager, "options")
        // Runs the show transaction right away so that dialog.view exists on the next line.
        activity.supportFragmentManager.executePendingTransactions()
        val list = dialog.view!!.findViewById<RecyclerView>(R.id.id_7f090050)!!
        // The condition holds once the last adapter position has a view holder, so row() works for
        // every index afterwards.
        Finger.frames(list) { list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1) != null }
        return list
    }

    /**
     * Throws if the position has no bound view holder.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun playerOptionsShowTheirTitlesAndAClickReportsItsPosition() {
        val dialog = BottomSheetMenuDialog.newInstance(activity,
            BottomSheetMenuDialog.OptionType.QUALITY_TYPE, BottomSheetMenuDialog.OptionType.COMPLAIN_TYPE)
        var clicked = -1
        dialog.setOnItemSelectedListener { clicked = it }
        val list = show(dialog)

        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Quality", list.row(0).findViewById<TextView>(R.id.id_7f090051)!!.text.toString())
        assertEquals(View.VISIBLE, list.row(1).findViewById<ImageView>(R.id.id_7f09004e)!!.visibility)
        Finger.tap(list.row(1))
        assertEquals(1, clicked)
    }

    @Test
    fun plainItemsMarkTheSelectedOneAndTheMarkFollowsAClick() {
        // The first argument selects index 1, so marked() starts as [1]. Tapping row 0 should
        // report 0 and move the marker to row 0.
        val dialog = BottomSheetMenuDialog.newInstance(1, listOf("720p", "480p"))
        var clicked = -1
        dialog.setOnItemSelectedListener { clicked = it }
        val list = show(dialog)
        // Returns the indices of the rows, out of the two rows 0 and 1, whose image with this id
        // is visible.
        fun marked() = (0..1).filter { list.row(it).findViewById<ImageView>(R.id.id_7f09004e)!!.visibility == View.VISIBLE }

        assertEquals(listOf(1), marked())
        Finger.tap(list.row(0))
        assertEquals(0, clicked)
        assertEquals(listOf(0), marked())
    }

    @Test
    fun aSheetTheSystemRecreatesClosesInsteadOfShowingNoRows() {
        show(BottomSheetMenuDialog.newInstance(0, listOf("720p", "480p")))
        // Destroys the activity and builds a new one, which screen.get() returns from now on.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // Gives the recreated window two frames, so the restored sheet has the chance to dismiss
        // itself before the check.
        Finger.frames(screen.get().window.decorView, 2)
        assertNull(screen.get().supportFragmentManager.findFragmentByTag("options"))
    }
}
