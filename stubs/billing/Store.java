// Stand-in for the app store's in-app billing service: a store that sells nothing. It keeps the
// purchases recorded on it (only a test's own recordPurchase call records one) and declines every
// purchase the app asks for, so everything reads as unpaid.
package billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class Store {

    private static final Set<String> purchases = new HashSet<>();

    private final String packageName;

    private Store(String packageName) {
        this.packageName = packageName;
    }

    public static Store connect(Context context) {
        return new Store(context.getPackageName() + ".store");
    }

    /** The store's name as the billing pages know it. */
    public String name() {
        return packageName;
    }

    public synchronized boolean isPurchased(String productId) {
        return purchases.contains(productId);
    }

    /** Asks the store to sell the product; the stand-in declines. */
    public boolean purchase(String productId) {
        return false;
    }

    /** For tests only: a purchase made outside the app. */
    public static synchronized void recordPurchase(String productId) {
        purchases.add(productId);
    }

    public static synchronized void clearPurchases() {
        purchases.clear();
    }
}
