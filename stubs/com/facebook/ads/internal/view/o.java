// Stand-in for the Audience Network SDK's ad video view: its state and event bus (no renderer: playback only changes the state).
package com.facebook.ads.internal.view;

import android.content.Context;
import android.view.View;

import com.facebook.ads.VideoStartReason;
import com.facebook.ads.internal.event.q;
import com.facebook.ads.internal.event.r;
import com.facebook.ads.internal.event.s;
import com.facebook.ads.internal.view.d.c.d;

public class o extends View {
    private final r<s, q> eventBus = new r<s, q>();
    private d state = d.PREPARED;

    public o(Context context) {
        super(context);
    }

    public r<s, q> getEventBus() {
        return eventBus;
    }

    public d getState() {
        return state;
    }

    public void a(VideoStartReason reason) {
        boolean first = state == d.PREPARED;
        state = d.STARTED;
        eventBus.a(first ? new com.facebook.ads.internal.view.d.a.b() : new com.facebook.ads.internal.view.d.a.h());
    }

    public void d() {
        state = d.PAUSED;
        eventBus.a(new com.facebook.ads.internal.view.d.a.j());
    }
}
