package com.am.bottle;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts a length in pixels to density-independent pixels for the display's density.
 */
public class PixelsConverter {

    public static float convertPixelToDp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
