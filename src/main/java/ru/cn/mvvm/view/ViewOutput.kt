/*
 * Adds Kotlin-lambda observers to a LiveData of Result. observe passes on every non-null Result,
 * while observeValue unwraps Success data and drops Loading and Error, so a caller that uses only
 * observeValue never sees errors or their retry.
 */
package ru.cn.mvvm.view

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer

/** A view model's output as the results of its loading. */
open class ViewOutput<T> : LiveData<Result<T>>() {

    /** Observes each result; a LiveData observer would be handed nullable values. */
    fun observe(owner: LifecycleOwner, observer: (Result<T>) -> Unit) {
        observe(owner, Observer { result -> if (result != null) observer(result) })
    }

    /** Observes only the loaded values. */
    fun observeValue(owner: LifecycleOwner, observer: (T) -> Unit) {
        observe(owner, Observer { result -> if (result is Result.Success) observer(result.data) })
    }
}
