/*
 * The class is sealed, so a when over menu rows can cover every case. Only Account carries data
 * and is a class; every other row is a single object.
 */
package ru.cn.tv.mobile.menu

/** A row of the drawer menu. */
sealed class MenuItem {
    object Separator : MenuItem()
    object SignIn : MenuItem()
    class Account(val username: String) : MenuItem()
    object Purchases : MenuItem()
    object PromoCodes : MenuItem()
    object TvRecordings : MenuItem()
    object Popular : MenuItem()
    object Highlights : MenuItem()
    object WatchHistory : MenuItem()
    object Settings : MenuItem()
    object Faq : MenuItem()
    object Feedback : MenuItem()
    object DisableAds : MenuItem()
}
