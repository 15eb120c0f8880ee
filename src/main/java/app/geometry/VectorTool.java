/*
 * Lays out a line k, its mirror l through center, and a vector u drawn between a point A on k and
 * a point C, then builds the matching shapes. computeLayout uses fixed offsets when there is no
 * base. Otherwise it samples both lines of base at center.x and x + 5, mirrors k's endpoints
 * through center to get l, and places A and C using the VectorUX and VectorUY measures and the
 * width and height bounds. The degenerate flag hides A, C and u through the suppliers and makes
 * createControls shift l. createControls relies on the fields computeLayout filled.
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
import app.drawing.shape.VectorObject;
import app.drawing.style.ConstructionTool;
import app.drawing.style.SlopeLine;

public final class VectorTool extends ConstructionTool {

    private PointF pointA;
    private PointF pointAReflected;

    private Pair<PointF, PointF> lineAB;
    private Pair<PointF, PointF> lineABReflected;

    boolean degenerate = false;

    private PointShape pointAControl;
    private PointShape pointAReflectedControl;
    private LineShape lineAControl;
    private LineShape lineReflectedControl;
    private VectorObject vectorControl;

    public VectorTool(Context context) {
        super(context);
    }

    /**
     * Passed as a method reference, so the control reads the current value of degenerate.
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
        // Cleared at the start of every layout so that only the current base can set it.
        degenerate = false;
        if (base == null) {
            // No base gives a fixed figure in which C is the mirror of A. For example, size 350
            // and center (200, 400) put A at (60, 400 − 30dp) and C at (340, 400 + 30dp).
            PointF pointA = new PointF(center.x - size / 2.5f, center.y - ScaleUtil.dp(30));
            PointF pointB = new PointF(center.x + size / 3.5f, center.y - ScaleUtil.dp(50));
            PointF pointD;
            PointF pointC = new PointF(center.x + size / 2.5f, center.y + ScaleUtil.dp(30));
            this.pointA = pointA;
            this.pointAReflected = pointC;

            this.lineAB = linePair(pointA, pointB);
            // l runs from D, the mirror of B, to C.
            lineABReflected = linePair(pointD = new PointF(center.x - size / 3.5f, center.y + ScaleUtil.dp(50)), pointC);
        }
        else {
            // Both lines of base are sampled at center.x.
            double x = center.x;

            Pair<Double, Double> ptA = base.evaluateAt(PointKind.LineAB.ordinal(), x);
            PointF lineStart;
            PointF lineEnd;
            PointF reflectedStart;
            PointF reflectedEnd;

            // With no second value from evaluateAt, k is placed on one x beside center. The side
            // is chosen by comparing the first values of k and l, and equal values give a
            // degenerate layout on center.x.
            if (ptA.second == null) {
                float ya = (float)ptA.first.doubleValue();
                float yc = (float)this.base.evaluateAt(PointKind.LineABReflected.ordinal(), x).first.doubleValue();

                if (ya < yc) {
                    lineStart = new PointF(center.x - size / 3.5f, center.y - ScaleUtil.dp(30));
                    lineEnd = new PointF(center.x - size / 3.5f, center.y - ScaleUtil.dp(50));
                    pointA = lineStart;
                    this.pointAReflected = new PointF(center.x + size / 3.5f, center.y + ScaleUtil.dp(30));
                }
                else if (ya > yc) {
                    lineStart = new PointF(center.x + size / 3.5f, center.y + ScaleUtil.dp(30));
                    lineEnd = new PointF(center.x + size / 3.5f, center.y + ScaleUtil.dp(50));
                    pointA = lineStart;
                    this.pointAReflected = lineStart;
                } else {
                    degenerate = true;
                    lineStart = new PointF(center.x, center.y - ScaleUtil.dp(30));
                    lineEnd = new PointF(center.x, center.y - ScaleUtil.dp(50));
                }
                // Whichever branch ran, A is the start of k and C sits at the same y, 2·size/3.5
                // across toward the other side. For example, size 350 and lineStart.x = center.x −
                // 100 give C.x = center.x + 100.
                pointA = lineStart;
                this.pointAReflected = new PointF((lineStart.x < center.x) ? (lineStart.x + size / 3.5f * 2.0f) : (lineStart.x - size / 3.5f * 2.0f),
                                                             lineStart.y);

                // l is k mirrored through center: each point P maps to 2·center − P.
                reflectedStart = new PointF(2.0f * center.x - lineStart.x, 2.0f * center.y - lineStart.y);
                reflectedEnd = new PointF(2.0f * center.x - lineEnd.x, 2.0f * center.y - lineEnd.y);
            } else {
                // k is sampled at x and x + 5 to get a SlopeLine, then passed to
                // intersectionPoints with y negated to get its drawn endpoints; l goes through the
                // same steps.
                PointF pointAOnLine = new PointF((float)x, (float)ptA.second.doubleValue());

                Pair<Double, Double> ptB = this.base.evaluateAt(PointKind.LineAB.ordinal(), x + 5.0d);
                PointF pointB = new PointF((float)(x + 5.0d), (float)ptB.second.doubleValue());
                SlopeLine lab = SlopeLine.fromPoints(pointAOnLine, pointB);
                Pair<PointF, PointF> lab_xO = intersectionPoints(pointAOnLine.x, -pointAOnLine.y, pointB.x, -pointB.y);
                lineStart = lab_xO.first;
                lineEnd = lab_xO.second;

                Pair<Double, Double> ptC = this.base.evaluateAt(PointKind.LineABReflected.ordinal(), x);
                PointF pointC = new PointF((float)x, (float)ptC.second.doubleValue());
                Pair<Double, Double> ptD = this.base.evaluateAt(PointKind.LineABReflected.ordinal(), x + 5.0d);
                PointF pointD = new PointF((float)(x + 5.0d), (float)ptD.second.doubleValue());
                SlopeLine lcd = SlopeLine.fromPoints(pointC, pointD);

                Pair<PointF, PointF> lcd_x0 = intersectionPoints(pointC.x, -pointC.y, pointD.x, -pointD.y);
                PointF pc = lcd_x0.first;
                PointF pd = lcd_x0.second;

                // Differing lines are adjusted with the limited variant; equal lines mark the
                // layout degenerate.
                if (!lab.equals(lcd)) {
                    adjustSegmentsLimited(lineStart, lineEnd, pc, pd, lab, lcd, 25);
                } else {
                    degenerate = true;
                }

                // The drawn l is the mirror of k's endpoints; pc and pd are used only to place C.
                reflectedStart = new PointF(2.0f * center.x - lineStart.x, 2.0f * center.y - lineStart.y);
                reflectedEnd = new PointF(2.0f * center.x - lineEnd.x, 2.0f * center.y - lineEnd.y);

                PointF pointC1 = new PointF(2.0f * center.x - pc.x, 2.0f * center.y - pc.y);
                PointF pointD1 = new PointF(2.0f * center.x - pd.x, 2.0f * center.y - pd.y);

                // SlopeLines through the final endpoints locate A on k and C on the line through
                // pc and pd.
                SlopeLine lab1 = SlopeLine.fromPoints(lineStart, lineEnd);
                SlopeLine lcd1 = SlopeLine.fromPoints(pc, pd);

                // For zero slope, A is at center.x at k's y, and C is at center.x at pc's y.
                if (lab1.getSlope() == 0.0f) {
                    pointA = new PointF(center.x, lineStart.y);
                    pointAReflected = new PointF(center.x, pc.y);
                } else {
                    float xOffset;

                    // The signs of these two components of u decide on which side of A the point C
                    // is placed.
                    double x3 = this.base.getMeasure(PointKind.VectorUX.ordinal()).getValue();
                    double y3 = this.base.getMeasure(PointKind.VectorUY.ordinal()).getValue();

                    // A first goes where k crosses center.x.
                    pointA = new PointF(center.x, lab1.yForX(center.x));

                    float yncp = ScaleUtil.dp(20);
                    // If that y lies outside 0..height, A moves to where k crosses center.y. A
                    // zero x3 then pins A and C to y = 0 and y = height at center.x, with the sign
                    // of y3 choosing which is which. Otherwise C lies on lcd1 at A.y − 20dp, A.y
                    // or A.y + 20dp for positive, zero or negative y3.
                    if (pointA.y < 0.0f || pointA.y > this.height) {
                        float xo = lab1.xForY(center.y);
                        pointA = new PointF(xo, center.y);

                        if (x3 == 0.0d) {
                            if (y3 > 0.0d) {
                                pointA = new PointF(center.x, this.height);
                                pointAReflected = new PointF(center.x, 0.0f);
                            } else {
                                pointA = new PointF(center.x, 0.0f);
                                this.pointAReflected = new PointF(center.x, this.height);
                            }
                        } else if (y3 > 0.0d) {
                            this.pointAReflected = new PointF(lcd1.xForY(this.pointA.y - yncp), this.pointA.y - yncp);
                        } else if (y3 == 0.0d) {
                            this.pointAReflected = new PointF(lcd1.xForY(this.pointA.y), this.pointA.y);
                        } else {
                            this.pointAReflected = new PointF(lcd1.xForY(this.pointA.y + yncp), this.pointA.y + yncp);
                        }
                    }
                    else {
                        // With A inside the height, C is taken on lcd1 at A.x + 20dp, A.x − 20dp
                        // or A.x for positive, negative or zero x3. When y3 is 0, C is instead the
                        // point of lcd1 at A's y.
                        if (x3 > 0.0d) {
                            xOffset = ScaleUtil.dp(20);
                        }
                        else if (x3 < 0.0d) {
                            xOffset = -ScaleUtil.dp(20);
                        } else {
                            xOffset = 0.0f;
                        }
                        if (y3 != 0.0d) {
                            pointAReflected = new PointF(pointA.x + xOffset, lcd1.yForX(pointA.x + xOffset));
                        } else {
                            pointAReflected = new PointF(lcd1.xForY(pointA.y), pointA.y);
                        }
                    }
                    // Pull the vector back inside the horizontal bounds
                    if (pointA.x < 0.0f) {
                        // A left of x = 0: A is put on k 30dp in from x = 0 and C on lcd1 30dp in
                        // from width; set() changes the existing PointF objects in place. For
                        // example, width 1080 with np = 90 gives A.x 90 and C.x 990.
                        float np = ScaleUtil.dp(30);
                        pointA.set(np, lab1.yForX(np));
                        pointAReflected.set(this.width - np, lcd1.yForX(this.width - np));
                    }
                    // A beyond width: the same two positions are used with A and C swapped.
                    if (pointA.x > this.width) {
                        float np = ScaleUtil.dp(30);
                        pointAReflected.set(np, lcd1.yForX(np));
                        pointA.set(this.width - np, lab1.yForX(this.width - np));
                    }
                }
            }
            // l is stored end first, from the mirror of lineEnd to the mirror of lineStart.
            lineAB = linePair(lineStart, lineEnd);
            lineABReflected = linePair(reflectedEnd, reflectedStart);
        }
    }

    @Override protected void createControls() {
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
        // u joins A to C and shares those PointF objects with the A and C controls.
        vectorControl = VectorObject.create(PointKind.VectorU.ordinal(), "u", "", new Pair<>(pointA, pointAReflected));
        vectorControl.setMode(this::isSegmentVisible);
        addShape(pointAControl);
        addShape(pointAReflectedControl);
        addShape(lineAControl);
        addShape(lineReflectedControl);
        addShape(vectorControl);
    }

    /**
     * Removes all five shapes that createControls added.
     */
    @Override protected void releaseControls() {
        shapes.removeShape(lineAControl);
        shapes.removeShape(lineReflectedControl);
        shapes.removeShape(vectorControl);
        shapes.removeShape(pointAControl);
        shapes.removeShape(pointAReflectedControl);
    }
}
