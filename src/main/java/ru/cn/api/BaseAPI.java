/*
 * Holds what the API clients share. ParseException is unchecked, so ServiceLocator's response
 * converter can throw it from convert().
 */
package ru.cn.api;

/**
 * What the backend clients share.
 */
public class BaseAPI {

    /**
     * A reply that came but could not be read.
     */
    public static class ParseException extends RuntimeException {
        public ParseException(String message) {
            super(message);
        }

        public ParseException(Throwable cause) {
            super(cause);
        }
    }
}
