package app.circle;

import app.core.Equations;
import app.core.Relation;
import app.core.math.Expression;
import app.core.math.Operation;

/**
 * An equation of a figure, such as the line y = 2x + 1: its left side, its right side and the
 * relation between them. An empty construction has no sides. The right side is the value of the
 * construction.
 */
public class Construction
{
    private Expression left;
    private Expression right;
    private Relation relation = Relation.Equal;

    public Construction()
    {
    }

    public Construction(Expression left, Expression right, Relation relation)
    {
        this.left = left;
        this.right = right;
        this.relation = relation;
    }

    public Expression getLeft()
    {
        return left;
    }

    public Expression left()
    {
        return getLeft();
    }

    public Expression getRight()
    {
        return right;
    }

    public Expression right()
    {
        return getRight();
    }

    public Expression getValue()
    {
        return getRight();
    }

    public Expression getExpression()
    {
        return getRight();
    }

    public Relation getRelation()
    {
        return relation;
    }

    public Relation relation()
    {
        return getRelation();
    }

    /**
     * Replaces the right side and keeps the left one.
     */
    public void setRight(Expression right)
    {
        this.right = right;
    }

    public void setValue(Expression right)
    {
        setRight(right);
    }

    public void set(Expression right)
    {
        setRight(right);
    }

    /**
     * True when both sides are set.
     */
    public boolean isDefined()
    {
        return left != null && right != null;
    }

    public boolean hasValue()
    {
        return isDefined();
    }

    public boolean isSet()
    {
        return isDefined();
    }

    public boolean isValid()
    {
        return isDefined();
    }

    public boolean isComplete()
    {
        return isDefined();
    }

    /**
     * True when every named variable occurs in the equation.
     */
    public boolean hasVariables(String... names)
    {
        if (!isDefined()) {
            return false;
        }
        Expression difference = Operation.subtract(left.clone(), right.clone());
        for (String name : names) {
            if (!Equations.containsVariable(difference, name)) {
                return false;
            }
        }
        return true;
    }

    public boolean containsVariables(String... names)
    {
        return hasVariables(names);
    }

    public void clear()
    {
        left = null;
        right = null;
        relation = Relation.Equal;
    }

    @Override
    public Construction clone()
    {
        return new Construction(left == null ? null : left.clone(), right == null ? null : right.clone(), relation);
    }
}
