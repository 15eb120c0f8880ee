package app.drawing.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Pair;

import app.core.ScaleUtil;
import app.drawing.style.LinePaths;

/**
 * A vector: an arrow from its start to its end.
 */
public final class VectorObject extends Shape {

	public PointF getStart() {
		return start;
	}

	public PointF getEnd() {
		return end;
	}

	public String getText() {
		return text;
	}

	/**
	 * The shaft and the arrow head, as drawn.
	 */
	public Path getVectorPath() {
		return vectorPath;
	}

	@Override
	public ShapeType getType() {
		return ShapeType.Vector;
	}

	public static VectorObject create(int id, String label, String text, Pair<PointF, PointF> coords) {
		VectorObject ret = new VectorObject();
		ret.index = id;
		ret.label = label;
		ret.text = text;
		ret.start = coords.first;
		ret.end = coords.second;
		ret.buildPaths();
		return ret;
	}

	private void buildPaths() {
		vectorPath = new Path();
		vectorPath.moveTo(start.x, start.y);
		vectorPath.lineTo(end.x, end.y);
		path = new Path();
		float length = (float) Math.hypot(end.x - start.x, end.y - start.y);
		if (length == 0) {
			return;
		}
		// The head is a triangle 10dp long and 10dp wide at the end.
		float ux = (end.x - start.x) / length * ScaleUtil.dp(10);
		float uy = (end.y - start.y) / length * ScaleUtil.dp(10);
		vectorPath.moveTo(end.x - ux - uy / 2, end.y - uy + ux / 2);
		vectorPath.lineTo(end.x, end.y);
		vectorPath.lineTo(end.x - ux + uy / 2, end.y - uy - ux / 2);
		vectorPath.close();
		path = LinePaths.hitArea(start, end);
	}

	private String text;
	private PointF start;
	private PointF end;
	private Path vectorPath;

	private VectorObject() {
	}

}
