package app.circle;

import app.core.Relation;
import app.core.TextBlock;
import app.core.math.Algebra;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Solves a linear or quadratic equation in one unknown, with its steps.
 */
public class EquationSolver
{
    private final Expression left;
    private final Expression right;
    /**
     * Every caller solves an equality.
     */
    private final Relation relation;
    /**
     * The other unknowns; callers substitute their values before solving.
     */
    private TextBlock parameters;
    private TextBlock unknowns;
    private ArrayList<Solution> solutions;
    private Expression result;
    private ResultSet resultSet;

    public EquationSolver(Expression left, Expression right, Relation relation)
    {
        this.left = left;
        this.right = right;
        this.relation = relation;
    }

    public void setParameters(TextBlock parameters)
    {
        this.parameters = parameters;
    }

    /**
     * The unknown to solve for (x when not set).
     */
    public void setUnknowns(TextBlock unknowns)
    {
        this.unknowns = unknowns;
    }

    /**
     * Index 0 states the equation; index 1 holds the steps of its solution.
     */
    public ArrayList<Solution> getSolutions()
    {
        solve();
        return solutions;
    }

    public boolean hasSingleResult()
    {
        solve();
        return result != null;
    }

    public Expression getResult()
    {
        solve();
        return result;
    }

    /**
     * True when the equation has no solution, infinitely many, or two.
     */
    public boolean hasResultSet()
    {
        solve();
        return resultSet != null;
    }

    public ResultSet getResultSet()
    {
        solve();
        return resultSet;
    }

    /**
     * Brings the equation to a·u² + b·u + c = 0: the coefficients follow from left minus right at
     * u = 0, 1 and -1, and the value at u = 2 checks that the degree is at most 2. An equation of a
     * higher degree, or with other unknowns left, gets no result.
     */
    private void solve()
    {
        if (solutions != null) {
            return;
        }
        solutions = new ArrayList<>();
        Solution statement = new Solution();
        Solution steps = new Solution();
        solutions.add(statement);
        solutions.add(steps);

        String[] equation = join(left.format(), "=", right.format());
        statement.addStep(new Step(equation));
        steps.addStep(new Step(equation));

        String name = unknowns == null ? "x" : unknowns.getName();
        String[] label = unknowns == null ? new String[]{"x"} : unknowns.getSubscript();
        Expression difference = Operation.sum(left.clone(), Operation.negate(right.clone()));
        Expression c = valueAt(difference, name, 0);
        Expression plus = valueAt(difference, name, 1);
        Expression minus = valueAt(difference, name, -1);
        Expression b = simplified(Operation.quotient(Operation.sum(plus.clone(), Operation.negate(minus.clone())), new Constant(2L)));
        Expression a = simplified(Operation.sum(Operation.quotient(Operation.sum(plus, minus), new Constant(2L)), Operation.negate(c.clone())));

        if (!MathUtil.isEqual(valueAt(difference, name, 2).getValue(), 4 * a.getValue() + 2 * b.getValue() + c.getValue())) {
            return;
        }

        if (MathUtil.isEqual(a.getValue(), 0.0)) {
            if (MathUtil.isEqual(b.getValue(), 0.0)) {
                resultSet = new ResultSet(MathUtil.isEqual(c.getValue(), 0.0));
                return;
            }
            // b·u = -c, then u = -c/b.
            Expression constant = simplified(Operation.negate(c.clone()));
            steps.addStep(new Step(join(simplified(Operation.product(b.clone(), new Variable(name, label))).format(), "=", constant.format())));
            result = simplified(Operation.quotient(constant.clone(), b.clone()));
            if (!MathUtil.isEqual(b.getValue(), 1.0)) {
                steps.addStep(new Step(join(label, "=", result.format())));
            }
            return;
        }

        // a·u² + b·u + c = 0 by the discriminant.
        Expression square = Operation.power(new Variable(name, label), new Fraction(2L));
        steps.addStep(new Step(join(simplified(Operation.sum(Operation.product(a.clone(), square),
                Operation.product(b.clone(), new Variable(name, label)), c.clone())).format(), "=", "0")));
        Expression delta = simplified(Operation.sum(Operation.power(b.clone(), new Fraction(2L)),
                Operation.negate(Operation.product(new Constant(4L), a.clone(), c.clone()))));
        steps.addStep(new Step(join("Δ", "=", delta.format())));

        if (MathUtil.isLess(delta.getValue(), 0.0)) {
            resultSet = new ResultSet(false);
        } else if (MathUtil.isEqual(delta.getValue(), 0.0)) {
            result = simplified(Operation.quotient(Operation.negate(b.clone()), Operation.product(new Constant(2L), a.clone())));
            steps.addStep(new Step(join(label, "=", result.format())));
        } else {
            resultSet = new ResultSet(false);
            for (int sign = -1; sign <= 1; sign += 2) {
                Expression root = Operation.power(delta.clone(), new Fraction(1L, 2L));
                resultSet.results.add(simplified(Operation.quotient(
                        Operation.sum(Operation.negate(b.clone()), sign < 0 ? Operation.negate(root) : root),
                        Operation.product(new Constant(2L), a.clone()))));
            }
            Collections.sort(resultSet.results, Comparator.comparingDouble(Expression::getValue));
            for (int i = 0; i < 2; i++) {
                steps.addStep(new Step(join(label, Algebra.SUBSCRIPT_START, String.valueOf(i + 1), Algebra.SUBSCRIPT_END, "=", resultSet.results.get(i).format())));
            }
        }
    }

    /**
     * The expression with a number in place of the unknown, simplified.
     */
    private static Expression valueAt(Expression expression, String name, long value)
    {
        return simplified(expression.clone().substitute(name, new Constant(value)));
    }

    private static Expression simplified(Expression expression)
    {
        expression.simplify();
        return expression;
    }

    private static String[] join(Object... parts)
    {
        ArrayList<String> tokens = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof String[]) {
                Collections.addAll(tokens, (String[]) part);
            } else {
                tokens.add((String) part);
            }
        }
        return tokens.toArray(new String[0]);
    }

    /**
     * A solution set: empty, infinite, or two results.
     */
    public static class ResultSet
    {
        private final ArrayList<Expression> results = new ArrayList<>();
        private final boolean infinite;

        ResultSet(boolean infinite)
        {
            this.infinite = infinite;
        }

        public boolean hasTwoResults()
        {
            return results.size() == 2;
        }

        public ArrayList<Expression> getResults()
        {
            return results;
        }

        public boolean hasNoResults()
        {
            return results.isEmpty() && !infinite;
        }

        public boolean hasInfiniteResults()
        {
            return infinite;
        }
    }
}
