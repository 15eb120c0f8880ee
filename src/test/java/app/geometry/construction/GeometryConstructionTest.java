/*
 * Drives GeometryConstruction for each Session the way the app does. Points enter through
 * updatePointCoordinates, lines through startConstruction with the Equal relation, and plain
 * numbers through createAssignment; each call returns an Assignment that carries any refusal
 * messages. Results are read back by PointKind ordinal as numbers, formatted expressions, line
 * equations, verdict text, solution steps or graphics. Each entry recomputes what the others
 * derive, so the order of the calls decides what is given and what is found, and entering a slot
 * again replaces its earlier entry. The small helpers build expressions and join token arrays into
 * plain strings for comparison.
 */
package app.geometry.construction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.circle.Construction;
import app.core.Assignment;
import app.core.Relation;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.geometry.circle.graphics.EquationGraphic;
import app.geometry.circle.graphics.FunctionGraphic;
import app.geometry.circle.graphics.LineGraphic;
import app.geometry.circle.graphics.PairGraphic;

import org.junit.Test;

import java.util.Arrays;

/**
 * The exercises of GeometryConstruction as the app drives them: points entered as coordinate
 * pairs, lines as equations, numbers as values.
 */
public class GeometryConstructionTest {

    private static Constant c(long value) {
        return new Constant(value);
    }

    private static Expression x() {
        return new Variable("x");
    }

    private static Expression y() {
        return new Variable("y");
    }

    /** a·x + b */
    private static Expression ax(long a, long b) {
        return Operation.sum(Operation.product(c(a), x()), c(b));
    }

    /** a·x + b·y + c, the left side of a line in general form */
    private static Expression general(long a, long b, long c) {
        return Operation.sum(Operation.product(c(a), x()), Operation.product(c(b), y()), c(c));
    }

    private static Assignment point(GeometryConstruction g, PointKind kind, long x, long y) {
        return g.updatePointCoordinates(kind.ordinal(), c(x), c(y));
    }

    private static Assignment line(GeometryConstruction g, PointKind kind, Expression left, Expression right) {
        // Every line is entered as left = right with the Equal relation.
        return g.startConstruction(kind.ordinal(), left, right, Relation.Equal);
    }

    private static String text(String[] tokens) {
        return String.join("", tokens);
    }

    /** The line of a slot as its cell reads, e.g. "y=x+1". */
    private static String line(GeometryConstruction g, PointKind kind) {
        Construction line = g.getStepData(kind.ordinal());
        // Clones before simplifying, because simplify changes its receiver and would otherwise
        // alter the stored equation.
        return text(line.getLeft().clone().simplify().format()) + "=" + text(line.getRight().clone().simplify().format());
    }

    private static double value(GeometryConstruction g, PointKind kind) {
        return g.getValue(kind.ordinal()).getValue();
    }

    private static void assertPoint(GeometryConstruction g, PointKind kind, double x, double y) {
        // Assumes the X and Y slots of a point follow its own ordinal directly, at +1 and +2.
        assertEquals(x, value(g, PointKind.values()[kind.ordinal() + 1]), 1e-9);
        assertEquals(y, value(g, PointKind.values()[kind.ordinal() + 2]), 1e-9);
    }

    private static String verdict(GeometryConstruction g) {
        // The verdict is the formatted value of the DescriptiveCondition slot.
        return text(g.getValue(PointKind.DescriptiveCondition.ordinal()).format());
    }

    @Test
    public void segmentGivesMidpointLengthLineAndBisector() {
        GeometryConstruction g = new GeometryConstruction(Session.Segment);
        point(g, PointKind.PointA, 1, 2);
        point(g, PointKind.PointB, 3, 3);
        // B changes although the line through the old B does not hold it.
        point(g, PointKind.PointB, 5, 6);

        // S = ((1 + 5)/2, (2 + 6)/2) = (3, 4).
        assertPoint(g, PointKind.Midpoint, 3, 4);
        assertEquals("3", text(g.getExpression(PointKind.MidpointX.ordinal()).format()));
        // |AB| = √(4² + 4²) = √32 = 4√2.
        assertEquals(4 * Math.sqrt(2), value(g, PointKind.LengthAB), 1e-9);
        assertTrue(text(g.getValue(PointKind.LengthAB.ordinal()).format()).contains("4<sqrt>2<\\sqrt>"));
        // The slope is (6 − 2)/(5 − 1) = 1 through A(1, 2), so y = x + 1.
        assertEquals("y=x+1", line(g, PointKind.LineAB));
        // The perpendicular slope −1 through S(3, 4) gives y = −x + 7.
        assertEquals("y=-x+7", line(g, PointKind.BisectorAB));
        assertTrue(g.getSolution(PointKind.Midpoint.ordinal()).getStepCount() > 1);
        assertEquals("Odcinek", GeometryConstruction.titleOf(Session.Segment));
    }

    @Test
    public void segmentEndsFollowFromTheMidpointOrTheLength() {
        GeometryConstruction g = new GeometryConstruction(Session.Segment);
        point(g, PointKind.PointB, 5, 6);
        point(g, PointKind.Midpoint, 3, 4);
        // A = 2S − B = (6 − 5, 8 − 6) = (1, 2).
        assertPoint(g, PointKind.PointA, 1, 2);

        // A on the line y = x at the distance 2 from B's partner A(0, 0): two answers.
        g = new GeometryConstruction(Session.Segment);
        point(g, PointKind.PointA, 0, 0);
        line(g, PointKind.LineAB, y(), x());
        g.createAssignment(PointKind.LengthAB.ordinal(), c(2));
        // On y = x at the distance 2 from the origin, x = y = ±√2; getValue holds the negative
        // answer.
        assertPoint(g, PointKind.PointB, -Math.sqrt(2), -Math.sqrt(2));
        // getPoint holds the other answer, (√2, √2).
        assertEquals(Math.sqrt(2), g.getPoint(PointKind.PointBX.ordinal()).getValue(), 1e-9);
        assertEquals(Math.sqrt(2), g.getPoint(PointKind.PointBY.ordinal()).getValue(), 1e-9);

        // B from the line, the length and the midpoint.
        g = new GeometryConstruction(Session.Segment);
        point(g, PointKind.Midpoint, 0, 0);
        line(g, PointKind.LineAB, y(), x());
        g.createAssignment(PointKind.LengthAB.ordinal(), c(4));
        // The length 4 puts B at the distance 2 from the midpoint at the origin, so |x| = √2.
        assertEquals(Math.sqrt(2), Math.abs(value(g, PointKind.PointBX)), 1e-9);
    }

    @Test
    public void lengthGivesTheTwoPossibleCoordinates() {
        GeometryConstruction g = new GeometryConstruction(Session.Segment);
        point(g, PointKind.PointA, 1, 2);
        g.createAssignment(PointKind.LengthAB.ordinal(), c(5));
        // null leaves x unknown, so it is solved from the length and y = 6.
        g.updatePointCoordinates(PointKind.PointB.ordinal(), null, c(6));

        // (x − 1)² + (6 − 2)² = 25 gives x − 1 = ±3, so x = −2 or x = 4; −2 is the value.
        assertEquals(-2, value(g, PointKind.PointBX), 1e-9);
        // The second answer, 4, is read through getPoint.
        assertEquals(4, g.getPoint(PointKind.PointBX.ordinal()).getValue(), 1e-9);
        assertEquals(6, g.getPoint(PointKind.PointBY.ordinal()).getValue(), 1e-9);
    }

    @Test
    public void twoPointsGiveTheParallelAndThePerpendicularThroughZ() {
        GeometryConstruction g = new GeometryConstruction(Session.TwoPoints);
        point(g, PointKind.PointA, 1, 2);
        point(g, PointKind.PointB, 5, 6);
        point(g, PointKind.PointZ, 0, 3);

        // AB has the slope 1, so the parallel through Z(0, 3) is y = x + 3.
        assertEquals("y=x+3", line(g, PointKind.ParallelLineAB));
        // The perpendicular slope −1 through Z gives y = −x + 3.
        assertEquals("y=-x+3", line(g, PointKind.PerpendicularLineAB));
        // The distance from Z(0, 3) to x − y + 1 = 0 is |0 − 3 + 1|/√2 = 2/√2 = √2.
        assertEquals(Math.sqrt(2), value(g, PointKind.DistanceFromPointZToLineAB), 1e-9);
    }

    @Test
    public void distanceOfAPointFromALine() {
        GeometryConstruction g = new GeometryConstruction(Session.DistanceFromPointToLine);
        line(g, PointKind.LineAB, general(3, 4, -5), c(0));
        point(g, PointKind.PointZ, 1, 2);
        // |3·1 + 4·2 − 5|/√(9 + 16) = 6/5, kept as an exact fraction.
        assertEquals("<frac>6<over>5<\\frac>", text(g.getValue(PointKind.DistanceFromPointZToLineAB.ordinal()).format()));

        // The distance and one coordinate give two points; the distance of lines stays empty.
        g = new GeometryConstruction(Session.DistanceFromPointToLine);
        line(g, PointKind.LineAB, general(3, 4, -5), c(0));
        g.createAssignment(PointKind.DistanceFromPointZToLineAB.ordinal(), c(2));
        // With x = 1, |3 + 4y − 5|/5 = 2 gives 4y − 2 = ±10.
        g.updatePointCoordinates(PointKind.PointZ.ordinal(), c(1), null);
        // 4y = 12 gives y = 3, the value.
        assertEquals(3, value(g, PointKind.PointZY), 1e-9);
        // 4y = −8 gives y = −2, the second answer.
        assertEquals(-2, g.getPoint(PointKind.PointZY.ordinal()).getValue(), 1e-9);
        // This session gives no distance between lines.
        assertNull(g.getDistanceBetweenLines());
    }

    @Test
    public void noPointOfAHorizontalLineHasAnotherDistance() {
        GeometryConstruction g = new GeometryConstruction(Session.DistanceFromPointToLine);
        line(g, PointKind.LineAB, y(), c(1));
        g.createAssignment(PointKind.DistanceFromPointZToLineAB.ordinal(), c(2));
        // |2 - 1| = 1, not 2, whatever x is.
        g.updatePointCoordinates(PointKind.PointZ.ordinal(), null, c(2));
        // |2 − 1| = 1 ≠ 2, so the last step states that there is no solution.
        assertEquals("Brak rozwiązań", text(g.getSolution(PointKind.PointZ.ordinal()).lastStep().getTokens()));
    }

    @Test
    public void twoLinesGiveTheirAngleAndCrossing() {
        GeometryConstruction g = new GeometryConstruction(Session.TwoLines);
        line(g, PointKind.LineAB, y(), x());
        line(g, PointKind.LineAC, y(), c(0));
        // y = x meets y = 0 at 45°, formatted with the degree sign.
        assertEquals("45°", text(g.getValue(PointKind.AngleBetweenLines.ordinal()).format()));

        // A vertical and a slanted line.
        g = new GeometryConstruction(Session.TwoLines);
        line(g, PointKind.LineAB, y(), ax(1, 1));
        line(g, PointKind.LineAC, x(), c(2));
        assertEquals(45, value(g, PointKind.AngleBetweenLines), 1e-9);
        // x = 2 put into y = x + 1 gives y = 3, so the lines cross at (2, 3).
        assertPoint(g, PointKind.PointA, 2, 3);
    }

    @Test
    public void distanceOfTwoLines() {
        GeometryConstruction g = new GeometryConstruction(Session.TwoLinesDistance);
        line(g, PointKind.LineAB, general(2, 1, 3), c(0));
        line(g, PointKind.LineAC, general(2, 1, -2), c(0));
        // |3 − (−2)|/√(2² + 1²) = 5/√5 = √5.
        assertEquals(Math.sqrt(5), value(g, PointKind.DistanceBetweenLines), 1e-9);

        // The lines of this exercise are parallel.
        assertEquals("Proste muszą być równoległe", line(g, PointKind.LineAC, general(1, -1, 4), c(0)).getMessages().get(0).getText());

        // A line and a distance give the two parallels.
        g = new GeometryConstruction(Session.TwoLinesDistance);
        line(g, PointKind.LineAB, general(3, 4, -5), c(0));
        g.createAssignment(PointKind.DistanceBetweenLines.ordinal(), c(2));
        // Parallels at the distance 2: |C + 5|/5 = 2 gives C = 5 or C = −15; the cell shows C = 5.
        assertEquals("3x+4y+5=0", line(g, PointKind.LineAC));
        // createGraphic with true returns a pair, and the second member draws the other parallel.
        EquationGraphic second = (EquationGraphic) ((PairGraphic<?>) g.createGraphic(PointKind.LineAC.ordinal(), true)).second;
        assertEquals("3x+4y-15", text(second.equation.getLeft().format()));
    }

    @Test
    public void bisectorsOfTheAnglesOfTwoLines() {
        GeometryConstruction g = new GeometryConstruction(Session.AngleBisectorOfTwoLines);
        line(g, PointKind.LineAB, y(), c(0));
        line(g, PointKind.LineAC, x(), c(0));

        PairGraphic<?> both = (PairGraphic<?>) g.createGraphic(PointKind.LineAngleBisector.ordinal(), true);
        // The axes y = 0 and x = 0 have the bisectors y = x and y = −x.
        assertEquals("y=x", line(g, PointKind.LineAngleBisector));
        Construction second = ((EquationGraphic) both.second).equation;
        assertEquals("-x", text(second.getRight().clone().simplify().format()));
    }

    @Test
    public void bisectorAndValueOfTheAngleOfThreePoints() {
        GeometryConstruction g = new GeometryConstruction(Session.AngleBisector);
        point(g, PointKind.PointA, 0, 0);
        point(g, PointKind.PointB, 3, 4);
        point(g, PointKind.PointC, 10, 0);
        // The unit vectors toward B and C are (0.6, 0.8) and (1, 0); their sum (1.6, 0.8) has the
        // slope 0.5.
        assertEquals("y=<frac>1<over>2<\\frac>x", line(g, PointKind.LineAngleBisector));

        g = new GeometryConstruction(Session.AngleValue);
        point(g, PointKind.PointA, 1, 1);
        point(g, PointKind.PointB, 4, 1);
        point(g, PointKind.PointC, 1, 3);
        // AB runs along x and AC along y, so the angle is 90°.
        assertEquals("90°", text(g.getValue(PointKind.AngleBetweenLines.ordinal()).format()));
        // The number of menu items depends on the session: 6 here against 7 for Segment.
        assertEquals(6, g.getMenuItems().size());
        assertEquals(7, new GeometryConstruction(Session.Segment).getMenuItems().size());
    }

    @Test
    public void locationOfPointsAndLines() {
        GeometryConstruction g = new GeometryConstruction(Session.ThreePointsLocation);
        point(g, PointKind.PointA, 0, 0);
        point(g, PointKind.PointB, 1, 1);
        point(g, PointKind.PointC, 2, 2);
        // (0, 0), (1, 1) and (2, 2) all lie on y = x.
        assertEquals("Punkty są współliniowe", verdict(g));
        point(g, PointKind.PointC, 2, 3);
        // (2, 3) leaves y = x.
        assertEquals("Punkty nie są współliniowe", verdict(g));
        // Two equal points give no line through them, yet a verdict.
        point(g, PointKind.PointB, 0, 0);
        assertEquals("Punkty są współliniowe", verdict(g));

        g = new GeometryConstruction(Session.PointLineLocation);
        line(g, PointKind.LineAB, y(), ax(2, 1));
        point(g, PointKind.PointZ, 1, 3);
        // 2·1 + 1 = 3, so (1, 3) lies on the line.
        assertEquals("Punkt leży na prostej", verdict(g));
        point(g, PointKind.PointZ, 1, 4);
        assertEquals("Punkt leży poza prostą", verdict(g));

        g = new GeometryConstruction(Session.LineLineLocation);
        line(g, PointKind.LineAB, y(), ax(2, 1));
        line(g, PointKind.LineAC, y(), ax(2, -3));
        // Both lines have the slope 2.
        assertEquals("Proste są równoległe", verdict(g));
        line(g, PointKind.LineAC, x(), c(2));
        // The vertical x = 2 meets the slanted line.
        assertEquals("Proste się przecinają", verdict(g));
        line(g, PointKind.LineAC, y(), Operation.sum(Operation.product(new Constant(-1L, 2L), x()), c(4)));
        // 2 · (−1/2) = −1, so the lines are perpendicular.
        assertEquals("Proste są prostopadłe", verdict(g));
    }

    @Test
    public void reflectionsOfAPoint() {
        GeometryConstruction g = new GeometryConstruction(Session.ReflectPointAboutLine);
        point(g, PointKind.PointA, 2, 3);
        line(g, PointKind.BisectorAB, y(), x());
        // Reflecting in y = x swaps the coordinates: (2, 3) becomes (3, 2).
        assertPoint(g, PointKind.PointB, 3, 2);

        // A point on the axis is its own image.
        point(g, PointKind.PointA, 2, 2);
        assertPoint(g, PointKind.PointB, 2, 2);

        g = new GeometryConstruction(Session.ReflectPointAboutPoint);
        point(g, PointKind.PointA, 1, 1);
        point(g, PointKind.Midpoint, 2, 0);
        // B = 2S − A = (4 − 1, 0 − 1) = (3, −1).
        assertPoint(g, PointKind.PointB, 3, -1);
    }

    @Test
    public void translations() {
        GeometryConstruction g = new GeometryConstruction(Session.TranslatePointByVector);
        point(g, PointKind.PointA, 1, 2);
        point(g, PointKind.VectorU, 3, -1);
        // B = A + u = (1 + 3, 2 − 1) = (4, 1).
        assertPoint(g, PointKind.PointB, 4, 1);
        // Each slot has its own graphic type, here for the vector and for the image point.
        assertTrue(g.createGraphic(PointKind.VectorU.ordinal(), true) instanceof FunctionGraphic);
        assertTrue(g.createGraphic(PointKind.PointB.ordinal(), true) instanceof LineGraphic);

        g = new GeometryConstruction(Session.TranslateLineByVector);
        line(g, PointKind.LineAB, y(), ax(2, 1));
        point(g, PointKind.VectorU, 1, 2);
        // The vector [1, 2] is parallel to y = 2x + 1, so the image is the same line; replace only
        // evens out the term order.
        assertEquals("y=2x+1", line(g, PointKind.LineABReflected).replace("1+2x", "2x+1"));
    }

    @Test
    public void reflectionsOfALine() {
        GeometryConstruction g = new GeometryConstruction(Session.ReflectLineAboutLine);
        line(g, PointKind.LineAB, y(), ax(1, 1));
        line(g, PointKind.BisectorAB, x(), c(0));
        // y = x + 1 reflected in x = 0 is y = −x + 1, so its value at x = 0 is 1.
        assertEquals(1, g.getStepData(PointKind.LineABReflected.ordinal()).getRight().clone().substitute("x", c(0)).getValue(), 1e-9);
        // and its coefficient of x is −1.
        assertEquals(-1, Operation.coefficientOf(g.getStepData(PointKind.LineABReflected.ordinal()).getRight(), new Variable("x")).getValue(), 1e-9);

        // A line parallel to the axis: y = 2x + 1 in y = 2x + 4 gives y = 2x + 7.
        line(g, PointKind.LineAB, y(), ax(2, 1));
        line(g, PointKind.BisectorAB, y(), ax(2, 4));
        // The axis is 3 above the line, so the image is 3 above the axis: 4 + 3 = 7.
        assertEquals("y=2x+7", line(g, PointKind.LineABReflected));

        g = new GeometryConstruction(Session.ReflectLineAboutPoint);
        line(g, PointKind.LineAB, y(), Operation.product(c(2), x()));
        point(g, PointKind.Midpoint, 1, 1);
        // The half-turn about (1, 1) maps (x, y) to (2 − x, 2 − y), so 2 − y = 2(2 − x), which
        // gives y = 2x − 2.
        assertEquals("y=2x-2", line(g, PointKind.LineABReflected));
    }

    @Test
    public void imageOfAPointInALineHasItsCellAndTheWayToIt() {
        GeometryConstruction g = new GeometryConstruction(Session.ReflectPointAboutLine);
        // The image point B has a cell of its own in this session.
        assertTrue(g.getFields().contains(PointKind.PointB.ordinal()));
        point(g, PointKind.PointA, 1, 1);
        line(g, PointKind.BisectorAB, general(2, -1, 3), c(0));
        // The foot on 2x − y + 3 = 0 is S = (1, 1) − 4/5·(2, −1) = (−3/5, 9/5), and A' = 2S − A =
        // (−11/5, 13/5).
        assertPoint(g, PointKind.PointB, -11 / 5.0, 13 / 5.0);
        // S, where AA' crosses k', has no cell: the steps of A' find it first.
        StringBuilder steps = new StringBuilder();
        for (Step step : g.getSolution(PointKind.PointB.ordinal()).getSteps())
            steps.append(text(step.getTokens() == null ? new String[0] : step.getTokens())).append(' ');
        int s = steps.indexOf("S=(-<frac>3<over>5<\\frac>;<frac>9<over>5<\\frac>)");
        // The row for S must come before the row for A'; the message lists all the steps if it
        // does not.
        assertTrue(steps.toString(), s >= 0 && s < steps.indexOf("A'=(2·x"));
    }

    @Test
    public void imageOfALineIsNamedApartFromTheAxis() {
        GeometryConstruction g = new GeometryConstruction(Session.ReflectLineAboutLine);
        assertEquals("[k']", Arrays.toString(g.getBuffer().getSymbols(PointKind.BisectorAB.ordinal())));
        // The axis and the image line get different symbols, k' and l.
        assertEquals("[l]", Arrays.toString(g.getBuffer().getSymbols(PointKind.LineABReflected.ordinal())));
    }

    @Test
    public void bisectorsOfLinesWithAnUnitNormalOrAnXInAQuotient() {
        // y = x and y = 0: the solver gives y = √2x/(√2 - 2), slope -(√2 + 1), and (√2 - 1).
        GeometryConstruction g = new GeometryConstruction(Session.AngleBisectorOfTwoLines);
        line(g, PointKind.LineAB, y(), x());
        line(g, PointKind.LineAC, y(), c(0));
        PairGraphic<?> both = (PairGraphic<?>) g.createGraphic(PointKind.LineAngleBisector.ordinal(), true);
        // At x = 1 the first bisector has the value −(√2 + 1).
        assertEquals(-Math.sqrt(2) - 1, g.getStepData(PointKind.LineAngleBisector.ordinal()).getRight().clone().substitute("x", c(1)).getValue(), 1e-9);
        // and the second has √2 − 1.
        assertEquals(Math.sqrt(2) - 1, ((EquationGraphic) both.second).equation.getRight().clone().substitute("x", c(1)).getValue(), 1e-9);

        // y = 3 and x = 2 (roots 1): y - 3 = x - 2 and y - 3 = -(x - 2).
        g = new GeometryConstruction(Session.AngleBisectorOfTwoLines);
        line(g, PointKind.LineAB, y(), c(3));
        line(g, PointKind.LineAC, x(), c(2));
        both = (PairGraphic<?>) g.createGraphic(PointKind.LineAngleBisector.ordinal(), true);
        // The bisectors pass through the crossing point (2, 3): y − 3 = x − 2 gives y = x + 1.
        assertEquals("y=x+1", line(g, PointKind.LineAngleBisector));
        // y − 3 = −(x − 2) gives −x + 5.
        assertEquals("-x+5", text(((EquationGraphic) both.second).equation.getRight().clone().simplify().format()));
    }

    @Test
    public void perpendicularBisectorOfALevelSegmentIsVertical() {
        GeometryConstruction g = new GeometryConstruction(Session.TwoPoints);
        point(g, PointKind.PointA, 1, 2);
        point(g, PointKind.PointB, 5, 2);
        // A and B share y = 2, so the bisector is the vertical line through their midpoint x = 3.
        assertEquals("x=3", line(g, PointKind.BisectorAB));
    }

    @Test
    public void entriesThatCannotHoldAreRefused() {
        GeometryConstruction g = new GeometryConstruction(Session.Segment);
        point(g, PointKind.PointA, 1, 2);
        Assignment refused = point(g, PointKind.PointB, 1, 2);
        // B equal to A is refused, and the message explains why.
        assertEquals("Punkty muszą być różne", refused.getMessages().get(0).getText());

        g = new GeometryConstruction(Session.TwoLines);
        refused = line(g, PointKind.LineAB, c(2), c(3));
        // 2 = 3 has no x or y, so it is no line equation.
        assertEquals("Niepoprawne równanie prostej", refused.getMessages().get(0).getText());
        // After the refusal the slot stays undefined.
        assertFalse(g.getStepData(PointKind.LineAB.ordinal()).isDefined());

        g = new GeometryConstruction(Session.Segment);
        refused = g.createAssignment(PointKind.LengthAB.ordinal(), c(-1));
        // A negative length is refused.
        assertEquals("Wartość musi być większa od 0", refused.getMessages().get(0).getText());
    }

    @Test
    public void theTangentOfTheAngleOfTwoLinesIsAnAbsoluteValue() {
        GeometryConstruction g = new GeometryConstruction(Session.TwoLines);
        line(g, PointKind.LineAB, y(), ax(2, 1));
        line(g, PointKind.LineAC, y(), ax(-1, 4));
        StringBuilder rows = new StringBuilder();
        for (Step step : g.getSolution(PointKind.AngleBetweenLines.ordinal()).getSteps())
            rows.append(text(step.getTokens())).append('\n');
        // With m1 = 2 and m2 = −1, (m1 − m2)/(1 + m1·m2) = 3/(−1) = −3, and the steps must show it
        // inside absolute value bars.
        assertTrue(rows.toString(), rows.toString().contains("=|-3|\n"));
    }

    @Test
    public void theLineTheoryPageCaptionsItsForms() {
        Solution line = null;
        for (Solution page : new GeometryConstruction(Session.Segment).buildStepList())
            if (page.getTitle().equals("Prosta"))
                line = page;
        // The first step of that page is its caption.
        assertEquals("Postać kierunkowa", line.getStep(0).getText());
    }

    @Test
    public void everyExerciseHasATitleAndItsOwnCells() {
        for (Session session : Session.values())
            assertNotNull(session.name(), GeometryConstruction.titleOf(session));
        // The field ordinals of Segment, in the order that getFields returns them.
        assertEquals("[0, 3, 9, 24, 25, 44]", new GeometryConstruction(Session.Segment).getFields().toString());
    }
}
