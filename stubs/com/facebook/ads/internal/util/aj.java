// Stand-in for the Audience Network SDK's click parameters.
package com.facebook.ads.internal.util;

public class aj {
}
