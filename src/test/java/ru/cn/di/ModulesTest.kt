/*
 * Checks that view models built through ViewModels take their constructor arguments from the
 * Toothpick scope opened on the application, with the modules a set-top box start installs. Two
 * activities are built and each asks for a StbLikeViewModel; the assertions then compare what the
 * two received. The scope is opened inside the test and closed after it.
 */
package ru.cn.di

import android.content.Context
import android.support.v4.app.FragmentActivity

import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import ru.cn.domain.account.AccountUseCase
import ru.cn.domain.tv.CurrentCategory
import ru.cn.mvvm.RxLoader
import ru.cn.mvvm.view.RxViewModel
import ru.cn.mvvm.view.ViewModels
import toothpick.Toothpick

/** Takes what the set-top box view models take, through a package-private constructor. */
class StbLikeViewModel internal constructor(
    val context: Context,
    val loader: RxLoader,
    val accountUseCase: AccountUseCase,
    val currentCategory: CurrentCategory
) : RxViewModel()

@RunWith(RobolectricTestRunner::class)
class ModulesTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Closing the scope after each test keeps the installed bindings from carrying over into
        // the next test that opens a scope on the same application.
        Toothpick.closeScope(app)
    }

    @Test
    fun viewModelsOfOneAppShareTheModulesBindings() {
        // As App does at start on a set-top box.
        Toothpick.openScope(app).installModules(ApplicationModule(app), CatalogueModule(), StbModule())

        val first = ViewModels.get(Robolectric.buildActivity(FragmentActivity::class.java).setup().get(), StbLikeViewModel::class.java)
        val second = ViewModels.get(Robolectric.buildActivity(FragmentActivity::class.java).setup().get(), StbLikeViewModel::class.java)

        // The Context handed in is the application itself, not either of the activities.
        assertSame(app, first.context)
        assertSame(first.loader, second.loader)
        assertSame(first.accountUseCase, second.accountUseCase)
        // One category for all the set-top box screens.
        assertSame(first.currentCategory, second.currentCategory)
    }
}
