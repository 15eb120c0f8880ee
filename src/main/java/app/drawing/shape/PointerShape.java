/*
 * Builds an unlabelled straight pointer between two points, shortened at both ends. The factory
 * copies the points, pulls them inward and only then draws the path, so adjustEnds must run before
 * buildPath. The state and condition checks always report false for this type.
 */
package app.drawing.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Pair;

import app.core.ScaleUtil;

public final class PointerShape extends Shape {

	public PointF getStart() {
		return start;
	}

	public PointF getEnd() {
		return end;
	}

	public Path getPointerPath() {
		return pointerPath;
	}

	@Override
	public ShapeType getType() {
		return ShapeType.Pointer;
	}

	@Override
	public final boolean isStateActive() {
		return false;
	}

	@Override
	public final boolean isConditionMet() {
		return false;
	}

	public static PointerShape create(Pair<PointF, PointF> coords) {
		PointerShape ret = new PointerShape();
		// Pointers carry no id or label, so index is -1 and label and text are null.
		ret.index = -1;
		ret.label = null;
		ret.text = null;
		// Copies are made so that pulling the ends inward does not move the caller's points.
		ret.start = new PointF(coords.first.x, coords.first.y);
		ret.end = new PointF(coords.second.x,	coords.second.y);
		ret.adjustEnds();

		ret.buildPath();
		return ret;
	}

	// pull both ends inwards along the line so the pointer does not touch its targets
	private void adjustEnds() {
		float dx = end.x - start.x;
		float dy = end.y - start.y;
		float offset = Math.max(Math.abs(dx), Math.abs(dy));
		if (offset == 0) {
			return;
		}
		// Each end moves dp(10) along the larger of the two axis distances. With dp(10)=10, a
		// start of (0,0) and an end of (100,50) give an offset of 100 and perc 0.1, so start
		// becomes (10,5) and end becomes (90,45). The zero check above avoids dividing by zero
		// when both points coincide.
		float perc = ScaleUtil.dp(10) / offset;
		start.x = start.x + (perc * dx);
		start.y = start.y + (perc * dy);
		end.x = end.x + (-1 * perc * dx);
		end.y = end.y + (-1 * perc * dy);
	}

	private void buildPath() {
		pointerPath = new Path();
		pointerPath.moveTo(start.x, start.y);
		pointerPath.lineTo(end.x, end.y);
	}

	private String text;
	private PointF start;
	private PointF end;
	private Path pointerPath;

	private PointerShape() {
	}

}
