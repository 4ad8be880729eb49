/*
 * Sends product events through report(), which drops them until init has run and otherwise passes
 * the event name and its ordered attributes to DorvolioTracker.tracking. The public methods only
 * fix each event's name and attribute keys and turn ids and enums into strings.
 */
package ru.cn.domain.statistics

import android.app.Application
import ru.cn.domain.statistics.dorvolio.DorvolioTracker
import ru.cn.utils.Logger

/**
 * Product events (purchases, favourites, paid content, promo codes). Once init has run, each one
 * goes to the tracking service as a "tracking" event under the domain "AppMetrica_<event>", as
 * AmberData's login does, so DorvolioTracker must be set up; a debug build also writes it to the
 * device log. Before init nothing is reported.
 */
object AppMetrica {
    /**
     * Set by init and never cleared; before that, report returns at once.
     */
    private var started = false
    /**
     * Debug logging is on when init was told the build is not a release.
     */
    private var logged = false

    enum class FavoriteSource { PLAYER, SCHEDULE }

    sealed class PromoCodeSource {
        object Menu : PromoCodeSource()
        class Web(val code: String) : PromoCodeSource()
    }

    @JvmStatic
    fun init(app: Application, release: Boolean) {
        started = true
        logged = !release
    }

    @JvmStatic
    fun reportRevenue(productId: String) = report("revenue", "product_id" to productId)

    @JvmStatic
    fun reportPurchase(productId: String) = report("purchase", "product_id" to productId)

    @JvmStatic
    fun reportCheckout(productId: String) = report("checkout", "product_id" to productId)

    @JvmStatic
    fun reportAppOpen() = report("app_open")

    /**
     * For example reportFavorite(42, SCHEDULE) sends "AppMetrica_favorite" with channel_id "42"
     * and source "schedule".
     */
    @JvmStatic
    fun reportFavorite(channelId: Long, source: FavoriteSource) =
        report("favorite", "channel_id" to channelId.toString(), "source" to source.name.lowercase())

    @JvmStatic
    fun reportPaidChannel(channelId: Long) = report("paid_channel", "channel_id" to channelId.toString())

    @JvmStatic
    fun reportPaidShow(telecastId: Long) = report("paid_show", "telecast_id" to telecastId.toString())

    @JvmStatic
    fun reportPack(product: String) = report("pack", "product" to product)

    @JvmStatic
    fun reportPromoCodeAccept(code: String) = report("promocode_accept", "code" to code)

    @JvmStatic
    fun reportPromoCodeEnter(code: String) = report("promocode_enter", "code" to code)

    @JvmStatic
    fun reportPromoCodeOpen(source: PromoCodeSource) = when (source) {
        // Only the web source carries a code, added as a third attribute after source.
        PromoCodeSource.Menu -> report("promocode_open", "source" to "menu")
        is PromoCodeSource.Web -> report("promocode_open", "source" to "web", "code" to source.code)
    }

    @JvmStatic
    fun reportSubscribes() = report("subscriptions_open")

    @JvmStatic
    fun reportTryTrial(channelId: Long) = report("try_trial", "channel_id" to channelId.toString())

    private fun report(event: String, vararg attributes: Pair<String, String>) {
        if (!started) return
        // linkedMapOf keeps the attributes in call order, which is how they are logged and sent; a
        // repeated key would keep its last value.
        val params = linkedMapOf(*attributes)
        if (logged) Logger.i("AppMetrica", "$event $params")
        DorvolioTracker.tracking("AppMetrica_$event", params)
    }
}
