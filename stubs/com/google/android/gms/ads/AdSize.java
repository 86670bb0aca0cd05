package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for Google's ads SDK (not served here): the smart banner's height, 32 dp on screens at
 * most 400 dp tall, 50 dp up to 720 dp, else 90 dp, in pixels.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenDp = metrics.heightPixels / metrics.density;
        int bannerDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return (int) (bannerDp * metrics.density + 0.5f);
    }
}
