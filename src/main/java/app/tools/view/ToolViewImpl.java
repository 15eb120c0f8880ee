package app.tools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.core.ScaleUtil;
import app.drawing.shape.ArcShape;
import app.drawing.shape.LineLabelSide;
import app.drawing.shape.LineShape;
import app.drawing.shape.LineStyle;
import app.drawing.shape.PointPlacement;
import app.drawing.shape.PointShape;
import app.drawing.shape.PointSize;
import app.drawing.shape.PointerShape;
import app.drawing.shape.SegmentShape;
import app.drawing.shape.Shape;
import app.drawing.shape.VectorObject;
import app.drawing.style.PaintKey;
import app.drawing.style.StylePalette;
import app.drawing.style.ToolInput;
import engine.core.entry.ToolEntry;
import engine.core.tool.ToolStore;
import engine.core.tool.ToolView;
import engine.core.tool.Validity;

/**
 * Draws the figure of a tool. The tool is rebuilt for the view's size and the store's input, and
 * its shapes are painted by layer with the palette's paints: a shape shows while its mode and
 * constraint are active, its label while its condition is met, and it is drawn selected when its
 * state is active or it is the selected element. A touch selects the topmost shape whose filter
 * is active, under the finger if one is, else near it.
 */
public class ToolViewImpl extends View implements ToolView {

    public ToolViewImpl(Validity spec, ToolStore store, Context context) {
        super(context);
        this.spec = spec;
        this.store = store;
    }

    @Override
    public void setInput(ToolInput input) {
        store.setInput(input);
        refresh();
    }

    @Override
    public void select(int id) {
        store.setSelected(id);
        if (spec != null) {
            spec.select(id);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        refresh();
    }

    private void refresh() {
        if (spec == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        spec.setSize(getWidth(), getHeight());
        spec.setInput(store.getInput());
        spec.select(store.getSelected());
        try {
            spec.update();
        } catch (NullPointerException e) {
            // Some tools read every value they draw: until all are known, the sample figure shows.
            spec.setInput(null);
            spec.update();
        }
        invalidate();
    }

    /**
     * The shapes that show, lowest layer first (the sort keeps the tool's order within a layer).
     */
    private List<Shape> visibleShapes() {
        List<Shape> ret = new ArrayList<>();
        if (spec != null) {
            for (Shape shape : spec.getShapes()) {
                if (shape.isModeActive() && shape.isConstraintActive()) {
                    ret.add(shape);
                }
            }
        }
        ret.sort(Comparator.comparingInt(Shape::getLayer));
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        List<Shape> shapes = visibleShapes();
        // A shape right under the finger (1dp) wins over one merely near it (8dp).
        for (int radius : new int[] {1, 8}) {
            Path touch = new Path();
            touch.addCircle(event.getX(), event.getY(), ScaleUtil.dp(radius), Path.Direction.CW);
            for (int i = shapes.size() - 1; i >= 0; i--) {
                Shape shape = shapes.get(i);
                // Helpers without an element (-1) and pointers (no hit path) cannot be picked.
                if (shape.getIndex() >= 0 && shape.getPath() != null && shape.isFilterActive()
                        && shape.intersects(touch)) {
                    select(shape.getIndex());
                    for (ToolEntry entry : entries) {
                        entry.onSelected(shape.getIndex());
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines take the plain, Second and Third paints in turn.
        int line = 0;
        for (Shape shape : visibleShapes()) {
            boolean selected = shape.isStateActive()
                    || (shape.getIndex() >= 0 && shape.getIndex() == store.getSelected());
            switch (shape.getType()) {
                case Point:
                    drawPoint(canvas, (PointShape) shape, selected);
                    break;
                case Segment:
                    drawSegment(canvas, (SegmentShape) shape, selected);
                    break;
                case Line:
                    drawLine(canvas, (LineShape) shape, selected, line++);
                    break;
                case Arc:
                    drawArc(canvas, (ArcShape) shape, selected);
                    break;
                case Vector:
                    drawVector(canvas, (VectorObject) shape, selected);
                    break;
                case Pointer:
                    canvas.drawPath(((PointerShape) shape).getPointerPath(),
                            paint(selected ? PaintKey.SelectedPointer : PaintKey.Pointer));
                    break;
                default:
                    break;
            }
        }
    }

    private void drawPoint(Canvas canvas, PointShape point, boolean selected) {
        PointF position = point.getPosition();
        PaintKey key = selected ? PaintKey.SelectedPoint
                : point.getPlacement() == PointPlacement.Second ? PaintKey.AlternativePoint
                : point.getPlacement() == PointPlacement.Third ? PaintKey.Alternative2Point : PaintKey.Point;
        canvas.drawCircle(position.x, position.y, ScaleUtil.dp(point.getSize() == PointSize.Small ? 2 : 4), paint(key));
        if (point.isConditionMet()) {
            // The label goes on the side away from the anchor, up and right without one.
            PointF anchor = point.getAnchor();
            float dx = 1;
            float dy = -1;
            if (anchor != null && (anchor.x != position.x || anchor.y != position.y)) {
                dx = position.x - anchor.x;
                dy = position.y - anchor.y;
            }
            float scale = ScaleUtil.dp(14) / (float) Math.hypot(dx, dy);
            drawLabel(canvas, point.getLabel(), null, position.x + dx * scale + point.getOffsetX(),
                    position.y + dy * scale + point.getOffsetY(), PaintKey.Text, PaintKey.Text);
        }
    }

    private void drawSegment(Canvas canvas, SegmentShape segment, boolean selected) {
        canvas.drawPath(segment.getSegmentPath(), paint(selected ? PaintKey.SelectedSegment : PaintKey.Segment));
        if (segment.isConditionMet()) {
            PointF start = segment.getStart();
            PointF end = segment.getEnd();
            PointF place = aside(new PointF((start.x + end.x) / 2, (start.y + end.y) / 2), start, end,
                    LineLabelSide.First);
            // A name with an index, like dZAB, shows the index as a subscript.
            String label = segment.getLabel();
            int name = 0;
            while (name < label.length() && Character.isLowerCase(label.charAt(name))) {
                name++;
            }
            drawLabel(canvas, name > 0 ? label.substring(0, name) : label, name > 0 ? label.substring(name) : null,
                    place.x + segment.getOffsetX(), place.y + segment.getOffsetY(), PaintKey.LineText,
                    PaintKey.SubLineText);
        }
    }

    private void drawLine(Canvas canvas, LineShape line, boolean selected, int order) {
        PaintKey key;
        if (line.getStyle() == LineStyle.Linear) {
            key = selected ? PaintKey.SelectedLinear
                    : order == 0 ? PaintKey.Linear : order == 1 ? PaintKey.LinearSecond : PaintKey.LinearThird;
        } else {
            key = selected ? PaintKey.SelectedDashed
                    : order == 0 ? PaintKey.Dashed : order == 1 ? PaintKey.DashedSecond : PaintKey.DashedThird;
        }
        canvas.drawPath(line.getLinePath(), paint(key));
        if (line.isConditionMet()) {
            // The label sits by the line where it leaves the view towards its end.
            PointF place = aside(exitPoint(line.getStart(), line.getEnd()), line.getStart(), line.getEnd(),
                    line.getSide());
            drawLabel(canvas, line.getLabel(), line.getText(), place.x + line.getOffsetX(),
                    place.y + line.getOffsetY(), PaintKey.LineText, PaintKey.SubLineText);
        }
    }

    private void drawArc(Canvas canvas, ArcShape arc, boolean selected) {
        canvas.drawPath(arc.getArcPath(), paint(selected ? PaintKey.ArcSelected : PaintKey.Arc));
        if (arc.isConditionMet() && arc.getSweepAngle() != 0) {
            // The label sits outside the arc, on the line halving the angle.
            RectF bounds = arc.getOuterBounds();
            double middle = Math.toRadians(arc.getStartAngle() + arc.getSweepAngle() / 2);
            drawLabel(canvas, arc.getLabel(), null,
                    (float) (bounds.centerX() + bounds.width() / 2 * Math.cos(middle)) + arc.getOffsetX(),
                    (float) (bounds.centerY() + bounds.height() / 2 * Math.sin(middle)) + arc.getOffsetY(),
                    PaintKey.ArcText, PaintKey.ArcText);
        }
    }

    private void drawVector(Canvas canvas, VectorObject vector, boolean selected) {
        canvas.drawPath(vector.getVectorPath(), paint(selected ? PaintKey.SelectedVector : PaintKey.Vector));
        if (vector.isConditionMet()) {
            PointF start = vector.getStart();
            PointF end = vector.getEnd();
            PointF place = aside(new PointF((start.x + end.x) / 2, (start.y + end.y) / 2), start, end,
                    LineLabelSide.First);
            drawLabel(canvas, vector.getLabel(), vector.getText(), place.x + vector.getOffsetX(),
                    place.y + vector.getOffsetY(), PaintKey.VectorText, PaintKey.SubVectorText);
        }
    }

    /**
     * The point 12dp from p across the direction start to end: left of it for First, right for
     * Second.
     */
    private static PointF aside(PointF p, PointF start, PointF end, LineLabelSide side) {
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        float length = (float) Math.hypot(dx, dy);
        if (length == 0) {
            return p;
        }
        float scale = ScaleUtil.dp(12) / length * (side == LineLabelSide.Second ? -1 : 1);
        return new PointF(p.x + dy * scale, p.y - dx * scale);
    }

    /**
     * Where the line from start to end leaves the view, 24dp inside its edges.
     */
    private PointF exitPoint(PointF start, PointF end) {
        float margin = ScaleUtil.dp(24);
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        float t = Float.MAX_VALUE;
        if (dx > 0) {
            t = Math.min(t, (getWidth() - margin - start.x) / dx);
        } else if (dx < 0) {
            t = Math.min(t, (margin - start.x) / dx);
        }
        if (dy > 0) {
            t = Math.min(t, (getHeight() - margin - start.y) / dy);
        } else if (dy < 0) {
            t = Math.min(t, (margin - start.y) / dy);
        }
        return new PointF(start.x + t * dx, start.y + t * dy);
    }

    /**
     * Draws name with its index (if any) as a subscript, the two centred on (x, y).
     */
    private void drawLabel(Canvas canvas, String name, String index, float x, float y,
                           PaintKey nameKey, PaintKey indexKey) {
        if (name == null || name.isEmpty()) {
            return;
        }
        Paint namePaint = paint(nameKey);
        Paint indexPaint = paint(indexKey);
        float nameWidth = namePaint.measureText(name);
        float indexWidth = index == null || index.isEmpty() ? 0 : indexPaint.measureText(index);
        float left = x - (nameWidth + indexWidth) / 2;
        float baseline = y + namePaint.getTextSize() / 3;
        canvas.drawText(name, left, baseline, namePaint);
        if (indexWidth > 0) {
            canvas.drawText(index, left + nameWidth, baseline + indexPaint.getTextSize() / 3, indexPaint);
        }
    }

    private Paint paint(PaintKey key) {
        return palette.getPaint(key);
    }

    // Told of each touched element; ToolPanel fills it.
    protected final List<ToolEntry> entries = new ArrayList<>();

    private final Validity spec;
    private final ToolStore store;
    private final StylePalette palette = StylePalette.createDefault();
}
