/*
 * Stroke styles for a LineShape; new lines default to Dashed.
 */
package app.drawing.shape;

public enum LineStyle {

	Dashed,
	Linear

}
