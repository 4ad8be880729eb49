/*
 * Base for adapters that play video ads on the target given by RenderingSettings, which the
 * mid-roll and pre-roll classes set before show(). Subclasses compare media file sizes against the
 * two bounds taken from the screen.
 */
package ru.cn.ad.video;

import android.content.Context;
import android.util.DisplayMetrics;

import ru.dorvolio.ads_core.AdAdapter;
import ru.dorvolio.moneyminer_api.data.replies.AdSystem;

/**
 * A video ad played on the app's own player. Media files are chosen by height: the screen's short
 * side is the optimal one, its long side the largest allowed.
 */
public abstract class VideoAdAdapter extends AdAdapter {
    protected final int optimalVideoDimension;
    protected final int maxVideoDimension;

    /**
     * Null until setRenderingSettings is called.
     */
    private RenderingSettings renderingSettings;

    public VideoAdAdapter(Context context, AdSystem adSystem) {
        super(context, adSystem);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The result does not depend on orientation: a 1920x1080 screen gives 1080 as optimal and
        // 1920 as maximum either way round.
        optimalVideoDimension = Math.min(metrics.widthPixels, metrics.heightPixels);
        maxVideoDimension = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public RenderingSettings getRenderingSettings() {
        return renderingSettings;
    }

    public void setRenderingSettings(RenderingSettings renderingSettings) {
        this.renderingSettings = renderingSettings;
    }
}
