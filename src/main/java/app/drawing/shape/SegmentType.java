/*
 * Kinds of segment; createPlain and the field default both use Segment.
 */
package app.drawing.shape;

public enum SegmentType {

	InternalSegment,
	ExternalSegment,
	Segment

}
