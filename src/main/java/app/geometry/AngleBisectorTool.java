/*
 * Lays out two points, A and A', and a line k' through the midpoint between them for the
 * angle-bisector tool. computePoints fills firstPoint, secondPoint and bisectorPoints.
 * createShapes turns those fields into shapes, and registerShapes hands the shapes to shapeStore,
 * so both depend on computePoints having run. Positions come from a default layout around center,
 * or from the construction's stored A and B coordinates when one exists.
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
import app.drawing.style.ConstructionTool;
import engine.core.math.GeometryMath;

public final class AngleBisectorTool extends ConstructionTool {

    private PointF firstPoint;
    private PointF secondPoint;
    private Pair<PointF, PointF> bisectorPoints;

    private PointShape pointA;
    private LineShape bisectorLine;
    private PointShape reflectedPointA;

    public AngleBisectorTool(Context context) {
        super(context);
    }

    @Override
    protected void computePoints() {

        // A non-null construction is what marks this as a restored state; without one, the fixed
        // layout below is used.
        var isRestored = construction != null;

        if (!isRestored) {
            // The default puts A width/3.5 left of center and 10 dp lower, and B mirrored to the
            // right and higher, so the pair is symmetric about center. For example, width 700
            // gives A.x = center.x - 200.
            firstPoint = new PointF(this.center.x - width / 3.5f, this.center.y + ScaleUtil.dp(10));
            secondPoint = new PointF(this.center.x + width / 3.5f, this.center.y - ScaleUtil.dp(10));
        } else {
            var x1 = construction.getParameter(PointKind.PointAX.ordinal()).getValue();
            // Stored Y values are negated before the four numbers go through toViewPoints, the
            // same inversion the other tools apply.
            var y1 = -this.construction.getParameter(PointKind.PointAY.ordinal()).getValue();
            var x2 = construction.getParameter(PointKind.PointBX.ordinal()).getValue();
            var y2 = -this.construction.getParameter(PointKind.PointBY.ordinal()).getValue();
            var points = toViewPoints(x1, y1, x2, y2);
            firstPoint = points.first;
            secondPoint = points.second;
        }

        // The bisector line is built through the midpoint of A and B, with both points passed
        // along so bisectorThrough can orient it.
        var anchor = GeometryMath.midpoint(firstPoint, secondPoint);
        bisectorPoints = bisectorThrough(firstPoint, secondPoint, anchor);
    }

    @Override
    protected void createShapes() {
        // Each point is anchored toward the other one, and A' takes PointPlacement.Second instead
        // of the default.
        pointA = PointShape.createWithAnchor(PointKind.PointA.ordinal(), "A", firstPoint, secondPoint);
        reflectedPointA = PointShape.createWithAnchor(PointKind.PointB.ordinal(), "A'", secondPoint, firstPoint);
        reflectedPointA.setPlacement(PointPlacement.Second);
        bisectorLine = LineShape.create(PointKind.BisectorAB.ordinal(), "k'", "", bisectorPoints);

        addShape(pointA);
        addShape(reflectedPointA);
        addShape(bisectorLine);
    }

    @Override
    protected void registerShapes() {

        shapeStore.register(bisectorLine);

        shapeStore.register(pointA);
        shapeStore.register(reflectedPointA);
    }

}
