package app.geometry.analytic;

import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Variable;

import java.util.ArrayList;

/**
 * The left side A·x + B·y + C of a line in general form; terms with a zero coefficient are left
 * out.
 */
public class GeneralLineForm {
    private final Expression expression;

    public GeneralLineForm(Expression a, Expression b, Expression c, Variable x, Variable y) {
        ArrayList<Expression> terms = new ArrayList<>();
        if (!MathUtil.isEqual(a.getValue(), 0.0))
            terms.add(Operation.product(a, x).simplify());
        if (!MathUtil.isEqual(b.getValue(), 0.0))
            terms.add(Operation.product(b, y).simplify());
        if (!MathUtil.isEqual(c.getValue(), 0.0) || terms.isEmpty())
            terms.add(c);
        expression = Operation.sum(terms.toArray(new Expression[0]));
    }

    public Expression getExpression() {
        return expression;
    }
}
