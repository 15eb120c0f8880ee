package app.drawing.style;

import android.graphics.Path;
import android.graphics.PointF;

import app.core.ScaleUtil;

public final class LinePaths {

	/**
	 * The band reaching 10dp on each side of the segment from start to end, as a closed path.
	 */
	public static Path hitArea(PointF start, PointF end) {
		float dx = end.x - start.x;
		float dy = end.y - start.y;
		float length = (float) Math.hypot(dx, dy);
		if (length == 0) {
			Path dot = new Path();
			dot.addCircle(start.x, start.y, ScaleUtil.dp(10), Path.Direction.CW);
			return dot;
		}
		float scale = ScaleUtil.dp(10) / length;
		float nx = -dy * scale;
		float ny = dx * scale;
		Path path = new Path();
		path.moveTo(start.x + nx, start.y + ny);
		path.lineTo(end.x + nx, end.y + ny);
		path.lineTo(end.x - nx, end.y - ny);
		path.lineTo(start.x - nx, start.y - ny);
		path.close();
		return path;
	}

	private LinePaths() {
	}

}
