/*
 * get opens the owner's scope path, wraps it in a factory and asks ViewModelProviders for the
 * model. ViewModelProviders calls create only when the owner holds no model of that class yet, so
 * a retained model is returned as it is, although the module is still installed. Each opened path
 * gets a lifecycle observer that closes the owner's own scope on ON_DESTROY.
 */
package ru.cn.mvvm.view

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import toothpick.Scope
import toothpick.Toothpick
import toothpick.config.Module

/**
 * Builds view models from Toothpick scopes: application, then activity, then fragment. A module
 * given here is installed in the owner's scope, so an activity's bindings reach its fragments'
 * view models. A view model's constructor needs no @Inject: its single constructor, package-private
 * or not, gets each parameter from the scope.
 */
object ViewModels {

    @JvmStatic
    fun <T : ViewModel> get(fragment: Fragment, modelClass: Class<T>): T = get(fragment, modelClass, null)

    @JvmStatic
    fun <T : ViewModel> get(fragment: Fragment, modelClass: Class<T>, module: (Module.() -> Unit)?): T {
        val activity = fragment.requireActivity()
        // activityScope opens the activity's scope first and supplies its name, so the fragment's
        // scope becomes its child; openScopes returns scopes that are already open instead of
        // creating new ones.
        val scope = scope(fragment, activity.application, activityScope(activity).name, fragment)
        return ViewModelProviders.of(fragment, factory(scope, module)).get(modelClass)
    }

    @JvmStatic
    fun <T : ViewModel> get(activity: FragmentActivity, modelClass: Class<T>): T = get(activity, modelClass, null)

    @JvmStatic
    fun <T : ViewModel> get(activity: FragmentActivity, modelClass: Class<T>, module: (Module.() -> Unit)?): T =
        ViewModelProviders.of(activity, factory(activityScope(activity), module)).get(modelClass)

    private fun activityScope(activity: FragmentActivity) = scope(activity, activity.application, activity)

    /** Opens the scope path, and closes its last scope when the owner is destroyed. */
    private fun scope(owner: LifecycleOwner, vararg names: Any): Scope {
        val scope = Toothpick.openScopes(*names)
        // Only the last name, which is the owner itself, is closed. Toothpick closes its child
        // scopes with it, so destroying an activity also closes its fragments' scopes, while the
        // application scope stays open.
        owner.lifecycle.addObserver(GenericLifecycleObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) Toothpick.closeScope(names.last())
        })
        return scope
    }

    private fun factory(scope: Scope, module: (Module.() -> Unit)?) = object : ViewModelProvider.Factory {
        init {
            module?.let { scope.installModules(Module().apply(it)) }
        }

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // single() throws when the class declares more than one constructor.
            val constructor = modelClass.declaredConstructors.single()
            constructor.isAccessible = true
            // Each parameter is looked up by its raw class alone, so two parameters of the same
            // type are resolved by the same key and generic type arguments play no part.
            val arguments = constructor.parameterTypes.map { scope.getInstance(it) }
            return modelClass.cast(constructor.newInstance(*arguments.toTypedArray()))!!
        }
    }
}
