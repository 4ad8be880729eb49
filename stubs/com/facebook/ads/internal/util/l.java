// Stand-in for the Audience Network SDK's event callback type.
package com.facebook.ads.internal.util;

public interface l {
}
