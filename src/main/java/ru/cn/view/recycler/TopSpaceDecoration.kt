/*
 * Sets only the top offset of every item, the first included; space is in pixels, and the other
 * three sides stay zero.
 */
package ru.cn.view.recycler

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** Puts the given space above every item. */
class TopSpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = space
    }
}
