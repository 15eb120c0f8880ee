/*
 * Robolectric tests that type a system, a circle with a point, or a point with a vector, then
 * check the plane view's rendered pixels at points of the plane. Native graphics mode, set for the
 * class, makes draw paint real pixels into the bitmap that assertDrawn samples. Each element is
 * looked for in its own colour from PlaneView.COLOURS.
 */
package app.grid;

import static app.grid.ExerciseActivityTest.enter;
import static app.grid.ExerciseActivityTest.openFromLauncher;
import static app.grid.ExerciseActivityTest.views;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaneScreenTest {

    @Test
    public void theLinesOfASystemCrossAtItsSolution() {
        ExerciseActivity screen = openFromLauncher(0);
        enter(screen, "a1", "2");
        enter(screen, "b1", "3");
        enter(screen, "d1", "7");
        enter(screen, "a2", "1");
        enter(screen, "b2", "-", "1");
        enter(screen, "d2", "1");
        // 2x + 3y = 7 and x − y = 1 cross at (2, 1), so both colours appear there; (3.5, 0) lies
        // only on the first line and (0, −1) only on the second.
        assertDrawn(screen, 2, 1, PlaneView.COLOURS[0]);
        assertDrawn(screen, 2, 1, PlaneView.COLOURS[1]);
        assertDrawn(screen, 3.5, 0, PlaneView.COLOURS[0]);
        assertDrawn(screen, 0, -1, PlaneView.COLOURS[1]);
    }

    @Test
    public void theCircleShowsItsPointAndBothTangents() {
        // A circle with centre (1, 2) and radius 5, and the point A(8, 3) outside it.
        ExerciseActivity screen = openFromLauncher(4);
        enter(screen, "a", "1");
        enter(screen, "b", "2");
        enter(screen, "r", "5");
        enter(screen, "xA", "8");
        enter(screen, "yA", "3");
        assertDrawn(screen, 6, 2, PlaneView.COLOURS[0]);
        // (6, 2) is on the circle since 5² + 0² = 25; the tangency points (5, −1) and (4, 6) below
        // lie 5 from the centre too, as 4² + 3² = 3² + 4² = 25.
        assertDrawn(screen, 8, 3, PlaneView.COLOURS[1]);
        // y = 4/3x - 23/3 and y = -3/4x + 9.
        assertDrawn(screen, 5, -1, PlaneView.COLOURS[2]);
        assertDrawn(screen, 4, 6, PlaneView.COLOURS[3]);
    }

    @Test
    public void aPointIsTranslatedByTheArrowOfItsVector() {
        ExerciseActivity screen = openFromLauncher(19);
        enter(screen, "A", "1", "\u2192", "2", "\u2192");
        enter(screen, "u", "3", "\u2192", "-", "4", "\u2192");
        assertDrawn(screen, 1, 2, PlaneView.COLOURS[0]);
        assertDrawn(screen, 4, -2, PlaneView.COLOURS[1]);
        // A(1, 2) moved by [3; −4] gives (4, −2), and the arrow passes through their midpoint
        // (2.5, 0).
        assertDrawn(screen, 2.5, 0, PlaneView.COLOURS[2]);
    }

    // A pixel of the colour within 2 pixels of the point (x, y) of the plane.
    private static void assertDrawn(ExerciseActivity screen, double x, double y, int colour) {
        // The last PlaneView that views yields is used; the window must contain one.
        PlaneView plane = null;
        for (View view : views(screen.getWindow().getDecorView())) {
            plane = view instanceof PlaneView ? (PlaneView) view : plane;
        }
        // A fresh bitmap of the view's own size holds pixels at the coordinates plane.x and
        // plane.y return.
        Bitmap bitmap = Bitmap.createBitmap(plane.getWidth(), plane.getHeight(), Bitmap.Config.ARGB_8888);
        plane.draw(new Canvas(bitmap));
        boolean found = false;
        // A 5 × 5 window of ±2 pixels absorbs rounding; the point must sit at least 2 pixels
        // inside the view, or getPixel throws.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                found |= bitmap.getPixel(Math.round(plane.x(x)) + dx, Math.round(plane.y(y)) + dy) == colour;
            }
        }
        assertTrue("(" + x + ";" + y + ")", found);
    }
}
