// Stand-in for the Audience Network SDK's listener for the video "show" event.
package com.facebook.ads.internal.view.d.a;

import com.facebook.ads.internal.event.s;

public abstract class m extends s<l> {
    @Override
    public final Class<l> a() {
        return l.class;
    }
}
