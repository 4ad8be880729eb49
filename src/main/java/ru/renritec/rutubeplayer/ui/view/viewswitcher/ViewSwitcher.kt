/*
 * Shows and hides groups of views keyed by enum states, fading between them. The constructor
 * checks its arguments and applies the initial states at once. switchTo cancels any running fade,
 * animates alpha over FADE_DURATION_MS, and on end calls updateVisibility to set the final
 * visibility and opacity. An optional opacity provider supplies the target alpha per state.
 */
package ru.renritec.rutubeplayer.ui.view.viewswitcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

/**
 * Switches the desired set of views on/off depending on the current states.
 *
 * @param <E>           state
 * @param currentStates states whose views must be visible
 */
class ViewSwitcher<E : Enum<*>>(currentStates: Set<E>, private val mViewMap: Map<E, Set<View>>, private val makeGone: Boolean = false) {
    /**
     * Updated at the start of switchTo, so during a fade it already holds the target states.
     */
    var mCurrentStates: Set<E> = currentStates
        private set

    private var mAnimator: ValueAnimator? = null

    /**
     * Only stores the provider; alpha changes on the next switchTo, fade end or
     * updateOpacityFromProvider call.
     */
    fun setOpacityProvider(opacityProvider: ViewSwitcherOpacityProvider<E>?) {
        this.opacityProvider = opacityProvider
    }

    private var opacityProvider: ViewSwitcherOpacityProvider<E>? = null

    init {
        if (mViewMap.isEmpty() || mCurrentStates.isEmpty()) {
            throw RuntimeException("ViewSwitcher wrong constructor params")
        }

        updateVisibility(mCurrentStates)
    }

    private fun updateVisibility(mCurrentState: Set<E>) {
        val hiddenValue = if (makeGone) View.GONE else View.INVISIBLE
        for ((key, views) in mViewMap) {
            val opacityProvider = opacityProvider
            // A view listed under several states ends with whichever entry the map iterates last.
            val viewVisibility = if (mCurrentState.contains(key)) View.VISIBLE else hiddenValue
            for (view in views) {
                view.visibility = viewVisibility
                // Without a provider the views are fully opaque
                opacityProvider?.opacityForState(key)
                        ?.let { view.alpha = it } ?: run { view.alpha = 1.0f }
            }
        }
    }

    /**
     * Switches to [states]: their views show and fade to the provider's opacity (1 without one),
     * the other states' views fade out and are hidden; a switch in progress ends at its own states
     * first.
     */
    fun switchTo(states: Set<E>) {
        stopAnimation()
        // Views that also belong to the new states are excluded, so they don't fade out and back
        // in.
        val leaving = (mCurrentStates - states).flatMap { mViewMap[it].orEmpty() } - states.flatMap { mViewMap[it].orEmpty() }
        mCurrentStates = states
        val entering = states.flatMap { state -> mViewMap[state].orEmpty().map { it to state } }
        // Hidden views start from 0 and fade in from transparent; a visible view keeps its alpha,
        // e.g. 0.4 rising to target 1 reads 0.7 at half time.
        val start = (leaving + entering.map { it.first }).associateWith { if (it.visibility == View.VISIBLE) it.alpha else 0f }
        entering.forEach { it.first.visibility = View.VISIBLE }
        mAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = FADE_DURATION_MS
            addUpdateListener {
                val fraction = it.animatedValue as Float
                leaving.forEach { view -> view.alpha = start.getValue(view) * (1 - fraction) }
                entering.forEach { (view, state) ->
                    val target = opacityProvider?.opacityForState(state) ?: 1.0f
                    view.alpha = start.getValue(view) + (target - start.getValue(view)) * fraction
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                // Also runs when the animator is cancelled, so stopAnimation snaps views to these
                // states.
                override fun onAnimationEnd(animation: Animator) = updateVisibility(states)
            })
            start()
        }
    }

    fun stopAnimation() {
        mAnimator?.cancel()
        mAnimator = null
    }

    fun updateOpacityFromProvider() {
        if (opacityProvider == null) {
            return
        }

        for (state in mCurrentStates) {
            mViewMap[state]?.forEach {
                it.alpha = opacityProvider!!.opacityForState(state)
            }
        }
    }

    companion object {
        const val FADE_DURATION_MS = 250L
    }
}
