/*
 * Robolectric tests that build a figure panel straight from ToolViewFactory, lay it out at 400 ×
 * 300, feed it FigureValues and sample its rendered pixels. The list of ToolEntry callbacks passed
 * to createView is how a touch reports the touched point's index, which the first test records.
 */
package app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.geometry.FigureValues;
import app.geometry.construction.PointKind;
import app.geometry.construction.Session;
import engine.core.entry.ToolEntry;
import engine.core.panel.ToolPanelView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolViewFactoryTest {

    @Test
    public void figurePaintsTheValuesAndATouchedPointSelectsIt() {
        List<Integer> touched = new ArrayList<>();
        List<ToolEntry> entries = new ArrayList<>();
        // touched::add collects each index the panel reports.
        entries.add(touched::add);
        ToolPanelView panel = new ToolViewFactory().createView(Session.Segment.ordinal(), null,
                RuntimeEnvironment.getApplication(), -1, entries);
        View view = (View) panel;
        // The layout size must match the 400 × 300 bitmap that pixel draws into.
        view.layout(0, 0, 400, 300);
        panel.setInput(new FigureValues().value(PointKind.PointAX, 1).value(PointKind.PointAY, 2)
                .value(PointKind.PointBX, 5).value(PointKind.PointBY, 6));

        // A(1, 2) and B(5, 6) span half the view's height across its center (200, 150).
        float reach = 75 / (float) Math.sqrt(2);
        // reach ≈ 53 is each end's x and y offset from the centre when a 150-pixel segment runs at
        // 45°, so A is drawn near (147, 203), lower left because screen y grows downward.
        assertNotEquals(Color.WHITE, pixel(view, 200 - reach, 150 + reach));
        // (200, 260) lies below the whole segment, so it stays white.
        assertEquals(Color.WHITE, pixel(view, 200, 260));

        long now = SystemClock.uptimeMillis();
        // The touch lands on B near (253, 97); onTouchEvent is called directly, not through
        // dispatch.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200 + reach, 150 - reach, 0));
        // Exactly one callback, carrying PointB's ordinal.
        assertEquals(List.of(PointKind.PointB.ordinal()), touched);
        // After the touch, B is painted differently from A.
        assertNotEquals(pixel(view, 200 - reach, 150 + reach), pixel(view, 200 + reach, 150 - reach));
    }

    @Test
    public void figureWaitsWithTheSampleUntilItsToolHasEveryValue() {
        ToolPanelView panel = new ToolViewFactory().createView(Session.ReflectPointAboutLine.ordinal(), null,
                RuntimeEnvironment.getApplication(), -1, new ArrayList<>());
        View view = (View) panel;
        view.layout(0, 0, 400, 300);
        // The image A' is not known yet; the sample puts A at (200 - 400 / 3,5, 160).
        panel.setInput(new FigureValues().value(PointKind.PointAX, 1).value(PointKind.PointAY, 2));
        // 400 / 3.5 ≈ 114.3, so A is looked for near pixel (86, 160).
        assertNotEquals(Color.WHITE, pixel(view, 200 - 400 / 3.5f, 160));
    }

    /**
     * Each call redraws the view onto a fresh white 400 × 300 bitmap and rounds the point to a
     * pixel.
     */
    private static int pixel(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap.getPixel(Math.round(x), Math.round(y));
    }
}
