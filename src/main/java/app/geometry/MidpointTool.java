/*
 * Places A and A' (stored as points A and B) and their midpoint S. computePoints sets firstPoint,
 * secondPoint and midpoint, either from a default layout around center or from stored coordinates.
 * createShapes then turns these into shapes, and registerShapes hands the shapes to shapeStore.
 */
package app.geometry;

import android.content.Context;
import android.graphics.PointF;

import app.core.ScaleUtil;
import app.geometry.construction.PointKind;
import app.drawing.shape.PointPlacement;
import app.drawing.shape.PointShape;
import app.drawing.style.ConstructionTool;
import engine.core.math.GeometryMath;

public final class MidpointTool extends ConstructionTool {

    // === Internt state ===
    private PointF firstPoint;
    private PointF secondPoint;
    private PointF midpoint;

    // === UI-komponenter ===
    private PointShape pointA;
    private PointShape midpointS;
    private PointShape reflectedPointA;

    public MidpointTool(Context context) {
        super(context);
    }

    @Override
    protected void computePoints() {

        var isRestored = construction != null;

        // Standardplacering om inte sparat
        if (!isRestored) {
            // The default pair is symmetric about center: width/3.5 to either side, and 10 dp
            // below and above.
            firstPoint = new PointF(
                    this.center.x - width / 3.5f,
                    this.center.y + ScaleUtil.dp(10));
            secondPoint = new PointF(
                    this.center.x + width / 3.5f,
                    this.center.y - ScaleUtil.dp(10));
        } else {
            // Läser sparat state (Y inverteras till internt koordinatsystem)
            var x1 = valueOrDefault(PointKind.PointAX.ordinal(), center.x);
            var y1 = -valueOrDefault(PointKind.PointAY.ordinal(), center.y);
            var x2 = valueOrDefault(PointKind.PointBX.ordinal(), center.x);
            var y2 = -valueOrDefault(PointKind.PointBY.ordinal(), center.y);
            var points  = toViewPoints(x1, y1, x2, y2);
            firstPoint = points.first;
            secondPoint = points.second;
        }

        // Beräkna linjens mittpunkt
        midpoint = GeometryMath.midpoint(firstPoint, secondPoint);
    }

    @Override
    protected void createShapes() {
        // A är startpunkt(A), A' är slutpunkt (B), S är mittpunkt
        pointA = PointShape.createWithAnchor(PointKind.PointA.ordinal(), "A", firstPoint, secondPoint);
        reflectedPointA = PointShape.createWithAnchor(PointKind.PointB.ordinal(), "A'", secondPoint,  firstPoint);
        // S is anchored toward A, and A' is anchored toward A.
        midpointS = PointShape.createWithAnchor(PointKind.Midpoint.ordinal(), "S", midpoint, firstPoint);

        // A keeps the default placement, while A' and S take Second and Third so the three use
        // different placements.
        reflectedPointA.setPlacement(PointPlacement.Second);
        midpointS.setPlacement(PointPlacement.Third);

        addShape(pointA);
        addShape(reflectedPointA);
        addShape(midpointS);
    }

    @Override
    protected void registerShapes() {
        // S is registered before the two end points.
        shapeStore.register(midpointS);
        shapeStore.register(pointA);
        shapeStore.register(reflectedPointA);
    }
}
