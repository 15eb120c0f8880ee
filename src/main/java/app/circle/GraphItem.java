package app.circle;

import app.core.math.Expression;

/**
 * A point to draw: its coordinates and an optional label.
 */
public class GraphItem
{
    public final Expression x;
    public final Expression y;
    public final String label;

    public GraphItem(Expression x, Expression y)
    {
        this(x, y, null);
    }

    public GraphItem(Expression x, Expression y, String label)
    {
        this.x = x;
        this.y = y;
        this.label = label;
    }
}
