/*
 * Converts dimension resources and display metrics into layout sizes: density-independent values,
 * drawable aspect ratios, screen sizes in pixels, and the width left after subtracting two
 * dimensions and a fixed margin.
 */
package com.lanronex.amazonfresh.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class SizeUtils {

    /**
     * Raw pixels that are not scaled by density; the field is public and not final, so changing it
     * affects every getScaledPixelWidth call.
     */
    public static int DEFAULT_MARGIN_PADDING = 20;

    public static float getTextSize(Context context, int referenceResId) {
        // getDimension returns pixels, so dividing by density gives dp; e.g. 36 px at density 3.0
        // gives 12.
        return context.getResources().getDimension(referenceResId) / context.getResources().getDisplayMetrics().density;
    }

    public static float getSize(Context context, int referenceResId) {
        return context.getResources().getDimension(referenceResId) / context.getResources().getDisplayMetrics().density;
    }

    public static float getAspectRatioForImageDrawableResource(Context context, int imageDrawableResId) {
        float width = context.getResources().getDrawable(imageDrawableResId).getIntrinsicWidth();
        float height = context.getResources().getDrawable(imageDrawableResId).getIntrinsicHeight();
        // E.g. 300 by 150 gives 2.0; a drawable without an intrinsic size reports -1 for that
        // side.
        return width / height;
    }

    public static int getScreenWidthPixels(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeightPixels(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getScaledPixelWidth(Context context, int soughtWidth, int resourceDrawableStartId, int resourceDrawableEndId) {
        int startSize = context.getResources().getDimensionPixelSize(resourceDrawableStartId);
        int endSize = context.getResources().getDimensionPixelSize(resourceDrawableEndId);
        // E.g. a sought width of 1080 with end sizes of 40 and 40 gives 1080 - 40 - 40 - 20 = 980;
        // small widths can give a negative result.
        return soughtWidth - startSize - endSize - DEFAULT_MARGIN_PADDING;
    }
}
