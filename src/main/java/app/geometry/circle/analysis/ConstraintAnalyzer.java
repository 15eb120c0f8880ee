package app.geometry.circle.analysis;

import app.circle.Construction;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.geometry.analytic.GeneralLineForm;
import app.geometry.construction.ExpressionBuilder;
import app.geometry.construction.PointKind;

/**
 * Brings the equation of a line to the general form A·x + B·y + C = 0. Given a solution and a
 * builder, it writes the general form and the coefficients as steps.
 */
public class ConstraintAnalyzer {
    private final Construction line;
    private final Solution solution;
    private final ExpressionBuilder builder;
    private final int lineId;
    private Expression a;
    private Expression b;
    private Expression c;
    private boolean valid;

    public ConstraintAnalyzer(Construction line, Solution solution, ExpressionBuilder builder) {
        this(line, solution, builder, -1);
    }

    public ConstraintAnalyzer(Construction line, Solution solution, ExpressionBuilder builder, int lineId) {
        this.line = line;
        this.solution = solution;
        this.builder = builder;
        this.lineId = lineId;
    }

    /**
     * Finds A, B and C and writes them; the line is valid when it is linear in x and y and has x
     * or y.
     */
    public void analyze() {
        normalize(false, false);
    }

    public void solve() { analyze(); }

    public void compute() { analyze(); }

    /**
     * Finds A, B and C; with scale they are divided by A (by B for a line without x), with negate
     * all three change sign. 2x + 4y + 1 = 0 scaled gives x + 2y + 1/2 = 0.
     */
    public void normalize(boolean scale, boolean negate) {
        valid = false;
        if (line == null || !line.isDefined())
            return;
        Expression difference = Operation.subtract(line.getLeft().clone(), line.getRight().clone());
        c = valueAt(difference, 0, 0);
        a = Operation.subtract(valueAt(difference, 1, 0), c.clone()).simplify();
        b = Operation.subtract(valueAt(difference, 0, 1), c.clone()).simplify();
        // A line is linear: its difference at two other points equals A·x + B·y + C there.
        for (double[] p : new double[][]{{2.5, -1.25}, {-3, 7}}) {
            double expected = a.getValue() * p[0] + b.getValue() * p[1] + c.getValue();
            Expression at = difference.clone().substitute("x", Constant.of(p[0])).substitute("y", Constant.of(p[1]));
            if (!MathUtil.isEqual(at.getValue(), expected))
                return;
        }
        if (MathUtil.isEqual(a.getValue(), 0.0) && MathUtil.isEqual(b.getValue(), 0.0))
            return;
        if (scale || negate) {
            Expression divisor = MathUtil.isEqual(a.getValue(), 0.0) ? b : a;
            Expression factor = scale ? Operation.quotient(new Constant(negate ? -1L : 1L), divisor.clone()) : new Constant(-1L);
            a = Operation.product(a, factor.clone()).simplify();
            b = Operation.product(b, factor.clone()).simplify();
            c = Operation.product(c, factor).simplify();
        }
        valid = true;
        if (solution != null && builder != null)
            writeSteps();
    }

    private static Expression valueAt(Expression difference, long x, long y) {
        return difference.clone().substitute("x", new Constant(x)).substitute("y", new Constant(y)).simplify();
    }

    private void writeSteps() {
        Expression form = new GeneralLineForm(a.clone(), b.clone(), c.clone(), new Variable("x"), new Variable("y")).getExpression();
        solution.addStep(new Step(builder.equation(form.format(), new Constant(0L))));
        int first = lineId == PointKind.LineAC.ordinal() ? PointKind.LineACGeneralCoefficientA.ordinal() : PointKind.LineABGeneralCoefficientA.ordinal();
        if (lineId == PointKind.LineAB.ordinal() || lineId == PointKind.LineAC.ordinal()) {
            solution.addStep(new Step(builder.labelEquals(first, a)));
            solution.addStep(new Step(builder.labelEquals(first + 1, b)));
            solution.addStep(new Step(builder.labelEquals(first + 2, c)));
        } else {
            solution.addStep(new Step(builder.equation(new String[]{"A"}, a)));
            solution.addStep(new Step(builder.equation(new String[]{"B"}, b)));
            solution.addStep(new Step(builder.equation(new String[]{"C"}, c)));
        }
    }

    public Expression getA() {
        return a;
    }

    public Expression getB() {
        return b;
    }

    public Expression getC() {
        return c;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isSolved() { return isValid(); }

    public boolean isSuccessful() { return isValid(); }

    public boolean isComputed() { return isValid(); }
}
