/*
 * Builds the formula rows shown in the steps for an equilateral triangle: each relation comes as a
 * pair, one method with the quantity symbols and one taking an Expression, where the given value
 * replaces the symbol and DOT separates it from the factors around it. Each method only returns
 * tokens, joined by the row, frac, sqrt, sq and half helpers inherited from Figure, and computes
 * no value. Methods taking an int radius expect a Quantity ordinal; only Inradius selects the
 * inscribed circle, and any other ordinal selects the circumscribed one.
 */
package app.triangle;

import app.core.Buffer;
import app.core.math.Algebra;
import app.core.math.Expression;

import java.util.LinkedHashMap;

/**
 * An equilateral triangle, described by its side a, its height h, the inradius r = h/3 and the
 * circumradius R = 2h/3.
 */
public class EquilateralTriangle extends Figure {

    /**
     * The quantities this figure offers, in the order passed to the inherited buffer and labels
     * helpers.
     */
    static final Quantity[] QUANTITIES = {Quantity.SideA, Quantity.Perimeter, Quantity.Area, Quantity.HeightA,
            Quantity.Inradius, Quantity.Circumradius};

    public EquilateralTriangle(Buffer layout) {
        super(layout);
    }

    public EquilateralTriangle() {
        super();
    }

    public static Buffer createEquilateralBuffer(boolean titled) {
        return buffer(titled, QUANTITIES);
    }

    public static LinkedHashMap<Integer, String> defaultLabels() {
        return labels(QUANTITIES);
    }

    private String[] root3() {
        return sqrt("3");
    }

    /**
     * Only an exact match with the Inradius ordinal counts as inner, so Circumradius and every
     * other ordinal take the R branch.
     */
    private boolean inner(int radius) {
        return radius == Quantity.Inradius.ordinal();
    }

    // Height

    /** h = a√3 / 2. */
    public String[] heightFormula() {
        return row(Quantity.HeightA, "=", frac(row(Quantity.SideA, root3()), "2"));
    }

    public String[] describeHeight() { return heightFormula(); }

    /**
     * Same row as heightFormula with the side value in place of a: side 4 gives h = 4·√3 / 2,
     * which equals 2√3.
     */
    public String[] applyHeight(Expression side) {
        return row(Quantity.HeightA, "=", frac(row(side, DOT, root3()), "2"));
    }

    /** h = √(P√3). */
    public String[] heightFromAreaFormula() {
        return row(Quantity.HeightA, "=", sqrt(Quantity.Area, root3()));
    }

    public String[] equilateralHeightFormula() { return heightFromAreaFormula(); }

    public String[] equilateralHeightSubstitution(Expression area) {
        return row(Quantity.HeightA, "=", sqrt(area, DOT, root3()));
    }

    /** h = 3r or h = 3R/2. */
    public String[] describeRadius(int radius) {
        // Both rows give one height: with r = 1 and R = 2, h = 3·1 = 3/2·2 = 3.
        return inner(radius) ? row(Quantity.HeightA, "=", "3", Quantity.Inradius)
                : row(Quantity.HeightA, "=", frac("3", "2"), Quantity.Circumradius);
    }

    public String[] applyRadius(int radius, Expression value) {
        return inner(radius) ? row(Quantity.HeightA, "=", "3", DOT, value)
                : row(Quantity.HeightA, "=", frac("3", "2"), DOT, value);
    }

    // Side

    /** a = 2h√3 / 3. */
    public String[] sideFromHeightFormula() {
        // Solves h = a√3/2 for a and removes the root from the denominator: a = 2h/√3 = 2h√3/3.
        return row(Quantity.SideA, "=", frac(row("2", Quantity.HeightA, root3()), "3"));
    }

    public String[] sideFromHeight(Expression height) {
        return row(Quantity.SideA, "=", frac(row("2", DOT, height, DOT, root3()), "3"));
    }

    /** a = √(4P√3 / 3). */
    public String[] sideFromAreaFormula() {
        // Solves P = a²√3/4 for a: a² = 4P/√3 = 4P√3/3.
        return row(Quantity.SideA, "=", sqrt(frac(row("4", Quantity.Area, root3()), "3")));
    }

    /** a = Obw / 3. */
    public String[] equilateralSideFormula() {
        return row(Quantity.SideA, "=", frac(Quantity.Perimeter, "3"));
    }

    public String[] equilateralSideSubstitution(Expression perimeter) {
        return row(Quantity.SideA, "=", frac(perimeter, "3"));
    }

    /** a = 2√3·r or a = √3·R. */
    public String[] describeSide(int radius) {
        return inner(radius) ? row(Quantity.SideA, "=", "2", root3(), Quantity.Inradius)
                : row(Quantity.SideA, "=", root3(), Quantity.Circumradius);
    }

    public String[] applySide(int radius, Expression value) {
        return inner(radius) ? row(Quantity.SideA, "=", "2", root3(), DOT, value)
                : row(Quantity.SideA, "=", root3(), DOT, value);
    }

    // Perimeter and area

    @Override
    public String[] perimeterFormula() {
        return row(Quantity.Perimeter, "=", "3", Quantity.SideA);
    }

    public String[] sidePerimeterFormula() { return perimeterFormula(); }

    public String[] sidePerimeterSubstitution(Expression side) {
        return row(Quantity.Perimeter, "=", "3", DOT, side);
    }

    /** P = a²√3 / 4. */
    @Override
    public String[] areaFormula() {
        return row(Quantity.Area, "=", frac(row(sq(Quantity.SideA), root3()), "4"));
    }

    public String[] areaFromSideFormula() { return areaFormula(); }

    public String[] areaFromSide(Expression side) {
        return row(Quantity.Area, "=", frac(row(sq(side), DOT, root3()), "4"));
    }

    /** P = h²√3 / 3. */
    public String[] areaFromHeightFormula() {
        return row(Quantity.Area, "=", frac(row(sq(Quantity.HeightA), root3()), "3"));
    }

    public String[] areaByBase() { return areaFromHeightFormula(); }

    public String[] areaByHeight(Expression height) {
        return row(Quantity.Area, "=", frac(row(sq(height), DOT, root3()), "3"));
    }

    /** P = a·b·sin γ / 2 with three equal sides: the area from the side. */
    public String[] areaSubstitution(Expression area) {
        // Despite the javadoc, the row has SideA on the left: it is sideFromAreaFormula with the
        // area value in place of P.
        return row(Quantity.SideA, "=", sqrt(frac(row("4", DOT, area, DOT, root3()), "3")));
    }

    // Circles

    /** R = 2r. */
    public String[] radiusFormula(int radius) {
        // For the inner radius the row reads r = ½R, otherwise R = 2r; both describe the same
        // ratio.
        return inner(radius) ? row(Quantity.Inradius, "=", half(), Quantity.Circumradius)
                : row(Quantity.Circumradius, "=", "2", Quantity.Inradius);
    }

    /** r = h/3, R = 2h/3. */
    public String[] radiusFromHeightFormula(int radius) {
        return inner(radius) ? row(Quantity.Inradius, "=", frac("1", "3"), Quantity.HeightA)
                : row(Quantity.Circumradius, "=", frac("2", "3"), Quantity.HeightA);
    }

    public String[] radiusFromHeight(int radius, Expression height) {
        return inner(radius) ? row(Quantity.Inradius, "=", frac("1", "3"), DOT, height)
                : row(Quantity.Circumradius, "=", frac("2", "3"), DOT, height);
    }

    /** r = a√3/6, R = a√3/3. */
    public String[] radiusFromSideFormula(int radius) {
        // The symbol on the left is Quantity.values()[radius], so radius must be a valid ordinal.
        // For a = 6, the inner branch gives r = 6√3/6 = √3 and the other gives R = 6√3/3 = 2√3.
        return row(Quantity.values()[radius], "=", frac(row(Quantity.SideA, root3()), inner(radius) ? "6" : "3"));
    }

    public String[] radiusDefinition(int radius) { return radiusFromSideFormula(radius); }

    public String[] radiusFormula(int radius, Expression side) {
        return row(Quantity.values()[radius], "=", frac(row(side, DOT, root3()), inner(radius) ? "6" : "3"));
    }

    /** The area of the circle of that radius: πr². */
    public String[] circleAreaFormula(int radius) {
        // The left side is P with the subscript "koła"; the right side is π times the square of
        // that radius's symbol.
        return row("P", Algebra.SUBSCRIPT_START, "koła", Algebra.SUBSCRIPT_END, "=", "π", sq(Quantity.values()[radius]));
    }
}
