/*
 * Binds ready-made instances into the application scope: the application context, one RxLoader
 * built on it and one AccountUseCase, each handed out as the same object to every request.
 */
package ru.cn.di

import android.content.Context
import ru.cn.domain.account.AccountUseCase
import ru.cn.mvvm.RxLoader
import toothpick.config.Module

/** What the application scope gives every view model and use case. */
class ApplicationModule(context: Context) : Module() {
    init {
        // Falls back to the given context when it has no application context yet.
        val appContext = context.applicationContext ?: context
        bind(Context::class.java).toInstance(appContext)
        bind(RxLoader::class.java).toInstance(RxLoader(appContext))
        bind(AccountUseCase::class.java).toInstance(AccountUseCase())
    }
}
