/*
 * Compares version strings and returns -1, 0 or 1, the way a Comparator does.
 */
package ru.dorvolio.ads_core;

public final class Versions {
    private Versions() {
    }

    /**
     * Compares dotted version strings part by part as numbers; a missing part counts as 0.
     */
    public static int compare(String v1, String v2) {
        // For example, "1.10" comes after "1.9", and "1.2" equals "1.2.0".
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parsePart(a[i]) : 0;
            int y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
