/*
 * Builds a straight line between two points, holding a drawn center path and a separate touch area
 * in the inherited path field. Objects can only come from create, which builds both paths once
 * from the given coordinates. Style and label side stay settable afterwards.
 */
package app.drawing.shape;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Pair;

import app.drawing.style.LinePaths;
import app.core.ScaleUtil;

public final class LineShape extends Shape {

	public Path getLinePath() {
		return centerLine;
	}

	public PointF getStart() {
		return start;
	}

	public PointF getEnd() {
		return end;
	}

	public String getText() {
		return text;
	}

	public LineStyle getStyle() {
		return style;
	}

	public LineLabelSide getSide() {
		return side;
	}

	public void setStyle(LineStyle style) {
		this.style = style;
	}

	public void setSide(LineLabelSide side) {
		this.side = side;
	}

	/**
	 * The two points are taken from the pair as given. New lines start with their label side set
	 * to First, and the style stays at its Dashed default.
	 */
	public static LineShape create(int id, String label, String text, Pair<PointF, PointF> coords) {
			LineShape ret = new LineShape();
			ret.index = id;
			ret.label = label;
		ret.text = text;
			ret.start = coords.first;
			ret.end = coords.second;
		ret.side = LineLabelSide.First;
		ret.buildPaths();
			return ret;
		}

	@Override
	public ShapeType getType() {
		return ShapeType.Line;
	}

	private void buildPaths() {
		centerLine = new Path();
		centerLine.moveTo(start.x, start.y);
		centerLine.lineTo(end.x, end.y);

		path = new Path();
		int gutter = ScaleUtil.dp(10);

		// A horizontal line gets a rectangle reaching 10dp above and below it as its touch area,
		// and a vertical line gets one reaching 10dp on each side. Any slanted line takes its area
		// from LinePaths.hitArea.
		if (start.y == end.y) {
			path.addRect(start.x, start.y - gutter, end.x, end.y + gutter, Path.Direction.CW);
		} else if (start.x == end.x) {
			path.addRect(start.x - gutter, start.y, end.x + gutter, end.y, Path.Direction.CW);
		} else {
			path = LinePaths.hitArea(start, end);
		}
	}

	private String text;

	private Path centerLine;

	private PointF start;
	private PointF end;
	private LineStyle style = LineStyle.Dashed;
	private LineLabelSide side;

	private LineShape() {
	}

}
