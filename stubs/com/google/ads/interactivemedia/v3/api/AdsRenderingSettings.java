// Stand-in for Google IMA's AdsRenderingSettings (com.google.ads.interactivemedia.v3:interactivemedia).
package com.google.ads.interactivemedia.v3.api;

import java.util.List;

public interface AdsRenderingSettings {
    void setMimeTypes(List<String> mimeTypes);

    void setBitrateKbps(int bitrate);
}
