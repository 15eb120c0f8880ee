/*
 * Works out the arc for the angle where two lines meet, as a start angle and a sweep in degrees,
 * plus a label spot 40 units from the crossing. All the work happens in the constructor through
 * initAngles, which picks a case by line kind and slope. The getters only read the stored result
 * and return 0 for lines that do not cross.
 */
package app.drawing.style;

import android.graphics.PointF;

import app.core.math.MathUtil;

public class AngleCalculator {

	public boolean isParallel() {
		return parallel;
	}

	public float getStartAngle() {
		if (parallel) {
			return 0;
		} else {
			return startAngle;
		}
	}

	public float getSweepAngle() {
		if (parallel) {
			return 0;
		} else {
			return sweep;
		}
	}

	public PointF labelPosition(PointF commonPoint) {
		if (isParallel()) {
			return null;
		}
		// The label sits along the middle of the arc. For example, start 30 and sweep 60 give 60
		// degrees, which places it at (x+20, y+34.6).
		double radians = (startAngle + (sweep/2.0f)) / 360.0f * 2.0f 	* Math.PI;
		return new PointF((float)(commonPoint.x + 40 * Math.cos(radians)),
							(float)(commonPoint.y + 40 * Math.sin(radians)));
	}

	public AngleCalculator(SlopeLine a, SlopeLine b) {
		this.first = a;
		this.second = b;
		// The x axis is the horizontal line y = 0, which SlopeLine stores as StaticY.
		this.xAxis = SlopeLine.fromPoints(new PointF(1,0), new PointF(2,0));
		initAngles();
	}

	private void initAngles() {
		// Lines that do not cross, parallel or the same, get no arc.
		if ( ! first.crosses(second)) {
			parallel = true;
		} else if (isAxisPerpendicular()) {
			startAngle = -90;
			sweep = 90;
		} else if (first.getKind() == SlopeLine.LineKind.StaticX) {
			// When the first line is vertical, a slope of exactly 1 gives a fixed 45-degree arc
			// starting at 90. Otherwise the sweep is the angle to the vertical, atan(1/m), so
			// slope 2 gives about 26.6 degrees. A negative slope starts the arc at that line's
			// angle to the x axis.
			if (second.getSlope() == 1) {
				startAngle = 90;
				sweep = 45;
			} else {
				if (second.getSlope() > 0) {
					startAngle = 90;
				} else {
					this.chosenLine = second;
					startAngle = angleToXAxis();
				}
				sweep = (float) MathUtil.toDegrees(Math.abs(Math.atan(1/second.getSlope())));
			}
		} else if (second.getKind() == SlopeLine.LineKind.StaticX) {
			if (first.getSlope() == 1) {
				startAngle = 90;
				sweep = 45;
			} else {
				if (first.getSlope() > 0) {
					startAngle = 90;
				} else {
					this.chosenLine = first;
					startAngle = angleToXAxis();
				}
				sweep = (float) MathUtil.toDegrees(Math.abs(Math.atan(1/first.getSlope())));
			}
		} else {
			// In the general case, the sweep is the size of the angle between the lines, measured
			// from the x axis to the line that computeAngle chose.
			sweep = Math.abs(computeAngle());
			startAngle = angleToXAxis();
		}
	}

	private float angleToXAxis() {
		return angleBetween(xAxis, chosenLine);
	}

	/**
	 * The second line is chosen when the signed angle is negative and the first otherwise;
	 * angleToXAxis measures from the chosen line.
	 */
	private float computeAngle() {
		float angle = angleBetween(first, second);
		if (angle < 0) {
			chosenLine = second;
		} else {
			chosenLine = first;
		}
		return Math.abs(angle);
	}

	/**
	 * Uses tan θ = (m1 - m2) / (1 + m1·m2), so the result lies between -90 and 90 degrees. For
	 * example, slopes 1 and 0 give 45.
	 */
	private float angleBetween(SlopeLine a, SlopeLine b) {
		double m1 = a.getSlope();
		double m2 = b.getSlope();
		double ret = Math.atan((m1-m2) / (1+m1*m2));
		return (float) Math.toDegrees(ret);
	}

	private boolean isAxisPerpendicular() {
		return (first.getKind() == SlopeLine.LineKind.StaticX &&
						second.getKind() == SlopeLine.LineKind.StaticY ||
					 second.getKind() == SlopeLine.LineKind.StaticX &&
						first.getKind() == SlopeLine.LineKind.StaticY);
	}

	private boolean parallel = false;
	private float sweep = 0;
	private float startAngle = 0;

	private final SlopeLine first;
	private final SlopeLine second;
	private final SlopeLine xAxis;
	private SlopeLine chosenLine;

}
