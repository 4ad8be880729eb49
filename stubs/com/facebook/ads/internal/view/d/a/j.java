// Stand-in for the Audience Network SDK's video "pause" event.
package com.facebook.ads.internal.view.d.a;

import com.facebook.ads.internal.event.q;

public class j extends q {
}
