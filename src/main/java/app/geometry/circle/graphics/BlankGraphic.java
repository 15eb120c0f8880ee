package app.geometry.circle.graphics;

/**
 * A slot with infinitely many results: no single figure is drawn.
 */
public class BlankGraphic extends Graphic {
}
