// Stand-in for the Audience Network SDK's video overlay base: a layout bound to an ad video view.
package com.facebook.ads.internal.view.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.view.o;

public abstract class n extends RelativeLayout {
    private o videoView;

    public n(Context context) {
        super(context);
    }

    public n(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Binds the overlay to the video view. */
    public void a(o videoView) {
        this.videoView = videoView;
        a_(videoView);
    }

    /** Hook run on binding; an overlay that follows the video's events registers its listeners here. */
    protected void a_(o videoView) {
    }

    public o getVideoView() {
        return videoView;
    }
}
