// Stand-in for Play Services (Result).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
