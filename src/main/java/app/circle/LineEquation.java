package app.circle;

import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Variable;

/**
 * The right side of a line y = a·x + b, with its slope a and its intercept b. A missing term
 * (no x, or no free term) gives a null slope or intercept.
 */
public class LineEquation
{
    private final Variable variable;
    private Expression expression;
    private Expression slope;
    private Expression intercept;

    public LineEquation(Expression expression, Variable variable)
    {
        this.variable = variable;
        this.expression = expression;
        if (expression != null) {
            slope = Operation.coefficientOf(expression, variable);
            intercept = Operation.without(expression, variable.getName());
            // x inside a quotient, e.g. √2·x/(√2 - 2), is out of reach of coefficientOf: the
            // slope is f(1) - f(0) and the intercept f(0).
            if (slope == null && Operation.containsVariable(expression, variable)) {
                intercept = expression.clone().substitute(variable.getName(), new Constant(0L)).simplify();
                slope = Operation.difference(expression.clone().substitute(variable.getName(), new Constant(1L)), intercept.clone()).simplify();
            }
            if (MathUtil.isEqual(intercept.getValue(), 0.0)) {
                intercept = null;
            }
        }
    }

    public Expression getSlope()
    {
        return slope;
    }

    public Expression slope()
    {
        return getSlope();
    }

    public void setSlope(Expression slope)
    {
        this.slope = slope;
    }

    public Expression getIntercept()
    {
        return intercept;
    }

    public void setIntercept(Expression intercept)
    {
        this.intercept = intercept;
    }

    /**
     * Builds a·x + b again from the slope and the intercept and simplifies it.
     */
    public void update()
    {
        expression = build(false);
        expression.simplify();
    }

    public void recompute()
    {
        update();
    }

    public void simplify()
    {
        update();
    }

    /**
     * Builds the equation again without a zero slope or a zero intercept, e.g. y = 3 for
     * y = 0·x + 3.
     */
    public void dropZeroTerms()
    {
        expression = build(true);
        expression.simplify();
    }

    public void normalize()
    {
        dropZeroTerms();
    }

    private Expression build(boolean dropZero)
    {
        boolean withSlope = slope != null && !(dropZero && MathUtil.isEqual(slope.getValue(), 0.0));
        boolean withIntercept = intercept != null && !(dropZero && MathUtil.isEqual(intercept.getValue(), 0.0));
        Expression term = withSlope ? Operation.product(slope.clone(), variable.clone()) : null;
        if (withIntercept) {
            return term == null ? Operation.sum(intercept.clone()) : Operation.sum(term, intercept.clone());
        }
        return term == null ? Operation.sum(new Constant(0L)) : Operation.sum(term);
    }

    public Expression getExpression()
    {
        return expression;
    }

    public Expression toExpression()
    {
        return getExpression();
    }

    public Expression getRightSide()
    {
        return getExpression();
    }

    /**
     * Replaces the expression only; the slope and the intercept stay as they are.
     */
    public void setExpression(Expression expression)
    {
        this.expression = expression;
    }
}
