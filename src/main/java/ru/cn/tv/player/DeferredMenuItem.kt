/*
 * Holds four menu item properties, each paired with the MenuItem setter that applies it, and
 * setMenuItem points all four at one MenuItem.
 */
package ru.cn.tv.player

import android.view.MenuItem
import ru.cn.utils.DeferredAttribute

class DeferredMenuItem {

    val iconRes = DeferredAttribute<MenuItem, Int>(MenuItem::setIcon)
    val clickListener = DeferredAttribute<MenuItem, MenuItem.OnMenuItemClickListener>(MenuItem::setOnMenuItemClickListener)
    val showAsAction = DeferredAttribute<MenuItem, Int>(MenuItem::setShowAsAction)
    val isVisible = DeferredAttribute<MenuItem, Boolean>(MenuItem::setVisible)

    /**
     * Each of the four attributes receives this same item as its target.
     */
    fun setMenuItem(menuItem: MenuItem) {
        iconRes.setTarget(menuItem)
        clickListener.setTarget(menuItem)
        showAsAction.setTarget(menuItem)
        isVisible.setTarget(menuItem)
    }
}
