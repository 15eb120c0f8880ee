/*
 * Shows a point Z and a line AB (k). Without a restored state it uses a fixed model line and a
 * fixed Z position. When restored, it reads Z's coordinates and samples AB one unit to either side
 * of Z's x. A vertical AB is drawn through center, with Z either on it or 80 dp toward the side it
 * lies on. Otherwise Z and the two line samples are fitted into the view together. createShapes
 * reads anchorPoint and linePoints.
 */
package app.geometry;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.core.ScaleUtil;
import app.geometry.construction.PointKind;
import app.drawing.shape.LineShape;
import app.drawing.shape.PointShape;
import app.drawing.style.ConstructionTool;

public class PointOnLineTool extends ConstructionTool {

    private PointShape pointZ;
    private LineShape lineAB;
    private PointF anchorPoint;
    private Pair<PointF, PointF> linePoints;

    public PointOnLineTool(Context context) {
        super(context);
    }

    private void initLinePoints(){

        anchorPoint = new PointF(center.x - ScaleUtil.dp(30), center.y - ScaleUtil.dp(35));
        // The default model points (4,-2) and (8,-4) lie on y = −x/2.
        var point1 = new PointF(4f, -2f);
        var point2 = new PointF(8f, -4f);

        linePoints = toViewLine(point1, point2);
        linePoints = extendLine(linePoints.first, linePoints.second);
    }

    private void updatePointsFromZ() {

        var xz = construction.getParameter(PointKind.PointZX.ordinal()).getValue();
        var yz = construction.getParameter(PointKind.PointZY.ordinal()).getValue();

        // At this point anchorPoint holds model coordinates; the branches below either replace it
        // or fit it into the view.
        anchorPoint = new PointF((float) xz, (float) yz);

        // Sampling at Z's x − 1 and x + 1 keeps both line points around Z. For example, Z's x = 3
        // samples x = 2 and x = 4.
        var rootX1 = anchorPoint.x - 1f;
        var slope1 = construction.evaluateLine(PointKind.LineAB.ordinal(), rootX1);

        // Linje AB är vertikal
        if (slope1.second == null) {

            linePoints = extendLine(center, new PointF(center.x, center.y - 1f));

            // This is an exact float comparison. A vertical line right of Z puts Z 80 dp left of
            // center, one left of Z puts it 80 dp right, and equality puts Z at center, on the
            // line.
            if (slope1.first.floatValue() == anchorPoint.x)
                anchorPoint = this.center;
            else if (slope1.first.floatValue() > anchorPoint.x)
                anchorPoint = new PointF(center.x - ScaleUtil.dp(80), center.y);
            else
                anchorPoint = new PointF(center.x + ScaleUtil.dp(80), center.y);
        } else {

            var p1x = rootX1;
            var p1y = (float) slope1.second.doubleValue();
            var linePointA = new PointF(p1x, p1y);

            var rootX2 = anchorPoint.x + 1f;
            var slope2 = construction.evaluateLine(PointKind.LineAB.ordinal(), rootX2);

            var p2x = rootX2;
            var p2y = (float) slope2.second.doubleValue();
            var linePointB = new PointF(p2x, p2y);

            // Z and the two samples are model points: one fit puts all three in the view.
            fitToView(anchorPoint, linePointA, linePointB);
            linePoints = extendLine(linePointA, linePointB);
        }
    }

    @Override
    protected void computePoints() {
        // The restored flag from the base class picks the path here, rather than a null check on
        // construction.
        if (!restored)
            initLinePoints();
        else
            updatePointsFromZ();
    }

    @Override
    protected void createShapes() {
        pointZ = PointShape.create(PointKind.PointZ.ordinal(), "Z", anchorPoint);
        lineAB = LineShape.create(PointKind.LineAB.ordinal(), "k", "AB", linePoints);

        addShapes(pointZ, lineAB);
    }

    @Override
    protected void registerShapes() {
        shapeStore.register(lineAB);
        shapeStore.register(pointZ);
    }
}
