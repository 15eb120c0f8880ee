package app.drawing.style;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import app.core.ScaleUtil;
import app.drawing.shape.Shape;
import engine.core.tool.Validity;

/**
 * Base of the figure tools. The host gives the view size, the input and the selected element,
 * then calls update(): the tool computes its points, builds its shapes and lists them in drawing
 * order. The tools name each hook, field and helper in up to three ways; each has one
 * implementation here, and the other names call it.
 */
public abstract class ConstructionTool implements Validity {

	public ConstructionTool(Context context) {
	}

	@Override
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		this.size = width;
		this.center = new PointF(width / 2f, height / 2f);
	}

	@Override
	public void setInput(ToolInput input) {
		construction = base = inputs = input;
		restored = hasInput = input != null;
	}

	@Override
	public void select(int id) {
		type = selectedId = id;
	}

	@Override
	public void update() {
		// Removal first, while the flags of the last build still tell what it added.
		releaseControls();
		layers.clear();
		computePoints();
		createShapes();
		registerShapes();
	}

	@Override
	public List<Shape> getShapes() {
		return layers.getShapes() != null ? layers.getShapes() : new ArrayList<Shape>();
	}

	// Computes the points: computePoints, computeLayout or computeGeometry.
	protected void computePoints() {
		computeLayout();
	}

	protected void computeLayout() {
		computeGeometry();
	}

	protected void computeGeometry() {
	}

	// Builds the shapes with addShape: createShapes or createControls.
	protected void createShapes() {
		createControls();
	}

	protected void createControls() {
	}

	// Lists the shapes to draw, in order: registerShapes or fillDrawOrder. A tool with neither
	// draws every shape it added.
	protected void registerShapes() {
		fillDrawOrder();
	}

	protected void fillDrawOrder() {
		for (int i = 0; i < shapes.size(); i++) {
			layers.add(shapes.getShapes().get(i));
		}
	}

	// Removes the shapes of the last build.
	protected void releaseControls() {
		shapes.clear();
	}

	protected void addShape(Shape shape) {
		shapes.add(shape);
	}

	protected void addShapes(Shape... list) {
		for (Shape shape : list) {
			addShape(shape);
		}
	}

	/**
	 * Fits two model points, whose y the caller has negated, to the view: their middle goes to the
	 * center and they span extensionRatio of the view's smaller side. Only the direction is kept,
	 * so the figures are schematic.
	 */
	protected Pair<PointF, PointF> toViewPoints(double x1, double y1, double x2, double y2) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double length = Math.hypot(dx, dy);
		double half = Math.min(width, height) * extensionRatio / 2 / (length == 0 ? 1 : length);
		return new Pair<>(new PointF((float) (center.x - dx * half), (float) (center.y - dy * half)),
				new PointF((float) (center.x + dx * half), (float) (center.y + dy * half)));
	}

	protected Pair<PointF, PointF> intersectionPoints(double x1, double y1, double x2, double y2) {
		return toViewPoints(x1, y1, x2, y2);
	}

	protected Pair<PointF, PointF> toScreen(double x1, double y1, double x2, double y2) {
		return toViewPoints(x1, y1, x2, y2);
	}

	// As toViewPoints, for two model points with y up.
	protected Pair<PointF, PointF> toViewLine(PointF a, PointF b) {
		return toViewPoints(a.x, -a.y, b.x, -b.y);
	}

	protected Pair<PointF, PointF> normalize(PointF a, PointF b) {
		return toViewLine(a, b);
	}

	/**
	 * Moves three model points (y up) into the view in place with one scale, so angles and sides
	 * keep their shape: their bounding box is centred and spans at most extensionRatio of the
	 * view's width and height.
	 */
	protected void fitToView(PointF a, PointF b, PointF c) {
		float left = Math.min(a.x, Math.min(b.x, c.x));
		float right = Math.max(a.x, Math.max(b.x, c.x));
		float bottom = Math.min(a.y, Math.min(b.y, c.y));
		float top = Math.max(a.y, Math.max(b.y, c.y));
		float scaleX = right > left ? (float) (width * extensionRatio) / (right - left) : Float.MAX_VALUE;
		float scaleY = top > bottom ? (float) (height * extensionRatio) / (top - bottom) : Float.MAX_VALUE;
		float scale = Math.min(scaleX, scaleY) == Float.MAX_VALUE ? 1 : Math.min(scaleX, scaleY);
		float middleX = (left + right) / 2;
		float middleY = (bottom + top) / 2;
		for (PointF point : new PointF[] {a, b, c}) {
			point.set(center.x + (point.x - middleX) * scale, center.y - (point.y - middleY) * scale);
		}
	}

	/**
	 * The line through a and b, reaching past the whole view on both sides.
	 */
	protected Pair<PointF, PointF> extendLine(PointF a, PointF b) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		double length = Math.hypot(dx, dy);
		float reach = (float) ((width + height) / (length == 0 ? 1 : length));
		return new Pair<>(new PointF(a.x - dx * reach, a.y - dy * reach),
				new PointF(b.x + dx * reach, b.y + dy * reach));
	}

	protected Pair<PointF, PointF> linePair(PointF a, PointF b) {
		return extendLine(a, b);
	}

	protected Pair<PointF, PointF> lineThrough(PointF a, PointF b) {
		return extendLine(a, b);
	}

	/**
	 * The line through mid perpendicular to ab.
	 */
	protected Pair<PointF, PointF> bisectorPoints(PointF a, PointF b, PointF mid) {
		return extendLine(mid, new PointF(mid.x - (b.y - a.y), mid.y + (b.x - a.x)));
	}

	protected Pair<PointF, PointF> bisectorThrough(PointF a, PointF b, PointF anchor) {
		return bisectorPoints(a, b, anchor);
	}

	protected Pair<PointF, PointF> perpendicularThrough(PointF a, PointF b, PointF through) {
		return bisectorPoints(a, b, through);
	}

	protected Pair<PointF, PointF> parallelThrough(PointF a, PointF b, PointF through) {
		return extendLine(through, new PointF(through.x + b.x - a.x, through.y + b.y - a.y));
	}

	/**
	 * The foot of p on the line ab.
	 */
	protected PointF projectPoint(PointF a, PointF b, PointF p) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		float lengthSquared = dx * dx + dy * dy;
		float t = lengthSquared == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared;
		return new PointF(a.x + t * dx, a.y + t * dy);
	}

	protected PointF projectOntoLine(PointF lineStart, PointF lineEnd, PointF p) {
		return projectPoint(lineStart, lineEnd, p);
	}

	/**
	 * Moves line k (a1, a2) and line l (b1, b2), both fitted through the center, limit dp apart
	 * each way across the lines, so that k lies on the side of l it lies on in the model (lineA
	 * and lineB, parallel, y up).
	 */
	protected void adjustSegmentsLimited(PointF a1, PointF a2, PointF b1, PointF b2,
										 SlopeLine lineA, SlopeLine lineB, int limit) {
		float dx = a2.x - a1.x;
		float dy = a2.y - a1.y;
		float length = (float) Math.hypot(dx, dy);
		if (length == 0) {
			return;
		}
		// The unit normal that points up the screen.
		float nx = dy / length;
		float ny = -dx / length;
		if (ny > 0) {
			nx = -nx;
			ny = -ny;
		}
		float shift = ScaleUtil.dp(limit) * (lineA.getIntercept() > lineB.getIntercept() ? 1 : -1);
		for (PointF point : new PointF[] {a1, a2}) {
			point.offset(nx * shift, ny * shift);
		}
		for (PointF point : new PointF[] {b1, b2}) {
			point.offset(-nx * shift, -ny * shift);
		}
	}

	protected void adjustSegments(PointF a1, PointF a2, PointF b1, PointF b2,
								  SlopeLine lineA, SlopeLine lineB) {
		adjustSegmentsLimited(a1, a2, b1, b2, lineA, lineB, 40);
	}

	protected double valueOrDefault(int id, float defaultValue) {
		return construction.getParameter(id) != null ? construction.getParameter(id).getValue() : defaultValue;
	}

	protected PointF center = new PointF();
	protected float width;
	protected float height;
	protected float size;
	// The share of the view that toViewPoints and fitToView fill.
	protected double extensionRatio = 0.50;

	// The input, null while nothing is entered (the tools then draw a sample figure).
	protected ToolInput construction;
	protected ToolInput base;
	protected ToolInput inputs;
	protected boolean restored;
	protected boolean hasInput;

	// The selected element, a PointKind ordinal or -1.
	protected int type = -1;
	protected int selectedId = -1;

	// Every shape of the last build, and the shapes to draw in drawing order.
	protected final ShapeList shapes = new ShapeList();
	protected final ShapeList layers = new ShapeList();
	protected final ShapeList shapeStore = layers;

}
