/*
 * Builds renderers exactly as DefaultRenderersFactory does: the context, the DRM session manager
 * for FrameworkMediaCrypto and the extension renderer mode go to the superclass unchanged, and
 * nothing is overridden.
 */
package ru.dorvolio.player.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/**
 * Renderers that keep the codecs' default input buffer sizes (the "default_input_buffers"
 * experiment).
 */
final class DefaultInputBuffersRendererFactory extends DefaultRenderersFactory {

    DefaultInputBuffersRendererFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                       int extensionRendererMode) {
        super(context, drmSessionManager, extensionRendererMode);
    }
}
