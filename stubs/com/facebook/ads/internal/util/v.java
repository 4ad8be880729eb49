// Stand-in for the Audience Network SDK's icon decoder; the art is missing, so each icon is a plain grey 24dp square.
package com.facebook.ads.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class v {
    public static Bitmap a(Context context, s icon) {
        int size = Math.round(24f * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }
}
