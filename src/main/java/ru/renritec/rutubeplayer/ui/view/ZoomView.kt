/*
 * Scales its first child with a two-finger pinch by setting the child's scaleX and scaleY. Every
 * touch goes through the ScaleGestureDetector in onInterceptTouchEvent, which returns inScale, so
 * children keep their touches until a pinch starts and the view then takes the gesture in
 * onTouchEvent. The listener keeps a running zoom between 0.9 and 1.3 and, on release, keeps it
 * only if it is above 1.
 */
package ru.renritec.rutubeplayer.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout

class ZoomView : FrameLayout {
    /**
     * Running zoom shared by the listener callbacks; 1 means unscaled.
     */
    private var scaleFactor = 1f
    /**
     * True during a pinch, which makes onInterceptTouchEvent take the touch stream from the
     * children.
     */
    private var inScale = false
    constructor(context: Context, attributes: AttributeSet)
            : super(context, attributes)

    constructor(context: Context, attributes: AttributeSet, defStyleAttr: Int)
            : super(context, attributes, defStyleAttr)

    private val listener = object : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
            // Each pinch starts from unscaled, so an earlier zoom is dropped when a new pinch
            // begins.
            scaleFactor = 1f
            zoomTo(firstChild(), scaleFactor)
            inScale = true
            return detector?.run {
                log("g:${this@ZoomView.scaleFactor} l:$scaleFactor v:${firstChild().scaleX}")
                true
            } ?: false
        }

        override fun onScale(detector: ScaleGestureDetector?): Boolean {
            return detector?.run {
                inScale = true
                // Inside run, a bare scaleFactor is the detector's per-step factor, so the view's
                // field accumulates: steps of 1.1 and 1.1 give 1.21, and a third gives 1.331,
                // clamped to 1.3.
                this@ZoomView.scaleFactor *= scaleFactor
                this@ZoomView.scaleFactor = this@ZoomView.scaleFactor.coerceIn(0.9f, 1.3f)
                zoomTo(firstChild(), this@ZoomView.scaleFactor)
                log("g:${this@ZoomView.scaleFactor} l:$scaleFactor v:${firstChild().scaleX}")
                true
            } ?: false
        }

        override fun onScaleEnd(detector: ScaleGestureDetector?) {
            when {
                scaleFactor > 1f -> {
                    (firstChild().width * scaleFactor).toInt()
                    (firstChild().height * scaleFactor).toInt()
                }
                else -> {
                    // A pinch ending at or below 1 snaps the child back to its normal size.
                    scaleFactor = 1f
                    zoomTo(firstChild(), scaleFactor)
                }
            }
            inScale = false
            detector?.run {
                log("g:${this@ZoomView.scaleFactor} l:$scaleFactor v:${firstChild().scaleX}")
            }
        }
    }

    private val detector = ScaleGestureDetector(context, listener)

    /**
     * getChildAt returns null when there are no children, and the non-null return type turns that
     * into an exception, so the view needs a child.
     */
    private fun firstChild(): View = getChildAt(0)

    private fun log(text: String) = Log.d("ZoomView", text)

    private fun zoomTo(view: View, factor: Float) {
        view.scaleX = factor
        view.scaleY = factor
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        detector.onTouchEvent(ev)
        log("intercept $inScale")
        return inScale
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return detector.onTouchEvent(event)
    }
}
