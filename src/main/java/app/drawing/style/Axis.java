/*
 * The two axes an AxisValue can lie along.
 */
package app.drawing.style;

public enum Axis {

	X,
	Y

}
