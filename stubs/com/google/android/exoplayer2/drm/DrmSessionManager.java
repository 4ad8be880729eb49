// Stand-in for ExoPlayer 2.9 (DrmSessionManager).
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
