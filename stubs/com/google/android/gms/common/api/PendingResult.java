// Stand-in for Play Services (PendingResult): the result is delivered on the main thread once known.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
