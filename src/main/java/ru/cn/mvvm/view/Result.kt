/*
 * Loading and Error are Result<Nothing>, so with out T a single value fits any Result<T>; retry
 * only runs the callback that Error was built with.
 */
package ru.cn.mvvm.view

/** What a view shows of a loading value: progress, the value, or an error it may retry. */
sealed class Result<out T> {
    object Loading : Result<Nothing>()
    class Success<T>(val data: T) : Result<T>()
    class Error(val error: Throwable, private val onRetry: () -> Unit) : Result<Nothing>() {
        fun retry() = onRetry()
    }
}
