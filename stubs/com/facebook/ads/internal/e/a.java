// Stand-in for the Audience Network SDK's database callback: a result or an error code and message.
package com.facebook.ads.internal.e;

public abstract class a<T> {
    public void a(int code, String message) {
    }

    public void a(T result) {
    }
}
