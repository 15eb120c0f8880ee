/*
 * Models a straight line given by two points as a slope and an intercept. Horizontal lines are
 * kind StaticY and vertical lines are kind StaticX, so a vertical line never needs an infinite
 * slope. The class works out the line at a given x or y, and compares lines for equality, crossing
 * and parallelism; AngleCalculator relies on these checks to choose its cases.
 */
package app.drawing.style;

import android.graphics.PointF;

public final class SlopeLine {

	public static enum LineKind {Normal, StaticX, StaticY};

	public static SlopeLine fromPoints(PointF a, PointF b) {
		SlopeLine line = new SlopeLine();
		line.setPoints(a, b);
		return line;
	}

	/**
	 * The horizontal test comes first, so two identical points count as StaticY. For example,
	 * (1,2) and (3,6) give a slope of (2-6)/(1-3) = 2 and an intercept of 2 - 2·1 = 0.
	 */
	private void setPoints(PointF a, PointF b) {
		if (a.y == b.y) {
			slope = 0;
			intercept = a.y;
			kind = LineKind.StaticY;
		} else if (a.x == b.x) {
			verticalX = a.x;
			kind = LineKind.StaticX;
			slope = intercept = 0;
		} else {
			slope = (a.y - b.y) / (a.x - b.x);
			intercept = a.y - slope * a.x;
		}
	}

	public float xForY(float y) {
		if (kind == LineKind.StaticX) {
			return verticalX;
		} else {
			// A StaticY line has slope 0, so here the float division yields infinity or NaN
			// instead of throwing.
			return (y - intercept) / slope;
		}
	}

	public float yForX(float x) {
		if (kind == LineKind.StaticY) {
			return intercept;
		} else {
			return slope * x + intercept;
		}
	}

	/**
	 * Lines count as parallel only when they neither are equal nor cross, so a line is never
	 * parallel to itself.
	 */
	public boolean isParallel(SlopeLine other) {
		return ! this.equals(other) && ! crosses(other);
	}

	@Override
	public boolean equals(Object o) {

		if (o == this) {
			return true;
		} else if (o instanceof SlopeLine) {
			SlopeLine lineB = (SlopeLine) o;

			// Lines of different kinds are never equal. Within the same kind, only the defining
			// values are compared, using exact float equality.
			if (this.kind == LineKind.Normal) {
				if (lineB.getKind() != LineKind.Normal) {
					return false;
				} else {
					return (this.slope == lineB.slope
						&& this.intercept == lineB.intercept);
				}
			} else if (this.kind == LineKind.StaticX) {
				if (lineB.getKind() != LineKind.StaticX) {
					return false;
				} else {
					return (this.verticalX == lineB.verticalX);
				}
			} else if (this.kind == LineKind.StaticY) {
				if (lineB.getKind() != LineKind.StaticY) {
					return false;
				} else {
					return (this.intercept == lineB.intercept);
				}
			} else {
				return false;
			}

		} else {
			return false;
		}

	}

	public float getSlope() {
		return slope;
	}

	public float getIntercept() {
		return intercept;
	}

	public LineKind getKind() {
		return kind;
	}

	public float getVerticalX() {
		return verticalX;
	}

	/**
	 * Two vertical lines or two horizontal lines never cross, while a vertical and a horizontal
	 * line always do. Any other pair crosses when the slopes differ, and a vertical line's stored
	 * slope of 0 counts in that comparison.
	 */
	public boolean crosses(SlopeLine lineB) {
		if ((lineB.getKind() == LineKind.StaticX) && (kind == LineKind.StaticX)) {
			return false;
		} else if ((lineB.getKind() == LineKind.StaticY) && (kind == LineKind.StaticY)) {
			return false;
		} else if ((lineB.getKind() == LineKind.StaticY) && (kind == LineKind.StaticX)) {
			return true;
		} else if ((lineB.getKind() == LineKind.StaticX) && (kind == LineKind.StaticY)) {
			return true;
		} else {
			return (slope != lineB.getSlope());
		}
	}

	private float verticalX;
	private float slope;
	private float intercept;
	private LineKind kind = LineKind.Normal;

}
