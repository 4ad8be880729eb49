/*
 * Shows a billing web page inside the WebView host and links its scripts to native purchase
 * handling. The page URL comes from BillingViewModel's LiveData, set from fragment arguments in
 * onCreate or later through pinAuthorize and purchaseOptions. Each new URL registers a "store"
 * JavaScript object and loads with history cleared. When that load finishes, an onStoreReady DOM
 * event carrying the object is sent to the page. Script calls on the object arrive off the UI
 * thread and are reposted to the activity's UI thread before they reach BillingFragmentListener.
 */
package ru.cn.tv.billing;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ru.cn.mvvm.view.ViewModels;
import ru.cn.tv.WebviewFragment;

@SuppressLint("SetJavaScriptEnabled")
public class BillingFragment extends WebviewFragment {
    private BillingViewModel viewModel;

    /**
     * True only when the fragment was created with arguments; onStop then tells the listener the
     * billing screen stopped.
     */
    private boolean needReloadCacheOnStop = false;
    /**
     * Set for every new URL and cleared at the first onPageFinished after it, so the ready event
     * is sent once per URL.
     */
    private boolean needCallOnStoreReady;

    /**
     * Kept apart from the WebviewFragment listener, which has its own private field and type.
     */
    private BillingFragmentListener listener;

    public interface BillingFragmentListener {
        void onPurchase(String productId);

        void onSelectProduct(String productId);

        void onTryTrial(String productId);

        void onManageSubscribe(int storeId);

        void onBillingFragmentStop();

        void onPromoCodeOpen(String url);

        void onPromoCodeEnter(String message);

        void onPromoCodeAccept(String message);
    }


    /**
     * Channel and packet ids are stored only when positive; onCreate reads absent ones as 0, which
     * the view model treats as unset.
     */
    public static BillingFragment newInstance(long contractorId, long channelId, long packetId) {
        Bundle args = new Bundle();

        args.putLong("contractor_id", contractorId);

        if (channelId > 0) {
            args.putLong("channel_id", channelId);
        }

        if (packetId > 0) {
            args.putLong("packet_id", packetId);
        }

        BillingFragment fragment = new BillingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Contractor id plus a flag choosing that page variant in the view model's URL builder.
     */
    public static BillingFragment newInstancePeersTVPlus() {
        Bundle args = new Bundle();
        args.putLong("contractor_id", 2);
        args.putBoolean("peerstv_plus", true);

        BillingFragment fragment = new BillingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The promo_codes flag makes the view model build the promo-code URL instead of the private
     * office URL.
     */
    public static BillingFragment newInstancePromoCodes() {
        Bundle args = new Bundle();
        args.putLong("contractor_id", 2);
        args.putBoolean("promo_codes", true);

        BillingFragment fragment = new BillingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @SuppressLint("AddJavascriptInterface")
    private void setPageUrl(String url) {
        needCallOnStoreReady = true;
        webView.addJavascriptInterface(new StoreJsObject(), "store");
        load(url, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModels.get(this, BillingViewModel.class);
        // Every URL the view model publishes is loaded through setPageUrl.
        viewModel.pageUrl().observe(this, this::setPageUrl);

        Bundle args = getArguments();

        // Without arguments no URL is requested until pinAuthorize or purchaseOptions is called.
        if (args != null) {
            needReloadCacheOnStop = true;
            long contractorId = args.getLong("contractor_id");
            long channelId = args.getLong("channel_id", 0);
            long packetId = args.getLong("packet_id", 0);
            boolean peersTVPlus = args.getBoolean("peerstv_plus");
            boolean promoCode = args.getBoolean("promo_codes");

            // PIN authorization is off, and the fixed close URL is given as the callback.
            viewModel.setBillingParams(contractorId, channelId, packetId, peersTVPlus, promoCode, false, "http://close/");
            // Shows the spinner until the page's own callbacks take it over.
            showProgressUntilSetUrl();
        }
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Log.d("BillingFragment", "onPageFinished");

        if (needCallOnStoreReady) {
            // A javascript: URL runs this script in the current page; it creates an onStoreReady
            // event, attaches the store object and dispatches it on the document.
            webView.loadUrl("javascript:" +
                    "readyEvent = document.createEvent('Events');" +
                    " readyEvent.initEvent('onStoreReady');" +
                    "readyEvent.store = store;" +
                    "document.dispatchEvent(readyEvent);"
            );
        }

        // Cleared on every finish, so later finishes, such as in-page navigations, send no further
        // ready events.
        needCallOnStoreReady = false;
    }

    @Override
    public void onStop() {
        Log.d("BillingFragment", "billing stop");

        if (needReloadCacheOnStop) {
            listener.onBillingFragmentStop();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Transparent so the page's own background shows over whatever lies behind the fragment.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void pinAuthorize(long contractorId, String callback) {
        // Zero channel and packet send the URL builder into its pinAuthorize branch; the callback
        // is supplied by the caller.
        viewModel.setBillingParams(contractorId, 0, 0, false, false, true, callback);
    }

    public void purchaseOptions(long contractorId, long channelId, long packetId) {
        // A positive channel or packet id takes precedence over the other page variants in the URL
        // builder.
        viewModel.setBillingParams(contractorId, channelId, packetId, false, false, false, "http://close/");
    }

    public void setListener(BillingFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Exposed to page scripts as "store"; its methods run on a WebView background thread, so each
     * one reposts the listener call to the UI thread.
     */
    private class StoreJsObject {
        @JavascriptInterface
        public void purchase(final String storeName, final String product_id) {
            // The store name is logged but only the product id reaches the listener.
            Log.d("BillingFragment", "get purchase store: " + storeName + " product: " + product_id);
            if (listener != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onPurchase(product_id);
                    }
                });
            }
        }

        @JavascriptInterface
        public void selectProduct(final String productId) {
            Log.d("BillingFragment", "Click on product: " + productId);
            if (listener != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSelectProduct(productId);
                    }
                });
            }
        }

        @JavascriptInterface
        public void tryTrial(final String channelId) {
            Log.d("BillingFragment", "Try trial period for channel: " + channelId);
            if (listener != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTryTrial(channelId);
                    }
                });
            }
        }

        @JavascriptInterface
        public void manageSubscriptions(final int storeId) {
            Log.d("BillingFragment", "manage subscribe");
            if (listener != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onManageSubscribe(storeId);
                    }
                });
            }
        }

        @JavascriptInterface
        public void toPromoCodes(String uri) {
            Log.d("BillingFragment", "open promo codes");
            if (listener != null) {
                getActivity().runOnUiThread(() -> listener.onPromoCodeOpen(uri));
            }
        }

        @JavascriptInterface
        public void enterPromoCode(String message) {
            Log.d("BillingFragment", "enter promo code: " + message);
            if (listener != null) {
                getActivity().runOnUiThread(() -> listener.onPromoCodeEnter(message));
            }
        }

        @JavascriptInterface
        public void acceptPromoCode(String message) {
            Log.d("BillingFragment", "accept promo code: " + message);
            if (listener != null) {
                getActivity().runOnUiThread(() -> listener.onPromoCodeAccept(message));
            }
        }
    }
}
