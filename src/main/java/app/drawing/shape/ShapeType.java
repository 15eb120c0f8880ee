/*
 * Kind tag that shape classes return from getType.
 */
package app.drawing.shape;

public enum ShapeType {

	Arc,
	Segment,
	Line,
	Point,
	Vector,
	Pointer,
	Text

}
