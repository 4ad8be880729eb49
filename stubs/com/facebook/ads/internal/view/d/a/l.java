// Stand-in for the Audience Network SDK's video "show" event.
package com.facebook.ads.internal.view.d.a;

import com.facebook.ads.internal.event.q;

public class l extends q {
}
