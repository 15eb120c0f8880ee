package app.drawing.style;

/**
 * Whether a shape is shown.
 */
public interface ModeCheck {

	boolean isActive();

}
