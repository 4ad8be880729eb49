// Stand-in for the Audience Network SDK's URI action base.
package com.facebook.ads.internal.a;

public abstract class a {
    public abstract com.facebook.ads.internal.util.b.a a();

    public abstract void b();
}
