/*
 * Runs the figure tools under Robolectric. draw() creates a tool for a Session through
 * ToolSpecFactory, gives it a 400 x 300 size and the hand-set FigureValues, selects a PointKind or
 * nothing, and calls update(). The helpers shapes(), point() and yOnLine() read the drawn Shapes
 * back by their index, which is compared with PointKind ordinals. Positions are in screen pixels,
 * so a point higher in the model has a smaller y. Some tests change the values after drawing and
 * call update() again to check that the figure follows them.
 */
package app.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.drawing.shape.ArcShape;
import app.drawing.shape.LineShape;
import app.drawing.shape.PointShape;
import app.drawing.shape.Shape;
import app.drawing.shape.VectorObject;
import app.geometry.construction.PointKind;
import app.geometry.construction.Session;
import engine.core.tool.Validity;

/**
 * The figures the tools build from an exercise's values, in a 400 x 300 view.
 */
@RunWith(RobolectricTestRunner.class)
public class FigureToolsTest {

    @Test
    public void segmentPutsItsMidpointBetweenItsEnds() {
        Validity tool = draw(Session.Segment, new FigureValues().value(PointKind.PointAX, 1)
                .value(PointKind.PointAY, 2).value(PointKind.PointBX, 5).value(PointKind.PointBY, 6), PointKind.Midpoint);
        PointF a = point(tool, PointKind.PointA);
        PointF b = point(tool, PointKind.PointB);
        PointF s = point(tool, PointKind.Midpoint);
        // B lies right of and above A, as in the model.
        assertTrue(a.x < b.x && a.y > b.y);
        // Both ends lie strictly inside the 400 x 300 view, so the model is scaled to fit.
        assertTrue(a.x > 0 && b.x < 400 && b.y > 0 && a.y < 300);
        // The drawn midpoint is the average of the drawn ends within 0.01 px in x and in y.
        assertEquals((a.x + b.x) / 2, s.x, 0.01f);
        assertEquals((a.y + b.y) / 2, s.y, 0.01f);
        // draw selected Midpoint, so its shape is in the active mode.
        assertTrue(shapes(tool, PointKind.Midpoint).get(0).isModeActive());
    }

    @Test
    public void aSecondAnswerIsDrawnOnlyWhileTheValuesHaveIt() {
        FigureValues values = new FigureValues().value(PointKind.PointAX, 1).value(PointKind.PointAY, 2)
                .value(PointKind.PointBX, 5).value(PointKind.PointBY, 6).flag(PointKind.PointA, true);
        // While PointA is flagged, the values report a second answer, and the length is drawn
        // twice.
        Validity tool = draw(Session.Segment, values, PointKind.LengthAB);
        assertEquals(2, shapes(tool, PointKind.LengthAB).size());

        values.flag(PointKind.PointA, false);
        // update() rereads the flags, so the second drawing goes away without a new tool.
        tool.update();
        assertEquals(1, shapes(tool, PointKind.LengthAB).size());
        // The bisector is drawn once, whatever the flag.
        assertEquals(1, shapes(tool, PointKind.BisectorAB).size());
    }

    @Test
    public void aSecondBIsDrawnAsB() {
        Validity tool = draw(Session.Segment, new FigureValues().value(PointKind.PointAX, 1).value(PointKind.PointAY, 2)
                .value(PointKind.PointBX, 5).value(PointKind.PointBY, 6).flag(PointKind.PointB, true), PointKind.LengthAB);
        assertEquals(1, shapes(tool, PointKind.PointA).size());
        // The flag on B doubles only B; A keeps one shape.
        assertEquals(2, shapes(tool, PointKind.PointB).size());
    }

    @Test
    public void mirrorLineIsThePerpendicularBisectorOfAAndItsImage() {
        Validity tool = draw(Session.ReflectPointAboutLine, new FigureValues().value(PointKind.PointAX, 0)
                .value(PointKind.PointAY, 0).value(PointKind.PointBX, 4).value(PointKind.PointBY, 0), null);
        PointF a = point(tool, PointKind.PointA);
        PointF image = point(tool, PointKind.PointB);
        LineShape mirror = (LineShape) shapes(tool, PointKind.BisectorAB).get(0);
        // A(0, 0) and its image B(4, 0) keep their order left to right and share one screen y.
        assertTrue(a.x < image.x);
        assertEquals(a.y, image.y, 0.01f);
        assertEquals((a.x + image.x) / 2, mirror.getStart().x, 0.01f);
        // Both ends of the mirror line have the x of the midpoint of A and its image, so it is
        // drawn vertical there.
        assertEquals((a.x + image.x) / 2, mirror.getEnd().x, 0.01f);
    }

    @Test
    public void pointIsDrawnOnOrBesideTheLineAsItsValuesSay() {
        // Slope 1 and intercept 0 give the line y = x, on which Z(2, 2) lies.
        FigureValues values = new FigureValues().line(PointKind.LineAB, 1, 0)
                .value(PointKind.PointZX, 2).value(PointKind.PointZY, 2);
        Validity tool = draw(Session.PointLineLocation, values, null);
        PointF z = point(tool, PointKind.PointZ);
        assertTrue(z.x > 0 && z.x < 400 && z.y > 0 && z.y < 300);
        // A point on the line is drawn within half a pixel of the drawn line.
        assertEquals(yOnLine(tool, PointKind.LineAB, z.x), z.y, 0.5f);

        // Z(2, 5) lies above y = x.
        values.value(PointKind.PointZY, 5);
        tool.update();
        z = point(tool, PointKind.PointZ);
        // Above the line means a smaller screen y, here by more than 20 px.
        assertTrue(z.y > 0 && z.y < yOnLine(tool, PointKind.LineAB, z.x) - 20);
    }

    @Test
    public void arcMarksTheAngleAtAInsideIt() {
        // The angle at A(0, 0) between B(-4, -1) and C(-1, -4) opens to the lower left.
        Validity tool = draw(Session.AngleValue, new FigureValues().value(PointKind.PointAX, 0)
                .value(PointKind.PointAY, 0).value(PointKind.PointBX, -4).value(PointKind.PointBY, -1)
                .value(PointKind.PointCX, -1).value(PointKind.PointCY, -4), null);
        PointF a = point(tool, PointKind.PointA);
        PointF b = point(tool, PointKind.PointB);
        PointF c = point(tool, PointKind.PointC);
        ArcShape arc = (ArcShape) shapes(tool, PointKind.AngleBetweenLines).get(0);
        // The sweep is the angle between the two directions: atan 4 − atan 0.25 ≈ 75.96° − 14.04°
        // = 61.93°.
        assertEquals(Math.toDegrees(Math.atan(4) - Math.atan(0.25)), arc.getSweepAngle(), 0.1);
        double middle = Math.toRadians(arc.getStartAngle() + arc.getSweepAngle() / 2);
        double toB = Math.atan2(b.y - a.y, b.x - a.x);
        double toC = Math.atan2(c.y - a.y, c.x - a.x);
        // Adding the two unit direction vectors gives the direction of the bisector of the angle
        // between them.
        double halving = Math.atan2(Math.sin(toB) + Math.sin(toC), Math.cos(toB) + Math.cos(toC));
        // A cosine of 1 means that the middle of the arc points along that bisector, whatever
        // angle the arc starts from.
        assertEquals(1, Math.cos(middle - halving), 1e-4);
    }

    @Test
    public void pointLevelWithTheLowerEndOfABIsDrawnLevelWithIt() {
        // Z(2, 0) has the y of A(0, 0), the lower end of AB.
        Validity tool = draw(Session.TwoPoints, new FigureValues().value(PointKind.PointAX, 0)
                .value(PointKind.PointAY, 0).value(PointKind.PointBX, 4).value(PointKind.PointBY, 2)
                .value(PointKind.PointZX, 2).value(PointKind.PointZY, 0).line(PointKind.LineAB, 0.5, 0), null);
        // Z is drawn at exactly the screen y of A.
        assertEquals(point(tool, PointKind.PointA).y, point(tool, PointKind.PointZ).y, 0.01f);
    }

    @Test
    public void vectorPointsTheWayItsCoordinatesSay() {
        // u = [-2, 2] takes k: y = x/2 to l: y = x/2 + 3.
        Validity tool = draw(Session.TranslateLineByVector, new FigureValues().line(PointKind.LineAB, 0.5, 0)
                .line(PointKind.LineABReflected, 0.5, 3).value(PointKind.VectorUX, -2).value(PointKind.VectorUY, 2), null);
        VectorObject u = (VectorObject) shapes(tool, PointKind.VectorU).get(0);
        // u = [-2, 2] goes left, and up in the model, which is a smaller screen y.
        assertTrue(u.getEnd().x < u.getStart().x);
        assertTrue(u.getEnd().y < u.getStart().y);
        // The arrow ends on l, so it joins the line k to its image.
        assertEquals(yOnLine(tool, PointKind.LineABReflected, u.getEnd().x), u.getEnd().y, 0.5f);
    }

    private static Validity draw(Session session, FigureValues values, PointKind selected) {
        Validity tool = ToolSpecFactory.create(session, RuntimeEnvironment.getApplication());
        tool.setSize(400, 300);
        tool.setInput(values);
        // -1 selects nothing.
        tool.select(selected == null ? -1 : selected.ordinal());
        // update() runs only after the size, the input and the selection are set.
        tool.update();
        return tool;
    }

    private static List<Shape> shapes(Validity tool, PointKind kind) {
        List<Shape> ret = new ArrayList<>();
        // Keeps the order of getShapes(); the result is empty if no shape has the index.
        for (Shape shape : tool.getShapes()) {
            if (shape.getIndex() == kind.ordinal()) {
                ret.add(shape);
            }
        }
        return ret;
    }

    private static PointF point(Validity tool, PointKind kind) {
        // Takes the first shape of the kind; an empty list makes get(0) throw.
        return ((PointShape) shapes(tool, kind).get(0)).getPosition();
    }

    private static float yOnLine(Validity tool, PointKind kind, float x) {
        LineShape line = (LineShape) shapes(tool, kind).get(0);
        PointF start = line.getStart();
        PointF end = line.getEnd();
        // Linear interpolation through the two ends; for a vertical line the float division by
        // zero yields infinity or NaN instead of throwing.
        return start.y + (x - start.x) * (end.y - start.y) / (end.x - start.x);
    }
}
