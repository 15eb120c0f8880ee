package app.drawing.style;

/**
 * Whether a touch can pick a shape.
 */
public interface FilterCheck {

	boolean isActive();

}
