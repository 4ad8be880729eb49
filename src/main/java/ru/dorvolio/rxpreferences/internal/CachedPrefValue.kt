/*
 * Exposes a synchronous cache as a reactive preference: the cache is read once, on first use, into
 * a BehaviorSubject that serves blocking reads, while writes go to the cache first and then reach
 * observers.
 */
package ru.dorvolio.rxpreferences.internal

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import ru.dorvolio.monad.Option
import ru.dorvolio.rxpreferences.PrefValue

class CachedPrefValue<T : Any>(private val cache: Cache<T>) : PrefValue<T> {
    interface Cache<T> {
        fun read(): T?
        fun writeBlocking(value: T)
    }

    private val valueSubject by lazy { BehaviorSubject.createDefault(Option(cache.read())) }

    override fun getBlocking(): T? = valueSubject.value!!.valueOrNull()

    /**
     * Touching the lazy subject inside fromCallable on the IO scheduler keeps that first cache
     * read off the subscribing thread.
     */
    override fun observe(): Observable<Option<T>> = Single.fromCallable { valueSubject }
            .subscribeOn(Schedulers.io())
            .flatMapObservable { it.observeOn(Schedulers.io()) }

    override fun setBlocking(value: T) {
        cache.writeBlocking(value)
        valueSubject.onNext(Option(value))
    }
}
