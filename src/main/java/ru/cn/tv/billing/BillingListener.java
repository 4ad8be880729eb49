/*
 * The constructor's fragment is the page into which both purchase answers and promo addresses are
 * loaded, and close is whatever the host does when the page stops. Every other callback only
 * reports to AnalyticsManager.
 */
package ru.cn.tv.billing;

import org.json.JSONObject;

import ru.cn.domain.PurchaseManager;
import ru.cn.domain.statistics.AnalyticsManager;

/**
 * What the billing page's store calls do, for any host of a BillingFragment: a purchase asks the
 * app's store and tells the page its answer, the page's stop closes it, the rest is tracked.
 */
public class BillingListener implements BillingFragment.BillingFragmentListener {
    private final BillingFragment fragment;
    private final Runnable close;

    public BillingListener(BillingFragment fragment, Runnable close) {
        this.fragment = fragment;
        this.close = close;
    }

    /** The page learns the store's answer from an 'onPurchaseComplete' event, as it got the store. */
    @Override
    public void onPurchase(String productId) {
        AnalyticsManager.purchase_start(productId);
        // purchase returns a boolean directly, so the page hears the outcome within this call.
        // purchase_complete is tracked only on true, but the event is dispatched with purchased
        // false as well.
        boolean purchased = PurchaseManager.purchase(productId);
        if (purchased) {
            AnalyticsManager.purchase_complete(productId, 0);
        }
        // JSONObject.quote turns productId into a quoted, escaped string, so it appears in the
        // script as one JavaScript string literal, and purchased prints as true or false. Example:
        // productId month gives purchaseEvent.productId = "month";.
        fragment.load("javascript:purchaseEvent = document.createEvent('Events');"
                + " purchaseEvent.initEvent('onPurchaseComplete');"
                + "purchaseEvent.productId = " + JSONObject.quote(productId) + ";"
                + "purchaseEvent.purchased = " + purchased + ";"
                + "document.dispatchEvent(purchaseEvent);", false);
    }

    @Override
    public void onSelectProduct(String productId) {
        AnalyticsManager.trackProductClick(productId);
    }

    @Override
    public void onTryTrial(String channelId) {
        // channelId arrives as text; anything other than a decimal long makes parseLong throw
        // NumberFormatException.
        AnalyticsManager.trackTryTrialClick(Long.parseLong(channelId));
    }

    @Override
    public void onManageSubscribe(int storeId) {
        AnalyticsManager.trackSubscriptionsOpen();
    }

    @Override
    public void onBillingFragmentStop() {
        close.run();
    }

    /** The page asks for the promo code page at the given address, which opens in its place. */
    @Override
    public void onPromoCodeOpen(String url) {
        fragment.load(url, false);
    }

    @Override
    public void onPromoCodeEnter(String message) {
        AnalyticsManager.trackPromoCodeEnter(message);
    }

    @Override
    public void onPromoCodeAccept(String message) {
        AnalyticsManager.trackPromoCodeAccept(message);
    }
}
