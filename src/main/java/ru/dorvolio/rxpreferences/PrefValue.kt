/*
 * One preference: blocking read and write, plus an observable stream wrapped in Option.
 */
package ru.dorvolio.rxpreferences

import io.reactivex.Observable
import ru.dorvolio.monad.Option

interface PrefValue<T : Any> {
    fun getBlocking(): T?
    fun observe(): Observable<Option<T>>
    fun setBlocking(value: T)
}
