package app.geometry.circle.graphics;

import app.core.math.Expression;

/**
 * A value shown in the figure, such as a length or a verdict.
 */
public class PointGraphic extends Graphic {
    public final Expression value;

    public PointGraphic(Expression value) {
        this.value = value;
    }
}
