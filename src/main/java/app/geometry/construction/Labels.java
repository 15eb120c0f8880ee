package app.geometry.construction;

import app.circle.Construction;
import app.core.Assignment;
import app.core.ErrorMessage;
import app.core.math.Bounds;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.geometry.circle.analysis.ConstraintAnalyzer;
import app.text.Messages;

/**
 * Checks an entered value against the other values of the exercise and adds a message to its
 * assignment when they cannot all hold: two equal points, a point off a line it lies on, lines
 * that must be parallel or perpendicular, and so on. A check whose values are not all known adds
 * nothing.
 */
public class Labels {
    private final GeometryConstruction document;
    private final ConstructionChecker checker;

    public Labels(GeometryConstruction document, ConstructionChecker checker) {
        this.document = document;
        this.checker = checker;
    }

    private static boolean known(Expression... values) {
        for (Expression value : values)
            if (value == null || MathUtil.isInvalid(value.getValue()))
                return false;
        return true;
    }

    private static void error(Assignment assignment, String text) {
        assignment.add(new ErrorMessage(ErrorMessage.MessageLevel.Error, Messages.translate(text)));
    }

    /**
     * A point may not equal another point; true when it does and the message was added.
     */
    public boolean tryPoint(Assignment assignment, Expression x, Expression y, Expression otherX, Expression otherY) {
        if (known(x, y, otherX, otherY) && MathUtil.isEqual(x.getValue(), otherX.getValue()) && MathUtil.isEqual(y.getValue(), otherY.getValue())) {
            error(assignment, "Punkty muszą być różne");
            return true;
        }
        return false;
    }

    /** The vertex A and the points B and C of an angle may not lie on one line. */
    public void addAngle(Assignment assignment, Expression ax, Expression ay, Expression bx, Expression by, Expression cx, Expression cy) {
        if (known(ax, ay, bx, by, cx, cy)
                && MathUtil.isEqual((bx.getValue() - ax.getValue()) * (cy.getValue() - ay.getValue()), (by.getValue() - ay.getValue()) * (cx.getValue() - ax.getValue())))
            error(assignment, "Punkty nie mogą leżeć na jednej prostej");
    }

    /** The point lies on each given line. */
    public void addLabel(Assignment assignment, Expression x, Expression y, Construction... lines) {
        for (Construction line : lines)
            if (known(x, y) && checker.isValid(line) && !checker.containsPoint(line, x, y)) {
                error(assignment, "Punkt nie leży na podanej prostej");
                return;
            }
    }

    /** The point lies on none of the given lines. */
    public void addLabelAlt(Assignment assignment, Expression x, Expression y, Construction... lines) {
        for (Construction line : lines)
            if (known(x, y) && checker.isValid(line) && checker.containsPoint(line, x, y)) {
                error(assignment, "Punkt nie może leżeć na tej prostej");
                return;
            }
    }

    /** The point (x, y) lies at the distance from the line. */
    public void addDistanceLabel(Assignment assignment, Expression distance, Expression x, Expression y, Construction line) {
        if (!known(distance, x, y) || !checker.isValid(line))
            return;
        ConstraintAnalyzer analyzer = new ConstraintAnalyzer(line, null, null);
        analyzer.analyze();
        if (!MathUtil.isEqual(checker.pointLineDistance(x, y, analyzer.getA(), analyzer.getB(), analyzer.getC()).getValue(), distance.getValue()))
            error(assignment, "Odległość punktu od prostej jest inna niż podana");
    }

    /** The line is perpendicular to each of the others. */
    public void addLineRelation(Assignment assignment, Construction line, Construction... others) {
        for (Construction other : others)
            if (checker.isValid(line) && checker.isValid(other) && !perpendicular(line, other)) {
                error(assignment, "Proste muszą być prostopadłe");
                return;
            }
    }

    private boolean perpendicular(Construction first, Construction second) {
        ConstraintAnalyzer a = new ConstraintAnalyzer(first, null, null);
        ConstraintAnalyzer b = new ConstraintAnalyzer(second, null, null);
        a.analyze();
        b.analyze();
        return MathUtil.isEqual(a.getA().getValue() * b.getA().getValue() + a.getB().getValue() * b.getB().getValue(), 0.0);
    }

    /** The line is parallel to the other. */
    public void addLineRef(Assignment assignment, Construction line, Construction other) {
        if (checker.isValid(line) && checker.isValid(other) && !checker.areParallel(line, other))
            error(assignment, "Proste muszą być równoległe");
    }

    /** The lines cross, so they have angle bisectors. */
    public void addBisectorRef(Assignment assignment, Construction line, Construction other) {
        if (checker.isValid(line) && checker.isValid(other) && checker.areParallel(line, other))
            error(assignment, "Proste nie mogą być równoległe");
    }

    /** Each given point lies on the line. */
    public void addPointIndices(Assignment assignment, Construction line, int... points) {
        for (int point : points)
            addLabel(assignment, document.pointXOf(point), document.pointYOf(point), line);
    }

    /** The line is the perpendicular bisector of the segment between the two points. */
    public void addPointPair(Assignment assignment, Construction line, int first, int second) {
        Expression ax = document.pointXOf(first), ay = document.pointYOf(first);
        Expression bx = document.pointXOf(second), by = document.pointYOf(second);
        if (!known(ax, ay, bx, by) || !checker.isValid(line))
            return;
        double mx = (ax.getValue() + bx.getValue()) / 2, my = (ay.getValue() + by.getValue()) / 2;
        ConstraintAnalyzer analyzer = new ConstraintAnalyzer(line, null, null);
        analyzer.analyze();
        // The midpoint lies on the line and the line's normal [A, B] runs along AB.
        boolean onLine = MathUtil.isEqual(analyzer.getA().getValue() * mx + analyzer.getB().getValue() * my + analyzer.getC().getValue(), 0.0);
        boolean across = MathUtil.isEqual(analyzer.getA().getValue() * (by.getValue() - ay.getValue()), analyzer.getB().getValue() * (bx.getValue() - ax.getValue()));
        if (!onLine || !across)
            error(assignment, "Podana prosta nie jest symetralną odcinka");
    }

    /**
     * True when the entered length needs no further check. A length must be positive, and equal
     * to the length that the known points A, B (or a point and the midpoint) give; otherwise the
     * bounds are set to the allowed values and false is returned.
     */
    public boolean isLengthFixed(Bounds bounds, Expression ax, Expression ay, Expression bx, Expression by, Expression mx, Expression my) {
        double length = bounds.getValue();
        double fixed = Double.NaN;
        if (known(ax, ay, bx, by))
            fixed = Math.hypot(bx.getValue() - ax.getValue(), by.getValue() - ay.getValue());
        else if (known(ax, ay, mx, my))
            fixed = 2 * Math.hypot(mx.getValue() - ax.getValue(), my.getValue() - ay.getValue());
        else if (known(bx, by, mx, my))
            fixed = 2 * Math.hypot(mx.getValue() - bx.getValue(), my.getValue() - by.getValue());
        if (!Double.isNaN(fixed) && !MathUtil.isEqual(length, fixed)) {
            bounds.setMinimum(fixed);
            bounds.setMinimumInclusive(true);
            bounds.setMaximum(fixed);
            bounds.setMaximumInclusive(true);
            return false;
        }
        if (!MathUtil.isGreater(length, 0.0)) {
            bounds.setMinimum(0);
            bounds.setMinimumInclusive(false);
            return false;
        }
        return true;
    }

    /**
     * True when the equation is a line; otherwise the message is added.
     */
    public boolean isLineDefined(Assignment assignment, Construction line) {
        if (checker.isValid(line))
            return true;
        error(assignment, "Niepoprawne równanie prostej");
        return false;
    }
}
