package ru.renritec.rutubeplayer.ui.view.viewswitcher

import android.animation.ValueAnimator
import android.view.View

/**
 * Switches the desired set of views on/off depending on the current states.
 *
 * @param <E>           state
 * @param currentStates states whose views must be visible
 */
class ViewSwitcher<E : Enum<*>>(currentStates: Set<E>, private val mViewMap: Map<E, Set<View>>, private val makeGone: Boolean = false) {
    var mCurrentStates: Set<E> = currentStates
        private set

    private var mAnimator: ValueAnimator? = null

    fun setOpacityProvider(opacityProvider: ViewSwitcherOpacityProvider<E>?) {
        this.opacityProvider = opacityProvider
    }

    private var opacityProvider: ViewSwitcherOpacityProvider<E>? = null

    init {
        // Both the view map and the starting states must be non-empty, otherwise construction
        // fails with a RuntimeException.
        if (mViewMap.isEmpty() || mCurrentStates.isEmpty()) {
            throw RuntimeException("ViewSwitcher wrong constructor params")
        }

        updateVisibility(mCurrentStates)
    }

    private fun updateVisibility(mCurrentState: Set<E>) {
        val hiddenValue = if (makeGone) View.GONE else View.INVISIBLE
        for ((key, views) in mViewMap) {
            // Copied into a local so the smart cast holds while looping over every view.
            val opacityProvider = opacityProvider
            // Views keyed by a state outside the set are hidden, GONE when makeGone is set,
            // INVISIBLE otherwise, so INVISIBLE views still keep their layout space.
            val viewVisibility = if (mCurrentState.contains(key)) View.VISIBLE else hiddenValue
            for (view in views) {
                view.visibility = viewVisibility
                // Without a provider the views are fully opaque
                opacityProvider?.opacityForState(key)
                        ?.let { view.alpha = it } ?: run { view.alpha = 1.0f }
            }
        }
    }

    fun stopAnimation() {
        // Cancelling a null animator is skipped; calling this twice is harmless.
        mAnimator?.cancel()
        mAnimator = null
    }

    fun updateOpacityFromProvider() {
        if (opacityProvider == null) {
            return
        }

        // Only views of current states get their alpha refreshed; hidden views keep whatever alpha
        // they had.
        for (state in mCurrentStates) {
            mViewMap[state]?.forEach {
                it.alpha = opacityProvider!!.opacityForState(state)
            }
        }
    }

    companion object
}
