package app.circle;

import app.core.math.Expression;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Variable;

/**
 * A term of a linear equation: a coefficient times an unknown.
 */
public class Term
{
    private EquationField field;
    private Expression coefficient;
    private String[] name;

    public Term()
    {
    }

    public Term(EquationField field, Expression coefficient, String[] name)
    {
        set(field, coefficient, name);
    }

    /**
     * Sets the coefficient's slot, its value and the name of the unknown.
     */
    public void set(EquationField field, Expression coefficient, String[] name)
    {
        this.field = field;
        this.coefficient = coefficient;
        this.name = name;
    }

    public Expression getCoefficient()
    {
        return coefficient;
    }

    public void setCoefficient(Expression coefficient)
    {
        this.coefficient = coefficient;
    }

    public double getValue()
    {
        return coefficient.getValue();
    }

    public boolean isX()
    {
        return field == EquationField.CoefficientX1 || field == EquationField.CoefficientX2 ||
                field == EquationField.CoefficientX3 || field == EquationField.ResultX;
    }

    public boolean isY()
    {
        return field == EquationField.CoefficientY1 || field == EquationField.CoefficientY2 ||
                field == EquationField.CoefficientY3 || field == EquationField.ResultY;
    }

    /**
     * The display name of the unknown; its first token is the name substituted for.
     */
    public String[] getVariableName()
    {
        return name;
    }

    public String getSymbol()
    {
        return name[0];
    }

    public Expression getVariable()
    {
        return new Variable(name[0], name);
    }

    /**
     * The coefficient times the unknown; with a coefficient of 1 or -1 the unknown alone, signed.
     */
    public Expression getTerm()
    {
        if (MathUtil.isEqual(getValue(), 1.0)) {
            return getVariable();
        } else if (MathUtil.isEqual(getValue(), -1.0)) {
            return Operation.negate(getVariable());
        }
        return Operation.product(coefficient.clone(), getVariable());
    }
}
