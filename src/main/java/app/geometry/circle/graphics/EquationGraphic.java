package app.geometry.circle.graphics;

import app.circle.Construction;

/**
 * A line drawn from its equation.
 */
public class EquationGraphic extends Graphic {
    public final Construction equation;

    public EquationGraphic(Construction equation) {
        this.equation = equation;
    }
}
