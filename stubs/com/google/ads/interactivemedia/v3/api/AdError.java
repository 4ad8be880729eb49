// Stand-in for Google IMA's AdError (com.google.ads.interactivemedia.v3:interactivemedia); the
// codes the app tells apart, numbered as the VAST error codes they match.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    private final AdErrorCode code;

    public AdError(AdErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public AdErrorCode getErrorCode() {
        return code;
    }

    public enum AdErrorCode {
        INTERNAL_ERROR(900),
        VAST_MALFORMED_RESPONSE(100),
        UNKNOWN_AD_RESPONSE(200),
        VAST_TOO_MANY_REDIRECTS(302),
        VAST_LINEAR_ASSET_MISMATCH(403),
        VIDEO_PLAY_ERROR(405),
        VAST_ASSET_NOT_FOUND(401);

        private final int number;

        AdErrorCode(int number) {
            this.number = number;
        }

        public int getErrorNumber() {
            return number;
        }
    }
}
