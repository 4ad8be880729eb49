/*
 * Draws a horizontal playback bar: a background track, the cached ranges, the seen part up to
 * progress, and a round thumb. Each appearance setter calls invalidate, so onDraw repaints with
 * the new value. Touches are turned into a 0..1 position along the track inset by circleRadius.
 * That position goes to ProgressListener as dragging on down and move, and as a final change on
 * release. The view does not set its own progress from touches.
 */
package ru.renritec.rutubeplayer.ui.view.playback

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import ru.renritec.rutubeplayer.R
import ru.renritec.rutubeplayer.model.RtCacheSpan

open class PlaybackView : View, IPlaybackView {

    var progressListener: ProgressListener? = null

    var circleRadius: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    var lineHeight: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    open var progress: Float = 0f
        set(value) {
            // Clamps to 0..1: 1.4 becomes 1 and -0.2 becomes 0, so the seen line stays on the
            // track.
            field = Math.max(Math.min(value, 1f), 0f)
            invalidate()
        }
    var spans: List<RtCacheSpan>? = null

    var seenLineColor: Int = Color.BLUE
        set(value) {
            field = value
            invalidate()
        }
    var cachedLineColor: Int = Color.CYAN
        set(value) {
            field = value
            invalidate()
        }
    var backgroundLineColor: Int = Color.GRAY
        set(value) {
            field = value
            invalidate()
        }
    var isHidden = false
        set(value) {
            field = value
            invalidate()
        }

    private val rect = RectF(0f, 0f, 0f, 0f)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        // Reads sizes and colors from the PlaybackView styleable, and absent attributes keep 0 or
        // the default colors. The TypedArray is recycled once read.
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.PlaybackView)
        circleRadius = attrsArray.getDimension(R.styleable.PlaybackView_pvCircleRadius, 0f)
        lineHeight = attrsArray.getDimension(R.styleable.PlaybackView_pvLineHeight, 0f)
        seenLineColor = attrsArray.getColor(R.styleable.PlaybackView_pvPrimaryColor, seenLineColor)
        cachedLineColor = attrsArray.getColor(R.styleable.PlaybackView_pvCacheColor, cachedLineColor)
        backgroundLineColor = attrsArray.getColor(R.styleable.PlaybackView_pvBackgroundColor, backgroundLineColor)
        attrsArray.recycle()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        if (isHidden) return

        // The thumb centre's range is inset by circleRadius at both ends: width 200, radius 10 and
        // progress 0.5 give 10 + 180 * 0.5 = 100.
        val progressPointX = circleRadius + (width - 2 * circleRadius) * progress
        rect.right = width.toFloat()
        // Centres the line vertically. The same rect is reused for every part, and left is 0 here,
        // either from construction or from the previous draw's seen part.
        rect.top = (height.toFloat() - lineHeight) / 2
        rect.bottom = rect.top + lineHeight
        paint.color = backgroundLineColor
        canvas?.drawRect(rect, paint)

        spans?.let{
            paint.color = cachedLineColor
            spans?.forEach {
                // Span bounds use the full width, without the thumb inset that progress uses.
                rect.left = width  * it.start
                rect.right = width  * it.end
                canvas?.drawRect(rect, paint)
            }
        }

        rect.left = 0f
        rect.right = progressPointX
        paint.color = seenLineColor
        canvas?.drawRect(rect, paint)

        // Keeps the thumb centre between circleRadius and width - circleRadius. The thumb is drawn
        // in the seen color set just above.
        val circleX: Float = Math.max(Math.min(progressPointX, width - circleRadius), circleRadius)
        canvas?.drawCircle(circleX, height / 2f, circleRadius, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false lets the touch go elsewhere while the bar is hidden or not clickable.
        if (!isClickable || isHidden) return false
        val awidth = width - 2 * circleRadius
        // Maps touch x onto the inset track: with width 200, radius 10 and x 60, the result is
        // min(180, 50) / 180 ≈ 0.28. Touches left of the inset give 0, and touches past the right
        // end give 1.
        val acircleRadius = Math.max(0f, event!!.x - circleRadius)
        val acircleXRestriction: Float = Math.min(awidth, acircleRadius)

        // avoid division by zero
        if (awidth != 0f) {
            val progress = acircleXRestriction / awidth
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Down and move only preview the position. The parent is told not to
                    // intercept, so a scrolling container does not take over the drag.
                    progressListener?.onIndicatorIsDragging(progress)
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    progressListener?.onIndicatorIsDragging(progress)
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP -> {
                    // Only release commits the position, and it lets the parent intercept again.
                    progressListener?.onProgressChange(progress)
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        // The touch is consumed even when awidth is 0 and nothing is reported.
        return true
    }


    /**
     * Replaces the cached ranges and redraws. Assigning spans directly does not call invalidate.
     */
    override fun setCacheSpans(spans: List<RtCacheSpan>) {
        this.spans = spans
        invalidate()
    }

    /**
     * Receives 0..1 positions computed in onTouchEvent.
     */
    interface ProgressListener {
        fun onProgressChange(progress: Float)
        fun onIndicatorIsDragging(progress: Float)
    }
}
