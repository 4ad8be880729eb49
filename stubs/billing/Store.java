// Stand-in for the app store's in-app billing service: a store that sells nothing. It declines
// every purchase the app asks for, so everything stays unpaid.
package billing;

import android.content.Context;

public final class Store {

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

    /** Asks the store to sell the product; the stand-in declines. */
    public boolean purchase(String productId) {
        return false;
    }
}
