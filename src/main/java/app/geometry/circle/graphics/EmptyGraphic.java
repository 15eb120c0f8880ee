package app.geometry.circle.graphics;

/**
 * A slot whose result does not exist (no solution): nothing is drawn.
 */
public class EmptyGraphic extends Graphic {
}
