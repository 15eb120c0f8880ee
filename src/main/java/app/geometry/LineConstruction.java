/*
 * computeGeometry sorts the given inputs into one layout. The chosen build method places A, B and
 * Z on screen and sets the flags that decide visibility. It then derives the midpoint S, line AB
 * and the bisector, plus the perpendicular, the parallel and the projection through Z while
 * mainVisible holds. createShapes wraps those values in shapes whose mode, filter and condition
 * are callbacks that read the flags and selectedId when asked, so a new selection changes what
 * shows without new geometry. Flags other than zOnLine and zInside keep their old value unless the
 * chosen build method sets them.
 */
package app.geometry;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.core.ScaleUtil;
import app.core.math.MathUtil;
import app.drawing.shape.LineShape;
import app.drawing.shape.PointShape;
import app.drawing.shape.PointSize;
import app.drawing.shape.SegmentShape;
import app.drawing.style.ConstructionTool;
import app.drawing.style.SlopeLine;
import app.geometry.construction.PointKind;
import engine.core.math.GeometryMath;

/**
 * Renders a line construction: from two given points (A and B), their derived elements,
 * and optional dependencies such as point Z, distances, or parallel/perpendicular lines.
 * Which elements are shown depends on the given inputs, the selected element ({@code selectedId})
 * and the visibility flags.
 */
public final class LineConstruction extends ConstructionTool {

    private PointF pointA;
    private PointF pointB;
    private PointF midpointS;
    private PointF pointZ;
    /**
     * Set only in the zAligned branches of buildFromABZ and buildFromZLine, as a point mirrored
     * from Z across the center.
     */
    private PointF zRightHandle;

    private Pair<PointF, PointF> lineABPair;
    private Pair<PointF, PointF> bisectorPair;
    private Pair<PointF, PointF> perpendicularPair;
    private Pair<PointF, PointF> parallelPair;
    /**
     * Foot of Z on line AB. Every path through computeGeometry sets it: buildFromZParallel sets it
     * itself, and all other layouts keep mainVisible true.
     */
    private PointF zProjection;

    /**
     * Cleared only by buildFromZParallel; it returns through showsMain and also decides whether
     * computeGeometry builds the lines through Z.
     */
    private boolean mainVisible = true;
    /**
     * False in the layouts that come from a typed line or from Z alone; the bisector,
     * perpendicular and parallel callbacks depend on it.
     */
    private boolean lineMode = true;

    private PointShape pointAView;
    private PointShape pointBView;
    private LineShape lineABView;
    private LineShape bisectorView;
    private PointShape midpointView;
    private PointShape pointZView;
    private LineShape perpendicularView;
    private LineShape parallelView;
    private SegmentShape distanceZABView;
    private PointShape vectorUView;
    private boolean hasConstruction;
    /**
     * Starts true; only buildFromAB, buildFromALine, buildFromBLine and buildFromLineOnly set it
     * false, and the no-input and fallback layouts set it back to true.
     */
    private boolean pointsHidden = true;
    /**
     * Reset at the start of each computeGeometry and set only by buildFromABZ when the typed Z
     * satisfies AB's equation.
     */
    private boolean zOnLine = false;
    private boolean zInside = false;
    private boolean showPointA = false;
    private boolean showPointB = false;
    private boolean zAligned;

    public LineConstruction(Context context) {
        super(context);
    }

    @Override
    protected void computeGeometry() {
        // A null inputs object means the sample layout, and hasConstruction also feeds the first
        // clause of showsDistanceLine.
        hasConstruction = inputs != null;
        zOnLine = zInside = false;
        if (!hasConstruction) {
            pointsHidden = true;
            mainVisible = true;
            lineMode = true;
            showPointA = true;
            showPointB = true;
            // A and B sit width/3.5 either side of the center and 10dp below and above it.
            // Example: a width of 700 puts A 200px left of center. Z goes 100dp left of the center
            // and 40dp higher.
            pointA = new PointF(center.x - (width / 3.5f), center.y + ScaleUtil.dp(10));
            pointB = new PointF(center.x + (width / 3.5f), center.y - ScaleUtil.dp(10));
            pointZ = new PointF(center.x - ScaleUtil.dp(100), center.y - ScaleUtil.dp(40));
        } else {
            boolean hasA = inputs.findInput(PointKind.PointAX.ordinal()) != null
                    && inputs.findInput(PointKind.PointAY.ordinal()) != null;
            boolean hasB = inputs.findInput(PointKind.PointBX.ordinal()) != null
                    && inputs.findInput(PointKind.PointBY.ordinal()) != null;
            boolean hasZ = inputs.findInput(PointKind.PointZX.ordinal()) != null
                    && inputs.findInput(PointKind.PointZY.ordinal()) != null;
            boolean hasLine = inputs.findInput(PointKind.LineAB.ordinal()) != null;

            // choose the layout from the combination of given inputs
            if (hasB && hasA && !hasZ) {
                // A and B without Z always take this layout, even when a line is also given,
                // because this test comes first.
                buildFromAB();
            } else if (hasZ && !hasLine && !hasB && !hasA) {
                buildFromZParallel();
            } else if (hasZ && hasLine && !hasB && !hasA) {
                buildFromZLine();
            } else if (hasZ && hasB && hasA) {
                buildFromABZ();
            } else if (hasA && hasLine) {
                // Also reached with A, Z and a line but no B, since the earlier Z branches need
                // both points or neither.
                buildFromALine();
            } else if (hasB && hasLine) {
                buildFromBLine();
            } else if (hasLine) {
                buildFromLineOnly();
            } else {
                // This fallback repeats the sample positions but leaves showPointA and showPointB
                // as the last layout left them.
                pointsHidden = true;
                mainVisible = true;
                lineMode = true;
                pointA = new PointF(center.x - (width / 3.5f), center.y + ScaleUtil.dp(10));
                pointB = new PointF(center.x + (width / 3.5f), center.y - ScaleUtil.dp(10));
                pointZ = new PointF(center.x - ScaleUtil.dp(100), center.y - ScaleUtil.dp(40));
            }
        }

        // The midpoint, line AB and bisector are rebuilt for every layout, after the build method
        // has fixed A and B.
        midpointS = GeometryMath.midpoint(pointA, pointB);
        lineABPair = lineThrough(pointA, pointB);
        bisectorPair = perpendicularThrough(pointA, pointB, midpointS);

        if (mainVisible) {
            // Skipped when mainVisible is false, because buildFromZParallel has already filled
            // these three fields.
            perpendicularPair = perpendicularThrough(pointA, pointB, pointZ);
            parallelPair = parallelThrough(pointA, pointB, pointZ);
            zProjection = projectPoint(pointA, pointB, pointZ);
        }
    }

    private void buildFromABZ() {
        // The PointZ flag picks the symmetric Z placement, which also sets zRightHandle.
        zAligned = inputs.isFlagged(PointKind.PointZ.ordinal());

        lineMode = true;
        mainVisible = true;
        showPointA = true;
        showPointB = true;
        // The line is sampled at x = 10. A null y sends A and B to a short vertical pair 5px
        // either side of the center, and Z goes 30dp left or right of it by comparing Z's typed x
        // with the sampled pair's first value.
        Pair<Double, Double> aVal = inputs.evaluateAt(PointKind.LineAB.ordinal(), 10);
        if(aVal.second == null){
            pointA = new PointF(center.x, center.y + 5);
            pointB = new PointF(center.x, center.y - 5);
            if(zAligned){
                pointZ = new PointF(center.x - ScaleUtil.dp(30), center.y);
                zRightHandle = new PointF(center.x + ScaleUtil.dp(30), center.y);
            } else if(inputs.findInput(PointKind.PointZX.ordinal()).getValue() < aVal.first){
                pointZ = new PointF(center.x - ScaleUtil.dp(30), center.y);
            } else if(inputs.findInput(PointKind.PointZX.ordinal()).getValue() > aVal.first){
                pointZ = new PointF(center.x + ScaleUtil.dp(30), center.y);
            } else {
                // This assigns the center object itself, so pointZ and center then share one
                // PointF.
                pointZ = center;
            }
        } else {
            double aX = inputs.findInput(PointKind.PointAX.ordinal()).getValue();
            double aY = inputs.findInput(PointKind.PointAY.ordinal()).getValue();
            double bX = inputs.findInput(PointKind.PointBX.ordinal()).getValue();
            double bY = inputs.findInput(PointKind.PointBY.ordinal()).getValue();

            // This line uses the typed values, not screen points, and only its slope is used later
            // to judge shallow or steep.
            SlopeLine lineABLocal = SlopeLine.fromPoints(new PointF((float) aX, (float) aY), new PointF((float) bX, (float) bY));
            // toScreen runs with extensionRatio 0.25, and the field is left at 0.50 for later
            // calls. The y values are negated so that larger graph y means smaller screen y.
            extensionRatio = 0.25;
            // reverse Y
            Pair<PointF, PointF> aBReversed = toScreen(aX, -aY, bX, -bY);
            extensionRatio = 0.50;
            SlopeLine lineAB = SlopeLine.fromPoints(aBReversed.first, aBReversed.second);
            pointA = aBReversed.first;
            pointB = aBReversed.second;

            // A slope of exactly 0 on screen places Z 30dp above or below the center by comparing
            // Z's typed y with the sampled y. It then returns at once, so zOnLine and zInside stay
            // false.
            if (lineAB.getSlope() == 0) {
                if (zAligned) {
                    pointZ = new PointF(center.x, center.y - ScaleUtil.dp(30));
                    zRightHandle = new PointF(center.x, center.y + ScaleUtil.dp(30));
                } else if (inputs.findInput(PointKind.PointZY.ordinal()).getValue() < aVal.second) {
                    pointZ = new PointF(center.x, center.y + ScaleUtil.dp(30));
                } else if (inputs.findInput(PointKind.PointZY.ordinal()).getValue() > aVal.second) {
                    pointZ = new PointF(center.x, center.y - ScaleUtil.dp(30));
                } else {
                    pointZ = center;
                }
                return;
            }

            float zX = (float) inputs.findInput(PointKind.PointZX.ordinal()).getValue();
            float zY = (float) inputs.findInput(PointKind.PointZY.ordinal()).getValue();

            float right = Math.max((float) aX, (float) bX);
            float left = Math.min((float) aX, (float) bX);
            float top = Math.max((float) aY, (float) bY);
            float bottom = Math.min((float) aY, (float) bY);

            // Z counts as on the line when AB's y at Z's x, worked out from the typed values, is
            // Z's y.
            if (MathUtil.isEqual(aY + (bY - aY) * (inputs.findInput(PointKind.PointZX.ordinal()).getValue() - aX) / (bX - aX), inputs.findInput(PointKind.PointZY.ordinal()).getValue())) {
                float pX;
                float pY;
                zOnLine = true;

                // Z lies on AB: place it on the drawn line relative to the segment
                if (zX < left) {
                    pX = Math.min(pointA.x, pointB.x) - ScaleUtil.dp(20);
                    pY = lineAB.yForX(pX);
                    pointZ = new PointF(pX, pY);
                } else if (zX > right) {
                    pX = Math.max(pointA.x, pointB.x) + ScaleUtil.dp(15);
                    pY = lineAB.yForX(pX);
                    pointZ = new PointF(pX, pY);
                } else if (zX == left) {
                    pX = Math.min(pointA.x, pointB.x);
                    pY = lineAB.yForX(pX);
                    pointZ = new PointF(pX, pY);
                } else if (zX == right) {
                    pX = Math.max(pointA.x, pointB.x);
                    pY = lineAB.yForX(pX);
                    pointZ = new PointF(pX, pY);
                } else {
                    // A Z strictly between the ends goes about 71% of the segment's width left of
                    // its right end (1/1.4), and zInside anchors its label to A.
                    pX = Math.max(pointA.x, pointB.x) - Math.abs(pointA.x - pointB.x) / 1.4f;
                    pY = lineAB.yForX(pX);
                    pointZ = new PointF(pX, pY);
                    zInside = true;
                }
            } else {
                // Off the line, the x and y positions are chosen independently against the box
                // spanned by the typed A and B.
                boolean insideX = zX > left && zX < right;
                boolean outsideRight = zX > right;
                boolean outsideLeft = zX < left;
                boolean edgeLeft = zX == left;
                boolean edgeRight = zX == right;
                boolean insideY = zY > bottom && zY < top;
                boolean outsideTop = zY > top;
                boolean outsideBottom = zY < bottom;
                boolean edgeBottom = zY == bottom;
                boolean edgeTop = zY == top;
                boolean shallowSlope = Math.abs(lineABLocal.getSlope()) < 1;

                float pX;
                if (insideX) {
                    // Inside the box, Z sits about 83% of the width left of the right end (1/1.2).
                    // Outside, it moves 50dp past the end for a shallow line and 10dp for a steep
                    // one.
                    pX = Math.max(pointA.x, pointB.x) - Math.abs(pointA.x - pointB.x) / 1.2f;
                } else if (outsideRight) {
                    pX = Math.max(pointA.x, pointB.x) + ScaleUtil.dp(shallowSlope ? 50 : 10);
                } else if (outsideLeft) {
                    pX = Math.min(pointA.x, pointB.x) - ScaleUtil.dp(shallowSlope ? 50 : 10);
                } else if (edgeLeft) {
                    pX = Math.min(pointA.x, pointB.x);
                } else if (edgeRight) {
                    pX = Math.max(pointA.x, pointB.x);
                } else {
                    // Only a NaN coordinate fails every test above and lands here.
                    pX = 0;
                }

                // screen Y is reversed, so "below" in graph coordinates means a larger screen Y
                float pY;
                if (insideY) {
                    // Vertical offsets swap the shallow and steep sizes of the x offsets: 10dp for
                    // shallow lines and 30dp for steep ones.
                    pY = Math.max(pointA.y, pointB.y) - Math.abs(pointA.y - pointB.y) / 1.2f;
                } else if (outsideBottom) {
                    pY = Math.max(pointA.y, pointB.y) + ScaleUtil.dp(shallowSlope ? 10 : 30);
                } else if (outsideTop) {
                    pY = Math.min(pointA.y, pointB.y) - ScaleUtil.dp(shallowSlope ? 10 : 30);
                } else if (edgeBottom) {
                    pY = Math.max(pointA.y, pointB.y);
                } else if (edgeTop) {
                    pY = Math.min(pointA.y, pointB.y);
                } else {
                    pY = 0;
                }

                pointZ = new PointF(pX, pY);
            }
        }
    }

    private void buildFromAB() {
        // A and B come straight from the typed values with y negated, and Z is set to (0, 0), so
        // the lines through Z pass through that point.
        pointsHidden = false;
        mainVisible = true;
        lineMode = true;
        showPointA = true;
        showPointB = true;
        Pair<PointF, PointF> aBReversed = toScreen(inputs.findInput(PointKind.PointAX.ordinal()).getValue(), -inputs.findInput(PointKind.PointAY.ordinal()).getValue(), inputs.findInput(PointKind.PointBX.ordinal()).getValue(), -inputs.findInput(PointKind.PointBY.ordinal()).getValue());
        pointA = aBReversed.first;
        pointB = aBReversed.second;
        pointZ = new PointF(0, 0);
    }

    private void buildFromZParallel() {
        // The only layout that clears mainVisible. It builds its own parallel and perpendicular,
        // and both pointA and pointB reference one PointF at (0, 0).
        mainVisible = false;
        lineMode = false;
        showPointA = false;
        showPointB = false;
        pointA = pointB = new PointF(0, 0);
        pointZ = center;
        float extraX = center.x + 1f;
        // The parallel is sampled at center.x + 1 and at center.x. A null y falls back to a point
        // 1px from the center, which keeps the two points distinct.
        Pair<Double, Double> parallelAtExtraX = inputs.evaluateAt(PointKind.ParallelLineAB.ordinal(), extraX);
        PointF pA = parallelAtExtraX.second != null ? new PointF(center.x + 1, parallelAtExtraX.second.floatValue()) :
                new PointF(center.x, center.y + 1);
        Pair<Double, Double> parallelAtCenterX = inputs.evaluateAt(PointKind.ParallelLineAB.ordinal(), center.x);
        pointZ = parallelAtCenterX.second != null ? new PointF(center.x, parallelAtCenterX.second.floatValue()) :
                new PointF(center.x, center.y - 1);

        Pair<PointF, PointF> normalizedInitialParallel = normalize(pointZ, pA);
        // The parallel runs through the two samples after normalize, and the perpendicular crosses
        // it at the center, where Z ends up.
        parallelPair = lineThrough(normalizedInitialParallel.first, normalizedInitialParallel.second);
        perpendicularPair = perpendicularThrough(normalizedInitialParallel.first, normalizedInitialParallel.second, center);
        pointZ = center;
        zProjection = projectPoint(pointA, pointB, pointZ);
    }

    private void buildFromZLine() {
        // Like buildFromABZ, but A and B are never typed: both come from samples of the line.
        zAligned = inputs.isFlagged(PointKind.PointZ.ordinal());

        mainVisible = true;
        lineMode = false;
        showPointA = false;
        showPointB = false;
        Pair<Double, Double> aVal = inputs.evaluateAt(PointKind.LineAB.ordinal(), 10);
        if(aVal.second == null){
            pointA = new PointF(center.x, center.y + 5);
            pointB = new PointF(center.x, center.y - 5);
            if(zAligned){
                pointZ = new PointF(center.x - ScaleUtil.dp(30), center.y);
                zRightHandle = new PointF(center.x + ScaleUtil.dp(30), center.y);
            } else if(inputs.findInput(PointKind.PointZX.ordinal()).getValue() < aVal.first){
                pointZ = new PointF(center.x - ScaleUtil.dp(30), center.y);
            } else if(inputs.findInput(PointKind.PointZX.ordinal()).getValue() > aVal.first){
                pointZ = new PointF(center.x + ScaleUtil.dp(30), center.y);
            } else {
                pointZ = center;
            }
        } else {
            // sample the line at x = 10 and x = 15 to get two points on it
            pointA = new PointF(10, aVal.second.floatValue());
            Pair<Double, Double> xLineValue = inputs.evaluateAt(PointKind.LineAB.ordinal(), 15);
            // This assumes the line has a value at x = 15 once it had one at x = 10; a null here
            // throws NullPointerException when unboxed.
            pointB = new PointF(15, xLineValue.second.floatValue());
            SlopeLine lineAB = SlopeLine.fromPoints(pointA, pointB);
            Pair<PointF, PointF> aBReversed = toScreen(pointA.x, -pointA.y, pointB.x, -pointB.y);
            // lineAB keeps graph coordinates for the yForX and xForY tests, while parallelLine is
            // the screen line used only for the zero-slope check.
            SlopeLine parallelLine = SlopeLine.fromPoints(aBReversed.first, aBReversed.second);
            pointA = aBReversed.first;
            pointB = aBReversed.second;

            if (parallelLine.getSlope() == 0) {
                if (zAligned) {
                    pointZ = new PointF(center.x, center.y - ScaleUtil.dp(30));
                    zRightHandle = new PointF(center.x, center.y + ScaleUtil.dp(30));
                } else if (inputs.findInput(PointKind.PointZY.ordinal()).getValue() < xLineValue.second) {
                    pointZ = new PointF(center.x, center.y + ScaleUtil.dp(30));
                } else if (inputs.findInput(PointKind.PointZY.ordinal()).getValue() > xLineValue.second) {
                    pointZ = new PointF(center.x, center.y - ScaleUtil.dp(30));
                } else {
                    pointZ = center;
                }
            } else {
                float zX = (float) inputs.findInput(PointKind.PointZX.ordinal()).getValue();
                float zY = (float) inputs.findInput(PointKind.PointZY.ordinal()).getValue();

                // Only an exact float match puts Z on the center.
                if (lineAB.yForX(zX) == zY) {
                    pointZ = center;
                } else {
                    float yOnLine = lineAB.yForX(zX);
                    // side is −1 when the line passes below Z in graph terms, which moves Z up on
                    // screen, and 1 when it passes above.
                    int side = yOnLine < zY ? -1 : yOnLine == zY ? 0 : 1;
                    // True when the line meets Z's height to the right of Z.
                    boolean zLeftOfLine = lineAB.xForY(zY) > zX;
                    float offsetX = 0;
                    float step = ScaleUtil.dp(50);
                    float offsetY;
                    // shallow lines move Z vertically, steep lines horizontally
                    if (Math.abs(lineAB.getSlope()) < 1) {
                        offsetY = ScaleUtil.dp(50);
                    } else {
                        offsetX = step;
                        offsetY = 0;
                    }

                    // Example: a steep line with Z left of it puts Z at center.x − 50dp, level
                    // with the center. A shallow line puts Z 50dp above or below the center
                    // according to its side, since offsetX stays 0.
                    pointZ = new PointF(center.x - (zLeftOfLine ? offsetX : -offsetX), center.y + side * offsetY);
                }
            }
        }
    }

    private void buildFromALine() {
        pointsHidden = false;
        mainVisible = true;
        lineMode = false;
        showPointA = true;
        double oldX = inputs.findInput(PointKind.PointAX.ordinal()).getValue();
        double oldY = inputs.findInput(PointKind.PointAY.ordinal()).getValue();
        // The line is sampled one unit right of A for a second point. When there is no value there,
        // a point one unit below A with the same x is used instead.
        Pair<Double, Double> lineValue = inputs.evaluateAt(PointKind.LineAB.ordinal(), (float) (oldX + 1));
        double lineX = oldX + 1;
        double lineY;
        if(lineValue.second == null){
            lineY = oldY - 1f;
            lineX = oldX;
        } else {
            lineY = lineValue.second.floatValue();
        }
        // A is passed first so that it becomes pointA, and the sampled line point becomes pointB.
        // Example: A(2,3) with the line at 5 for x = 3 gives toScreen(2, −3, 3, −5).
        Pair<PointF, PointF> sts = toScreen(oldX, -oldY, lineX, -lineY);

        pointA = sts.first;
        pointB = sts.second;
        pointZ = new PointF(0, 0);
    }

    private void buildFromBLine() {
        pointsHidden = false;
        mainVisible = true;
        lineMode = false;
        showPointA = false;
        showPointB = true;
        double oldX = inputs.findInput(PointKind.PointBX.ordinal()).getValue();
        double oldY = inputs.findInput(PointKind.PointBY.ordinal()).getValue();
        // This mirrors buildFromALine on the left side: the line is sampled one unit left of B, or
        // one unit below B when it has no value there. B is passed second so it stays pointB.
        Pair<Double, Double> lineValue = inputs.evaluateAt(PointKind.LineAB.ordinal(), (float) (oldX - 1));
        double lineX;
        double lineY;
        if(lineValue.second == null){
            lineY = oldY - 1;
            lineX = oldX;
        } else {
            lineY = lineValue.second.floatValue();
            lineX = oldX - 1;
        }
        Pair<PointF, PointF> sts = toScreen(lineX, -lineY, oldX, -oldY);

        pointA = sts.first;
        pointB = sts.second;
        pointZ = new PointF(0, 0);
    }

    private void buildFromLineOnly() {
        pointsHidden = false;
        showPointA = false;
        showPointB = false;
        mainVisible = true;
        lineMode = false;
        // Only whether the line has a value at x = 1 is used. A null gives a vertical 20dp pair at
        // the center, and any value gives a horizontal pair with A to the right.
        Pair<Double, Double> lineValue = inputs.evaluateAt(PointKind.LineAB.ordinal(), 1f);
        if(lineValue.second == null){
            pointA = new PointF(center.x, center.y + ScaleUtil.dp(10));
            pointB = new PointF(center.x, center.y - ScaleUtil.dp(10));
        } else {
            pointA = new PointF(center.x + ScaleUtil.dp(10), center.y);
            pointB = new PointF(center.x - ScaleUtil.dp(10), center.y);
        }

        pointZ = new PointF(0, 0);
    }

    @Override
    protected void createShapes() {
        // The segment runs from Z to its projection on AB; its filter always returns false, and
        // showsDistanceLine decides its mode.
        distanceZABView = SegmentShape.createPlain(PointKind.DistanceFromPointZToLineAB.ordinal(), "dZAB", pointZ, zProjection);
        distanceZABView.setFilter(() -> false);
        distanceZABView.setMode(this::showsDistanceLine);

        vectorUView = PointShape.create(PointKind.VectorU.ordinal(), "", zProjection);
        vectorUView.setFilter(() -> false);
        vectorUView.setMode(this::showsDistance);
        vectorUView.setCondition(() -> false);

        pointAView = PointShape.createWithAnchor(PointKind.PointA.ordinal(), "A", pointA, pointB);
        pointAView.setMode(this::isPointAVisible);

        pointBView = PointShape.createWithAnchor(PointKind.PointB.ordinal(), "B", pointB, pointA);
        pointBView.setMode(this::isPointBVisible);

        midpointView = PointShape.createWithAnchor(PointKind.Midpoint.ordinal(), "S", midpointS, pointA);
        midpointView.setMode(this::showsMidpoint);
        midpointView.setFilter(() -> false);
        midpointView.setCondition(() -> false);
        midpointView.setSize(PointSize.Small);

        pointZView = PointShape.create(PointKind.PointZ.ordinal(), "Z", pointZ);
        // Z's label sits 10dp to its left and switches to the right side when Z lies on AB.
        pointZView.setOffsetX(-ScaleUtil.dp(10));
        pointZView.setOffsetY(0);
        if(zOnLine){
            pointZView.setOffsetX(ScaleUtil.dp(10));
        }
        // Only a Z placed strictly between A and B gets its label anchored to A.
        if(zInside){
            pointZView.setAnchor(pointA);
        }

        lineABView = LineShape.create(PointKind.LineAB.ordinal(), "k", "AB", lineABPair);
        lineABView.setMode(this::showsMain);
        // When Z lies on AB, the parallel through Z is line AB itself. showsAuxLine and
        // showsParallelAux then let exactly one of the two lines pass its filter: the parallel
        // while it is selected, and AB otherwise.
        lineABView.setFilter(this::showsAuxLine);

        bisectorView = LineShape.create(PointKind.BisectorAB.ordinal(), "k'", "S", bisectorPair);
        bisectorView.setMode(this::showsBisector);

        perpendicularView = LineShape.create(PointKind.PerpendicularLineAB.ordinal(), "k'", "AB", perpendicularPair);
        perpendicularView.setMode(this::showsPerpendicular);

        parallelView = LineShape.create(PointKind.ParallelLineAB.ordinal(), "k''", "AB", parallelPair);
        parallelView.setMode(this::showsParallel);
        parallelView.setFilter(this::showsParallelAux);

        addShapes(pointAView);
        addShapes(pointBView);
        addShapes(midpointView);
        addShapes(pointZView);
        addShapes(vectorUView);
        addShapes(distanceZABView);
        addShapes(lineABView);
        addShapes(bisectorView);
        addShapes(perpendicularView);
        addShapes(parallelView);
    }

    @Override
    protected void fillDrawOrder() {
        layers.add(lineABView);
        layers.add(bisectorView);
        layers.add(perpendicularView);
        layers.add(parallelView);
        layers.add(distanceZABView);
        layers.add(pointAView);
        layers.add(pointBView);
        layers.add(midpointView);
        layers.add(pointZView);
    }

    private boolean showsDistanceLine() {
        // Shows by default only in a constructed layout that still has pointsHidden set. Otherwise
        // it needs Z selected with mainVisible, or the distance itself selected.
        return (pointsHidden && mainVisible && hasConstruction)
            || (mainVisible && selectedId == PointKind.PointZ.ordinal())
            || selectedId == PointKind.DistanceFromPointZToLineAB.ordinal();
    }

    private boolean showsMain() {
        return mainVisible;
    }

    private boolean showsAuxLine() {
        return !zOnLine || selectedId != PointKind.ParallelLineAB.ordinal();
    }

    private boolean showsBisector() {
        // With lineMode, selecting AB also shows the bisector; selecting the bisector always does.
        return (lineMode && selectedId == PointKind.LineAB.ordinal()) || (selectedId == PointKind.BisectorAB.ordinal());
    }

    private boolean showsPerpendicular() {
        // Shows without any selection only in line-based layouts that keep pointsHidden. Selecting
        // Z, the parallel or the perpendicular also brings it up.
        return (!lineMode && pointsHidden) || selectedId == PointKind.PointZ.ordinal()
                || selectedId == PointKind.ParallelLineAB.ordinal() || selectedId == PointKind.PerpendicularLineAB.ordinal();
    }

    private boolean showsParallel() {
        // Always shown when lineMode is off, for example in the Z-only and line-only layouts.
        return !lineMode
                || selectedId == PointKind.PointZ.ordinal()
                || selectedId == PointKind.ParallelLineAB.ordinal()
                || selectedId == PointKind.PerpendicularLineAB.ordinal();
    }

    private boolean showsParallelAux() {
        return !zOnLine || selectedId == PointKind.ParallelLineAB.ordinal();
    }

    private boolean showsDistance() {
        // Unlike showsDistanceLine, this has no default case and needs Z or the distance to be
        // selected.
        return (mainVisible && selectedId == PointKind.PointZ.ordinal())
            || selectedId == PointKind.DistanceFromPointZToLineAB.ordinal();
    }

    private boolean isPointAVisible() {
        return showPointA;
    }

    private boolean isPointBVisible() {
        return showPointB;
    }

    private boolean showsMidpoint() {
        // Selecting the bisector shows S even when mainVisible is false.
        return (mainVisible && selectedId == PointKind.Midpoint.ordinal())
                || (selectedId == PointKind.BisectorAB.ordinal());
    }
}
