/*
 * Represents a segment between two points, holding a drawn path that runs left to right and a
 * touch area in the inherited path. All three factories end in buildPath. createFromCoords wraps
 * int coordinates, createPlain fixes the type to Segment and the layer to 1, and create takes any
 * type and keeps the default layer. The constructor gives every segment an offsetY of -5dp.
 */
package app.drawing.shape;

import android.graphics.Path;
import android.graphics.PointF;

import app.drawing.style.LinePaths;
import app.core.ScaleUtil;

public final class SegmentShape extends Shape {

	public PointF getStart() {
		return start;
	}

	public PointF getEnd() {
		return end;
	}

	public Path getSegmentPath() {
		return segmentPath;
	}

	@Override
	public Path getPath() {
		return path;
	}

	@Override
	public ShapeType getType() {
		return ShapeType.Segment;
	}

	public static SegmentShape createFromCoords(int id, String label,
	                                        int x1, int y1, int x2, int y2,
	                                        SegmentType type) {
		return create(id, label,
					new PointF(x1, y1),
					new PointF(x2, y2),
					type);
	}

	public static SegmentShape createPlain(int id, String label,
                                  	PointF start, PointF end) {
		SegmentShape ret = new SegmentShape();
		ret.start = start;
		ret.end = end;
		ret.index = id;
		ret.label = label;
		ret.type = SegmentType.Segment;
		ret.setLayer(1);
		ret.buildPath();
		return ret;
	}

	public static SegmentShape create(int id, String label,
	                                  PointF start, PointF end, SegmentType type) {
		SegmentShape ret = new SegmentShape();
		ret.start = start;
		ret.end = end;
		ret.index = id;
		ret.label = label;
		ret.type = type;
		ret.buildPath();
		return ret;
	}

	private void buildPath() {
		segmentPath = new Path();
		// Drawing from the point with the smaller x gives the same path direction whatever order
		// the ends came in. A vertical segment keeps the order it was given.
		if (start.x > end.x) {
			segmentPath.moveTo(end.x, end.y);
			segmentPath.lineTo(start.x, start.y);
		} else {
			segmentPath.moveTo(start.x, start.y);
			segmentPath.lineTo(end.x, end.y);
		}

		path = new Path();
		int gutter = ScaleUtil.dp(10);

		// This follows the same touch-area rule as LineShape: a 10dp band around a horizontal or
		// vertical segment, and LinePaths.hitArea for a slanted one.
		if (start.y == end.y) {
			path.addRect(start.x, start.y - gutter, end.x, end.y + gutter, Path.Direction.CW);
		} else if (start.x == end.x) {
			path.addRect(start.x - gutter, start.y, end.x + gutter, end.y, Path.Direction.CW);
		} else {
			path = LinePaths.hitArea(start, end);
		}

	}

	private PointF start;
	private PointF end;

	private SegmentType type = SegmentType.Segment;

	private Path segmentPath;

	private SegmentShape() {
		offsetY = ScaleUtil.dp(-5);
	}

}
