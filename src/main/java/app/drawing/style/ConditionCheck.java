package app.drawing.style;

/**
 * Whether a shape's label is drawn.
 */
public interface ConditionCheck {

	boolean isActive();

}
