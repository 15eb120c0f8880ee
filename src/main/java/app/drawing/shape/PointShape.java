/*
 * Represents a single point with a square touch area built once at creation and placed on layer 2.
 * Placement, size and an optional anchor can still be set afterwards. create leaves the anchor
 * null, and createWithAnchor sets it.
 */
package app.drawing.shape;

import android.graphics.Path;
import android.graphics.PointF;

import app.core.ScaleUtil;

public final class PointShape extends Shape {

	public PointF getPosition() {
		return position;
	}

	public PointPlacement getPlacement() {
		return placement;
	}

	public PointSize getSize() {
		return size;
	}

	public PointF getAnchor() {
		return anchor;
	}

	@Override
	public Path getPath() {
		return path;
	}

	public void setPlacement(PointPlacement placement) {
		this.placement = placement;
	}

	public void setSize(PointSize size) {
		this.size = size;
	}

	public void setAnchor(PointF anchor) {
		this.anchor = anchor;
	}

	@Override
	public ShapeType getType() {
		return ShapeType.Point;
	}

	public static PointShape create(int id, String label, PointF position) {
		return createWithAnchor(id, label, position, null);
	}

	public static PointShape createWithAnchor(int id, String label,
	                                          PointF position, PointF anchor) {
		PointShape ret = new PointShape();
		ret.position = position;
		ret.index = id;
		ret.label = label;
		ret.anchor = anchor;
		// Layer 2 is higher than the layer 1 that createPlain gives segments and the default layer
		// 0 of other shapes.
		ret.setLayer(2);
		ret.buildRect();
		return ret;
	}

	/**
	 * The touch square reaches 10dp from the position in each direction, so with dp(10)=10 a point
	 * at (50,50) covers 40 to 60 on both axes. The square uses the position at creation and is not
	 * rebuilt by the later setters.
	 */
	private void buildRect() {
		path = new Path();
		int gutter = ScaleUtil.dp(10);
		path.addRect(position.x - gutter, position.y - gutter,
				position.x + gutter, position.y + gutter, Path.Direction.CW);
	}

	private PointShape() {
	}

	private PointF position;
	private PointPlacement placement = PointPlacement.First;
	private PointSize size = PointSize.Normal;
	private PointF anchor;
}
