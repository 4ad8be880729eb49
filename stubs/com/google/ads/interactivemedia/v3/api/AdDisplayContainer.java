// Stand-in for Google IMA's AdDisplayContainer (com.google.ads.interactivemedia.v3:interactivemedia).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public interface AdDisplayContainer {
    void setPlayer(VideoAdPlayer player);

    void setAdContainer(ViewGroup container);
}
