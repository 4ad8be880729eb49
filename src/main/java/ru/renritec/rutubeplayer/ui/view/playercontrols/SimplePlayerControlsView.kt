/*
 * A FrameLayout that inflates a layout resource and routes its buttons, playback bars, ad panel,
 * error panel and next-video picker to one IPlayerControlsListener. Each constructor settles the
 * layout id and calls inflateViews, which finds the child views by id, attaches click and progress
 * callbacks, and finally assigns fullscreenMode. That setter applies the bottom margin and builds
 * the ViewSwitcher, which maps each PlayerUiState to a set of views; setUiStates then asks the
 * switcher to show the sets for the given states. Changing fullscreenMode or controlsOverlay
 * rebuilds the switcher and keeps its current states. The other set* methods change text,
 * visibility and size of single views, and progress and cache spans go to both playback bars.
 */
package ru.renritec.rutubeplayer.ui.view.playercontrols

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.widget.TextViewCompat
import android.text.SpannableString
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import kotlin.math.roundToInt

import ru.renritec.rutubeplayer.R
import ru.renritec.rutubeplayer.helper.formatTimeForPlayer
import ru.renritec.rutubeplayer.model.PlayButtonState
import ru.renritec.rutubeplayer.model.RtCacheSpan
import ru.renritec.rutubeplayer.ui.view.PlayerSelectVideoView
import ru.renritec.rutubeplayer.ui.view.playback.PlaybackView
import ru.renritec.rutubeplayer.ui.view.viewswitcher.ViewSwitcher
import ru.renritec.rutubeplayer.ui.view.viewswitcher.ViewSwitcherOpacityProvider

/**
 * Контролы плеера: кнопки воспроизведения, плеебэк, реклама и экран ошибки
 */
open class SimplePlayerControlsView : FrameLayout, IPlayerControls {

    var content: SpannableString? = null

    private lateinit var container: ViewGroup

    lateinit var menuBtn: ImageView

    private lateinit var playerSelectVideoView: PlayerSelectVideoView

    private lateinit var videoPlaybackControlInner: PlaybackView
    private lateinit var videoPlaybackControlOuter: PlaybackView

    private var playButton: ImageButton? = null
    private var fullscreenBtn: ImageButton? = null

    private var durationTV: TextView? = null
    private var progressTV: TextView? = null

    private var errorButton: Button? = null
    private var errorTitle: TextView? = null
    private var errorUrlTV: TextView? = null
    private var errorIV: ImageView? = null
    private var errorDescriptionTV: TextView? = null

    private lateinit var adPlaybackControl: PlaybackView
    private lateinit var adTimeLeftTV: TextView
    private lateinit var adSkipTV: TextView
    private lateinit var adLayout: ViewGroup
    private lateinit var adWebsiteTV: TextView

    private lateinit var prevBtn: ImageView
    private lateinit var nextBtn: ImageView

    /**
     * Layout resource that is inflated into this view; the attrs constructor reads it from
     * rcLayout and uses the current value as the fallback.
     */
    private var layoutId: Int = 0

    /**
     * Holds at most one overlay inside pclMainContainer; because that container is in the
     * VIDEO_CONTROLS set, the overlay shows and hides with the video controls.
     */
    var controlsOverlay: View? = null
        set(value) {
            // The old overlay is removed first, so assigning a new one, or the same one again,
            // never leaves two copies in the container.
            if (field != null) {
                this.findViewById<ViewGroup>(R.id.pclMainContainer).removeView(field)
            }
            if (value != null) {
                this.findViewById<ViewGroup>(R.id.pclMainContainer).addView(value)
            }
            field = value
            createViewSwitcher()
        }

    /**
     * Null until the first createViewSwitcher call, which comes from the fullscreenMode assignment
     * at the end of inflateViews.
     */
    private var viewSwitcher: ViewSwitcher<PlayerUiState>? = null
    /**
     * createViewSwitcher applies this provider to every new switcher again, so the provider is
     * kept when the switcher is rebuilt.
     */
    var opacityProvider: ViewSwitcherOpacityProvider<PlayerUiState>? = null
        set(value) {
            field = value
            viewSwitcher?.setOpacityProvider(value)
        }

    /**
     * Views management listener
     */
    override var listener: IPlayerControlsListener? = null

    /**
     * indicate fullscreen mode state (true if we are currently in fullsreen player)
     */
    var fullscreenMode: Boolean = false
        set(value) {
            // Fullscreen removes the bottom margin; otherwise the margin is the
            // player_extra_padding_bottom dimension, cut down to an Int.
            field = value
            (container.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = if (value) 0 else resources.getDimension(R.dimen.player_extra_padding_bottom).toInt()
                // The params are assigned back because setting them is what makes the container
                // lay out again with the new margin.
                container.layoutParams = this
            }
            // A rebuild is needed because whether the outer playback bar belongs to VIDEO_CONTROLS
            // depends on the mode.
            createViewSwitcher()
        }

    /**
     * Если true, раскладка [videoPlaybackControlInner] и [videoPlaybackControlOuter]
     * не меняется при пересоздании переключателя
     */
    private var isLiveDvrForbidden: Boolean = false

    /**
     * Uses the given layout resource directly and inflates at once.
     */
    constructor(ctx: Context, layoutId: Int): super(ctx) {
        this.layoutId = layoutId
        inflateViews()
    }

    constructor(ctx: Context, attrs: AttributeSet): super(ctx, attrs) {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.SimplePlayerControlsView
        )

        layoutId = array.getResourceId(R.styleable.SimplePlayerControlsView_rcLayout, layoutId)

        // The TypedArray is recycled once layoutId has been read; nothing else is read from it.
        array.recycle()
        inflateViews()
    }

    /**
     * Set time of freaking advertisement left
     */
    override fun setAdTimeLeft(seconds: Int?) {
        // Formats minutes:seconds with a trailing space, e.g. 75 becomes "1:15 "; null gives an
        // empty string. The result is the argument of R.string.ad.
        val timeLeftText = seconds
            ?.let { String.format("%d:%02d ", it / 60, it % 60) } ?: ""

        adTimeLeftTV.text = resources.getString(R.string.ad, timeLeftText)
    }

    /**
     * Set duration of the video playing now
     */
    override fun setVideoDuration(millis: Long) {
        // Throws if the layout has no pclDurationTime view.
        durationTV!!.text = millis.formatTimeForPlayer()
    }

    /**
     * Set current position of the video at the moment
     */
    override fun setVideoPosition(millis: Long) {
        progressTV!!.text = millis.formatTimeForPlayer()
    }

    /**
     * Build view switcher that maps player UI states to their views
     */
    private fun createViewSwitcher() {
        val error = findViewById<View>(R.id.pclError)
        val loading = findViewById<ProgressBar>(R.id.pclLoading)
        val videoControls = findViewById<View>(R.id.pclMainContainer)
        val nextVideos = findViewById<View>(R.id.pclNextVideo)

        // Any animation still running on the previous switcher is stopped before that switcher is
        // replaced.
        viewSwitcher?.stopAnimation()

        // The main container and the previous and next buttons always belong to VIDEO_CONTROLS;
        // the outer bar is added below only when not in fullscreen.
        val videoControlsSet = hashSetOf<View>(videoControls, prevBtn, nextBtn)

        if (!isLiveDvrForbidden) {
            val videoPlaybackControl = videoPlaybackControlOuter
            val playbackLayoutParams = videoPlaybackControl.layoutParams
            // Fullscreen gives the outer bar zero width and shows the inner bar. Otherwise the
            // outer bar fills the width, joins VIDEO_CONTROLS, and the inner bar is GONE. Either
            // way only one bar is meant to be seen.
            if (fullscreenMode) {
                playbackLayoutParams.width = 0
                videoPlaybackControlInner.visibility = VISIBLE
            } else {
                videoControlsSet.add(videoPlaybackControlOuter)
                playbackLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                videoPlaybackControlInner.visibility = View.GONE
            }
            // Assigned back so that the width change is laid out.
            videoPlaybackControlOuter.layoutParams = playbackLayoutParams
        }

        // EMPTY maps to no views, so switching to it alone shows none of the listed views.
        // playButton!! throws if the layout lacks pclPlayPause.
        val statesMap = mapOf(
            (PlayerUiState.LOADING to setOf(loading)),
            (PlayerUiState.ERROR to setOf(error)),
            (PlayerUiState.VIDEO_CONTROLS to videoControlsSet),
            (PlayerUiState.AD to setOf(adLayout)),
            (PlayerUiState.PLAY_PAUSE to setOf(playButton!!)),
            (PlayerUiState.EMPTY to emptySet<View>()),
            (PlayerUiState.NEXT_VIDEO to setOf(nextVideos))
        )
        // The new switcher starts from the states of the old one, or from EMPTY on the first
        // build, so a rebuild does not reset what is shown.
        viewSwitcher = ViewSwitcher(
            viewSwitcher?.mCurrentStates ?: setOf(PlayerUiState.EMPTY),
            statesMap
        )
        viewSwitcher?.setOpacityProvider(opacityProvider)
        // Opacity is applied at once instead of waiting for the next explicit update.
        updateOpacityFromProvider()
    }

    /**
     * Convert DP to PX
     */
    private fun dpToPx(dp: Float) = (dp * context.resources.displayMetrics.density).roundToInt()

    private fun inflateViews() {
        // Child views are attached to this view itself, so every findViewById below searches the
        // inflated layout.
        LayoutInflater.from(context).inflate(layoutId, this)

        // container has to be set here, before the fullscreenMode assignment at the end, because
        // that setter reads its layout params.
        container = findViewById(R.id.pclContainerWithMottomMargin)

        playButton = findViewById(R.id.pclPlayPause)
        fullscreenBtn = findViewById(R.id.plcFullscreen)

        durationTV = findViewById(R.id.pclDurationTime)
        progressTV = findViewById(R.id.pclProgressTime)

        videoPlaybackControlInner = findViewById(R.id.pclPlaybackInner)
        videoPlaybackControlOuter = findViewById(R.id.pclPlaybackOuter)

        errorDescriptionTV = findViewById(R.id.pelDescription)
        errorUrlTV = findViewById(R.id.pelLink)
        errorIV = findViewById(R.id.pelImage)
        errorButton = findViewById(R.id.pelButton)
        errorTitle = findViewById(R.id.pelTitle)

        adLayout = findViewById(R.id.pclAdControls)
        adSkipTV = findViewById(R.id.palSkipBtn)
        adPlaybackControl = findViewById(R.id.palPlayback)
        adTimeLeftTV = findViewById(R.id.palTimeLeft)
        adWebsiteTV = findViewById(R.id.palWebsite)

        menuBtn = findViewById(R.id.poMenuBtn)
        menuBtn.setOnClickListener {
            listener?.onMenuClick()
        }

        prevBtn = findViewById(R.id.poPrevious)
        nextBtn = findViewById(R.id.poNext)

        playerSelectVideoView = findViewById(R.id.pclNextVideo)

        // One listener object serves both bars: releasing the indicator reports
        // onProgressIndicatorRelease and dragging reports onProgressIndicatorDragging, each with
        // the bar's progress value.
        val progressListener = object: PlaybackView.ProgressListener {

            override fun onProgressChange(progress: Float) {
                this@SimplePlayerControlsView.listener?.onProgressIndicatorRelease(progress)
            }

            override fun onIndicatorIsDragging(progress: Float) {
                this@SimplePlayerControlsView.listener?.onProgressIndicatorDragging(progress)
            }
        }

        videoPlaybackControlInner.progressListener = progressListener
        videoPlaybackControlOuter.progressListener = progressListener
        errorUrlTV?.setOnClickListener { this@SimplePlayerControlsView.listener?.onErrorUrlClick() }
        errorButton?.setOnClickListener { this@SimplePlayerControlsView.listener?.onErrorButtonClick() }
        fullscreenBtn?.setOnClickListener { this@SimplePlayerControlsView.listener?.onFullscreenClick() }
        playButton?.setOnClickListener { this@SimplePlayerControlsView.listener?.onPlayButtonClick() }
        adWebsiteTV.setOnClickListener {
            this@SimplePlayerControlsView.listener?.onAdWebPageClicked()
        }
        prevBtn.setOnClickListener { this@SimplePlayerControlsView.listener?.onPreviousVideoClick() }
        nextBtn.setOnClickListener { this@SimplePlayerControlsView.listener?.onNextVideoClick() }
        // The picker's start and close taps go on to the same controls listener.
        playerSelectVideoView.setListener(object: PlayerSelectVideoView.IPlayerSelectVideoListener {
            override fun onSelectVideoStartClick() {
                this@SimplePlayerControlsView.listener?.onSelectVideoStartClick()
            }

            override fun onSelectVideoCloseClick() {
                this@SimplePlayerControlsView.listener?.onSelectVideoCloseClick()
            }

        })

        // Uniform auto-size with a 1 px step, bounds converted from dp to px, e.g. the title
        // shrinks from 20dp down to no less than 4dp to fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            errorTitle!!, dpToPx(4f), dpToPx(20f), 1, TypedValue.COMPLEX_UNIT_PX
        )

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            errorDescriptionTV!!, dpToPx(12f), dpToPx(14f), 1, TypedValue.COMPLEX_UNIT_PX
        )

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            errorUrlTV!!, dpToPx(3f), dpToPx(14f), 1, TypedValue.COMPLEX_UNIT_PX
        )

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            errorButton!!, dpToPx(3f), dpToPx(14f), 1, TypedValue.COMPLEX_UNIT_PX
        )

        // This assignment runs the setter, which sets the margin and builds the first switcher. It
        // must come last, since the switcher needs prevBtn, nextBtn, both playback bars, adLayout
        // and playButton to be found already.
        fullscreenMode = false
    }

    /**
     * Set ad provider website text
     */
    override fun setAdLinkText(text: String?) {
        // Null falls back to the ad_provider_website string resource.
        if (text != null) {
            adWebsiteTV.text = text
        } else {
            adWebsiteTV.setText(R.string.ad_provider_website)
        }
    }

    /**
     * Show or hide ad provider website link
     */
    override fun setAdLinkVisible(canOpenLink: Boolean) {
        adWebsiteTV.visibility = if (canOpenLink) VISIBLE else GONE
    }

    /**
     * Ad playback visible controller
     */
    override fun setAdPlaybackVisible(visible: Boolean) {
        adPlaybackControl.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Ad skip button controller
     */
    override fun setAdSkipButtonVisible(closeAdButtonVisible: Boolean) {
        adSkipTV.visibility = if (closeAdButtonVisible) VISIBLE else GONE
    }

    /**
     * Zero or less makes the button active: tapping calls onAdSkipClicked, and the "skip" text
     * uses the big size. A positive value, e.g. 5, shows the skipAfter text with 5 in small size
     * and removes the click listener, so taps do nothing.
     */
    override fun setAdSkipSeconds(seconds: Int) {
        if (seconds <= 0) {
            adSkipTV.setOnClickListener { this@SimplePlayerControlsView.listener?.onAdSkipClicked() }
            adSkipTV.text = adSkipTV.context.getString(R.string.skip)
            adSkipTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.ad_skip_big_text_size))
        } else {
            adSkipTV.setOnClickListener(null)
            adSkipTV.text = resources.getString(R.string.skipAfter, seconds)
            adSkipTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.ad_skip_small_text_size))
        }
    }

    /**
     * Ad timer visible controller
     */
    override fun setAdTimeLeftVisible(visible: Boolean) {
        adTimeLeftTV.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Cache rendering
     */
    override fun setCacheSpans(spans: List<RtCacheSpan>) {
        // Both bars get the same spans, so the one that is visible in the current mode shows them.
        videoPlaybackControlInner.setCacheSpans(spans)
        videoPlaybackControlOuter.setCacheSpans(spans)
    }

    /**
     * Show or hide next video button
     */
    override fun setNextVideoButtonVisible(visible: Boolean) {
        // The button is hidden by setting its height to 0 rather than changing its visibility.
        // requestLayout is needed because the params are changed in place.
        nextBtn.layoutParams.height =
            if (visible) resources.getDimension(R.dimen.playerPrevNextButtonSize).toInt() else 0
        nextBtn.requestLayout()
    }

    /**
     * Sets play button icon for [PlayButtonState.PLAY] or [PlayButtonState.PAUSE]
     */
    override fun setPlayButtonState(state: PlayButtonState) {
        // Only PLAY and PAUSE are handled here, each with its own drawable; playButton!! throws if
        // the button is absent.
        when (state) {
            PlayButtonState.PLAY -> playButton!!.setImageResource(R.drawable.ic_play)
            PlayButtonState.PAUSE -> playButton!!.setImageResource(R.drawable.ic_pause)
        }
    }

    /**
     * Show or hide previous video button
     */
    override fun setPreviousVideoButtonVisible(visible: Boolean) {
        prevBtn.layoutParams.height =
            if (visible) resources.getDimension(R.dimen.playerPrevNextButtonSize).toInt() else 0
        prevBtn.requestLayout()
    }

    @SuppressLint("CheckResult")
    override fun setVideoError(error: PlayerControlsError) {
        // The safe call does nothing if the layout has no pelDescription view.
        errorDescriptionTV?.text = error.descriptionText
        val imageUrl = error.imageUrl
    }

    override fun setVideoProgress(progress: Float) {
        // Both bars are kept at the same progress, so switching fullscreen mode shows no jump.
        videoPlaybackControlInner.progress = progress
        videoPlaybackControlOuter.progress = progress
    }

    /**
     * Show the views of [states] (loading, video controls, play/pause, ad, error, next video),
     * fading out the others
     */
    fun setUiStates(states: Set<PlayerUiState>) {
        // Does nothing while no switcher has been built yet.
        viewSwitcher?.switchTo(states)
    }

    /**
     * Update views opacity from [opacityProvider]
     */
    fun updateOpacityFromProvider() {
        // Calls the switcher to read opacities from the provider again; this is also done after
        // every rebuild.
        viewSwitcher?.updateOpacityFromProvider()
    }
}
