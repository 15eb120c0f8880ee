package app.core;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts density-independent sizes to pixels with the display's density.
 */
public final class ScaleUtil {

    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    public static int dp(int value) {
        return Math.round(value * metrics.density);
    }

    public static int dpToPx(int value) {
        return dp(value);
    }

    // A size in dp as the sp value of TextView.setTextSize, so text keeps its size whatever the
    // user's font scale.
    public static float toTextSize(int value) {
        return value * metrics.density / metrics.scaledDensity;
    }
}
