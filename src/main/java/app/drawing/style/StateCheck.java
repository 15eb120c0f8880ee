package app.drawing.style;

/**
 * Whether a shape is drawn as selected, besides the selected element's shapes.
 */
public interface StateCheck {

	boolean isActive();

}
