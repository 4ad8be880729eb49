// Stand-in for the Audience Network SDK's listener for the video "pause" event.
package com.facebook.ads.internal.view.d.a;

import com.facebook.ads.internal.event.s;

public abstract class k extends s<j> {
    @Override
    public final Class<j> a() {
        return j.class;
    }
}
