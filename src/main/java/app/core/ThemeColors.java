package app.core;

import android.graphics.Color;

/**
 * Text sizes (dp) and colours of the grid and the keypad.
 */
public final class ThemeColors {

    public static final int gridTextSize = 18;
    public static final int keyTextSize = 22;

    public static int getTextColor() {
        return Color.BLACK;
    }
}
