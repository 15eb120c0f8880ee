/*
 * Two size choices for a PointShape, which defaults to Normal.
 */
package app.drawing.shape;

public enum PointSize {

	Small, Normal

}
