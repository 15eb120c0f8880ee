package app.triangle;

import app.core.Buffer;
import app.core.math.Algebra;
import app.core.math.Expression;
import app.core.math.Trig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * A right triangle: the right angle at one vertex, the hypotenuse opposite it, and the two legs,
 * each with the acute angle opposite it. With the right angle at γ the height and the median on
 * the hypotenuse c split it into the segments next to a and b.
 */
public class RightTriangle extends Figure {

    protected final Quantity right;
    protected final Quantity hypotenuse;
    protected final Quantity firstLeg;
    protected final Quantity secondLeg;

    public RightTriangle(Quantity rightVertex, Buffer layout) {
        this(rightVertex, layout, null);
    }

    /** firstLeg chooses which leg comes first; null keeps the alphabetical order. */
    protected RightTriangle(Quantity rightVertex, Buffer layout, Quantity firstLeg) {
        super(layout);
        right = rightVertex;
        hypotenuse = sideOf(rightVertex.ordinal());
        Quantity[] legs = othersOf(hypotenuse.ordinal());
        this.firstLeg = firstLeg == null ? legs[0] : firstLeg;
        this.secondLeg = this.firstLeg == legs[0] ? legs[1] : legs[0];
    }

    // Buffers and labels

    static Quantity[] quantities(Quantity rightVertex) {
        Quantity hypotenuse = sideOf(rightVertex.ordinal());
        ArrayList<Quantity> list = new ArrayList<>(Arrays.asList(Quantity.SideA, Quantity.SideB, Quantity.SideC));
        for (Quantity angle : othersOf(rightVertex.ordinal()))
            list.add(angle);
        list.addAll(Arrays.asList(Quantity.Perimeter, Quantity.Area, heightOf(hypotenuse.ordinal()), Quantity.Inradius,
                Quantity.Circumradius, Quantity.MedianA, Quantity.MedianB, Quantity.MedianC));
        if (rightVertex == Quantity.Gamma)
            list.addAll(Arrays.asList(Quantity.SideCSegmentToSideA, Quantity.SideCSegmentToSideB));
        return list.toArray(new Quantity[0]);
    }

    public static Buffer createRightBuffer(Quantity rightVertex, boolean titled) {
        return buffer(titled, quantities(rightVertex));
    }

    public static Buffer createBuffer(Quantity rightVertex, boolean titled) { return createRightBuffer(rightVertex, titled); }

    public static Buffer createPythagoreanBuffer() {
        return buffer(true, Quantity.SideA, Quantity.SideB, Quantity.SideC);
    }

    /** The layout of a triangle found to be right-angled: the symbols of its document. */
    public static Buffer createLayout(Quantity rightVertex, boolean titled, Buffer format) {
        return format;
    }

    public static LinkedHashMap<Integer, String> labelsFor(Quantity rightVertex) {
        return labels(quantities(rightVertex));
    }

    public static LinkedHashMap<Integer, String> pythagoreanLabels() {
        return labels(Quantity.SideA, Quantity.SideB, Quantity.SideC);
    }

    // Roles

    public Quantity rightAngle() {
        return right;
    }

    public Quantity hypotenuse() {
        return hypotenuse;
    }

    public Quantity getHypotenuse() { return hypotenuse(); }

    public Quantity hypotenuseSide() { return hypotenuse(); }

    public Quantity sideC() { return hypotenuse(); }

    public Quantity firstLeg() {
        return firstLeg;
    }

    public Quantity getFirstLeg() { return firstLeg(); }

    public Quantity firstSide() { return firstLeg(); }

    public Quantity legA() { return firstLeg(); }

    public Quantity baseSide() { return firstLeg(); }

    public Quantity getMainSide() { return firstLeg(); }

    public Quantity sideA() { return firstLeg(); }

    public Quantity secondLeg() {
        return secondLeg;
    }

    public Quantity getSecondLeg() { return secondLeg(); }

    public Quantity secondSide() { return secondLeg(); }

    public Quantity sideB() { return secondLeg(); }

    /** The leg other than leg. */
    public Quantity getOtherLeg(Quantity leg) {
        return leg == firstLeg ? secondLeg : firstLeg;
    }

    public Quantity pairedSide(Quantity leg) { return getOtherLeg(leg); }

    /** The acute angle opposite the first leg. */
    public Quantity firstAcuteAngle() {
        return angleOf(firstLeg.ordinal());
    }

    public Quantity getFirstAngle() { return firstAcuteAngle(); }

    public Quantity angleAlpha() { return firstAcuteAngle(); }

    public Quantity getAlphaAngle() { return firstAcuteAngle(); }

    public Quantity alphaSide() { return firstAcuteAngle(); }

    public Quantity getAngleOppositeFirstLeg() { return firstAcuteAngle(); }

    public Quantity secondAcuteAngle() {
        return angleOf(secondLeg.ordinal());
    }

    public Quantity getSecondAngle() { return secondAcuteAngle(); }

    public Quantity angleBeta() { return secondAcuteAngle(); }

    public Quantity getBetaAngle() { return secondAcuteAngle(); }

    public Quantity betaSide() { return secondAcuteAngle(); }

    /** The angle opposite a side. */
    public Quantity oppositeAngle(Quantity side) {
        return angleOf(side.ordinal());
    }

    /** The acute angle at the end of leg away from the right angle. */
    public Quantity angleFor(Quantity leg) {
        return angleOf(getOtherLeg(leg).ordinal());
    }

    public Quantity getAdjacentAngle(Quantity leg) { return angleFor(leg); }

    /** The angle a rule on leg needs with the area or the inradius: the one at its far end. */
    public Quantity otherLeg(Quantity leg) { return angleFor(leg); }

    public Quantity hypotenuseHeight() {
        return heightOf(hypotenuse.ordinal());
    }

    public Quantity getHypotenuseHeight() { return hypotenuseHeight(); }

    public Quantity getHeight() { return hypotenuseHeight(); }

    public Quantity altitudeSide() { return hypotenuseHeight(); }

    public Quantity getHeightElement() { return hypotenuseHeight(); }

    public Quantity getPrimaryQuantity() { return hypotenuseHeight(); }

    /** The height on a leg is the other leg. */
    public Quantity equivalentHeight(Quantity height) {
        Quantity side = baseOf(height.ordinal());
        return side == hypotenuse ? height : getOtherLeg(side);
    }

    public Quantity getHypotenuseMedian() {
        return medianTo(hypotenuse);
    }

    public Quantity getMedianElement() { return getHypotenuseMedian(); }

    public Quantity legSide() { return getHypotenuseMedian(); }

    /** The median drawn to a side. */
    public Quantity medianTo(Quantity side) {
        return Quantity.values()[Quantity.MedianA.ordinal() + side.ordinal()];
    }

    public Quantity getMedianTo(Quantity side) { return medianTo(side); }

    public Quantity medianOf(Quantity side) { return medianTo(side); }

    /** The side a median is drawn to. */
    public Quantity getLegOf(Quantity median) {
        return baseOf(median.ordinal());
    }

    /** The segment of the hypotenuse next to leg, the leg's projection on it. */
    public Quantity getSegmentOfLeg(Quantity leg) {
        return leg == firstLeg ? Quantity.SideCSegmentToSideA : Quantity.SideCSegmentToSideB;
    }

    public Quantity legProjection(Quantity leg) { return getSegmentOfLeg(leg); }

    public Quantity oppositeOf(Quantity leg) { return getSegmentOfLeg(leg); }

    public Quantity getOtherSegment(Quantity segment) {
        return segment == Quantity.SideCSegmentToSideA ? Quantity.SideCSegmentToSideB : Quantity.SideCSegmentToSideA;
    }

    public Quantity otherProjection(Quantity segment) { return getOtherSegment(segment); }

    public Quantity getCounterpart(Quantity segment) { return getOtherSegment(segment); }

    public Quantity complementOf(Quantity segment) { return getOtherSegment(segment); }

    public Quantity getLegOfSegment(Quantity segment) {
        return segment == Quantity.SideCSegmentToSideA ? firstLeg : secondLeg;
    }

    /** The angle the height makes with the leg of a segment: the angle opposite that leg. */
    public Quantity getAngleOfSegment(Quantity segment) {
        return angleOf(getLegOfSegment(segment).ordinal());
    }

    /** Half of side q, as a side of the triangle its median cuts off. */
    public String[] expressionFor(Quantity q) {
        return frac(q, "2");
    }

    /** The symbol of quantity i as a label for a Variable. */
    public Label getExpression(int i) {
        return new Label(s(i));
    }

    /** Symbol tokens. */
    public static class Label {
        private final String[] tokens;

        Label(String[] tokens) {
            this.tokens = tokens;
        }

        public String[] simplify() {
            return tokens;
        }
    }

    /** The figure as drawn beside a formula. */
    public RightTriangle getDrawing() {
        return this;
    }

    public Buffer getLabels() {
        return layout;
    }

    // Pythagoras

    public String[] pythagoreanTheorem() {
        return row(sq(firstLeg), "+", sq(secondLeg), "=", sq(hypotenuse));
    }

    public String[] hypotenuseFormula() {
        return row(hypotenuse, "=", sqrt(sq(firstLeg), "+", sq(secondLeg)));
    }

    public String[] hypotenuseSubstitution(Expression first, Expression second) {
        return row(hypotenuse, "=", sqrt(sq(first), "+", sq(second)));
    }

    /** A leg from the hypotenuse and the other leg. */
    public String[] legFormula(int leg) {
        return row(s(leg), "=", sqrt(sq(hypotenuse), "-", sq(getOtherLeg(Quantity.values()[leg]))));
    }

    public String[] sideFormula(int leg) { return legFormula(leg); }

    public String[] legSubstitution(int leg, Expression otherLeg, Expression hypotenuseValue) {
        return row(s(leg), "=", sqrt(sq(hypotenuseValue), "-", sq(otherLeg)));
    }

    /** The leg from the hypotenuse and the height, its projection being leg. */
    public String[] sideSubstitution(int leg, Expression height, Expression hypotenuseValue) {
        return legSubstitution(leg, height, hypotenuseValue);
    }

    /** x² for side i ... */
    public String[] formulaLeft(int i) {
        return sq(s(i));
    }

    /** ... = c² − b², the first leg from the other two sides. */
    public String[] formulaRight() {
        return row(sq(hypotenuse), "-", sq(secondLeg));
    }

    public String[] formulaWithValues(int i, Expression leg, Expression hypotenuseValue) {
        return row(sq(s(i)), "=", sq(hypotenuseValue), "-", sq(leg));
    }

    // Trigonometric functions

    /** The function of an angle as a ratio of the sides: sin α = a / c, cos α = b / c, tg α = a / b. */
    public String[] trigDefinition(int angle, Trig.TrigKind kind) {
        Quantity opposite = sideOf(angle);
        Quantity adjacent = getOtherLeg(opposite);
        Object[] ratio;
        switch (kind) {
            case Sin:
                ratio = new Object[]{opposite, hypotenuse};
                break;
            case Cos:
                ratio = new Object[]{adjacent, hypotenuse};
                break;
            case Tg:
                ratio = new Object[]{opposite, adjacent};
                break;
            default:
                ratio = new Object[]{adjacent, opposite};
        }
        return row(fn(name(kind), s(angle)), "=", frac(ratio[0], ratio[1]));
    }

    public String[] trigFormula(int angle, Trig.TrigKind kind) { return trigDefinition(angle, kind); }

    public String[] trigFunctionFormula(int angle, Trig.TrigKind kind) { return trigDefinition(angle, kind); }

    public String[] trigFormula(int angle, Trig.TrigKind kind, Expression numerator, Expression denominator) {
        return row(fn(name(kind), s(angle)), "=", frac(numerator, denominator));
    }

    public String[] trigSubstitution(int angle, Trig.TrigKind kind, Expression numerator, Expression denominator) {
        return trigFormula(angle, kind, numerator, denominator);
    }

    /** f(angle) = value, f named by name. */
    public String[] ratioEquation(int angle, Expression value, String name) {
        return functionValue(angle, value, name);
    }

    /** The function of the angle opposite side i, as an expression of its symbol. */
    public Expression trigOf(int i, Trig.TrigKind kind) {
        return new Trig(kind, unknown(angleOf(baseOf(i).ordinal())));
    }

    /** The hypotenuse as an expression of its symbol. */
    public Expression lengthOf() {
        return unknown(hypotenuse);
    }

    /** The side of the angle's function that leg i is found from: the hypotenuse or the other leg. */
    private Quantity knownFor(Trig.TrigKind kind, Quantity leg) {
        return kind == Trig.TrigKind.Sin || kind == Trig.TrigKind.Cos ? hypotenuse : getOtherLeg(leg);
    }

    /** The angle whose function gives leg i: sin and tg of the opposite angle, cos and ctg of the adjacent one. */
    private Quantity angleWith(Trig.TrigKind kind, Quantity leg) {
        return kind == Trig.TrigKind.Sin || kind == Trig.TrigKind.Tg ? angleOf(leg.ordinal()) : angleFor(leg);
    }

    /** a = c·sin α, a = c·cos β, a = b·tg α or a = b·ctg β. */
    public String[] legFormula(int leg, Trig.TrigKind kind) {
        Quantity q = Quantity.values()[leg];
        return row(s(leg), "=", knownFor(kind, q), DOT, fn(name(kind), angleWith(kind, q)));
    }

    public String[] legSubstituted(int leg, Trig.TrigKind kind, Expression known, Expression angle) {
        return row(s(leg), "=", known, DOT, fn(name(kind), angle));
    }

    public String[] legComputed(int leg, Trig.TrigKind kind, Expression known, Expression angle, boolean exact) {
        return row(s(leg), "=", known, DOT, b(exact ? trigValue(kind, angle) : new Trig(kind, Trig.argumentOf(angle.clone()))));
    }

    /** c = a / sin α for leg a and an angle opposite it, c = a / cos β for an angle next to it. */
    public String[] hypotenuseFormula(int leg, int angle) {
        Trig.TrigKind kind = angleOf(leg).ordinal() == angle ? Trig.TrigKind.Sin : Trig.TrigKind.Cos;
        return row(hypotenuse, "=", frac(s(leg), fn(name(kind), s(angle))));
    }

    public String[] hypotenuseSubstituted(int leg, int angle, Expression legValue, Expression angleValue) {
        Trig.TrigKind kind = angleOf(leg).ordinal() == angle ? Trig.TrigKind.Sin : Trig.TrigKind.Cos;
        return row(hypotenuse, "=", frac(legValue, fn(name(kind), angleValue)));
    }

    public String[] hypotenuseComputed(int leg, int angle, Expression legValue, Expression angleValue, boolean exact) {
        Trig.TrigKind kind = angleOf(leg).ordinal() == angle ? Trig.TrigKind.Sin : Trig.TrigKind.Cos;
        return row(hypotenuse, "=", frac(legValue, v(exact ? trigValue(kind, angleValue) : new Trig(kind, Trig.argumentOf(angleValue.clone())))));
    }

    /** Side i of this triangle from its hypotenuse and the angle opposite i: a = c·sin α. */
    public String[] sineRuleStep(int i, Trig.TrigKind kind, Expression hypotenuseValue, Expression angle) {
        return row(s(i), "=", hypotenuseValue, DOT, fn(name(kind), angle));
    }

    public String[] sineRuleAlt(int i, Trig.TrigKind kind, Expression hypotenuseValue, Expression angle, boolean exact) {
        return row(s(i), "=", hypotenuseValue, DOT, b(exact ? trigValue(kind, angle) : new Trig(kind, Trig.argumentOf(angle.clone()))));
    }

    /** The hypotenuse from side i and the angle opposite it: c = a / sin α. */
    public String[] heightFormula(int i, int angle) {
        return row(hypotenuse, "=", frac(s(i), fn(Algebra.SIN, s(angle))));
    }

    public String[] heightSubstitution(int i, int angle, Expression side, Expression angleValue) {
        return row(hypotenuse, "=", frac(side, fn(Algebra.SIN, angleValue)));
    }

    public String[] solvedHeightFormula(int i, int angle, Expression side, Expression angleValue, boolean exact) {
        return row(hypotenuse, "=", frac(side, v(exact ? trigValue(Trig.TrigKind.Sin, angleValue) : new Trig(Trig.TrigKind.Sin, Trig.argumentOf(angleValue.clone())))));
    }

    public String[] complementaryAngleFormula(int angle) {
        Quantity other = angle == firstAcuteAngle().ordinal() ? secondAcuteAngle() : firstAcuteAngle();
        return row(s(angle), "=", "90", "°", "-", other);
    }

    /** tg α = a / b. */
    public String[] angleFromSidesFormula(int angle) {
        return trigDefinition(angle, Trig.TrigKind.Tg);
    }

    // Area

    /** P = ½·a·b. */
    public String[] describeTarget(int leg) {
        return row(Quantity.Area, "=", half(), firstLeg, secondLeg);
    }

    /** a = √(2P / tg β), β the angle at the far end of leg a. */
    public String[] describeAreaFormula(int leg) {
        return row(s(leg), "=", sqrt(frac(row("2", Quantity.Area), fn(Algebra.TANGENT, angleFor(Quantity.values()[leg])))));
    }

    public String[] describeAreaSubstitution(int leg, Expression area, Expression angle) {
        return row(s(leg), "=", sqrt(frac(row("2", DOT, area), fn(Algebra.TANGENT, angle))));
    }

    public String[] describeAreaSolution(int leg, Expression area, Expression angle, boolean exact) {
        return row(s(leg), "=", sqrt(frac(row("2", DOT, area), v(exact ? trigValue(Trig.TrigKind.Tg, angle) : new Trig(Trig.TrigKind.Tg, Trig.argumentOf(angle.clone()))))));
    }

    /** a = 2P / b. */
    public String[] legFromAreaFormula(int leg) {
        return row(s(leg), "=", frac(row("2", Quantity.Area), getOtherLeg(Quantity.values()[leg])));
    }

    public String[] areaFromInradiusAndCircumradiusFormula() {
        return row(Quantity.Area, "=", Quantity.Inradius, "(", "2", Quantity.Circumradius, "+", Quantity.Inradius, ")");
    }

    public String[] areaFromInradiusAndCircumradius(Expression inradius, Expression circumradius) {
        return row(Quantity.Area, "=", inradius, DOT, "(", "2", DOT, circumradius, "+", inradius, ")");
    }

    public String[] areaFromInradiusAndPerimeterFormula() {
        return row(Quantity.Area, "=", half(), Quantity.Inradius, DOT, Quantity.Perimeter);
    }

    public String[] areaFromInradiusAndPerimeter(Expression inradius, Expression perimeter) {
        return row(Quantity.Area, "=", half(), DOT, inradius, DOT, perimeter);
    }

    // Perimeter

    /** Obw = c + √(c² + 4P): the legs have a² + b² = c² and ab = 2P. */
    public String[] perimeterByAreaFormula() {
        return row(Quantity.Perimeter, "=", hypotenuse, "+", sqrt(sq(hypotenuse), "+", "4", Quantity.Area));
    }

    public String[] perimeterByArea(Expression hypotenuseValue, Expression area) {
        return row(Quantity.Perimeter, "=", hypotenuseValue, "+", sqrt(sq(hypotenuseValue), "+", "4", DOT, area));
    }

    public String[] perimeterByInradiusFormula() {
        return row(Quantity.Perimeter, "=", frac(row("2", Quantity.Area), Quantity.Inradius));
    }

    public String[] perimeterByInradius(Expression inradius, Expression area) {
        return row(Quantity.Perimeter, "=", frac(row("2", DOT, area), inradius));
    }

    /** Obw = 4R + 2r. */
    public String[] radiusPerimeterFormula() {
        return row(Quantity.Perimeter, "=", "4", Quantity.Circumradius, "+", "2", Quantity.Inradius);
    }

    public String[] radiusPerimeterSubstitution(Expression inradius, Expression circumradius) {
        return row(Quantity.Perimeter, "=", "4", DOT, circumradius, "+", "2", DOT, inradius);
    }

    // Circles

    public String[] circumcircleFormula() {
        return text("Środek okręgu opisanego na trójkącie prostokątnym jest środkiem przeciwprostokątnej.");
    }

    public String[] incircleFormula() {
        return text("Środek okręgu wpisanego w trójkąt leży w punkcie przecięcia dwusiecznych jego kątów.");
    }

    public String[] tangentSegmentsFormula() {
        return text("Odcinki stycznych poprowadzonych z jednego punktu do okręgu mają równe długości.");
    }

    /** The tangent segment from the vertex between sides x and y: (x + y − z) / 2. */
    public String[] tangentSegmentFormula(int x, int y) {
        Quantity z = Quantity.SideA;
        for (Quantity side : new Quantity[]{Quantity.SideA, Quantity.SideB, Quantity.SideC})
            if (side.ordinal() != x && side.ordinal() != y)
                z = side;
        return frac(row(s(x), "+", s(y), "-", z), "2");
    }

    /** R = c / 2. */
    public String[] halfHypotenuseFormula() {
        return row(Quantity.Circumradius, "=", frac(hypotenuse, "2"));
    }

    /** The circumcenter is the midpoint of the hypotenuse: R equals the median to it. */
    public String[] circumcenterFormula() {
        return row(Quantity.Circumradius, "=", getHypotenuseMedian());
    }

    public String[] halfHypotenuseSubstituted(Expression hypotenuseValue) {
        return row(Quantity.Circumradius, "=", frac(hypotenuseValue, "2"));
    }

    /** R = c / 2 or r = (a + b − c) / 2. */
    public String[] radiusFormula(int i) {
        return i == Quantity.Circumradius.ordinal() ? halfHypotenuseFormula() : inradiusSidesFormula();
    }

    public String[] radiusDefinition(int i) {
        return radiusPerimeterFormula();
    }

    /** One radius from the other and the perimeter, Obw = 4R + 2r solved for radius i. */
    public String[] radiusFormula(int i, Expression other, Expression perimeter) {
        if (i == Quantity.Circumradius.ordinal())
            return row(Quantity.Circumradius, "=", frac(row(perimeter, "-", "2", DOT, other), "4"));
        return row(Quantity.Inradius, "=", frac(row(perimeter, "-", "4", DOT, other), "2"));
    }

    public String[] inradiusSidesFormula() {
        return row(Quantity.Inradius, "=", frac(row(firstLeg, "+", secondLeg, "-", hypotenuse), "2"));
    }

    public String[] inradiusSidesSubstitution(Expression hypotenuseValue, Expression first, Expression second) {
        return row(Quantity.Inradius, "=", frac(row(first, "+", second, "-", hypotenuseValue), "2"));
    }

    /** r = 2P / Obw. */
    public String[] inradiusFormula() {
        return row(Quantity.Inradius, "=", frac(row("2", Quantity.Area), Quantity.Perimeter));
    }

    public String[] inradiusSubstitution(Expression area, Expression perimeter) {
        return row(Quantity.Inradius, "=", frac(row("2", DOT, area), perimeter));
    }

    /** r = P / p. */
    public String[] inradiusFromAreaFormula() {
        return row(Quantity.Inradius, "=", frac(Quantity.Area, Quantity.HalfPerimeter));
    }

    /** r = ab / (a + b + c). */
    public String[] inradiusFromLegsFormula() {
        return row(Quantity.Inradius, "=", frac(row(firstLeg, secondLeg), row(firstLeg, "+", secondLeg, "+", hypotenuse)));
    }

    /** r = p − c. */
    public String[] inradiusFromPerimeterFormula() {
        return row(Quantity.Inradius, "=", Quantity.HalfPerimeter, "-", hypotenuse);
    }

    /** R = (P − r²) / 2r, from P = r(2R + r). */
    public String[] rightCircumradiusFormula() {
        return row(Quantity.Circumradius, "=", frac(row(Quantity.Area, "-", sq(Quantity.Inradius)), row("2", Quantity.Inradius)));
    }

    public String[] rightCircumradiusSubstitution(Expression inradius, Expression area) {
        return row(Quantity.Circumradius, "=", frac(row(area, "-", sq(inradius)), row("2", DOT, inradius)));
    }

    /** Side target from the inradius and side known. */
    public String[] sideFromInradiusFormula(int target, int known) {
        Quantity k = Quantity.values()[known];
        Quantity r = Quantity.Inradius;
        if (target == hypotenuse.ordinal())
            return row(s(target), "=", frac(row(sq(k), "-", "2", k, r, "+", "2", sq(r)), row(k, "-", "2", r)));
        if (known == hypotenuse.ordinal())
            return row(s(target), "=", frac(row("2", r, "+", k, "±", sqrt(sq(k), "-", "4", k, r, "-", "4", sq(r))), "2"));
        return row(s(target), "=", frac(row("2", k, r, "-", "2", sq(r)), row(k, "-", "2", r)));
    }

    public String[] sideFromInradius(int target, int known, Expression inradius, Expression value) {
        if (target == hypotenuse.ordinal())
            return row(s(target), "=", frac(row(sq(value), "-", "2", DOT, value, DOT, inradius, "+", "2", DOT, sq(inradius)),
                    row(value, "-", "2", DOT, inradius)));
        if (known == hypotenuse.ordinal())
            return row(s(target), "=", frac(row("2", DOT, inradius, "+", value, "±",
                    sqrt(sq(value), "-", "4", DOT, value, DOT, inradius, "-", "4", DOT, sq(inradius))), "2"));
        return row(s(target), "=", frac(row("2", DOT, value, DOT, inradius, "-", "2", DOT, sq(inradius)),
                row(value, "-", "2", DOT, inradius)));
    }

    // Medians, the hypotenuse and its segments

    /** The median to the hypotenuse is half of it. */
    public String[] medianToHypotenuseFormula() {
        return row(getHypotenuseMedian(), "=", frac(hypotenuse, "2"));
    }

    public String[] medianTitle() { return medianToHypotenuseFormula(); }

    public String[] medianSubstitution(Expression hypotenuseValue) {
        return row(getHypotenuseMedian(), "=", frac(hypotenuseValue, "2"));
    }

    /** c = 2m, the hypotenuse from its median. */
    public String[] describeArea() {
        return row(hypotenuse, "=", "2", getHypotenuseMedian());
    }

    public String[] applyArea(Expression median) {
        return row(hypotenuse, "=", "2", DOT, median);
    }

    /** c = 2R. */
    public String[] describeCircumradius() {
        return row(hypotenuse, "=", "2", Quantity.Circumradius);
    }

    public String[] applyCircumradius(Expression circumradius) {
        return row(hypotenuse, "=", "2", DOT, circumradius);
    }

    /** h = √(pq) from the segments of the hypotenuse. */
    public String[] describeSideAt(int segment) {
        return row(hypotenuseHeight(), "=", sqrt(s(segment), getOtherSegment(Quantity.values()[segment])));
    }

    public String[] applySideAt(int segment, Expression first, Expression second) {
        return row(hypotenuseHeight(), "=", sqrt(first, DOT, second));
    }

    /** c = p + q. */
    public String[] describeProjection(int segment) {
        return row(hypotenuse, "=", s(segment), "+", getOtherSegment(Quantity.values()[segment]));
    }

    public String[] applyProjection(int segment, Expression first, Expression second) {
        return row(hypotenuse, "=", first, "+", second);
    }

    /** q = c − p. */
    public String[] differenceTitle(int segment) {
        return row(s(segment), "=", hypotenuse, "-", getOtherSegment(Quantity.values()[segment]));
    }

    public String[] differenceSubstitution(int segment, Expression hypotenuseValue, Expression other) {
        return row(s(segment), "=", hypotenuseValue, "-", other);
    }

    /** q = h² / p. */
    public String[] squareRatioTitle(int segment) {
        return row(s(segment), "=", frac(sq(hypotenuseHeight()), getOtherSegment(Quantity.values()[segment])));
    }

    public String[] squareRatioSubstitution(int segment, Expression height, Expression other) {
        return row(s(segment), "=", frac(sq(height), other));
    }
}
