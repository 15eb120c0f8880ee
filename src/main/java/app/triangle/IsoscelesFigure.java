package app.triangle;

import app.core.Buffer;
import app.core.math.Algebra;
import app.core.math.Expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * An isosceles triangle with its apex at one vertex: the base opposite it, the two equal legs
 * and the equal base angles, heights and medians that go with them. The first leg's height is
 * drawn from the far end of the other leg, so it sees the apex angle from the first leg.
 */
public class IsoscelesFigure extends Figure {

    private final Quantity apex;
    private final Quantity base;
    private final Quantity leg;
    private final Quantity otherLeg;

    public IsoscelesFigure(Quantity apex, Buffer layout) {
        super(layout);
        this.apex = apex;
        base = sideOf(apex.ordinal());
        Quantity[] legs = othersOf(base.ordinal());
        leg = legs[0];
        otherLeg = legs[1];
    }

    static Quantity[] quantities(Quantity apex) {
        ArrayList<Quantity> list = new ArrayList<>(Arrays.asList(Quantity.SideA, Quantity.SideB, Quantity.SideC,
                Quantity.Alpha, Quantity.Beta, Quantity.Gamma, Quantity.Perimeter, Quantity.Area));
        Quantity base = sideOf(apex.ordinal());
        list.add(heightOf(base.ordinal()));
        for (Quantity leg : othersOf(base.ordinal()))
            list.add(heightOf(leg.ordinal()));
        list.addAll(Arrays.asList(Quantity.MedianA, Quantity.MedianB, Quantity.MedianC));
        return list.toArray(new Quantity[0]);
    }

    public static Buffer createIsoscelesBuffer(Quantity apex, boolean titled) {
        return buffer(titled, quantities(apex));
    }

    /** The layout of a triangle found to be isosceles: the symbols of its document. */
    public static Buffer createLayout(Quantity apex, boolean titled, Buffer format) {
        return format;
    }

    public static Buffer createOrientedLayout(Quantity apex, boolean titled, Buffer format, Quantity mainAngle) {
        return createLayout(apex, titled, format);
    }

    public static LinkedHashMap<Integer, String> labelsFor(Quantity apex) {
        return labels(quantities(apex));
    }

    // Roles

    public Quantity getBase() {
        return base;
    }

    public Quantity base() { return getBase(); }

    public Quantity baseSide() { return getBase(); }

    public Quantity rightLeg() { return getBase(); }

    public Quantity getLeg() {
        return leg;
    }

    public Quantity firstEqualSide() { return getLeg(); }

    public Quantity legSide() { return getLeg(); }

    public Quantity getLegSide() { return getLeg(); }

    public Quantity mainLeg() { return getLeg(); }

    public Quantity pairOneFirst() { return getLeg(); }

    public Quantity getOtherLeg() {
        return otherLeg;
    }

    public Quantity secondEqualSide() { return getOtherLeg(); }

    public Quantity apexSide() { return getOtherLeg(); }

    public Quantity pairOneSecond() { return getOtherLeg(); }

    public Quantity getApexAngle() {
        return apex;
    }

    public Quantity apexAngle() { return getApexAngle(); }

    public Quantity getAlphaAngle() { return getApexAngle(); }

    public Quantity alphaSide() { return getApexAngle(); }

    /** The base angle opposite the first leg. */
    public Quantity getBaseAngle() {
        return angleOf(leg.ordinal());
    }

    public Quantity baseAngle() { return getBaseAngle(); }

    public Quantity firstBaseAngle() { return getBaseAngle(); }

    public Quantity firstAngle() { return getBaseAngle(); }

    public Quantity pairTwoFirst() { return getBaseAngle(); }

    public Quantity getOtherBaseAngle() {
        return angleOf(otherLeg.ordinal());
    }

    public Quantity secondBaseAngle() { return getOtherBaseAngle(); }

    public Quantity alphaMirror() { return getOtherBaseAngle(); }

    public Quantity secondAngle() { return getOtherBaseAngle(); }

    public Quantity pairTwoSecond() { return getOtherBaseAngle(); }

    /** The height on the base. */
    public Quantity getBaseHeight() {
        return heightOf(base.ordinal());
    }

    public Quantity baseHeight() { return getBaseHeight(); }

    public Quantity getHalvingHeight() { return getBaseHeight(); }

    public Quantity medianSide() { return getBaseHeight(); }

    public Quantity getHeight() { return getBaseHeight(); }

    /** The base height and the base median are one segment: the first and second of that pair. */
    public Quantity getFirstEqual() { return getBaseHeight(); }

    /** The median on the base; it lies on the base height. */
    public Quantity getBaseMedian() {
        return Quantity.values()[Quantity.MedianA.ordinal() + base.ordinal()];
    }

    public Quantity baseMedian() { return getBaseMedian(); }

    public Quantity getFirstMedian() { return getBaseMedian(); }

    public Quantity height() { return getBaseMedian(); }

    public Quantity getSecondEqual() { return getBaseMedian(); }

    /** The median on the first leg. */
    public Quantity getLegMedian() {
        return Quantity.values()[Quantity.MedianA.ordinal() + leg.ordinal()];
    }

    public Quantity legMedian() { return getLegMedian(); }

    public Quantity sideMedian() { return getLegMedian(); }

    public Quantity getSecondMedian() { return getLegMedian(); }

    /** The height drawn from the far end of the other leg onto the first leg's line. */
    public Quantity getLegHeight() {
        return heightOf(otherLeg.ordinal());
    }

    public Quantity firstSideHeight() { return getLegHeight(); }

    public Quantity baseVertex() { return getLegHeight(); }

    public Quantity pairThreeFirst() { return getLegHeight(); }

    public Quantity getEqualHeight() {
        return heightOf(leg.ordinal());
    }

    public Quantity secondSideHeight() { return getEqualHeight(); }

    public Quantity pairThreeSecond() { return getEqualHeight(); }

    // Rows of the half triangle cut off by the base height

    public String[] getHalfBaseFormula() {
        return frac(base, "2");
    }

    public String[] getHalfApexAngleFormula() {
        return frac(apex, "2");
    }

    /** A third of a median: from the centroid to the side. */
    public String[] formulaFor(Quantity median) {
        return row(frac("1", "3"), median);
    }

    /** Two thirds of a median: from the vertex to the centroid. */
    public String[] distanceFormulaFor(Quantity median) {
        return row(frac("2", "3"), median);
    }

    /** x = y for two equal elements. */
    public String[] equalityStep(int i, int j) {
        return row(s(i), "=", s(j));
    }

    // Angles

    public String[] angleSumFormula() {
        return row(apex, "+", "2", getBaseAngle(), "=", "180", "°");
    }

    public String[] angleSumDefinition(int angle) {
        return angleSumFormula();
    }

    /** The apex from a base angle, or a base angle from the apex. */
    public String[] angleSumFormula(int angle, Expression other) {
        if (angle == apex.ordinal())
            return row(s(angle), "=", "180", "°", "-", "2", DOT, deg(other));
        return row(s(angle), "=", frac(row("180", "°", "-", deg(other)), "2"));
    }

    // Perimeter

    @Override
    public String[] perimeterFormula() {
        return row(Quantity.Perimeter, "=", base, "+", "2", leg);
    }

    public String[] legPerimeterSubstitution(Expression baseValue, Expression legValue) {
        return row(Quantity.Perimeter, "=", baseValue, "+", "2", DOT, legValue);
    }

    /** The base or a leg from the perimeter and the other one. */
    public String[] describeSide(int i) {
        if (i == base.ordinal())
            return row(s(i), "=", Quantity.Perimeter, "-", "2", leg);
        return row(s(i), "=", frac(row(Quantity.Perimeter, "-", base), "2"));
    }

    public String[] applyLeg(int i, Expression perimeter, Expression other) {
        if (i == base.ordinal())
            return row(s(i), "=", perimeter, "-", "2", DOT, other);
        return row(s(i), "=", frac(row(perimeter, "-", other), "2"));
    }

    // Area

    /** P = ½·b²·sin α. */
    public String[] legFromAreaTitle(int apexAngle) {
        return row(Quantity.Area, "=", half(), sq(leg), DOT, fn(Algebra.SIN, s(apexAngle)));
    }

    /** b = √(2P / sin α). */
    public String[] areaFormula() {
        return row(leg, "=", sqrt(frac(row("2", Quantity.Area), fn(Algebra.SIN, apex))));
    }

    public String[] areaSubstitution(Expression area, Expression apexValue) {
        return row(leg, "=", sqrt(frac(row("2", DOT, area), fn(Algebra.SIN, apexValue))));
    }
}
