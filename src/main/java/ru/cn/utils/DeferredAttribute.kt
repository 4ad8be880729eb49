/*
 * Keeps a pending value until a target exists; setTarget and set both end in apply, which pushes
 * the value only when both are present.
 */
package ru.cn.utils

/**
 * One attribute of a target that may not exist yet: the last value set is kept and applied through
 * [setter] as soon as there is a target, and at once while there is one.
 */
class DeferredAttribute<T, V>(private val setter: (T, V) -> Unit) {
    private var target: T? = null
    private var value: V? = null
    /**
     * Kept apart from value so that a null V set on purpose is still applied.
     */
    private var hasValue = false

    fun setTarget(target: T) {
        this.target = target
        apply()
    }

    fun set(value: V) {
        this.value = value
        hasValue = true
        apply()
    }

    @Suppress("UNCHECKED_CAST")
    private fun apply() {
        val current = target ?: return
        if (hasValue) {
            setter(current, value as V)
        }
    }
}
