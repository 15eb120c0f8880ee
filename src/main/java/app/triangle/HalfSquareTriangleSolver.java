/*
 * Builds the token rows of formulas for a right triangle with two equal legs, so each relation is
 * written in the first leg alone, the hypotenuse, the hypotenuse height, the radii or the
 * perimeter, with √2 as the only irrational factor. Most formulas come in two forms: one in
 * symbols, and one taking Expression values, which puts DOT between a number and its root. The
 * right vertex, passed to the inherited constructor, fixes which side is the hypotenuse and which
 * sides are the legs.
 */
package app.triangle;

import app.core.Buffer;
import app.core.math.Expression;

import java.util.LinkedHashMap;

/**
 * Half of a square, the 45-45-90 triangle: two equal legs a and the hypotenuse a√2.
 */
public class HalfSquareTriangleSolver extends RightTriangle {

    public HalfSquareTriangleSolver(Quantity rightVertex, Buffer layout) {
        super(rightVertex, layout);
    }

    public static Buffer createHalfSquareBuffer(Quantity rightVertex, boolean titled) {
        return buffer(titled, HalfEquilateralTriangleSolver.quantities(rightVertex));
    }

    public static Buffer createLayout(Quantity rightVertex, boolean titled, Buffer format) {
        // Returns format as given; rightVertex and titled do not change the result.
        return format;
    }

    public static LinkedHashMap<Integer, String> labelsFor(Quantity rightVertex) {
        return labels(HalfEquilateralTriangleSolver.quantities(rightVertex));
    }

    public Quantity targetElement() { return firstLeg(); }

    public Quantity getTargetQuantity() { return firstLeg(); }

    public Quantity secondarySide() { return secondLeg(); }

    private String[] root2() {
        return sqrt("2");
    }

    // Side ratios

    /** b = a or c = a√2, a side from the first leg. */
    public String[] sideRatioFormula(int side, int leg) {
        // With the right angle at γ, side c gives "c = a√2" and side b gives "b = a", because the
        // two legs are equal.
        return side == hypotenuse.ordinal() ? row(s(side), "=", s(leg), root2()) : row(s(side), "=", s(leg));
    }

    public String[] legRelation() { return sideRatioFormula(secondLeg.ordinal(), firstLeg.ordinal()); }

    public String[] describeRatio(int target, int known) {
        return ratio(target, known, Quantity.values()[known]);
    }

    public String[] applyRatio(int target, int known, Expression value) {
        return ratio(target, known, value);
    }

    /**
     * There are three cases. A hypotenuse target multiplies the known leg by √2. A known
     * hypotenuse is divided, written as k√2 / 2 because 1/√2 = √2/2, so c = 10 gives a = 10·√2 /
     * 2. A leg from the other leg copies k.
     */
    private String[] ratio(int target, int known, Object k) {
        if (target == hypotenuse.ordinal())
            return row(s(target), "=", times(k, root2()));
        if (known == hypotenuse.ordinal())
            return row(s(target), "=", frac(times(k, root2()), "2"));
        return row(s(target), "=", k);
    }

    /** k times a root: "5·√3" for a value, "a√3" for a symbol. */
    private String[] times(Object k, String[] root) {
        return k instanceof Expression ? row(k, DOT, root) : row(k, root);
    }

    // Area, perimeter, height

    /** P = a² / 2. */
    @Override
    public String[] areaFormula() {
        return row(Quantity.Area, "=", frac(sq(firstLeg), "2"));
    }

    public String[] areaFromHypotenuseFormula() {
        // Since c = a√2, a² = c² / 2, so P = a² / 2 becomes c² / 4.
        return row(Quantity.Area, "=", frac(sq(hypotenuse), "4"));
    }

    /** a = √(2P). */
    public String[] areaSubstitution(Expression area) {
        return row(firstLeg, "=", sqrt("2", DOT, area));
    }

    /** Obw = a(2 + √2). */
    @Override
    public String[] perimeterFormula() {
        return row(Quantity.Perimeter, "=", firstLeg, "(", "2", "+", root2(), ")");
    }

    public String[] describePerimeter() { return perimeterFormula(); }

    public String[] perimeterFromHypotenuseFormula() {
        // Each leg is c / √2, so the two legs add to c√2 and Obw = c + c√2.
        return row(Quantity.Perimeter, "=", hypotenuse, "(", "1", "+", root2(), ")");
    }

    /** a = Obw / (2 + √2) = Obw(2 − √2) / 2. */
    public String[] describeSegment() {
        // The second form clears the root from the denominator: (2 + √2)(2 − √2) = 2.
        return row(firstLeg, "=", frac(Quantity.Perimeter, row("2", "+", root2())), "=",
                frac(row(Quantity.Perimeter, "(", "2", "-", root2(), ")"), "2"));
    }

    public String[] describeHeight(Expression perimeter) {
        // Gives the first leg from a perimeter value, the numeric form of the first equality in
        // describeSegment.
        return row(firstLeg, "=", frac(perimeter, row("2", "+", root2())));
    }

    /** h = a√2 / 2. */
    public String[] heightFormula() {
        return row(hypotenuseHeight(), "=", frac(row(firstLeg, root2()), "2"));
    }

    public String[] ratioFormula() { return heightFormula(); }

    public String[] heightFromHypotenuseFormula() {
        // Since h = a√2 / 2 and c = a√2, the height to the hypotenuse is half of it.
        return row(hypotenuseHeight(), "=", frac(hypotenuse, "2"));
    }

    /** a = h√2. */
    public String[] targetFormula() {
        return row(firstLeg, "=", hypotenuseHeight(), root2());
    }

    public String[] targetFormulaWith(Expression height) {
        return row(firstLeg, "=", height, DOT, root2());
    }

    // Circles

    @Override
    public String[] circumcircleFormula() {
        return row(Quantity.Circumradius, "=", frac(hypotenuse, "2"), "=", frac(row(firstLeg, root2()), "2"));
    }

    /** r = a(2 − √2) / 2. */
    @Override
    public String[] incircleFormula() {
        // Follows from r = (a + b − c) / 2 with b = a and c = a√2.
        return row(Quantity.Inradius, "=", frac(row(firstLeg, "(", "2", "-", root2(), ")"), "2"));
    }

    /** r = (a + b − c) / 2, so a = r(2 + √2). */
    public String[] header() { return inradiusSidesFormula(); }

    public String[] formula() {
        // Solves r = a(2 − √2) / 2 for a: a = 2r / (2 − √2) = r(2 + √2).
        return row(firstLeg, "=", Quantity.Inradius, "(", "2", "+", root2(), ")");
    }

    public String[] substitution(Expression inradius) {
        return row(firstLeg, "=", inradius, DOT, "(", "2", "+", root2(), ")");
    }
}
