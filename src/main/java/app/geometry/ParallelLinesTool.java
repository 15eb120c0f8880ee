/*
 * Lays out three lines from a construction's LineAB, BisectorAB and LineABReflected, labelled k,
 * k' and l. Without a construction it uses fixed model lines. With one, it samples each line at x
 * = 1 and x = 2, or treats the line as vertical when evaluateLine returns no y. Two layouts
 * replace the sampled ones. When k and k' are both vertical, the three are drawn as vertical lines
 * around center. When all three come out horizontal, they are drawn as horizontal lines around
 * center. In both layouts k' sits in the middle. The flags bisectorCoincides and
 * reflectedAtInfinity carry results from computePoints to createShapes, which sets x offsets on
 * the affected lines.
 */
package app.geometry;

import android.content.Context;
import android.graphics.PointF;
import android.util.Pair;

import app.core.ScaleUtil;
import app.geometry.construction.PointKind;
import app.drawing.shape.LineLabelSide;
import app.drawing.shape.LineShape;
import app.drawing.style.ConstructionTool;

public final class ParallelLinesTool extends ConstructionTool {

    private LineShape lineK;
    private LineShape bisectorLine;
    private LineShape reflectedLine;

    /**
     * This is set when k and l fall on k', either as vertical lines with equal x or as horizontal
     * lines with equal y.
     */
    boolean bisectorCoincides = false;
    /**
     * This is set when l has no y at x = 1 and is drawn vertical through center.
     */
    private boolean reflectedAtInfinity = false;

    private Pair<PointF, PointF> lineKPoints, bisectorPoints, reflectedPoints;

    public ParallelLinesTool(Context context) {
        super(context);
    }

    @Override
    protected void computePoints() {

        var isRestored = construction != null;
        // Both flags are reset on every recompute, so each layout starts unflagged.
        bisectorCoincides = reflectedAtInfinity = false;


        if (!isRestored) {

            // The default model lines are k through (1,1) and (2,2) with slope 1, k' through
            // (1,-2) and (2,-4) with slope -2, and l through (7,1) and (14,2) with slope 1/7. Each
            // has its y negated, goes through toViewPoints, and is then extended.
            var linePoint1 = new PointF(1f, 1f);
            var linePoint2 = new PointF(2f, 2f);
            var linePoints = toViewPoints(linePoint1.x, -linePoint1.y, linePoint2.x, -linePoint2.y);

            var bisectorPoint1 = new PointF(1f, -2f);
            var bisectorPoint2 = new PointF(2f, -4f);
            var bisectorPoints = toViewPoints(bisectorPoint1.x, -bisectorPoint1.y, bisectorPoint2.x, -bisectorPoint2.y);

            var reflectedPoint1 = new PointF(7f, 1f);
            var reflectedPoint2 = new PointF(14f, 2f);
            var reflectedPoints = toViewPoints(reflectedPoint1.x, -reflectedPoint1.y, reflectedPoint2.x, -reflectedPoint2.y);

            this.lineKPoints = extendLine(linePoints.first, linePoints.second);
            this.bisectorPoints = extendLine(bisectorPoints.first, bisectorPoints.second);
            this.reflectedPoints = extendLine(reflectedPoints.first, reflectedPoints.second);

        } else {
            var x1 = 1f;
            // LineAB is sampled at x = 1. A null second value marks it vertical, with its x in
            // first.
            var slope1 = construction.evaluateLine(PointKind.LineAB.ordinal(), x1);

            double lineX1 = 0.0;
            var lineABIsVertical = slope1.second == null;
            if (lineABIsVertical)
                lineX1 = slope1.first;

            var slope2 = construction.evaluateLine(PointKind.BisectorAB.ordinal(), x1);

            double bisectorX = 0.0;
            var bisectorABIsVertical = slope2.second == null;
            if (bisectorABIsVertical)
                bisectorX = slope2.first;

            PointF lineLinePoint1, lineLinePoint2, bisectorLinePoint1, bisectorLinePoint2, reflectedLinePoint1, reflectedLinePoint2;
            Pair<PointF, PointF> linePair, bisectorPair, reflectedPair;

            // Here k' goes through center and k and l sit 60 dp to either side. The sign of
            // bisectorX − lineX1 picks the sides. For example, bisectorX 3 and lineX1 1 put k at
            // center.x − 60 dp and l at center.x + 60 dp. The construction's l is not read in this
            // branch.
            if (lineABIsVertical && bisectorABIsVertical) {

                // k' i mitten, k och l på var sin sida om den
                bisectorLinePoint1 = center;
                bisectorLinePoint2 = new PointF(center.x, center.y + 5f);

                // This is an exact double comparison. On a match, all three lines share the same
                // two points.
                if (bisectorX == lineX1) {
                    bisectorCoincides = true;
                    lineLinePoint1 = bisectorLinePoint1;
                    reflectedLinePoint1 = lineLinePoint1;
                    lineLinePoint2 = bisectorLinePoint2;
                    reflectedLinePoint2 = lineLinePoint2;
                } else {
                    lineLinePoint1 = new PointF(this.center.x + ScaleUtil.dp(60) * (bisectorX > lineX1  ? -1 : 1), this.center.y);
                    lineLinePoint2 = new PointF(this.center.x + ScaleUtil.dp(60) * (bisectorX > lineX1  ? -1 : 1), this.center.y - 1f);
                    reflectedLinePoint1 = new PointF(this.center.x + ScaleUtil.dp(60) * (bisectorX > lineX1  ? 1 : -1), this.center.y);
                    reflectedLinePoint2 = new PointF(this.center.x + ScaleUtil.dp(60) * (bisectorX > lineX1  ? 1 : -1), this.center.y - 1f);
                }

                linePair = new Pair<>(lineLinePoint1, lineLinePoint2);
                bisectorPair = new Pair<>(bisectorLinePoint1, bisectorLinePoint2);
                reflectedPair = new Pair<>(reflectedLinePoint1, reflectedLinePoint2);
            } else {
                // Outside the both-vertical case each line is handled on its own: a vertical line
                // is built directly in view coordinates around center, and a sloped one from two
                // model samples with y negated.
                if (lineABIsVertical) {
                    lineLinePoint1 = center;
                    lineLinePoint2 = new PointF(center.x, center.y + 5f);
                    linePair = new Pair<>(lineLinePoint1, lineLinePoint2);
                } else {
                    var linePoint1 = construction.evaluateLine(PointKind.LineAB.ordinal(), 1f);
                    lineLinePoint1 = new PointF(1f, linePoint1.second.floatValue());

                    var linePoint2 = construction.evaluateLine(PointKind.LineAB.ordinal(), 2f);
                    lineLinePoint2 = new PointF(2f, linePoint2.second.floatValue());

                    linePair = toViewPoints(lineLinePoint1.x, -lineLinePoint1.y, lineLinePoint2.x, -lineLinePoint2.y);
                }

                if (bisectorABIsVertical) {
                    bisectorLinePoint1 = center;
                    bisectorLinePoint2 = new PointF(center.x, center.y + 5f);
                    bisectorPair = new Pair<>(bisectorLinePoint1, bisectorLinePoint2);
                } else {
                    var bisectorPoint1 = construction.evaluateLine(PointKind.BisectorAB.ordinal(), 1f);
                    bisectorLinePoint1 = new PointF(1f, bisectorPoint1.second.floatValue());

                    var bisectorPoint2 = construction.evaluateLine(PointKind.BisectorAB.ordinal(), 2f);
                    bisectorLinePoint2 = new PointF(2f, bisectorPoint2.second.floatValue());

                    bisectorPair = toViewPoints(bisectorLinePoint1.x, -bisectorLinePoint1.y, bisectorLinePoint2.x, -bisectorLinePoint2.y);
                }

                var reflectedPoint1 = construction.evaluateLine(PointKind.LineABReflected.ordinal(), 1f);
                // A missing y for l at x = 1 is taken as vertical, so l is drawn through center
                // and flagged for a label offset.
                if (reflectedPoint1.second == null) {
                    reflectedLinePoint1 = center;
                    reflectedLinePoint2 = new PointF(center.x ,center.y + 5f);
                    reflectedPair = new Pair<>(reflectedLinePoint1, reflectedLinePoint2);

                    reflectedAtInfinity = true;
                } else {
                    reflectedLinePoint1 = new PointF(1f, reflectedPoint1.second.floatValue());

                    var reflectedPoint2 = construction.evaluateLine(PointKind.LineABReflected.ordinal(), 2f);
                    reflectedLinePoint2 = new PointF(2f, reflectedPoint2.second.floatValue());

                    reflectedPair = toViewPoints(reflectedLinePoint1.x, -reflectedLinePoint1.y, reflectedLinePoint2.x, -reflectedLinePoint2.y);
                }
            }

            // Alla horisontella linjer
            if (lineLinePoint1.y == lineLinePoint2.y && bisectorLinePoint1.y == bisectorLinePoint2.y && reflectedLinePoint1.y == reflectedLinePoint2.y) {
                bisectorLinePoint1 = center;
                bisectorLinePoint2 = new PointF(center.x + 5f, center.y);

                // k jämförs med l; k' läggs i mitten
                float lineY = lineLinePoint1.y;
                float reflectedY = reflectedLinePoint1.y;

                // This is an exact float comparison of the view y values of k and l. When they are
                // equal, all three collapse onto one horizontal line through center.
                if (lineY == reflectedY) {
                    bisectorCoincides = true;

                    lineLinePoint1 = bisectorLinePoint1;
                    reflectedLinePoint1 = lineLinePoint1;
                    lineLinePoint2 = bisectorLinePoint2;
                    reflectedLinePoint2 = lineLinePoint2;
                } else {
                    var lineThreshold = ScaleUtil.dp(30);
                    // When lineY > reflectedY, k goes 30 dp above center and l 30 dp below;
                    // otherwise the two swap.
                    var linePointOffset = lineY > reflectedY ? -1 : 1;
                    var reflectedPointOffset = lineY > reflectedY ? 1 : -1;
                    lineLinePoint1 = new PointF(center.x, center.y + lineThreshold * linePointOffset);
                    lineLinePoint2 = new PointF(center.x + 1f, center.y + lineThreshold * linePointOffset);

                    reflectedLinePoint1 = new PointF(center.x, center.y + lineThreshold * reflectedPointOffset);
                    reflectedLinePoint2 = new PointF(center.x + 1f, center.y + lineThreshold * reflectedPointOffset);
                }

                linePair = new Pair<>(lineLinePoint1, lineLinePoint2);
                bisectorPair = new Pair<>(bisectorLinePoint1, bisectorLinePoint2);
                reflectedPair = new Pair<>(reflectedLinePoint1, reflectedLinePoint2);
            }

            // All three pairs are extended, whichever branch produced them.
            lineKPoints = extendLine(linePair.first, linePair.second);
            bisectorPoints = extendLine(bisectorPair.first, bisectorPair.second);
            reflectedPoints = extendLine(reflectedPair.first, reflectedPair.second);
        }
    }

    @Override
    protected void createShapes() {

        lineK = LineShape.create(PointKind.LineAB.ordinal(), "k", "", lineKPoints);

        bisectorLine = LineShape.create(PointKind.BisectorAB.ordinal(), "k'", "", bisectorPoints);
        bisectorLine.setSide(LineLabelSide.Second);

        reflectedLine = LineShape.create(PointKind.LineABReflected.ordinal(), "l", "", reflectedPoints);

        // For coinciding lines, k keeps no offset, k' gets 15 dp and l gets 30 dp, so the three
        // are not drawn at the same x.
        if (bisectorCoincides) {
            bisectorLine.setOffsetX(ScaleUtil.dp(15));
            reflectedLine.setOffsetX(ScaleUtil.dp(30));
        }

        if (reflectedAtInfinity)
            reflectedLine.setOffsetX(ScaleUtil.dp(15));

        addShape(lineK);
        addShape(bisectorLine);
        addShape(reflectedLine);
    }

    @Override
    protected void registerShapes() {
        shapeStore.register(lineK);
        shapeStore.register(bisectorLine);
        shapeStore.register(reflectedLine);
    }

}
