/*
 * Robolectric tests that drive the exercise screen as a user would: each test opens the launcher,
 * clicks the exercise entry at a given list index, and starts ExerciseActivity with the intent
 * that click produced. Input goes through the real widgets: enter clicks a row to select it, then
 * clicks keypad buttons by caption. Assertions read the rows found by walking the view tree: value
 * text, error text, label typeface, or pixels drawn by the figure. The helpers keep no state
 * between calls, and each test or sub-case builds fresh activities, so no test depends on another.
 */
package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.MainActivity;
import app.cellview.CellView;
import app.core.ScaleUtil;
import engine.core.panel.ToolPanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

    @Test
    public void solvesATwoByTwoSystemTypedWithTheKeypad() {
        // Index 0 is the first linear-system exercise; the arrow key moves between the two fields
        // of the fraction, so a1 becomes 1/2.
        ExerciseActivity screen = openFromLauncher(0);
        // x/2 + y = 2 and 1,5x - y = 2 give x = 2, y = 1.
        enter(screen, "a1", "a/b", "1", "\u2192", "2", "\u2192");
        enter(screen, "b1", "1");
        enter(screen, "d1", "2");
        // The comma is the decimal separator, so a2 is 1,5, and "-" then "1" makes b2 equal to -1.
        enter(screen, "a2", "1", ",", "5");
        enter(screen, "b2", "-", "1");
        enter(screen, "d2", "2");
        // Adding the equations gives 2x = 4, so x = 2 and then y = 2 - 2/2 = 1.
        assertEquals("2", valueOf(row(screen, "x")));
        assertEquals("1", valueOf(row(screen, "y")));

        // Opening a solved row lists the ways it was worked out; the whole decor view is searched
        // because the list is not inside the row.
        row(screen, "x").performClick();
        List<String> shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Metoda podstawienia"));
        assertTrue(shown.toString(), shown.contains("Metoda wyznaczników"));
    }

    @Test
    public void aWrongEntryShowsItsErrorOnTheCell() {
        ExerciseActivity screen = openFromLauncher(0);
        // With a1 and b1 both 0, the first equation has no unknown left, and the error is shown on
        // b1, the cell typed last.
        enter(screen, "a1", "0");
        enter(screen, "b1", "0");
        assertEquals("Wartość musi być różna od 0", errorOf(row(screen, "b1")));

        // A key that does not fit the entry is refused with its message.
        enter(screen, "d1", "1", ",", ",");
        // The second comma is refused, so the entry stays "1,"; the row's value text holds the
        // entry, then a newline, then the message.
        assertEquals("1,", valueOf(row(screen, "d1")).split("\n")[0]);
        assertTrue(valueOf(row(screen, "d1")).endsWith("Niepoprawna liczba"));
    }

    @Test
    public void theCircleEquationHeadsTheGridAndOpensItsForms() {
        // Indices 2 to 4 are the circle exercises.
        ExerciseActivity screen = openFromLauncher(2);
        enter(screen, "a", "2");
        enter(screen, "b", "-", "3");
        enter(screen, "r", "5");
        // Index -1 is the heading row holding the equation.
        screen.onCellClick(-1);
        List<String> shown = texts(screen.getWindow().getDecorView());
        // (x-2)²+(y+3)² = 25 expands to x²-4x+4+y²+6y+9 = 25, which gives the general form shown,
        // with "x2" standing for x².
        assertTrue(shown.toString(), shown.contains("x2+y2-4x+6y-12=0"));
    }

    @Test
    public void bothTrianglesOfTheAmbiguousCaseShowInTheirCells() {
        // Index 5 is the first triangle exercise, right after the two linear systems and three
        // circle exercises.
        ExerciseActivity screen = openFromLauncher(5);
        enter(screen, "a", "5");
        enter(screen, "b", "7");
        // α is 3° after its first key; its second key makes it 30°.
        enter(screen, "α", "3", "0");
        String c = texts(row(screen, "c")).toString();
        // The law of cosines gives 25 = 49 + c² - 7√3c, so c² - 7√3c + 24 = 0 and c = (7√3 ±
        // √51)/2, both positive, so both triangles exist.
        assertTrue(c, c.contains("7\u221a3\u20442+\u221a51\u20442") && c.contains("7\u221a3\u20442-\u221a51\u20442"));
    }

    // The geometry exercises follow the 2 linear systems, 3 circle and 9 triangle exercises.
    private static final int SEGMENT = 14;

    @Test
    public void segmentTypedWithTheKeypadGivesMidpointAndLength() {
        ExerciseActivity screen = openFromLauncher(SEGMENT);
        // A point takes its x, an arrow, its y and a closing arrow.
        enter(screen, "A", "1", "\u2192", "2", "\u2192");
        enter(screen, "B", "5", "\u2192", "6", "\u2192");
        // For A(1,2) and B(5,6), S = (3,4), |AB| = √(16+16) = 4√2, and the slope is 1 through
        // (1,2), so y = x+1.
        assertEquals("(3;4)", valueOf(row(screen, "S")));
        assertTrue(valueOf(row(screen, "|AB|")), valueOf(row(screen, "|AB|")).contains("4\u221a2"));
        assertEquals("y=x+1", valueOf(row(screen, "AB")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void figureDrawsTheMidpointBetweenTheEnds() {
        ExerciseActivity screen = openFromLauncher(SEGMENT);
        enter(screen, "A", "1", "\u2192", "2", "\u2192");
        enter(screen, "B", "5", "\u2192", "6", "\u2192");
        // A selected cell shows its point in the selection colour.
        PointF a = selectedSpot(screen, "A");
        PointF b = selectedSpot(screen, "B");
        PointF s = selectedSpot(screen, "S");
        // Screen y grows downward, so B, with the larger coordinate y, is drawn above A, and S
        // lies between them on both axes.
        assertTrue(a.x < s.x && s.x < b.x && b.y < s.y && s.y < a.y);
        // A tolerance of one pixel allows for rounding in the averaged pixel centres.
        assertEquals((a.x + b.x) / 2, s.x, 1);
        assertEquals((a.y + b.y) / 2, s.y, 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTouchedPointSelectsItsCell() {
        ExerciseActivity screen = openFromLauncher(SEGMENT);
        enter(screen, "A", "1", "\u2192", "2", "\u2192");
        enter(screen, "B", "5", "\u2192", "6", "\u2192");
        PointF a = selectedSpot(screen, "A");
        // Selecting B first shows that the touch, not a leftover selection, makes A bold.
        row(screen, "B").performClick();
        long now = SystemClock.uptimeMillis();
        // The down event lands on the centre of A's drawn point; metaState is 0.
        figure(screen).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, a.x, a.y, 0));
        // The selected row's label is set in bold, and only that row's.
        assertTrue(((TextView) row(screen, "A").getChildAt(0)).getTypeface().isBold());
        assertFalse(((TextView) row(screen, "B").getChildAt(0)).getTypeface().isBold());
    }

    @Test
    public void aLineIsEnteredAsItsEquation() {
        // Two lines: y = x and y = 0 cross at (0, 0) at 45°.
        ExerciseActivity screen = openFromLauncher(SEGMENT + 9);
        enter(screen, "k", "y", "=", "x");
        enter(screen, "l", "y", "=", "0");
        // Slopes 1 and 0 meet at arctan 1 = 45°.
        assertEquals("45°", valueOf(row(screen, "\u03b1")));
        assertEquals("(0;0)", valueOf(row(screen, "A")));

        // y = 3 and x = y + 1, each with a lone unknown on the left, cross at (4, 3).
        screen = openFromLauncher(SEGMENT + 9);
        enter(screen, "k", "y", "=", "3");
        // Putting y = 3 into x = y+1 gives x = 4.
        enter(screen, "l", "x", "=", "y", "+", "1");
        assertEquals("(4;3)", valueOf(row(screen, "A")));

        // 2y = x + 1 is solved for y before it meets y = x: they cross at (1, 1).
        screen = openFromLauncher(SEGMENT + 9);
        // 2y = x+1 becomes y = (x+1)/2, and with y = x this gives x = 1.
        enter(screen, "k", "2", "y", "=", "x", "+", "1");
        enter(screen, "l", "y", "=", "x");
        assertEquals("(1;1)", valueOf(row(screen, "A")));

        // x = 3 and x = y + 1, with x on both left sides, cross at (3, 2).
        screen = openFromLauncher(SEGMENT + 9);
        // From x = 3, y = x-1 = 2.
        enter(screen, "k", "x", "=", "3");
        enter(screen, "l", "x", "=", "y", "+", "1");
        assertEquals("(3;2)", valueOf(row(screen, "A")));
    }

    @Test
    public void bothBisectorsOfTwoLinesShowInTheirCell() {
        ExerciseActivity screen = openFromLauncher(SEGMENT + 10);
        enter(screen, "k", "y", "=", "x");
        enter(screen, "l", "y", "=", "0");
        // y = -(√2 + 1)x and y = (√2 - 1)x.
        List<String> t = texts(row(screen, "t"));
        // √2/(√2-2) = (2+2√2)/(-2) = -(√2+1) and √2/(√2+2) = (2√2-2)/2 = √2-1, so the texts are
        // the two slopes in the comment.
        assertTrue(t.toString(), t.contains("y=\u221a2x\u2044(\u221a2-2)") && t.contains("y=\u221a2x\u2044(\u221a2+2)"));
    }

    @Test
    public void anUnknownCoordinateShowsBothAnswers() {
        // B(?, 6) at the distance 5 from A(1, 2) is (-2, 6) or (4, 6).
        ExerciseActivity screen = openFromLauncher(SEGMENT);
        enter(screen, "A", "1", "\u2192", "2", "\u2192");
        // "?" marks the coordinate to be worked out.
        enter(screen, "B", "?", "\u2192", "6", "\u2192");
        enter(screen, "|AB|", "5");
        // Child text 0 is the label; the two answers follow in ascending x, from (x-1)² + 16 = 25,
        // giving x-1 = ±3.
        assertEquals(List.of("(-2;6)", "(4;6)"), texts(row(screen, "B")).subList(1, 3));
    }

    @Test
    public void theMenuOpensTheTheoryPages() {
        ExerciseActivity screen = openFromLauncher(SEGMENT);
        // The shadow clicks the options-menu item whose id is 1.
        shadowOf(screen).clickMenuItem(1);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Środek odcinka"));
    }

    @Test
    public void theHeadingIsNeverTypedIntoAndAStepRowOpensNothing() {
        ExerciseActivity screen = openFromLauncher(2);
        screen.onCellClick(-1);
        // A key pressed while the heading is open changes nothing, so the heading keeps only its
        // general form.
        screen.onKeyClick("1");
        assertEquals(List.of("x2-2ax+a2+y2-2by+b2=r2"), texts(cell(screen, -1)));

        enter(screen, "r", "3");
        row(screen, "L").performClick();
        List<String> steps = texts(screen.getWindow().getDecorView());
        // The first row with index -2 is clicked; the visible texts must equal those captured
        // before the click.
        cell(screen, -2).performClick();
        assertEquals(steps, texts(screen.getWindow().getDecorView()));
    }

    @Test
    public void theCellTypedIntoShowsTheValuesWorkedOutForIt() {
        ExerciseActivity screen = openFromLauncher(SEGMENT);
        enter(screen, "A", "2", "\u2192", "-", "1", "\u2192");
        enter(screen, "|AB|", "5");
        // Although B is typed last, its row lists both solutions: (y+1)² = 25 - 9 = 16, so y = -5
        // or y = 3.
        enter(screen, "B", "5", "\u2192", "?", "\u2192");
        assertEquals(List.of("(5;-5)", "(5;3)"), texts(row(screen, "B")).subList(1, 3));
    }

    @Test
    public void aRefusedEntryLeavesNothingWorkedOutFromWhatWasTypedBefore() {
        ExerciseActivity screen = openFromLauncher(5);
        enter(screen, "a", "2");
        enter(screen, "b", "3");
        // After "2", c = 2 is accepted; "5" makes it 25, refused because c must be under a+b = 5,
        // and the Obw row stays empty.
        enter(screen, "c", "2", "5");
        assertEquals("Wartość musi być mniejsza od 5", errorOf(row(screen, "c")));
        assertEquals("", valueOf(row(screen, "Obw")));

        // |AB| = 50 is refused; S still follows from A, B and the |AB| = 5 kept before it.
        screen = openFromLauncher(SEGMENT);
        enter(screen, "A", "0", "\u2192", "0", "\u2192");
        enter(screen, "|AB|", "5");
        enter(screen, "B", "3", "\u2192", "4", "\u2192");
        // The row keeps its earlier text, so "0" turns 5 into 50, which is refused since A(0,0)
        // and B(3,4) are 5 apart.
        enter(screen, "|AB|", "0");
        assertEquals("Wartość musi być równa 5", errorOf(row(screen, "|AB|")));
        // S = ((0+3)/2; (0+4)/2) = (3/2; 2).
        assertEquals("(3\u20442;2)", valueOf(row(screen, "S")));

        // A(0;2) is not on y = 2x: the refused line is withdrawn, so nothing is worked out from it.
        screen = openFromLauncher(SEGMENT);
        enter(screen, "A", "0", "\u2192", "2", "\u2192");
        enter(screen, "|AB|", "5");
        // y = 2x gives y = 0 at x = 0, not 2, so the line is refused.
        enter(screen, "AB", "y", "=", "2", "x");
        assertEquals("Punkt nie leży na podanej prostej", errorOf(row(screen, "AB")));
        assertEquals("", valueOf(row(screen, "s")));
    }

    @Test
    public void aRefusedPointWithdrawsBothCoordinates() {
        ExerciseActivity screen = openFromLauncher(SEGMENT);
        enter(screen, "A", "1", "\u2192", "2", "\u2192");
        enter(screen, "B", "1", "\u2192", "2", "\u2192");
        // Equal points are refused and both coordinates are withdrawn, so the line AB cannot be
        // worked out.
        assertEquals("Punkty muszą być różne", errorOf(row(screen, "B")));
        assertEquals("", valueOf(row(screen, "AB")));

        // Z(3;2) lies √5 from y = 2x + 1, not 3: the point is refused, the line and distance stay.
        screen = openFromLauncher(SEGMENT + 2);
        enter(screen, "AB", "y", "=", "2", "x", "+", "1");
        enter(screen, "dZ,AB", "3");
        // Distance |2·3 - 2 + 1|/√5 = 5/√5 = √5, not 3.
        enter(screen, "Z", "3", "\u2192", "2", "\u2192");
        assertEquals("Odległość punktu od prostej jest inna niż podana", errorOf(row(screen, "Z")));
        assertEquals("y=2x+1", valueOf(row(screen, "AB")));
        assertEquals("3", valueOf(row(screen, "dZ,AB")));
    }

    @Test
    public void aPointShowsTheVerdictOfItsSteps() {
        ExerciseActivity screen = openFromLauncher(SEGMENT + 9);
        enter(screen, "k", "y", "=", "2", "x", "+", "1");
        enter(screen, "l", "y", "=", "2", "x", "+", "5");
        // Equal slopes 2 with intercepts 1 and 5 give parallel lines that never meet.
        assertEquals("Brak rozwiązań", valueOf(row(screen, "A")));

        // No x fits B, so the midpoint has no x either.
        screen = openFromLauncher(SEGMENT);
        enter(screen, "A", "0", "\u2192", "0", "\u2192");
        enter(screen, "B", "?", "\u2192", "3", "\u2192");
        // x² + 9 = 4 has no real x, so S keeps "?" for x and gets y = (0+3)/2.
        enter(screen, "|AB|", "2");
        assertEquals("(?;3\u20442)", valueOf(row(screen, "S")));
    }

    // The centre of the figure's pixels in the selection colour once the cell is opened.
    private static PointF selectedSpot(ExerciseActivity screen, String label) {
        // Clicking the row makes its point use the selection colour before the figure is drawn.
        row(screen, label).performClick();
        View figure = figure(screen);
        // Drawing to a bitmap needs native graphics, which is why the callers run in NATIVE
        // graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(figure.getWidth(), figure.getHeight(), Bitmap.Config.ARGB_8888);
        figure.draw(new Canvas(bitmap));
        PointF sum = new PointF();
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only exact colour matches count, so blended edge pixels are left out of the
                // average.
                if (bitmap.getPixel(x, y) == ScaleUtil.selectedSegmentPaint().getColor()) {
                    sum.offset(x, y);
                    count++;
                }
            }
        }
        // With no matching pixel, count is 0 and both coordinates come out NaN.
        return new PointF(sum.x / count, sum.y / count);
    }

    /**
     * Returns the first ToolPanelView in preorder; the tests use it as the figure.
     */
    private static View figure(ExerciseActivity screen) {
        for (View view : views(screen.getWindow().getDecorView())) {
            if (view instanceof ToolPanelView) {
                return view;
            }
        }
        throw new AssertionError("no figure");
    }

    static ExerciseActivity openFromLauncher(int exercise) {
        // setup() takes the launcher through create, start and resume, so its layout exists.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content's first child is a scroll container whose first child lists the exercise
        // entries in launcher order, which the index picks.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(exercise).performClick();
        // The intent comes from the launcher's shadow; the exercise screen is then built from it,
        // so whatever the launcher put in it reaches the screen.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(ExerciseActivity.class, started).setup().get();
    }

    /**
     * Every KeyButton whose caption matches is clicked; a caption with no button is passed over
     * without error.
     */
    static void enter(ExerciseActivity screen, String label, String... keys) {
        row(screen, label).performClick();
        for (String caption : keys) {
            // The tree is walked again for each key, so buttons that appear only after an earlier
            // key are still found.
            for (View view : views(screen.getWindow().getDecorView())) {
                if (view instanceof KeyButton && ((KeyButton) view).getText().toString().equals(caption)) {
                    view.performClick();
                }
            }
        }
    }

    // The row of the slot, the heading (-1) or a step row (-2).
    static CellView cell(ExerciseActivity screen, int index) {
        for (View view : views(screen.getWindow().getDecorView())) {
            if (view instanceof CellView && ((CellView) view).getDataId().equals(index)) {
                return (CellView) view;
            }
        }
        throw new AssertionError("no row " + index);
    }

    // The row whose label reads label.
    static CellView row(ExerciseActivity screen, String label) {
        // The label is the row's first child when that child is a TextView; the first matching row
        // in preorder wins.
        for (View view : views(screen.getWindow().getDecorView())) {
            if (view instanceof CellView && ((CellView) view).getChildCount() > 0
                    && ((CellView) view).getChildAt(0) instanceof TextView
                    && ((TextView) ((CellView) view).getChildAt(0)).getText().toString().equals(label)) {
                return (CellView) view;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static String valueOf(CellView row) {
        // The value is the first TextView from child 3 onward; null means the row has none.
        for (int i = 3; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView) {
                return ((TextView) row.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private static String errorOf(CellView row) {
        // Searches the row's whole subtree and returns the first error set on a TextView.
        for (View view : views(row)) {
            if (view instanceof TextView && ((TextView) view).getError() != null) {
                return ((TextView) view).getError().toString();
            }
        }
        return null;
    }

    /**
     * Texts are collected in preorder, which fixes the positions the tests read, such as
     * subList(1, 3).
     */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Depth-first preorder: the root comes first, then each child's subtree in child order.
     */
    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }
}
