package app.drawing.style;

/**
 * Whether a shape is shown for the selected element.
 */
public interface ConstraintCheck {

	boolean isActive();

}
