// Stand-in for the Audience Network SDK's listener for the video "play" event.
package com.facebook.ads.internal.view.d.a;

import com.facebook.ads.internal.event.s;

public abstract class i extends s<h> {
    @Override
    public final Class<h> a() {
        return h.class;
    }
}
