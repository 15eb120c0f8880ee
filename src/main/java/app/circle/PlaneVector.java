package app.circle;

import app.core.math.Expression;
import app.core.math.MathUtil;

/**
 * A vector [x, y], such as the vector of a translation.
 */
public class PlaneVector
{
    private Expression x;
    private Expression y;
    private String[] label;

    public PlaneVector()
    {
    }

    public PlaneVector(Expression x, Expression y, String[] label)
    {
        this.x = x;
        this.y = y;
        this.label = label;
    }

    public Expression getX()
    {
        return x;
    }

    public Expression dx()
    {
        return getX();
    }

    public Expression getY()
    {
        return y;
    }

    public Expression dy()
    {
        return getY();
    }

    public void setX(Expression x)
    {
        this.x = x;
    }

    public void setY(Expression y)
    {
        this.y = y;
    }

    /**
     * True when both coordinates are set; with numeric, also when both are numbers.
     */
    public boolean isDefined(boolean numeric)
    {
        return x != null && y != null
                && (!numeric || !MathUtil.isInvalid(x.getValue()) && !MathUtil.isInvalid(y.getValue()));
    }

    public boolean isDrawable(boolean numeric)
    {
        return isDefined(numeric);
    }

    public void clear()
    {
        x = null;
        y = null;
    }
}
