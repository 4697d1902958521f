package com.fennora.sdk.utils;

import com.fennora.websdk.view.CountDownView;

public class DensityUtil {

    /**
     * dp to whole pixels with the screen's density, rounded, e.g. 4dp at density 2.5 gives 10.
     */
    public static int dp2px(float dp) {
        return (int) CountDownView.dip2px(dp);
    }
}
