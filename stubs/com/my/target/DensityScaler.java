// Stand-in for the myTarget SDK's DensityScaler: dp to pixels at the screen's density.
package com.my.target;

import android.content.Context;

public final class DensityScaler {
    private final float density;

    private DensityScaler(float density) {
        this.density = density;
    }

    public static DensityScaler from(Context context) {
        return new DensityScaler(context.getResources().getDisplayMetrics().density);
    }

    public int toPx(int dp) {
        return Math.round(dp * density);
    }
}
