package app.geometry.construction;

import app.circle.Construction;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.geometry.circle.analysis.ConstraintAnalyzer;

/**
 * Questions about lines and points: whether an equation is a line, whether it can be solved for
 * x or y, whether a point lies on it, how two lines lie, and distances.
 */
public class ConstructionChecker {

    private static ConstraintAnalyzer analyzed(Construction line) {
        ConstraintAnalyzer analyzer = new ConstraintAnalyzer(line, null, null);
        analyzer.analyze();
        return analyzer;
    }

    /**
     * True for the equation of a line: linear in x and y, with x or y.
     */
    public boolean isValid(Construction line) {
        return line != null && analyzed(line).isValid();
    }

    public boolean isDefined(Construction line) { return isValid(line); }

    public boolean isLine(Construction line) { return isValid(line); }

    /** The line has an x term, so it can be solved for x. */
    public boolean holdsOnX(Construction line) {
        return isValid(line) && !MathUtil.isEqual(analyzed(line).getA().getValue(), 0.0);
    }

    public boolean canSolveForX(Construction line) { return holdsOnX(line); }

    /** The line has a y term, so it can be solved for y. */
    public boolean holdsOnY(Construction line) {
        return isValid(line) && !MathUtil.isEqual(analyzed(line).getB().getValue(), 0.0);
    }

    public boolean canSolveForY(Construction line) { return holdsOnY(line); }

    /** The point (x, y) satisfies the equation. */
    public boolean containsPoint(Construction line, Expression x, Expression y) {
        if (line == null || !line.isDefined() || x == null || y == null)
            return false;
        Expression left = line.getLeft().clone().substitute("x", x.clone()).substitute("y", y.clone());
        Expression right = line.getRight().clone().substitute("x", x.clone()).substitute("y", y.clone());
        return MathUtil.isEqual(left.getValue(), right.getValue());
    }

    public boolean holdsBisector(Construction line, Expression x, Expression y) { return containsPoint(line, x, y); }

    /** Both lines have the same direction: A1·B2 = A2·B1. */
    public boolean areParallel(Construction first, Construction second) {
        ConstraintAnalyzer a = analyzed(first);
        ConstraintAnalyzer b = analyzed(second);
        return a.isValid() && b.isValid() && MathUtil.isEqual(a.getA().getValue() * b.getB().getValue(), b.getA().getValue() * a.getB().getValue());
    }

    /** Both equations give the same line. */
    public boolean areCoincident(Construction first, Construction second) {
        if (!areParallel(first, second))
            return false;
        ConstraintAnalyzer a = analyzed(first);
        ConstraintAnalyzer b = analyzed(second);
        a.normalize(true, false);
        b.normalize(true, false);
        return MathUtil.isEqual(a.getC().getValue(), b.getC().getValue());
    }

    /**
     * |A·x + B·y + C| / √(A² + B²), the distance of the point (x, y) from the line.
     */
    public Expression pointLineDistance(Expression x, Expression y, Expression a, Expression b, Expression c) {
        Expression numerator = Operation.sum(Operation.product(a.clone(), x.clone()), Operation.product(b.clone(), y.clone()), c.clone());
        return Operation.quotient(absolute(numerator), norm(a, b));
    }

    /**
     * |C1 - C2| / √(A² + B²), the distance of the parallel lines A·x + B·y + C1 = 0 and
     * A·x + B·y + C2 = 0.
     */
    public Expression parallelLinesDistance(Expression a, Expression b, Expression c1, Expression c2) {
        return Operation.quotient(absolute(Operation.subtract(c1.clone(), c2.clone())), norm(a, b));
    }

    // The absolute value of a number: the expression itself, or its negation when negative.
    private static Expression absolute(Expression value) {
        return MathUtil.isLess(value.getValue(), 0.0) ? Operation.negate(value) : value;
    }

    private static Expression norm(Expression a, Expression b) {
        Operation sum = Operation.sum(Operation.power(a.clone(), new Fraction(2L)), Operation.power(b.clone(), new Fraction(2L)));
        return Operation.power(sum, new Fraction(1L, 2L));
    }
}
