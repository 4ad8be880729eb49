/*
 * Binds CurrentCategory as a singleton of the scope this module is installed in, so the screens
 * there share one instance.
 */
package ru.cn.di

import ru.cn.domain.tv.CurrentCategory
import toothpick.config.Module

/** Set-top box state shared by its screens: the category chosen in the menu. */
class StbModule : Module() {
    init {
        bind(CurrentCategory::class.java).singletonInScope()
    }
}
