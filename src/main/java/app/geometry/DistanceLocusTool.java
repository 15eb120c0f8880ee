/*
 * Shows a point Z, a line AB (k) and the segment dZAB from Z to its foot on AB. When the
 * construction reports Z on AB, it also adds a mirrored Z and segment on the other side. When
 * restoring, computePoints only uses which side of AB Z lies on, never the real distance. It
 * places Z a fixed number of dp from center. createShapes and registerShapes read firstPoint,
 * secondPoint, thirdPoint, linePoints and pointZOnLine, so they depend on computePoints having run
 * first.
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
import app.drawing.style.SlopeLine;

public final class DistanceLocusTool extends ConstructionTool {

    // === Förbyggda komponenter ===
    private PointShape pointZ;
    private SegmentShape distanceLine;
    private LineShape lineAB;

    private PointShape reflectedPointZ;
    private SegmentShape reflectedDistanceLine;

    // === State ===
    private PointF firstPoint;     // Punkt Z
    private PointF secondPoint;    // Projektionen av Z på AB
    private PointF thirdPoint;     // Spegling av Z i AB
    private Pair<PointF, PointF> linePoints;     // Linjen AB
    /**
     * Decides whether the reflected point and segment are created and registered; it is set only
     * from construction.isOnLine.
     */
    private boolean pointZOnLine = false;

    public DistanceLocusTool(Context context) {
        super(context);
    }

    @Override
    protected void computePoints() {

        var isRestored = construction != null;
        // Both are reset on every recompute, so a default layout never keeps a reflection left
        // over from an earlier restored one.
        pointZOnLine = false;
        thirdPoint = null;

        // Standardpositioner
        PointF linePoint1 = new PointF(center.x - width / 3.5f, center.y + ScaleUtil.dp(10));
        PointF linePoint2 = new PointF(center.x + width / 3.5f, center.y - ScaleUtil.dp(10));
        firstPoint = new PointF(
                this.center.x - ScaleUtil.dp(10),
                this.center.y - ScaleUtil.dp(40));

        if (isRestored) {
            pointZOnLine = this.construction.isOnLine(PointKind.PointZ.ordinal());
            var anchor = 10f;
            // AB is sampled at model x = 10. A null second value marks AB as vertical, and first
            // then holds its x.
            var slope = construction.evaluateLine(PointKind.LineAB.ordinal(), anchor);

            // Linje AB är vertikal
            if (slope.second == null) {
                // A vertical AB is drawn through center; the 5 px offset only gives extendLine a
                // direction.
                linePoint1 = new PointF(center.x, center.y + 5f);
                linePoint2 = new PointF(center.x, center.y - 5f);

                if (pointZOnLine) {
                    firstPoint = new PointF(center.x - ScaleUtil.dp(30), center.y);
                    thirdPoint = new PointF(center.x + ScaleUtil.dp(30), center.y);
                } else {
                    // Z's stored x is compared with the line's x to pick the side. Smaller puts Z
                    // 30 dp left of center, larger puts it 30 dp right, and equal puts Z at
                    // center, on the line.
                    if (construction.getParameter(PointKind.PointZX.ordinal()).getValue() < slope.first)
                        firstPoint = new PointF(center.x - ScaleUtil.dp(30), center.y);
                    else if (construction.getParameter(PointKind.PointZX.ordinal()).getValue() > slope.first) {
                        firstPoint = new PointF(center.x + ScaleUtil.dp(30), center.y);
                    } else
                        firstPoint = this.center;
                }

            } else {
                // Linje AB har en lutning
                var p1x = 10f;
                // Samples at x = 10 and x = 15 give two model points of AB, from which lineAB is
                // built in model coordinates.
                var p1y = (float) slope.second.doubleValue();
                var linePointA = new PointF(p1x, p1y);
                var p2x = 15f;
                var slope2 = construction.evaluateLine(PointKind.LineAB.ordinal(), p2x);
                var p2y = slope2.second.floatValue();
                var linePointB = new PointF(p2x, p2y);
                var lineAB = SlopeLine.fromPoints(linePointA, linePointB);
                linePoints = toViewPoints(linePointA.x, -linePointA.y,
                        linePointB.x, -linePointB.y
                );

                linePoint1 = linePoints.first;
                linePoint2 = linePoints.second;

                // The slope is measured on the view points, so 0 here means AB is horizontal on
                // screen.
                float lineSlope = SlopeLine.fromPoints(linePoint1, linePoint2).getSlope();

                if (lineSlope == 0) {

                    if (pointZOnLine) {
                        firstPoint = new PointF(
                                center.x,
                                center.y - ScaleUtil.dp(30));
                        thirdPoint = new PointF(
                                center.x,
                                center.y + ScaleUtil.dp(30));
                    } else {
                        // On a horizontal AB every x gives the same y, so the sample at x = 15 is
                        // the line's y. A Z with a smaller model y goes 30 dp below center, since
                        // view y grows downward.
                        if (construction.getParameter(PointKind.PointZY.ordinal()).getValue() < slope2.second)
                            firstPoint = new PointF(center.x, center.y + ScaleUtil.dp(30));
                        else if (construction.getParameter(PointKind.PointZY.ordinal()).getValue() > slope2.second)
                            firstPoint = new PointF(center.x, center.y - ScaleUtil.dp(30));
                    else
                        firstPoint = this.center;
                    }
                } else {

                    // Z's model coordinates are compared against lineAB, which is also in model
                    // coordinates.
                    var tmpX = (float) construction.getParameter(PointKind.PointZX.ordinal()).getValue();
                    var tmpY = (float) construction.getParameter(PointKind.PointZY.ordinal()).getValue();

                    // Z ligger på linjen AB
                    if (lineAB.yForX(tmpX) == tmpY) {
                        firstPoint = center;
                    } else {
                        // y-värdet på linjen AB vid Z:s x
                        float root = lineAB.yForX(tmpX);
                        boolean zIsBelowTheLine = tmpY < root;
                        // This is true when the line reaches Z's y at an x right of Z. Its
                        // negation, swapP1, flips the sign of the horizontal shift.
                        boolean zLeftOfLine = lineAB.xForY(tmpY) > tmpX;
                        var swapP1 = !zLeftOfLine;

                        float yOffset;
                        float xOffset;
                        float xShift = ScaleUtil.dp(40);
                        float yShift = ScaleUtil.dp(40);

                        // A shallow line (|slope| < 1) moves Z 40 dp up or down, toward its side of
                        // AB. A steeper one moves Z 40 dp sideways, so Z never sits on the drawn line.
                        if (Math.abs(lineAB.getSlope()) < 1f) {
                            xOffset = 0f;
                            yOffset = yShift;
                        } else {
                            xOffset = xShift;
                            yOffset = 0f;
                        }

                        // Example: a steep line with swapP1 gives (center.x + 40 dp, center.y); a
                        // shallow line with Z above AB gives (center.x, center.y - 40 dp).
                        firstPoint = new PointF(this.center.x - (swapP1 ? -xOffset : xOffset), this.center.y + (zIsBelowTheLine ? yOffset : -yOffset));
                    }
                }
            }
        }

        // Fixera linjen som visas/beräknas för Z
        linePoints = extendLine(linePoint1, linePoint2);

        // The foot of Z on the line becomes the other end of dZAB and the centre for the mirror
        // below.
        secondPoint = projectOntoLine(linePoint1, linePoint2, this.firstPoint);

        // When Z is on AB and no branch set a mirror, the mirror is 2·foot − Z. For example, Z
        // (100, 50) with foot (120, 80) gives (140, 110).
        if (pointZOnLine && thirdPoint == null)
            thirdPoint = new PointF(
                    secondPoint.x * 2f - firstPoint.x,
                    secondPoint.y * 2f - firstPoint.y);
    }

    @Override
    protected void createShapes() {
        distanceLine = SegmentShape.createPlain(PointKind.DistanceFromPointZToLineAB.ordinal(), "dZAB", firstPoint, secondPoint);
        distanceLine.setFilter(() -> false);
        pointZ = PointShape.createWithAnchor(PointKind.PointZ.ordinal(), "Z", firstPoint, secondPoint);
        lineAB = LineShape.create(PointKind.LineAB.ordinal(), "k", "AB", linePoints);

        addShape(pointZ);
        addShape(distanceLine);
        addShape(lineAB);

        if (pointZOnLine) {

            // Speglad punkt Z och dess avstånd till AB
            reflectedDistanceLine = SegmentShape.createPlain(PointKind.DistanceFromPointZToLineAB.ordinal(), "dZAB", thirdPoint, secondPoint);
            reflectedDistanceLine.setFilter(() -> false);
            reflectedPointZ = PointShape.createWithAnchor(PointKind.PointZ.ordinal(), "Z", thirdPoint, secondPoint);

            addShape(reflectedPointZ);
            addShape(reflectedDistanceLine);
        }
    }

    @Override
    protected void registerShapes() {
        shapeStore.register(lineAB);
        shapeStore.register(distanceLine);
        shapeStore.register(pointZ);

        if (pointZOnLine) {
            shapeStore.register(reflectedDistanceLine);
            shapeStore.register(reflectedPointZ);
        }
    }

}
