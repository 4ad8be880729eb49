/*
 * Non-empty Option holding a non-null value; equality and hash delegate to the wrapped value, so
 * Some(1) equals another Some(1).
 */
package ru.dorvolio.monad

class Some<out T : Any>(private val value: T) : Option<T>() {

    override val isEmpty = false
    override val isNotEmpty = true

    override fun valueOrThrow() = value
    override fun valueOrNull() = value

    override fun equals(other: Any?) = when {
        this === other -> true
        other is Some<*> -> this.value == other.value
        else -> false
    }

    override fun hashCode() = value.hashCode()
    override fun toString() = "Some($value)"
}
