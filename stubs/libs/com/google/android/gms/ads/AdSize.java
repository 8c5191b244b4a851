/*
 * Stand-in for Google Mobile Ads' AdSize: an anchored adaptive banner size, the given width in dp
 * and a height of 15% of the screen height, kept between 50 and 90 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = (int) (metrics.heightPixels / metrics.density);
        return new AdSize(width, Math.max(50, Math.min(90, screenHeight * 15 / 100)));
    }
}
