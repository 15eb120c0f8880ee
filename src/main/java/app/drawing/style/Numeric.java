package app.drawing.style;

import android.graphics.PointF;

/**
 * An angle in degrees at a vertex of the figure, in view coordinates.
 */
public final class Numeric {

	/**
	 * The angle at vertex a between the rays towards b and c, from 0 to 180 degrees.
	 */
	public static Numeric atVertex(PointF a, PointF b, PointF c) {
		double angle = Math.abs(Math.atan2(b.y - a.y, b.x - a.x) - Math.atan2(c.y - a.y, c.x - a.x));
		return new Numeric(Math.toDegrees(angle > Math.PI ? 2 * Math.PI - angle : angle));
	}

	public double degrees() {
		return degrees;
	}

	/**
	 * The point one pixel from origin in the middle of an arc of this angle that starts at the
	 * canvas angle start (degrees, clockwise from the x axis).
	 */
	public PointF pointAt(PointF origin, float start) {
		double middle = Math.toRadians(start + degrees / 2);
		return new PointF((float) (origin.x + Math.cos(middle)), (float) (origin.y + Math.sin(middle)));
	}

	private final double degrees;

	private Numeric(double degrees) {
		this.degrees = degrees;
	}

}
