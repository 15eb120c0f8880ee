/*
 * Robolectric tests that open each geometry exercise from the launcher, type values into its rows
 * with ExerciseActivityTest.enter, and then check the figure's drawn shapes in screen pixels. The
 * helper at reads a shape's screen points by label from the figure view's spec field. yAt and
 * cosine turn pairs of those points into a line's height at some x or the angle between two
 * directions. touchSelects sends a touch and reads the index the view's store holds as selected.
 * Screen y grows downward, so a point above a line has a smaller y than the line at the same x.
 */
package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.grid.ExerciseActivityTest.enter;
import static app.grid.ExerciseActivityTest.row;
import static app.grid.ExerciseActivityTest.views;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.drawing.shape.ArcShape;
import app.drawing.shape.LineShape;
import app.drawing.shape.PointShape;
import app.drawing.shape.SegmentShape;
import app.drawing.shape.Shape;
import app.drawing.shape.VectorObject;
import app.geometry.construction.Session;
import engine.core.panel.ToolPanelView;
import engine.core.tool.ToolStore;
import engine.core.tool.Validity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FigureScreenTest {

    /**
     * The arrow key typed after each coordinate of a point or vector, as in A: 1, →, 2, →;
     * equations such as y = x are typed without it.
     */
    private static final String RIGHT = "\u2192";

    @Test
    public void theDistanceOfZToTheLineThroughABEndsAtItsFoot() {
        // Z(1, 6) lies above y = x + 1 through A(1, 2) and B(5, 6); its foot is their midpoint (3, 4).
        ExerciseActivity screen = openFromLauncher(Session.TwoPoints);
        enter(screen, "A", "1", RIGHT, "2", RIGHT);
        enter(screen, "B", "5", RIGHT, "6", RIGHT);
        enter(screen, "Z", "1", RIGHT, "6", RIGHT);
        PointF a = at(screen, "A")[0], b = at(screen, "B")[0], z = at(screen, "Z")[0];
        // d[0] must equal Z exactly and d[1] is the foot: Z − A = (0, 4) projects onto the
        // direction (1, 1) with t = 4 / 2 = 2, giving A + (2, 2) = (3, 4).
        PointF[] d = at(screen, "dZAB");
        // Above the line in the plane means a smaller screen y than the line's at Z's x.
        assertTrue(z.y < yAt(at(screen, "k"), z.x));
        assertEquals(z, d[0]);
        assertEquals((a.x + b.x) / 2, d[1].x, 1);
        assertEquals((a.y + b.y) / 2, d[1].y, 1);
    }

    @Test
    public void theDistanceSegmentIsPerpendicularToTheLine() {
        ExerciseActivity screen = openFromLauncher(Session.DistanceFromPointToLine);
        enter(screen, "Z", "0", RIGHT, "3", RIGHT);
        // A line is typed as an equation in the AB row; Z(0, 3) lies above y = x.
        enter(screen, "AB", "y", "=", "x");
        PointF z = at(screen, "Z")[0];
        PointF[] k = at(screen, "k"), d = at(screen, "dZAB");
        assertTrue(z.y < yAt(k, z.x));
        // The foot lies on k within a pixel, and a cosine near 0 between k and the distance
        // segment makes them perpendicular.
        assertEquals(yAt(k, d[1].x), d[1].y, 1);
        assertEquals(0, cosine(k, d), 0.01);

        // Z(0, -3) lies below the shallow y = 0,5x.
        screen = openFromLauncher(Session.DistanceFromPointToLine);
        // The minus sign is its own key, and the decimal 0,5 is typed with a comma.
        enter(screen, "Z", "0", RIGHT, "-", "3", RIGHT);
        enter(screen, "AB", "y", "=", "0", ",", "5", "x");
        z = at(screen, "Z")[0];
        // Below the line on screen means a larger y than the line's at the same x.
        assertTrue(z.y > yAt(at(screen, "k"), z.x));
    }

    @Test
    public void aLineWithOneGivenPointOrWithZIsDrawnThroughThem() {
        // A(1, 3) and B(1, 3) each lie on y = 2x + 1, whose drawn ends stay apart.
        for (String point : new String[] {"A", "B"}) {
            // Each point gets a fresh screen, so only one given point is entered before the
            // equation.
            ExerciseActivity screen = openFromLauncher(Session.TwoPoints);
            enter(screen, point, "1", RIGHT, "3", RIGHT);
            enter(screen, "AB", "y", "=", "2", "x", "+", "1");
            PointF[] k = at(screen, "k");
            // With a single given point the line must still have two separate ends; over 100
            // pixels apart rules out ends that coincide.
            assertTrue(point, Math.hypot(k[1].x - k[0].x, k[1].y - k[0].y) > 100);
        }

        // Z(0, -3) lies below the shallow y = 0,5x.
        ExerciseActivity screen = openFromLauncher(Session.TwoPoints);
        enter(screen, "Z", "0", RIGHT, "-", "3", RIGHT);
        enter(screen, "AB", "y", "=", "0", ",", "5", "x");
        PointF z = at(screen, "Z")[0];
        assertTrue(z.y > yAt(at(screen, "k"), z.x));

        // Z(7, 2) lies on AB through A(1, 0) and B(4, 1), though not exactly in float arithmetic.
        screen = openFromLauncher(Session.TwoPoints);
        enter(screen, "A", "1", RIGHT, "0", RIGHT);
        enter(screen, "B", "4", RIGHT, "1", RIGHT);
        enter(screen, "Z", "7", RIGHT, "2", RIGHT);
        z = at(screen, "Z")[0];
        // Z(7, 2) is on AB because the slope (1 − 0) / (4 − 1) = 1/3 gives 0 + 6/3 = 2 at x = 7;
        // one pixel of tolerance absorbs the rounding.
        assertEquals(yAt(at(screen, "k"), z.x), z.y, 1);
    }

    @Test
    public void aPointAndItsImageLieOnBothSidesOfTheMirrorLine() {
        // A(1, 2) in y = x gives A'(2, 1).
        ExerciseActivity screen = openFromLauncher(Session.ReflectPointAboutLine);
        enter(screen, "A", "1", RIGHT, "2", RIGHT);
        // The mirror line is typed into the k' row.
        enter(screen, "k'", "y", "=", "x");
        PointF a = at(screen, "A")[0], image = at(screen, "A'")[0];
        PointF[] k = at(screen, "k'");
        // A(1, 2) is above y = x and A'(2, 1) below it, so their screen y values fall on opposite
        // sides of the line's.
        assertTrue(a.y < yAt(k, a.x) && image.y > yAt(k, image.x));
        // The midpoint of A and A', (1.5, 1.5), must lie on the mirror line, and a cosine near 0
        // makes AA' perpendicular to it.
        assertEquals(yAt(k, (a.x + image.x) / 2), (a.y + image.y) / 2, 1);
        assertEquals(0, cosine(k, new PointF[] {a, image}), 0.01);
    }

    @Test
    public void theCentreLiesHalfwayBetweenAPointAndItsImage() {
        // A(1, 2) in S(3, 4) gives A'(5, 6).
        ExerciseActivity screen = openFromLauncher(Session.ReflectPointAboutPoint);
        enter(screen, "A", "1", RIGHT, "2", RIGHT);
        enter(screen, "S", "3", RIGHT, "4", RIGHT);
        PointF a = at(screen, "A")[0], s = at(screen, "S")[0], image = at(screen, "A'")[0];
        // A is left of S and lower in the plane, so its screen y is larger than S's.
        assertTrue(a.x < s.x && a.y > s.y);
        // S must be the midpoint: ((1 + 5) / 2, (2 + 6) / 2) = (3, 4).
        assertEquals((a.x + image.x) / 2, s.x, 1);
        assertEquals((a.y + image.y) / 2, s.y, 1);
    }

    @Test
    public void theVectorLeadsFromTheLineToItsTranslate() {
        // y = x moved by [2; 0] is y = x - 2.
        ExerciseActivity screen = openFromLauncher(Session.TranslateLineByVector);
        enter(screen, "u", "2", RIGHT, "0", RIGHT);
        enter(screen, "k", "y", "=", "x");
        PointF[] u = at(screen, "u");
        // The arrow u starts on k and ends on its translate l, each within a pixel.
        assertEquals(yAt(at(screen, "k"), u[0].x), u[0].y, 1);
        assertEquals(yAt(at(screen, "l"), u[1].x), u[1].y, 1);
        // [2; 0] points right with no vertical part, so the end lies right of the start at the
        // same screen y.
        assertTrue(u[1].x > u[0].x);
        assertEquals(u[0].y, u[1].y, 0.01);
    }

    @Test
    public void theReflectedLineMirrorsTheLineInTheAxis() {
        // y = x in y = 0 gives y = -x.
        ExerciseActivity screen = openFromLauncher(Session.ReflectLineAboutLine);
        enter(screen, "k", "y", "=", "x");
        enter(screen, "k'", "y", "=", "0");
        PointF[] k = at(screen, "k"), axis = at(screen, "k'");
        // y = 0 is horizontal, so both ends of the axis share one screen y.
        assertEquals(axis[0].y, axis[1].y, 0.01);
        // Reflecting in a horizontal axis keeps x and maps screen y to 2·axis − y, so k's point at
        // k[0].x must land on l there; the plane point (1, 1) goes to (1, −1).
        assertEquals(2 * axis[0].y - k[0].y, yAt(at(screen, "l"), k[0].x), 1);
    }

    @Test
    public void theCentreLiesHalfwayBetweenTheLineAndItsImage() {
        // y = x in S(0, 1) gives y = x + 2, above it.
        ExerciseActivity screen = openFromLauncher(Session.ReflectLineAboutPoint);
        enter(screen, "S", "0", RIGHT, "1", RIGHT);
        enter(screen, "k", "y", "=", "x");
        // A is read off k and C off l, and S must be their midpoint.
        PointF s = at(screen, "S")[0], a = at(screen, "A")[0], c = at(screen, "C")[0];
        PointF[] k = at(screen, "k"), l = at(screen, "l");
        assertEquals(yAt(k, a.x), a.y, 1);
        assertEquals(yAt(l, c.x), c.y, 1);
        assertEquals((a.x + c.x) / 2, s.x, 1);
        assertEquals((a.y + c.y) / 2, s.y, 1);
        // At S's x the image line is higher on screen: y = x + 2 gives 2 and y = x gives 0 at x =
        // 0.
        assertTrue(yAt(l, s.x) < yAt(k, s.x));
    }

    @Test
    public void theArcLiesBetweenTheArms() {
        // The angle of 45° at A(0, 0) between AB, B(4, 0), and AC, C(2, 2).
        ExerciseActivity screen = openFromLauncher(Session.AngleValue);
        enter(screen, "A", "0", RIGHT, "0", RIGHT);
        enter(screen, "B", "4", RIGHT, "0", RIGHT);
        enter(screen, "C", "2", RIGHT, "2", RIGHT);
        PointF a = at(screen, "A")[0], b = at(screen, "B")[0], c = at(screen, "C")[0];
        // α is the angle's arc; at returns its centre and the middle of its sweep.
        PointF[] arc = at(screen, "\u03b1");
        assertEquals(a, arc[0]);
        // In screen coordinates AB points at 0 and AC at −45°, so the arc's middle must point at
        // −22.5°; averaging atan2 values works because neither lies near ±180°.
        double ab = Math.atan2(b.y - a.y, b.x - a.x), ac = Math.atan2(c.y - a.y, c.x - a.x);
        assertEquals((ab + ac) / 2, Math.atan2(arc[1].y - a.y, arc[1].x - a.x), 0.01);
    }

    @Test
    public void aPointIsDrawnOnOrBesideTheLine() {
        ExerciseActivity screen = openFromLauncher(Session.PointLineLocation);
        enter(screen, "Z", "1", RIGHT, "2", RIGHT);
        enter(screen, "k", "y", "=", "2", "x");
        PointF z = at(screen, "Z")[0];
        // Z(1, 2) satisfies y = 2x, so it is drawn on the line within a pixel.
        assertEquals(yAt(at(screen, "k"), z.x), z.y, 1);

        // Z(0, 3) lies above y = 2x.
        screen = openFromLauncher(Session.PointLineLocation);
        enter(screen, "Z", "0", RIGHT, "3", RIGHT);
        enter(screen, "k", "y", "=", "2", "x");
        z = at(screen, "Z")[0];
        // The 5-pixel margin makes Z clearly off the line rather than just rounded above it.
        assertTrue(z.y < yAt(at(screen, "k"), z.x) - 5);
    }

    /**
     * Native graphics mode makes Robolectric render real pixels, which these pixel-based touches
     * depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTouchedElementSelectsItself() {
        // Each touch is on the element's own pixels, within 8dp of a shape drawn above it: B by A's
        // centre, A' by S's, k' 14px under k; the drawn arc lay outside the arc's hit area.
        ExerciseActivity screen = openFromLauncher(Session.TwoPoints);
        enter(screen, "A", "1", RIGHT, "2", RIGHT);
        enter(screen, "B", "5", RIGHT, "6", RIGHT);
        enter(screen, "Z", "3", RIGHT, "0", RIGHT);
        PointF a = at(screen, "A")[0];
        assertTrue(touchSelects(screen, a, "A"));
        assertTrue(touchSelects(screen, at(screen, "B")[0], "B"));
        // A touch on k itself, 28 pixels left of A along the line, must select k.
        assertTrue(touchSelects(screen, new PointF(a.x - 28, yAt(at(screen, "k"), a.x - 28)), "k"));

        screen = openFromLauncher(Session.ReflectPointAboutPoint);
        enter(screen, "A", "1", RIGHT, "2", RIGHT);
        enter(screen, "S", "3", RIGHT, "4", RIGHT);
        assertTrue(touchSelects(screen, at(screen, "S")[0], "S"));

        screen = openFromLauncher(Session.ReflectLineAboutLine);
        enter(screen, "k", "y", "=", "x");
        enter(screen, "k'", "y", "=", "0");
        PointF[] k = at(screen, "k");
        // 14 pixels above the horizontal axis; the x on k at that y comes from inverting the
        // line's interpolation, which needs k not horizontal.
        float y = at(screen, "k'")[0].y - 14;
        assertTrue(touchSelects(screen, new PointF(k[0].x + (y - k[0].y) * (k[1].x - k[0].x) / (k[1].y - k[0].y), y), "k"));

        // The middle of the drawn arc, 25dp from the vertex.
        screen = openFromLauncher(Session.AngleValue);
        // No values are entered, so the arc is the one the screen shows on opening.
        PointF[] arc = at(screen, "\u03b1");
        // Moving 25/40 of the way from the centre to the arc's middle point stays on the bisector,
        // inside the arc's radius.
        assertTrue(touchSelects(screen, new PointF(arc[0].x + (arc[1].x - arc[0].x) * 25 / 40,
                arc[0].y + (arc[1].y - arc[0].y) * 25 / 40), "\u03b1"));
    }

    // The screen points of the shown shape labelled label: a point's position, the ends of a line,
    // segment or vector, an arc's centre and the middle of its arc.
    private static PointF[] at(ExerciseActivity screen, String label) {
        // The first shape with the label whose mode and constraint are both active wins; inactive
        // shapes under the same label are skipped.
        for (Shape shape : shapes(screen)) {
            if (!label.equals(shape.getLabel()) || !shape.isModeActive() || !shape.isConstraintActive()) {
                continue;
            } else if (shape instanceof PointShape) {
                return new PointF[] {((PointShape) shape).getPosition()};
            } else if (shape instanceof LineShape) {
                return new PointF[] {((LineShape) shape).getStart(), ((LineShape) shape).getEnd()};
            } else if (shape instanceof SegmentShape) {
                return new PointF[] {((SegmentShape) shape).getStart(), ((SegmentShape) shape).getEnd()};
            } else if (shape instanceof VectorObject) {
                return new PointF[] {((VectorObject) shape).getStart(), ((VectorObject) shape).getEnd()};
            }
            // Any other matching shape is taken to be an arc; another type fails the cast with
            // ClassCastException.
            ArcShape arc = (ArcShape) shape;
            // Start and sweep are in degrees, so their middle is converted to radians before cos
            // and sin.
            double middle = Math.toRadians(arc.getStartAngle() + arc.getSweepAngle() / 2);
            PointF c = new PointF(arc.getOuterBounds().centerX(), arc.getOuterBounds().centerY());
            // The radius is half the width of the outer bounds, so the second point lies on the
            // outer circle.
            float r = arc.getOuterBounds().width() / 2;
            return new PointF[] {c, new PointF(c.x + r * (float) Math.cos(middle), c.y + r * (float) Math.sin(middle))};
        }
        // Reached when no active shape carries the label; the failure names it.
        throw new AssertionError("no shape " + label);
    }

    // The screen y of a drawn line at x.
    private static float yAt(PointF[] line, float x) {
        // Linear interpolation between the ends, so a vertical line with equal x would divide by
        // zero; ends (0, 100) and (100, 0) give y = 50 at x = 50.
        return line[0].y + (line[1].y - line[0].y) * (x - line[0].x) / (line[1].x - line[0].x);
    }

    /**
     * Cosine of the angle between the directions u[0]→u[1] and v[0]→v[1]: 0 means perpendicular,
     * ±1 parallel; a pair of equal points has length 0.
     */
    private static double cosine(PointF[] u, PointF[] v) {
        float ux = u[1].x - u[0].x, uy = u[1].y - u[0].y, vx = v[1].x - v[0].x, vy = v[1].y - v[0].y;
        return (ux * vx + uy * vy) / Math.hypot(ux, uy) / Math.hypot(vx, vy);
    }

    // Touches the figure at p; whether the shape labelled label is then the selected element.
    private static boolean touchSelects(ExerciseActivity screen, PointF p, String label) {
        // Only ACTION_DOWN is sent, so selection must already happen on the down event.
        long now = SystemClock.uptimeMillis();
        figure(screen).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // The figure view keeps its ToolStore in the private field store; reflection reads the
        // index it holds as selected.
        int selected = ((ToolStore) ReflectionHelpers.getField(figure(screen), "store")).getSelected();
        // True when some shape with the label has that index, so any of several shapes sharing a
        // label can match.
        return shapes(screen).stream().anyMatch(shape -> label.equals(shape.getLabel()) && shape.getIndex() == selected);
    }

    // The shapes of the figure's tool (the figure view keeps it as spec).
    private static List<Shape> shapes(ExerciseActivity screen) {
        // Read fresh on each call, so the list reflects the latest entries.
        return ((Validity) ReflectionHelpers.getField(figure(screen), "spec")).getShapes();
    }

    private static View figure(ExerciseActivity screen) {
        // Returns the first ToolPanelView in the order views walks the window's tree.
        for (View view : views(screen.getWindow().getDecorView())) {
            if (view instanceof ToolPanelView) {
                return view;
            }
        }
        throw new AssertionError("no figure");
    }

    // The geometry exercises follow the first 14 on the launcher, in Session order.
    private static ExerciseActivity openFromLauncher(Session session) {
        // The Session constant with ordinal 0 opens launcher entry 14.
        return ExerciseActivityTest.openFromLauncher(14 + session.ordinal());
    }
}
