/*
 * Draws the angle at vertex A between the rays toward B and C, marked by an arc labelled α.
 * computeGeometry uses fixed sample points when there is no input and the six typed coordinates
 * otherwise. It stores the points, the sweep and the arc's start angle in fields. createShapes
 * builds the point labels, two segments and the arc from those fields, so it has to run after
 * computeGeometry. fillDrawOrder then puts the arc ahead of the segments and points in the layer
 * list.
 */
package app.geometry;

import android.content.Context;
import android.graphics.PointF;

import app.drawing.shape.ArcShape;
import app.drawing.shape.PointPlacement;
import app.drawing.shape.PointShape;
import app.drawing.shape.SegmentShape;
import app.drawing.style.AngleCalculator;
import app.drawing.style.ConstructionTool;
import app.drawing.style.Numeric;
import app.drawing.style.SlopeLine;
import app.geometry.construction.PointKind;

public class AngleTool extends ConstructionTool {

    private PointF pointA;
    private PointF pointB;
    private PointF pointC;
    /**
     * The sweep handed to ArcShape; in setupFromPoints it is the vertex angle in degrees from
     * Numeric.
     */
    private float angleValue;
    /**
     * The direction the arc starts from at A, which setupFromPoints can shift back by the sweep or
     * turn by 180.
     */
    private float startAngle;
    private AngleCalculator angleBetween;
    private SlopeLine lineCD, lineCEPath;
    private PointShape pointAView, pointBView, pointCView;
    private SegmentShape lineCDView, lineCE;
    private ArcShape angleArc;

    public AngleTool(Context context) {
        super(context);
    }

    /**
     * Sample layout used without input: both the sweep and the start come straight from
     * AngleCalculator, with no side check.
     */
    private void setupDefault() {
        pointA = new PointF(1f, 1f);
        pointB = new PointF(6f, 3f);
        pointC = new PointF(10f, -1f);

        lineCD = SlopeLine.fromPoints(pointA, pointB);
        lineCEPath = SlopeLine.fromPoints(pointA, pointC);

        fitToView(pointA, pointB, pointC);

        angleBetween = new AngleCalculator(lineCD, lineCEPath);
        angleValue = angleBetween.getSweepAngle();
        startAngle = angleBetween.getStartAngle();
    }

    private void setupFromPoints() {
        // Reads the six coordinates of A, B and the third point in the order of their PointKind
        // inputs; the third pair goes through xD and yD into pointC.
        double xA = inputs.findInput(PointKind.PointAX.ordinal()).getValue();
        double yA = inputs.findInput(PointKind.PointAY.ordinal()).getValue();
        double xB = inputs.findInput(PointKind.PointBX.ordinal()).getValue();
        double yB = inputs.findInput(PointKind.PointBY.ordinal()).getValue();
        double xD = inputs.findInput(PointKind.PointCX.ordinal()).getValue();
        double yD = inputs.findInput(PointKind.PointCY.ordinal()).getValue();

        pointA = new PointF((float) xA, (float) yA);
        pointB = new PointF((float) xB, (float) yB);
        pointC = new PointF((float) xD, (float) yD);

        lineCD = SlopeLine.fromPoints(pointA, pointB);
        lineCEPath = SlopeLine.fromPoints(pointA, pointC);

        fitToView(pointA, pointB, pointC);

        angleBetween = new AngleCalculator(lineCD, lineCEPath);
        // The vertex angle is measured at A, between the directions to B and to C.
        Numeric angle = Numeric.atVertex(pointA, pointB, pointC);
        // For an obtuse angle the start moves back by the whole sweep. Example: 120 degrees with a
        // calculator start of 30 gives startAngle −90. At 90 or less the calculator's start is
        // kept.
        if (angle.degrees() > 90) {
            angleValue = (float) angle.degrees();
            startAngle = angleBetween.getStartAngle() - angleValue;
        } else {
            angleValue = (float) angle.degrees();
            startAngle = angleBetween.getStartAngle();
        }
        // turn the arc around when its start direction points away from the angle
        boolean isDCAInSame = isSameSide(angle.pointAt(pointA, startAngle), pointA, pointB, pointC);
        if (!isDCAInSame) {
            startAngle += 180;
        }
    }

    // Compares the signs of the cross products of p against the lines AB, AC and BC.
    boolean isSameSide(PointF p, PointF a, PointF b, PointF c) {
        float side1 = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
        float side2 = (c.x - a.x) * (p.y - a.y) - (c.y - a.y) * (p.x - a.x);
        float side3 = (c.x - b.x) * (p.y - b.y) - (c.y - b.y) * (p.x - b.x);
        boolean isSide1 = side1 > 0;
        boolean isSide2 = side2 > 0;
        boolean isSide3 = side3 > 0;

        // When p lies on the same side of AB and of AC the result is false, whatever side3 gives.
        if (isSide2 == isSide1) return false;
        return isSide3 == isSide1;
    }

    @Override
    protected void computeGeometry() {
        // hasInput picks between the sample layout and the typed points.
        if (!hasInput) {
            setupDefault();
        } else {
            setupFromPoints();
        }
    }

    @Override
    protected void createShapes() {
        // Each label is placed relative to a second point. A is anchored to B with placement
        // Second, and B and C are anchored to A.
        pointAView = PointShape.createWithAnchor(PointKind.PointA.ordinal(), "A", pointA, pointB);
        pointAView.setPlacement(PointPlacement.Second);

        pointBView = PointShape.createWithAnchor(PointKind.PointB.ordinal(), "B", pointB, pointA);

        pointCView = PointShape.createWithAnchor(PointKind.PointC.ordinal(), "C", pointC, pointA);

        // Both ray segments use id −1 and an empty label, and their condition callback always
        // returns false.
        lineCDView = SegmentShape.createPlain(-1, "", pointA, pointB);
        lineCDView.setCondition(() -> false);

        lineCE = SegmentShape.createPlain(-1, "", pointA, pointC);
        lineCE.setCondition(() -> false);

        // The arc sits at vertex A and uses the startAngle and angleValue left by computeGeometry.
        angleArc = ArcShape.create(PointKind.AngleBetweenLines.ordinal(), "α", pointA, startAngle, angleValue);

        addShapes(pointAView, pointBView, pointCView, lineCDView, lineCE, angleArc);
    }

    @Override
    protected void fillDrawOrder() {
        // The arc is listed first and the three points last.
        layers.add(angleArc);
        layers.add(lineCDView);
        layers.add(lineCE);
        layers.add(pointAView);
        layers.add(pointBView);
        layers.add(pointCView);
    }
}
