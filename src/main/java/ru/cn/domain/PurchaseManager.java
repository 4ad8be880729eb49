/*
 * Keeps one static billing Store: Init connects it, and the other methods read it, answering null
 * or false while it is unset.
 */
package ru.cn.domain;

import android.content.Context;

import billing.Store;

/** The app store's in-app billing, connected once at start in the main process. */
public class PurchaseManager {
    private static Store store;

    public static void Init(Context context) {
        // A later call replaces the store held from an earlier one.
        store = Store.connect(context.getApplicationContext());
    }

    /** The store the billing pages may sell through, or null before Init. */
    public static String externalStoreName() {
        return store != null ? store.name() : null;
    }

    /** What the billing page's purchase button asks for; true when the store sold the product. */
    public static boolean purchase(String productId) {
        return store != null && store.purchase(productId);
    }
}
