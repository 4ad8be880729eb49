/*
 * Builds the promo code page address from the service location plus query parameters. The idiom is
 * sent as its lower-cased name, so TV gives tv, and the callback is always sent.
 */
package ru.dorvolio.promocode_api;

import android.net.Uri;

/**
 * Builds the address of the promo code pages from the promo code service's location.
 */
public class PromoCodeUrlFactory {

    public enum Idiom {
        TV,
        MOBILE
    }

    private final String location;

    public PromoCodeUrlFactory(String location) {
        this.location = location;
    }

    /**
     * The main page; a null token or store name is left out.
     */
    public String mainUrl(Idiom idiom, String callback, String token, String storeName) {
        // buildUpon keeps the path and any query already in location, and Uri.Builder encodes each
        // value it appends.
        Uri.Builder builder = Uri.parse(location).buildUpon()
                .appendQueryParameter("dorvolio-platform-idiom", idiom.name().toLowerCase())
                .appendQueryParameter("dorvolio-callback-url", callback);
        if (token != null) {
            builder.appendQueryParameter("token", token);
        }
        if (storeName != null) {
            builder.appendQueryParameter("dorvolio-stores", storeName);
        }
        return builder.build().toString();
    }
}
