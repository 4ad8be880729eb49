// Stand-in for the Audience Network SDK's event bus: hands each event to the listeners of its class.
package com.facebook.ads.internal.event;

import java.util.ArrayList;
import java.util.List;

public class r<T extends s, E extends q> {
    private final List<T> listeners = new ArrayList<T>();

    public void a(T listener) {
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public void a(E event) {
        for (T listener : new ArrayList<T>(listeners)) {
            if (listener.a().isInstance(event)) listener.a(event);
        }
    }
}
