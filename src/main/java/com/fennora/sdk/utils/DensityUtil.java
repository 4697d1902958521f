package com.fennora.sdk.utils;

import android.content.res.Resources;

public class DensityUtil {

    /**
     * dp to whole pixels with the screen's density, rounded, e.g. 4dp at density 2.5 gives 10.
     */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
