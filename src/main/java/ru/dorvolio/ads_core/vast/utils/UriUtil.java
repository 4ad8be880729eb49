/*
 * Static helper that resolves relative URIs against a base using java.net.URI.
 */
package ru.dorvolio.ads_core.vast.utils;

import java.net.URI;

public final class UriUtil {
    private UriUtil() {
    }

    /**
     * Resolves a URI found in a document against the document's own address; an absolute URI, or
     * one that can't be resolved, is returned trimmed as it is.
     */
    public static String resolve(String baseUri, String uri) {
        String trimmed = uri.trim();
        // Without a base there is nothing to resolve against, so the trimmed URI comes back
        // unchanged.
        if (baseUri == null) {
            return trimmed;
        }
        try {
            return URI.create(baseUri).resolve(trimmed).toString();
        } catch (IllegalArgumentException e) {
            return trimmed;
        }
    }
}
