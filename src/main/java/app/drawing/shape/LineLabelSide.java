package app.drawing.shape;

/**
 * The side of its line a line's label goes: First on the left of the line's direction, Second on
 * the right.
 */
public enum LineLabelSide {

	First,
	Second

}
