/*
 * Lays out a segment AB with its line k, midpoint S and bisector k', and builds the matching
 * shapes. computeLayout picks A and B from whichever base measures exist: both points, one point
 * plus the line, the line alone, or nothing. It falls back to positions around center and passes
 * the result through intersectionPoints. When base reports A or B as fixed, the other end moves to
 * center, and a helper segment with its own midpoint and bisector is laid out from the leftover
 * point. createControls and releaseControls both depend on the pointAFixed and pointBFixed flags
 * set there.
 */
package app.geometry;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.core.ScaleUtil;
import app.geometry.construction.PointKind;
import app.drawing.shape.LineShape;
import app.drawing.shape.PointShape;
import app.drawing.shape.SegmentShape;
import app.drawing.style.ConstructionTool;
import engine.core.math.GeometryMath;

public final class SegmentTool extends ConstructionTool {

    private PointShape midpointControl;
    private SegmentShape segmentControlSecond;
    private SegmentShape segmentControl;
    private LineShape lineControl;
    private Pair<PointF, PointF> segmentPair;
    private PointF midpoint;
    private Pair<PointF, PointF> bisectorPair;
    private LineShape bisectorLineControl;
    private Pair<PointF, PointF> bisectorPairSecond;
    private LineShape bisectorControl;
    private PointShape midpointSegmentControl;
    private PointShape pointAControl;
    private PointShape pointAMirrorControlSecond;
    private PointShape pointBControl;
    private PointShape pointAMirrorControl;
    private PointF pointA;
    private PointF pointB;
    private PointF pointBMirror;
    private PointF pointBHelper;
    private PointF helperMidpoint;

    /**
     * At most one of these is set in a layout, because PointB is only checked when PointA is not
     * fixed.
     */
    private boolean pointAFixed = false;
    private boolean pointBFixed = false;
    private boolean pointAFixable = true;
    private boolean pointBFixable = true;

    /**
     * Whether base holds both coordinates of each point; these drive the A and B visibility
     * suppliers.
     */
    private boolean pointAExists = true;
    private boolean pointBExists = true;

    private boolean lineExists = false;

    private boolean usedDefaultPoints = false;

    public SegmentTool(Context context) {
        super(context);
    }

    /**
     * Visibility rule for the segment shapes: true when the tool type is LengthAB or LineAB.
     */
    private boolean isLengthOrLineVisible() {
        return (type == PointKind.LengthAB.ordinal() || type == PointKind.LineAB.ordinal());
    }

    /**
     * Visibility rule for the main midpoint S: true for the Midpoint and BisectorAB types.
     */
    private boolean isMidpointVisible() {
        return (type == PointKind.Midpoint.ordinal() || type == PointKind.BisectorAB.ordinal());
    }

    private boolean isPointAVisibleSegment() {
        return pointAExists;
    }

    /**
     * Same rule as isMidpointVisible, given to the helper midpoint when A is fixed;
     * isMidpointVisibleSecond serves the B-fixed case.
     */
    private boolean isMidpointVisibleFirst() {
        return (type == PointKind.Midpoint.ordinal() || type == PointKind.BisectorAB.ordinal());
    }

    /**
     * Same rule as isLengthOrLineVisible, applied to the helper segment in the A-fixed layout.
     */
    private boolean isLengthOrLineVisibleFirst() {
        return (type == PointKind.LengthAB.ordinal() || type == PointKind.LineAB.ordinal());
    }

    private boolean isMidpointVisibleSecond() {
        return (type == PointKind.Midpoint.ordinal() || type == PointKind.BisectorAB.ordinal());
    }

    private boolean isLengthOrLineVisibleSecond() {
        return (type == PointKind.LengthAB.ordinal() || type == PointKind.LineAB.ordinal());
    }

    private boolean isPointBVisible() {
        return pointBExists;
    }

    @Override protected void computeLayout() {
        // The flags of the last compute are cleared; releaseControls has already used them.
        pointAFixed = pointBFixed = false;
        // Both points count as present until the base measures say otherwise; with no base they
        // stay present.
        pointAExists = pointBExists = true;
        if (base == null) {
            // No base gives a fixed segment across the middle. For example, size 300 and center
            // (200, 400) give A (100, 400 + 10dp) and B (300, 400 − 10dp).
            pointA = new PointF(center.x - size / 3.0f, center.y + ScaleUtil.dp(10));
            pointB = new PointF(center.x + size / 3.0f, center.y - ScaleUtil.dp(10));
        }
        else {
            // A point exists only when both its X and Y measures are present; one missing
            // coordinate counts as no point.
            pointAExists = (base.getMeasure(PointKind.PointAX.ordinal()) != null && base.getMeasure(PointKind.PointAY.ordinal()) != null);
            pointBExists = (base.getMeasure(PointKind.PointBX.ordinal()) != null && base.getMeasure(PointKind.PointBY.ordinal()) != null);
            lineExists = (base.getMeasure(PointKind.LineAB.ordinal()) != null);

            pointAFixable = base.isFixable(PointKind.PointA.ordinal());
            pointBFixable = base.isFixable(PointKind.PointB.ordinal());

            // Start values. In the B-only branch with a sampled line, ax keeps this 1.0 and ay is
            // read from k at x = 1.
            double ax = 1.0;
            double ay = 1.0;
            double bx = 1.0;
            double by = 1.0;

            if (pointAExists && pointBExists) {
                ax = base.getMeasure(PointKind.PointAX.ordinal()).getValue();
                ay = base.getMeasure(PointKind.PointAY.ordinal()).getValue();
                bx = base.getMeasure(PointKind.PointBX.ordinal()).getValue();
                by = base.getMeasure(PointKind.PointBY.ordinal()).getValue();
            } else if (pointAExists) {
                ax = base.getMeasure(PointKind.PointAX.ordinal()).getValue();
                ay = base.getMeasure(PointKind.PointAY.ordinal()).getValue();

                // With only A known, B is taken from line k as its point at x = 1. When evaluateAt
                // gives no second value, B is instead placed at A's x with y one unit less.
                if (lineExists) {
                    Pair<Double,Double> pair = base.evaluateAt(PointKind.LineAB.ordinal(), 1.0);
                    if (pair.second == null) {
                        by = ay - 1.0;
                        bx = ax;
                    } else {
                        bx = 1.0;
                        by = pair.second.floatValue();
                    }
                } else {
                    // Without k there is nothing to place B on, so both points fall back to
                    // defaults around center and the measured A is replaced.
                    ax = (float)(center.x - size / 3.0f);
                    ay = (float)(center.y - ScaleUtil.dp(10));
                    bx = (float)(center.x + size / 3.0f);
                    by = (float)(center.y + ScaleUtil.dp(10));
                    usedDefaultPoints = true;
                }
            } else if (pointBExists) {
                bx = base.getMeasure(PointKind.PointBX.ordinal()).getValue();
                by = base.getMeasure(PointKind.PointBY.ordinal()).getValue();

                // Mirror of the A-only case: A is read from k at x = 1, or placed at B's x with y
                // one unit less when evaluateAt gives no second value.
                if (lineExists) {
                    Pair<Double,Double> pair = base.evaluateAt(PointKind.LineAB.ordinal(), 1.0);
                    if (pair.second == null) {
                        ay = by - 1.0;
                        ax = bx;
                    } else {
                        ay = pair.second.floatValue();
                    }
                } else {
                    ax = (float)(center.x - size / 3.0f);
                    ay = (float)(center.y - ScaleUtil.dp(10));
                    bx = (float)(center.x + size / 3.0f);
                    by = (float)(center.y + ScaleUtil.dp(10));
                    usedDefaultPoints = true;
                }
            }
            else if (base.getMeasure(PointKind.LineAB.ordinal()) != null) {
                Pair<Double,Double> pair = base.evaluateAt(PointKind.LineAB.ordinal(), 1.0);
                if (pair.second == null) {
                    ax = 1;
                    ay = 4;
                    bx = 1;
                    by = 3;
                } else {
                    ax = 1;
                    ay = pair.second.floatValue();
                    bx = 2;
                    by = base.evaluateAt(PointKind.LineAB.ordinal(),
                            (float)bx).second.floatValue();
                }
            } else {
                // Nothing known yet: place a default segment around the center
                ax = (float)(center.x - size / 3.0f);
                ay = (float)(center.y - ScaleUtil.dp(10));
                bx = (float)(center.x + size / 3.0f);
                by = (float)(center.y + ScaleUtil.dp(10));
                usedDefaultPoints = true;
            }

            // Every branch arrives here. The y values are passed negated, and the returned pair
            // becomes the endpoints unless one of them is fixed.
            Pair<PointF, PointF> segment = intersectionPoints(ax, -ay, bx, -by);

            // A fixed: A keeps the first returned point and B moves to center. The second returned
            // point becomes pointBMirror, the far end of a helper segment that also ends at
            // center.
            if (base.isFixed(PointKind.PointA.ordinal())) {
                pointAFixed = true;
                pointA = segment.first;
                pointBMirror = segment.second;
                pointB = center;
            }
            else if (base.isFixed(PointKind.PointB.ordinal())) {
                pointBFixed = true;
                pointA = center;
                pointB = segment.first;
                pointBHelper = segment.second;
            } else {
                pointA = segment.first;
                pointB = segment.second;
            }
        }

        // The main midpoint and bisector use the current A and B, which in a fixed layout include
        // center.
        if (!pointAFixed && !pointBFixed) {
            midpoint = GeometryMath.midpoint(pointA, pointB);
            bisectorPair = bisectorPoints(pointA, pointB, midpoint);
        }
        else {
            // With A fixed, the helper segment runs from pointBMirror to pointB, which is center,
            // and gets its own midpoint and bisector.
            if (pointAFixed) {
                midpoint = GeometryMath.midpoint(pointA, pointB);
                helperMidpoint = GeometryMath.midpoint(pointBMirror, pointB);
                bisectorPair = bisectorPoints(pointA, pointB, midpoint);
                bisectorPairSecond = bisectorPoints(pointBMirror, pointB, helperMidpoint);
            }
            // With B fixed, the helper segment runs from A, which is center here, to pointBHelper.
            if (pointBFixed) {
                midpoint = GeometryMath.midpoint(pointA, pointB);
                helperMidpoint = GeometryMath.midpoint(pointA, pointBHelper);
                bisectorPair = bisectorPoints(pointA, pointB, midpoint);
                bisectorPairSecond = bisectorPoints(pointA, pointBHelper, helperMidpoint);
            }
        }
        // segmentPair feeds line k. It is derived last so that it uses the endpoints as moved by a
        // fixed point.
        segmentPair = linePair(pointA, pointB);
    }

    @SuppressWarnings("ConstantConditions")
    @Override protected void createControls() {
        // The main segment is created in every layout. Each shape below shares the PointF objects
        // that computeLayout stored, rather than fresh ones.
        segmentControl = SegmentShape.createPlain(PointKind.LengthAB.ordinal(), "AB", pointA, pointB);
        segmentControl.setFilter(() -> false);
        segmentControl.setConstraint(this::isLengthOrLineVisible);

        // A is anchored to B here, and B to A further down.
        pointAControl = PointShape.createWithAnchor(PointKind.PointA.ordinal(), "A", pointA, pointB);
        pointAControl.setMode(this::isPointAVisibleSegment);

        // Extra shapes for the A-fixed layout. The A-fixed and B-fixed blocks store into the same
        // midpointSegmentControl, bisectorControl and segmentControlSecond fields; at most one of
        // them runs per layout.
        if (pointAFixed) {
            pointAMirrorControl = PointShape.createWithAnchor(PointKind.PointA.ordinal(), "A", pointBMirror, pointB);

            midpointSegmentControl = PointShape.createWithAnchor(PointKind.Midpoint.ordinal(), "S", helperMidpoint, pointA);
            midpointSegmentControl.setMode(this::isMidpointVisibleFirst);

            bisectorControl = LineShape.create(PointKind.BisectorAB.ordinal(), "k'", "S", bisectorPairSecond);

            segmentControlSecond = SegmentShape.createPlain(PointKind.LengthAB.ordinal(), "AB", pointBMirror, pointB);
            segmentControlSecond.setFilter(() -> false);
            segmentControlSecond.setConstraint(this::isLengthOrLineVisibleFirst);

            addShape(pointAMirrorControl);
            addShape(midpointSegmentControl);
            addShape(bisectorControl);
            addShape(segmentControlSecond);
        }

        if (pointBFixed) {
            // In the B-fixed extras the helper end is labelled B and anchored to A, which is
            // center in this layout.
            pointAMirrorControlSecond = PointShape.createWithAnchor(PointKind.PointB.ordinal(), "B", pointBHelper, pointA);

            midpointSegmentControl = PointShape.createWithAnchor(PointKind.Midpoint.ordinal(), "S", helperMidpoint, pointA);
            midpointSegmentControl.setMode(this::isMidpointVisibleSecond);

            bisectorControl = LineShape.create(PointKind.BisectorAB.ordinal(), "k'", "S", bisectorPairSecond);

            segmentControlSecond = SegmentShape.createPlain(PointKind.LengthAB.ordinal(), "AB", pointBHelper, pointA);
            segmentControlSecond.setFilter(() -> false);
            segmentControlSecond.setConstraint(this::isLengthOrLineVisibleSecond);

            addShape(pointAMirrorControlSecond);
            addShape(midpointSegmentControl);
            addShape(bisectorControl);
            addShape(segmentControlSecond);
        }

        // Shapes common to every layout.
        pointBControl = PointShape.createWithAnchor(PointKind.PointB.ordinal(), "B", pointB, pointA);
        pointBControl.setMode(this::isPointBVisible);
        midpointControl = PointShape.createWithAnchor(PointKind.Midpoint.ordinal(), "S", midpoint, pointA);
        midpointControl.setMode(this::isMidpointVisible);
        lineControl = LineShape.create(PointKind.LineAB.ordinal(), "k", "AB", segmentPair);
        bisectorLineControl = LineShape.create(PointKind.BisectorAB.ordinal(), "k'", "S", bisectorPair);
        addShape(segmentControl);
        addShape(pointAControl);
        addShape(pointBControl);
        addShape(midpointControl);
        addShape(lineControl);
        addShape(bisectorLineControl);
    }

    /**
     * Removes the common shapes, plus the helper shapes under the same flag that created them, so
     * the flags must still describe the layout these shapes were built from.
     */
    @Override protected void releaseControls() {
        shapes.removeShape(lineControl);
        shapes.removeShape(bisectorLineControl);
        shapes.removeShape(segmentControl);
        if (pointAFixed) {
            shapes.removeShape(segmentControlSecond);
            shapes.removeShape(bisectorControl);
            shapes.removeShape(pointAMirrorControl);
            shapes.removeShape(midpointSegmentControl);
        }
        if (pointBFixed) {
            shapes.removeShape(segmentControlSecond);
            shapes.removeShape(bisectorControl);
            shapes.removeShape(pointAMirrorControlSecond);
            shapes.removeShape(midpointSegmentControl);
        }
        shapes.removeShape(pointAControl);
        shapes.removeShape(pointBControl);
        shapes.removeShape(midpointControl);
    }
}
