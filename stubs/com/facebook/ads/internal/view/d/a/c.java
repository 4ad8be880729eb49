// Stand-in for the Audience Network SDK's listener for the video "start" event.
package com.facebook.ads.internal.view.d.a;

import com.facebook.ads.internal.event.s;

public abstract class c extends s<b> {
    @Override
    public final Class<b> a() {
        return b.class;
    }
}
