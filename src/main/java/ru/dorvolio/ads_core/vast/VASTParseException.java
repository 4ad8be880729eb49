/*
 * Checked exception for VAST parsing that carries a numeric code beside the message, with an
 * optional cause.
 */
package ru.dorvolio.ads_core.vast;

public class VASTParseException extends Exception {
    public final int code;

    public VASTParseException(String message, int code) {
        super(message);
        this.code = code;
    }

    public VASTParseException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
