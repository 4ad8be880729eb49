/*
 * Values are published through an anonymous ViewOutput subclass, so only this class can set them.
 * Every subscription is handed to the view model, which disposes it.
 */
package ru.cn.mvvm.view

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Turns an Observable into a view output: Loading on subscription, Success for each item, and an
 * Error whose retry subscribes again. The subscription lives as long as the view model.
 */
class RxViewOutput<T>(private val viewModel: RxViewModel) {

    private val output = object : ViewOutput<T>() {
        // Makes LiveData's protected setValue reachable from this class; setValue must run on the
        // main thread.
        fun set(result: Result<T>) = setValue(result)
    }
    private var subscription: Disposable? = null

    fun asOutput(): ViewOutput<T> = output

    infix fun source(observable: Observable<T>) {
        // Disposing first stops an earlier source from publishing over the new one. The old
        // subscription stays in the view model's composite, where a second dispose does nothing.
        subscription?.dispose()
        // This runs on the caller's thread, so source must be called on the main thread. retry
        // calls it from the error handler, which observeOn keeps on the main thread.
        output.set(Result.Loading)
        subscription = observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ output.set(Result.Success(it)) }, { output.set(Result.Error(it) { source(observable) }) })
            .also { viewModel.bind(it) }
    }
}
