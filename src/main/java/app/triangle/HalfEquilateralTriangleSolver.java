/*
 * Builds the written formula rows of the 30-60-90 triangle on top of Figure's token helpers. The
 * constructors work out which acute vertex holds 30° and hand the side opposite it to
 * RightTriangle, and firstLeg, secondLeg and hypotenuse come from that class. The static methods
 * build the buffer and labels from one quantity list. Every formula row follows from the legs a
 * and a√3 and the hypotenuse 2a, often solved for a or with a root taken out of a denominator.
 */
package app.triangle;

import app.core.Buffer;
import app.core.math.Expression;

import java.util.LinkedHashMap;

/**
 * Half of an equilateral triangle, the 30-60-90 triangle: the short leg a (opposite 30°), the
 * long leg a√3 and the hypotenuse 2a.
 */
public class HalfEquilateralTriangleSolver extends RightTriangle {

    public HalfEquilateralTriangleSolver(Quantity rightVertex, Buffer layout) {
        // The 60° vertex defaults to the later of the two acute vertices. For a right angle at
        // Alpha, othersOf gives {Beta, Gamma}, so 60° is at Gamma, 30° is at Beta, and the short
        // leg is SideB.
        this(rightVertex, othersOf(rightVertex.ordinal())[1], layout);
    }

    /** sixtyVertex holds the 60° angle, so the short leg is the side opposite the third vertex. */
    public HalfEquilateralTriangleSolver(Quantity rightVertex, Quantity sixtyVertex, Buffer layout) {
        super(rightVertex, layout, sideOf(thirty(rightVertex, sixtyVertex).ordinal()));
    }

    /**
     * Returns whichever acute vertex is not sixtyVertex. If sixtyVertex is neither of them, this
     * falls back to the first acute vertex.
     */
    private static Quantity thirty(Quantity rightVertex, Quantity sixtyVertex) {
        Quantity[] acute = othersOf(rightVertex.ordinal());
        return acute[0] == sixtyVertex ? acute[1] : acute[0];
    }

    static Quantity[] quantities(Quantity rightVertex) {
        // No angles are listed, and the only height is the one on the side opposite the right
        // vertex, which is the hypotenuse.
        return new Quantity[]{Quantity.SideA, Quantity.SideB, Quantity.SideC, Quantity.Perimeter, Quantity.Area,
                heightOf(sideOf(rightVertex.ordinal()).ordinal()), Quantity.Inradius, Quantity.Circumradius};
    }

    public static Buffer createHalfEquilateralBuffer(Quantity rightVertex, boolean titled) {
        return buffer(titled, quantities(rightVertex));
    }

    public static Buffer createLayout(Quantity rightVertex, boolean titled, Buffer format) {
        return format;
    }

    public static LinkedHashMap<Integer, String> labelsFor(Quantity rightVertex) {
        return labels(quantities(rightVertex));
    }

    // Roles: the short leg is the first leg

    public Quantity targetElement() { return firstLeg(); }

    public Quantity getTargetQuantity() { return firstLeg(); }

    public Quantity secondarySide() { return secondLeg(); }

    private String[] root3() {
        return sqrt("3");
    }

    // Side ratios

    /** b = a√3 or c = 2a, a side from the short leg. */
    public String[] sideRatioFormula(int side, int shortLeg) {
        // The hypotenuse gives "c = 2a", and any other side gives "b = a√3".
        return side == hypotenuse.ordinal() ? row(s(side), "=", "2", s(shortLeg)) : row(s(side), "=", s(shortLeg), root3());
    }

    public String[] legRelation() { return sideRatioFormula(secondLeg.ordinal(), firstLeg.ordinal()); }

    /** Side target from side known. */
    public String[] describeRatio(int target, int known) {
        // Passing the Quantity rather than a value makes row write the known side's symbol.
        return ratio(target, known, Quantity.values()[known]);
    }

    public String[] applyRatio(int target, int known, Expression value) {
        return ratio(target, known, value);
    }

    /**
     * k is a Quantity, shown as its symbol, or an Expression, shown as its value. The four cross
     * cases divide or multiply by √3 and then take the root out of the denominator. For example, a
     * = b/√3 = b√3/3, and c = 2b/√3 = 2b√3/3.
     */
    private String[] ratio(int target, int known, Object k) {
        if (target == firstLeg.ordinal())
            return known == secondLeg.ordinal() ? row(s(target), "=", frac(times(k, root3()), "3")) : row(s(target), "=", frac(k, "2"));
        if (target == secondLeg.ordinal())
            return known == firstLeg.ordinal() ? row(s(target), "=", times(k, root3())) : row(s(target), "=", frac(times(k, root3()), "2"));
        return known == firstLeg.ordinal() ? row(s(target), "=", "2", DOT, k) : row(s(target), "=", frac(row("2", DOT, times(k, root3())), "3"));
    }

    /** k times a root: "5·√3" for a value, "a√3" for a symbol. */
    private String[] times(Object k, String[] root) {
        // The dot only goes between a value and the root. A symbol is written right next to it, as
        // in a√3.
        return k instanceof Expression ? row(k, DOT, root) : row(k, root);
    }

    // Area, perimeter, height

    /** P = a²√3 / 2. */
    @Override
    public String[] areaFormula() {
        // The legs a and a√3 give P = a·a√3/2.
        return row(Quantity.Area, "=", frac(row(sq(firstLeg), root3()), "2"));
    }

    public String[] areaFromHypotenuseFormula() {
        // With a = c/2, the area a²√3/2 becomes c²√3/8.
        return row(Quantity.Area, "=", frac(row(sq(hypotenuse), root3()), "8"));
    }

    /** a = √(2P√3 / 3). */
    public String[] areaSubstitution(Expression area) {
        // Solving P = a²√3/2 gives a² = 2P/√3 = 2P√3/3.
        return row(firstLeg, "=", sqrt(frac(row("2", DOT, area, DOT, root3()), "3")));
    }

    /** Obw = a(3 + √3). */
    @Override
    public String[] perimeterFormula() {
        // a + a√3 + 2a = a(3 + √3).
        return row(Quantity.Perimeter, "=", firstLeg, "(", "3", "+", root3(), ")");
    }

    public String[] describePerimeter() { return perimeterFormula(); }

    public String[] perimeterFromHypotenuseFormula() {
        return row(Quantity.Perimeter, "=", frac(row(hypotenuse, "(", "3", "+", root3(), ")"), "2"));
    }

    /** a = Obw / (3 + √3) = Obw(3 − √3) / 6. */
    public String[] describeSegment() {
        // Multiplying by (3 − √3)/(3 − √3) gives the denominator 9 − 3 = 6.
        return row(firstLeg, "=", frac(Quantity.Perimeter, row("3", "+", root3())), "=",
                frac(row(Quantity.Perimeter, "(", "3", "-", root3(), ")"), "6"));
    }

    public String[] describeHeight(Expression perimeter) {
        return row(firstLeg, "=", frac(perimeter, row("3", "+", root3())));
    }

    /** h = a√3 / 2. */
    public String[] heightFormula() {
        // The height on the hypotenuse is the product of the legs over the hypotenuse: a·a√3/2a =
        // a√3/2.
        return row(hypotenuseHeight(), "=", frac(row(firstLeg, root3()), "2"));
    }

    public String[] ratioFormula() { return heightFormula(); }

    public String[] heightFromHypotenuseFormula() {
        return row(hypotenuseHeight(), "=", frac(row(hypotenuse, root3()), "4"));
    }

    /** a = 2h√3 / 3. */
    public String[] targetFormula() {
        // Solving h = a√3/2 gives a = 2h/√3 = 2h√3/3.
        return row(firstLeg, "=", frac(row("2", hypotenuseHeight(), root3()), "3"));
    }

    public String[] targetFormulaWith(Expression height) {
        return row(firstLeg, "=", frac(row("2", DOT, height, DOT, root3()), "3"));
    }

    // Circles

    /** R = c/2 = a. */
    @Override
    public String[] circumcircleFormula() {
        // The circumradius is half the hypotenuse, and the hypotenuse is 2a, so R = a.
        return row(Quantity.Circumradius, "=", frac(hypotenuse, "2"), "=", firstLeg);
    }

    /** r = a(√3 − 1) / 2. */
    @Override
    public String[] incircleFormula() {
        // Putting the three sides into (a + b − c)/2 gives (a + a√3 − 2a)/2.
        return row(Quantity.Inradius, "=", frac(row(firstLeg, "(", root3(), "-", "1", ")"), "2"));
    }

    /** r = (a + b − c) / 2, so a = r(√3 + 1). */
    public String[] header() { return inradiusSidesFormula(); }

    public String[] formula() {
        // Inverting r = a(√3 − 1)/2 gives a = 2r/(√3 − 1) = r(√3 + 1), since (√3 − 1)(√3 + 1) = 2.
        return row(firstLeg, "=", Quantity.Inradius, "(", root3(), "+", "1", ")");
    }

    public String[] substitution(Expression inradius) {
        return row(firstLeg, "=", inradius, DOT, "(", root3(), "+", "1", ")");
    }
}
