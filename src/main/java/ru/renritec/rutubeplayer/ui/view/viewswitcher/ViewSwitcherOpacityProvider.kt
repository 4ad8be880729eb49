/*
 * Generic over the state type, so any enum of states can supply alphas.
 */
package ru.renritec.rutubeplayer.ui.view.viewswitcher

/**
 * Alpha of the views shown for a state.
 */
interface ViewSwitcherOpacityProvider<E> {
    fun opacityForState(state: E): Float
}
