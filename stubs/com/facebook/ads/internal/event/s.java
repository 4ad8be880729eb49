// Stand-in for the Audience Network SDK's event-bus listener base: the event class it takes, and the handler.
package com.facebook.ads.internal.event;

public abstract class s<E extends q> {
    public abstract Class<E> a();

    public abstract void a(E event);
}
