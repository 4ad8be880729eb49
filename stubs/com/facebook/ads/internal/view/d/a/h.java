// Stand-in for the Audience Network SDK's video "play" event.
package com.facebook.ads.internal.view.d.a;

import com.facebook.ads.internal.event.q;

public class h extends q {
}
