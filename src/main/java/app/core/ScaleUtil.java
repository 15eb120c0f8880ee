/*
 * Converts dp sizes to pixels with the system display density and builds the Paints that draw the
 * figure and its labels. Each public Paint method returns a new object from one of three private
 * factories: paint sets the style, color and dp stroke width, dashed adds a dash pattern to a
 * one-dp stroke, and text sets the color and dp text size. Every size goes through the single
 * static metrics field.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/**
 * Converts density-independent sizes to pixels with the display's density.
 */
public final class ScaleUtil {

    /**
     * These are the system-wide metrics, so no Context is needed; dp, toTextSize and baseSize all
     * depend on them.
     */
    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    /**
     * Rounds to the nearest pixel, e.g. at density 2.75, dp(3) = round(8.25) = 8.
     */
    public static int dp(int value) {
        return Math.round(value * metrics.density);
    }

    public static int dpToPx(int value) {
        return dp(value);
    }

    // A size in dp as the sp value of TextView.setTextSize, so text keeps its size whatever the
    // user's font scale.
    public static float toTextSize(int value) {
        // With density 2 and scaledDensity 2.6 under a larger font scale, 16 gives 16 * 2 / 2.6 ≈
        // 12.3 sp, which setTextSize scales back to 32 px.
        return value * metrics.density / metrics.scaledDensity;
    }

    // One dp in pixels, the unit of the figure's strokes.
    public static final float baseSize = metrics.density;

    // Paints of the figure (StylePalette): black shapes, blue when selected, green and red for
    // the second and third points and lines.
    private static final int selectedColor = Color.rgb(25, 118, 210);
    private static final int secondColor = Color.rgb(46, 125, 50);
    private static final int thirdColor = Color.rgb(198, 40, 40);
    /**
     * Used only by the unselected pointer paint.
     */
    private static final int helperColor = Color.rgb(132, 141, 145);

    /**
     * FILL_AND_STROKE colors both the outline and the inside of a shape; the selected variant is
     * three dp wide instead of two.
     */
    public static Paint segmentPaint() {
        return paint(Paint.Style.FILL_AND_STROKE, Color.BLACK, 2);
    }

    public static Paint selectedSegmentPaint() {
        return paint(Paint.Style.FILL_AND_STROKE, selectedColor, 3);
    }

    public static Paint alternativePointPaint() {
        return paint(Paint.Style.FILL_AND_STROKE, secondColor, 2);
    }

    public static Paint alternative2PointPaint() {
        return paint(Paint.Style.FILL_AND_STROKE, thirdColor, 2);
    }

    /**
     * Every dashed paint strokes only, one dp wide, and differs only in color.
     */
    public static Paint dashedPaint() {
        return dashed(Color.BLACK);
    }

    public static Paint dashedSecondPaint() {
        return dashed(secondColor);
    }

    public static Paint dashedThirdPaint() {
        return dashed(thirdColor);
    }

    public static Paint selectedDashedPaint() {
        return dashed(selectedColor);
    }

    /**
     * STROKE draws outlines only, so closed shapes stay unfilled.
     */
    public static Paint linearPaint() {
        return paint(Paint.Style.STROKE, Color.BLACK, 1);
    }

    public static Paint linearSecondPaint() {
        return paint(Paint.Style.STROKE, secondColor, 1);
    }

    public static Paint linearThirdPaint() {
        return paint(Paint.Style.STROKE, thirdColor, 1);
    }

    public static Paint selectedLinearPaint() {
        return paint(Paint.Style.STROKE, selectedColor, 2);
    }

    public static Paint vectorPaint() {
        return paint(Paint.Style.FILL_AND_STROKE, Color.BLACK, 2);
    }

    public static Paint selectedVectorPaint() {
        return paint(Paint.Style.FILL_AND_STROKE, selectedColor, 3);
    }

    public static Paint pointerPaint() {
        return paint(Paint.Style.STROKE, helperColor, 1);
    }

    public static Paint selectedPointerPaint() {
        return paint(Paint.Style.STROKE, selectedColor, 1);
    }

    public static Paint arcPaint() {
        return paint(Paint.Style.STROKE, Color.BLACK, 1);
    }

    public static Paint arcSelectedPaint() {
        return paint(Paint.Style.STROKE, selectedColor, 2);
    }

    /**
     * Black at alpha 40 of 255 gives a faint shade that leaves what lies beneath visible; the
     * width is ignored by FILL.
     */
    public static Paint interiorPaint() {
        return paint(Paint.Style.FILL, Color.argb(40, 0, 0, 0), 0);
    }

    public static Paint exteriorPaint() {
        return paint(Paint.Style.FILL, Color.WHITE, 0);
    }

    public static Paint interiorPathPaint() {
        return paint(Paint.Style.STROKE, Color.BLACK, 2);
    }

    /**
     * The selection blue at alpha 60, a little stronger than the unselected shade.
     */
    public static Paint selectedInteriorPaint() {
        return paint(Paint.Style.FILL, Color.argb(60, 25, 118, 210), 0);
    }

    public static Paint selectedInternalPaint() {
        return paint(Paint.Style.STROKE, selectedColor, 3);
    }

    public static Paint textPaint() {
        return text(Color.BLACK, 16);
    }

    public static Paint lineTextPaint() {
        return text(Color.BLACK, 16);
    }

    /**
     * Eleven dp, smaller than the sixteen dp of the line label paint.
     */
    public static Paint subLineTextPaint() {
        return text(Color.BLACK, 11);
    }

    public static Paint vectorTextPaint() {
        return text(Color.BLACK, 16);
    }

    public static Paint subVectorTextPaint() {
        return text(Color.BLACK, 11);
    }

    public static Paint arcTextPaint() {
        return text(Color.BLACK, 14);
    }

    public static Paint angleTextPaint() {
        return text(Color.BLACK, 14);
    }

    public static Paint angleTextSolutionPaint() {
        return text(selectedColor, 14);
    }

    /**
     * A new Paint on each call, so a caller may change it without affecting other callers.
     */
    private static Paint paint(Paint.Style style, int color, int width) {
        Paint ret = new Paint(Paint.ANTI_ALIAS_FLAG);
        ret.setStyle(style);
        ret.setColor(color);
        // The width is given in dp and converted here; zero stays zero.
        ret.setStrokeWidth(dp(width));
        return ret;
    }

    private static Paint dashed(int color) {
        Paint ret = paint(Paint.Style.STROKE, color, 1);
        // Draws 8 dp, skips 5 dp, and repeats; phase 0 starts each path with a drawn dash.
        ret.setPathEffect(new DashPathEffect(new float[] {dp(8), dp(5)}, 0));
        return ret;
    }

    /**
     * No style is set, so the Paint keeps its default FILL and only text color and size differ.
     */
    private static Paint text(int color, int size) {
        Paint ret = new Paint(Paint.ANTI_ALIAS_FLAG);
        ret.setColor(color);
        ret.setTextSize(dp(size));
        return ret;
    }
}
