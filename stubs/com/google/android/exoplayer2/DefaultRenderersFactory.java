// Stand-in for ExoPlayer 2.9 (DefaultRenderersFactory): the stand-in player has one video, one audio and one text renderer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    /**
     * Both constructors ignore their arguments here, unlike ExoPlayer, which builds renderers from
     * them.
     */
    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }

    public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   int extensionRendererMode) {
    }
}
