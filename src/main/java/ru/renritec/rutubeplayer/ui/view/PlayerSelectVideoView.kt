/*
 * A tap anywhere on the frame and a tap on the close button in its top-end corner each go to a
 * single listener.
 */
package ru.renritec.rutubeplayer.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageButton

/**
 * Offer of the next video: a tap on it starts that video, its close button dismisses the offer.
 */
class PlayerSelectVideoView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Null until setListener is called, so taps made before then are dropped.
     */
    private var listener: IPlayerSelectVideoListener? = null

    init {
        // Clicks on the frame outside the close button land here; the button handles its own
        // clicks.
        setOnClickListener { listener?.onSelectVideoStartClick() }
        val close = ImageButton(context)
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        close.setOnClickListener { listener?.onSelectVideoCloseClick() }
        // The button is sized to wrap its content and pinned top-end, so it follows the layout
        // direction.
        addView(close, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    fun setListener(listener: IPlayerSelectVideoListener) {
        this.listener = listener
    }

    interface IPlayerSelectVideoListener {
        fun onSelectVideoStartClick()
        fun onSelectVideoCloseClick()
    }
}
