/*
 * A checked exception for ad failures, which can carry an underlying cause.
 */
package ru.cn.ad.video;

public class AdvertisementException extends Exception {
    public AdvertisementException(String message) {
        super(message);
    }

    public AdvertisementException(String message, Throwable cause) {
        super(message, cause);
    }
}
