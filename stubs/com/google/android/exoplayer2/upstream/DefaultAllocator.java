// Stand-in for ExoPlayer 2.9 (DefaultAllocator).
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {
    /**
     * Ignores both arguments, where the library's allocator hands out buffers of
     * individualAllocationSize bytes.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
