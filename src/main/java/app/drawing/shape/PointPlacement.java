/*
 * Three placement values held by a PointShape, which defaults to First.
 */
package app.drawing.shape;

public enum PointPlacement {

	First,
	Second,
	Third

}
