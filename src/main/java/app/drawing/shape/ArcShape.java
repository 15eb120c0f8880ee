package app.drawing.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.core.ScaleUtil;

/**
 * Represents a circular arc marking an angle.
 * Contains the closed path used as the 'Shape'
 * and the inner arc path used to draw the angle.
 */
public final class ArcShape extends Shape {

	public RectF getOuterBounds() {
		return outerBounds;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public float getSweepAngle() {
		return sweepAngle;
	}

	public Path getArcPath() {
		return arcPath;
	}

	public static ArcShape create(int id, String label, PointF center,
												float startAngle, float sweepAngle) {
		ArcShape ret = new ArcShape();
		ret.center = center;
		ret.index = id;
		ret.label = label;
		ret.startAngle = startAngle;
		ret.sweepAngle = sweepAngle;
		// The bounds must be computed first, because both paths are built from them.
		ret.computeBounds();
		ret.buildPath();
		ret.buildClosedPath();
		return ret;
	}

	@Override
	public ShapeType getType() {
		return ShapeType.Arc;
	}

	private void computeBounds() {
		// The outer circle has a 40dp radius and marks the touch area; the inner 25dp circle is
		// where the arc is drawn, and is touched too.
		outerBounds = new RectF(center.x - handleRadius, center.y - handleRadius,
										center.x + handleRadius, center.y + handleRadius);
		innerBounds = new RectF(center.x - innerRadius, center.y - innerRadius,
					center.x + innerRadius, center.y + innerRadius);
	}

	private void buildPath() {
		arcPath = new Path();
		// With a positive start the same arc is traced backwards from its far end, so the covered
		// span is unchanged.
		if (startAngle > 0) {
			arcPath.addArc(innerBounds,
						startAngle + sweepAngle, -sweepAngle);
		} else {
			arcPath.addArc(innerBounds, startAngle, sweepAngle);
		}
	}

	private void buildClosedPath() {
		path = new Path();
		path.addArc(outerBounds, startAngle, sweepAngle);
		// Closing joins the arc ends with a straight chord, so the hit area is that circular
		// segment rather than a pie wedge.
		path.close();
		// The drawn arc, closed on its own chord, is part of the hit area too.
		path.addArc(innerBounds, startAngle, sweepAngle);
	}

	private Path arcPath;
	private RectF outerBounds;
	private RectF innerBounds;
	private float sweepAngle;
	private float startAngle;
	private PointF center;

	private static final float handleRadius = ScaleUtil.dp(40);
	private static final float innerRadius = ScaleUtil.dp(25);

	private ArcShape() {}

}
