/*
 * An optional value: the companion invoke wraps a nullable, and None is the single empty case.
 */
package ru.dorvolio.monad

/**
 * A value that may be absent: Some holds one, None holds none.
 */
sealed class Option<out T : Any> {

    abstract val isEmpty: Boolean
    abstract val isNotEmpty: Boolean

    abstract fun valueOrThrow(): T
    abstract fun valueOrNull(): T?

    companion object {
        operator fun <T : Any> invoke(value: T?): Option<T> = if (value == null) None else Some(value)
    }
}

/**
 * Because of out T, Option<Nothing> fits every Option<T>, so one object serves all types.
 */
object None : Option<Nothing>() {

    override val isEmpty = true
    override val isNotEmpty = false

    override fun valueOrThrow(): Nothing = throw NoSuchElementException("None has no value")
    override fun valueOrNull(): Nothing? = null

    override fun toString() = "None"
}
