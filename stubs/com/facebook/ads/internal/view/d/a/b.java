// Stand-in for the Audience Network SDK's video "start" event.
package com.facebook.ads.internal.view.d.a;

import com.facebook.ads.internal.event.q;

public class b extends q {
}
