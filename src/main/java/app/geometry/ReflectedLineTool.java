/*
 * Lays out a line k and its mirror l through the center point S, and builds the shapes that show
 * them. computeLayout fills pointA, pointAReflected and the two endpoint pairs. With no base it
 * uses fixed offsets around center; otherwise it samples both lines of base near the MidpointX
 * measure. createControls wraps those same objects in shapes, so computeLayout must run first. The
 * degenerate flag is set when the sampled lines cannot be told apart, and both the visibility
 * suppliers and createControls read it.
 */
package app.geometry;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.core.ScaleUtil;
import app.geometry.construction.PointKind;
import app.drawing.shape.LineShape;
import app.drawing.shape.PointPlacement;
import app.drawing.shape.PointShape;
import app.drawing.shape.PointSize;
import app.drawing.shape.PointerShape;
import app.drawing.style.ConstructionTool;
import app.drawing.style.SlopeLine;

public final class ReflectedLineTool extends ConstructionTool {

    private PointF pointA;
    private PointF pointAReflected;

    private Pair<PointF, PointF> lineAB;
    private Pair<PointF, PointF> lineABReflected;

    private PointShape pointAControl;
    private PointShape pointAReflectedControl;
    private PointShape midpointControl;

    private LineShape lineAControl;
    private LineShape lineReflectedControl;
    private PointerShape segmentControl;

    /**
     * Set by computeLayout when k and l cannot be told apart; it hides A, C and the pointer
     * through the mode suppliers and makes createControls offset l by 30dp.
     */
    boolean degenerate = false;

    public ReflectedLineTool(Context context) {
        super(context);
    }

    /**
     * Passed as a method reference, so the control reads the current value of degenerate, not a
     * copy taken when the control was created.
     */
    private boolean isPointAVisible() {
        return !degenerate;
    }

    private boolean isPointBVisible() {
        return !degenerate;
    }

    private boolean isSegmentVisible() {
        return !degenerate;
    }

    @Override protected void computeLayout() {
        // Cleared first so that a degenerate earlier layout cannot keep the controls hidden.
        degenerate = false;
        if (base == null) {
            // Without a base the figure uses fixed offsets. With size 350 and center (200, 400), A
            // is at (60, 400 − 30dp) and C at (340, 400 + 30dp), so C mirrors A through center.
            pointA = new PointF(center.x - size / 2.5f, center.y - ScaleUtil.dp(30));
            PointF pointB = new PointF(center.x + size / 3.5f, center.y - ScaleUtil.dp(50));
            PointF pointC = new PointF(center.x + size / 2.5f, center.y + ScaleUtil.dp(30));
            PointF pointD = new PointF(center.x - size / 3.5f, center.y + ScaleUtil.dp(50));
            pointAReflected = pointC;

            // k runs A→B and l runs D→C, where D is the mirror of B, so l is k turned half a turn
            // about center.
            lineAB = linePair(pointA, pointB);
            lineABReflected = linePair(pointD, pointC);
        }
        else {
            // Both lines of base are sampled at the x of the MidpointX measure.
            double x = base.getMeasure(PointKind.MidpointX.ordinal()).getValue();

            Pair<Double, Double> ptA = base.evaluateAt(PointKind.LineAB.ordinal(), x);
            PointF lineEnd;

            // When evaluateAt gives no second value, k is placed on a single x beside center. The
            // side is chosen by comparing the first values of k and l at x.
            if (ptA.second == null) {
                float ya = (float)ptA.first.doubleValue();
                float yc = (float)base.evaluateAt(PointKind.LineABReflected.ordinal(), x).first.doubleValue();

                // For ya < yc, k sits at center.x − size/3.5 with y offsets of −30dp and −50dp;
                // for ya > yc it sits on the opposite side with +30dp and +50dp.
                if (ya < yc) {
                    pointA = new PointF(center.x - size / 3.5f, center.y - ScaleUtil.dp(30));
                    lineEnd = new PointF(center.x - size / 3.5f, center.y - ScaleUtil.dp(50));
                }
                else if (ya > yc) {
                    pointA = new PointF(center.x + size / 3.5f, center.y + ScaleUtil.dp(30));
                    lineEnd = new PointF(center.x + size / 3.5f, center.y + ScaleUtil.dp(50));
                } else {
                    // Equal values leave no side to choose, so k is put on center.x and the layout
                    // is marked degenerate.
                    degenerate = true;
                    pointA = new PointF(center.x, center.y - ScaleUtil.dp(30));
                    lineEnd = new PointF(center.x, center.y - ScaleUtil.dp(50));
                }
            } else {
                // Two points of k, at x and x + 5, give its SlopeLine. They are also passed to
                // intersectionPoints with y negated, and the returned pair replaces pointA and
                // supplies lineEnd.
                pointA = new PointF((float)x, (float)ptA.second.doubleValue());
                Pair<Double, Double> ptB = base.evaluateAt(PointKind.LineAB.ordinal(), x + 5.0d);
                PointF pointB = new PointF((float)(x + 5.0d), (float)ptB.second.doubleValue());
                SlopeLine lab = SlopeLine.fromPoints(pointA, pointB);
                Pair<PointF, PointF> lab_x0 = intersectionPoints(pointA.x, -pointA.y, pointB.x, -pointB.y);
                pointA = lab_x0.first;
                lineEnd = lab_x0.second;

                // l is sampled at the same two x values so that lab and lcd can be compared.
                Pair<Double, Double> ptC = this.base.evaluateAt(PointKind.LineABReflected.ordinal(), x);
                PointF pointC = new PointF((float)x, (float)ptC.second.doubleValue());
                Pair<Double, Double> ptD = this.base.evaluateAt(PointKind.LineABReflected.ordinal(), x + 5.0d);
                PointF pointD = new PointF((float)(x + 5.0d), (float)ptD.second.doubleValue());
                SlopeLine lcd = SlopeLine.fromPoints(pointC, pointD);

                Pair<PointF, PointF> lcd_x0 = intersectionPoints(pointC.x, -pointC.y, pointD.x, -pointD.y);
                PointF pc = lcd_x0.first;
                PointF pd = lcd_x0.second;

                // The segments are adjusted with pc and pd only when the two SlopeLines differ.
                // Equal lines mark the layout degenerate and leave pointA and lineEnd as
                // intersectionPoints returned them.
                if (!lab.equals(lcd)) {
                    adjustSegments(pointA, lineEnd, pc, pd, lab, lcd);
                } else {
                    degenerate = true;
                }
            }

            // The reflected line is the first line mirrored through the center
            pointAReflected = new PointF(2.0f * center.x - pointA.x, 2.0f * center.y - pointA.y);
            // l is drawn from the mirror of lineEnd to the mirror of A; pc and pd reach these
            // endpoints only through adjustSegments. Example: center (200, 400) and lineEnd (260,
            // 300) give pointC (140, 500).
            PointF pointC = new PointF(2.0f * center.x - lineEnd.x, 2.0f * center.y - lineEnd.y);

            lineAB = linePair(pointA, lineEnd);
            lineABReflected = linePair(pointC, pointAReflected);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override protected void createControls() {
        // S is drawn at center itself, the point through which k is mirrored.
        midpointControl = PointShape.create(PointKind.Midpoint.ordinal(), "S", center);
        midpointControl.setPlacement(PointPlacement.Third);
        pointAControl = PointShape.create(PointKind.PointA.ordinal(), "A", pointA);
        pointAControl.setFilter(() -> false);
        pointAControl.setSize(PointSize.Small);
        pointAControl.setCondition(() -> false);
        pointAControl.setMode(this::isPointAVisible);
        pointAReflectedControl = PointShape.create(PointKind.PointAReflected.ordinal(), "C", pointAReflected);
        pointAReflectedControl.setFilter(() -> false);
        pointAReflectedControl.setPlacement(PointPlacement.Second);
        pointAReflectedControl.setSize(PointSize.Small);
        pointAReflectedControl.setCondition(() -> false);
        pointAReflectedControl.setMode(this::isPointBVisible);
        lineAControl = LineShape.create(PointKind.LineAB.ordinal(), "k", "", lineAB);
        lineReflectedControl = LineShape.create(PointKind.LineABReflected.ordinal(), "l", "", lineABReflected);
        // In a degenerate layout l is shifted 30dp along x.
        if (degenerate) {
            lineReflectedControl.setOffsetX(ScaleUtil.dp(30));
        }
        // The pointer joins A to its mirror C and shares those PointF objects with the A and C
        // controls.
        segmentControl = PointerShape.create(new Pair<>(pointA, pointAReflected));
        segmentControl.setMode(this::isSegmentVisible);
        addShape(pointAControl);
        addShape(pointAReflectedControl);
        addShape(midpointControl);
        addShape(lineAControl);
        addShape(lineReflectedControl);
        addShape(segmentControl);
    }

    /**
     * Removes the same six shapes that createControls added.
     */
    @Override protected void releaseControls() {
        shapes.removeShape(segmentControl);
        shapes.removeShape(lineAControl);
        shapes.removeShape(lineReflectedControl);
        shapes.removeShape(pointAControl);
        shapes.removeShape(pointAReflectedControl);
        shapes.removeShape(midpointControl);
    }
}
