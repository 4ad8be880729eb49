// Stand-in for the Audience Network SDK's public VideoStartReason: why a video started.
package com.facebook.ads;

/**
 * Only USER_STARTED is declared here, whereas the Audience Network SDK's enum also has NOT_STARTED
 * and AUTO_STARTED.
 */
public enum VideoStartReason {
    USER_STARTED
}
