package app.triangle;

import app.core.Buffer;
import app.core.TextBlock;
import app.core.math.Algebra;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Trig;
import app.core.math.Variable;
import app.text.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A triangle as the steps show it: the symbols of its quantities (from its layout buffer, or the
 * default ones) and the formula rows built from them, by Quantity ordinal. The subclasses add the
 * roles of a special triangle (legs, hypotenuse, base, ...) and their formulas.
 */
public class Figure {

    /** The quantities a general triangle exercise shows, in this order. */
    static final Quantity[] TRIANGLE = {Quantity.SideA, Quantity.SideB, Quantity.SideC, Quantity.Alpha,
            Quantity.Beta, Quantity.Gamma, Quantity.Perimeter, Quantity.Area, Quantity.HeightA, Quantity.HeightB,
            Quantity.HeightC, Quantity.Inradius, Quantity.Circumradius};
    static final Quantity[] SINE_THEOREM = {Quantity.SideA, Quantity.SideB, Quantity.SideC, Quantity.Alpha,
            Quantity.Beta, Quantity.Gamma, Quantity.SineAlpha, Quantity.SineBeta, Quantity.SineGamma,
            Quantity.Circumradius};
    static final Quantity[] COSINE_THEOREM = {Quantity.SideA, Quantity.SideB, Quantity.SideC, Quantity.Alpha,
            Quantity.Beta, Quantity.Gamma, Quantity.CosineAlpha, Quantity.CosineBeta, Quantity.CosineGamma};

    protected static final String DOT = "·";

    protected final Buffer layout;

    /** Equations rendered by this figure, kept so that an EquationSolver can take them back. */
    private final HashMap<List<String>, Expression[]> equations = new HashMap<>();

    public Figure(Buffer layout) {
        this.layout = layout;
    }

    public Figure() {
        this(null);
    }

    // Buffers and labels

    /**
     * A buffer with the default symbol of every quantity, with its title when titled; the
     * quantities the exercise does not show are excluded from its cells.
     */
    static Buffer buffer(boolean titled, Quantity... quantities) {
        Buffer buffer = new Buffer();
        for (Quantity quantity : Quantity.values()) {
            buffer.set(quantity.ordinal(), ElementLabel.of(quantity.ordinal()));
            if (titled)
                buffer.setTitle(quantity.ordinal(), ElementLabel.titleOf(quantity.ordinal()));
            if (!Arrays.asList(quantities).contains(quantity))
                buffer.exclude(quantity.ordinal());
        }
        return buffer;
    }

    /** The titles of the quantities, in the order the exercise shows them. */
    static LinkedHashMap<Integer, String> labels(Quantity... quantities) {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        for (Quantity quantity : quantities)
            labels.put(quantity.ordinal(), ElementLabel.titleOf(quantity.ordinal()));
        return labels;
    }

    public static Buffer createBuffer(boolean titled) {
        return buffer(titled, TRIANGLE);
    }

    public static Buffer createSineTheoremBuffer(boolean titled) {
        return buffer(titled, SINE_THEOREM);
    }

    public static Buffer createCosineTheoremBuffer(boolean titled) {
        return buffer(titled, COSINE_THEOREM);
    }

    public static LinkedHashMap<Integer, String> defaultLabels() {
        return labels(TRIANGLE);
    }

    public static LinkedHashMap<Integer, String> sineLabels() {
        return labels(SINE_THEOREM);
    }

    public static LinkedHashMap<Integer, String> cosineLabels() {
        return labels(COSINE_THEOREM);
    }

    // Token helpers

    /** The symbol tokens of quantity i. */
    protected String[] s(int i) {
        String[] text = layout == null ? null : layout.getText(i);
        return text != null ? text : ElementLabel.of(i);
    }

    protected String[] s(Quantity q) {
        return s(q.ordinal());
    }

    /** The buffer entry of quantity i, built from its symbol when the layout has none. */
    public TextBlock getEntry(int i) {
        TextBlock entry = layout == null ? null : layout.get(i);
        if (entry == null) {
            entry = new TextBlock();
            entry.setText(s(i));
        }
        return entry;
    }

    /** A copy of the value multiplied out where that makes it shorter, and simplified. */
    static Expression simplified(Expression value) {
        Expression simple = value.clone().simplify();
        if (simple instanceof Operation) {
            Operation expanded = (Operation) simple.clone();
            expanded.expand();
            expanded.simplify();
            if (expanded.format().length < simple.format().length)
                return expanded;
        }
        return simple;
    }

    /** A value as it is shown: simplified, in degrees when it is an angle (i an angle's ordinal). */
    static Expression shown(int i, Expression value) {
        Expression shown = simplified(value);
        if (i >= Quantity.Alpha.ordinal() && i <= Quantity.Gamma.ordinal())
            shown.setDegrees(true);
        return shown;
    }

    /** The tokens of a value inside a formula: no "≈" in front. */
    protected static String[] v(Expression e) {
        if (e == null)
            return new String[]{"?"};
        String[] tokens = simplified(e).format();
        return tokens.length > 1 && tokens[0].equals("≈") ? Arrays.copyOfRange(tokens, 1, tokens.length) : tokens;
    }

    /** A value in brackets when it is more than one number, e.g. before a power. */
    protected static String[] b(Expression e) {
        String[] tokens = v(e);
        return tokens.length > 1 ? Algebra.bracket(tokens) : tokens;
    }

    /** An angle value in degrees. */
    protected static String[] deg(Expression angle) {
        return angle == null ? v(null) : v(Trig.argumentOf(angle.clone()));
    }

    /** Joins tokens, token rows, quantities (their symbols) and expressions (their tokens). */
    protected String[] row(Object... parts) {
        ArrayList<String> out = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof String)
                out.add((String) part);
            else if (part instanceof String[])
                out.addAll(Arrays.asList((String[]) part));
            else if (part instanceof Quantity)
                out.addAll(Arrays.asList(s((Quantity) part)));
            else if (part instanceof Expression)
                out.addAll(Arrays.asList(v((Expression) part)));
        }
        return out.toArray(new String[0]);
    }

    protected String[] frac(Object numerator, Object denominator) {
        return Algebra.fraction(row(numerator), row(denominator));
    }

    protected String[] sqrt(Object... parts) {
        return row("<sqrt>", row(parts), "<\\sqrt>");
    }

    /** The square of a symbol or value. */
    protected String[] sq(Object part) {
        String[] base = part instanceof Expression ? b((Expression) part) : row(part);
        return row(base, Algebra.EXPONENT_START, "2", Algebra.EXPONENT_END);
    }

    /** A function of an angle symbol, e.g. sin α. */
    protected String[] fn(String name, Object angle) {
        return row(name + " ", angle instanceof Expression ? deg((Expression) angle) : row(angle));
    }

    /** An exact value of a function of the angle where it has one, e.g. sin 30° gives ½. */
    protected static Expression trigValue(Trig.TrigKind kind, Expression angle) {
        Trig trig = new Trig(kind, Trig.argumentOf(angle.clone()));
        Expression exact = trig.exactValue();
        return exact != null ? exact : trig;
    }

    protected static String name(Trig.TrigKind kind) {
        switch (kind) {
            case Sin:
                return Algebra.SIN;
            case Cos:
                return Algebra.COS;
            case Tg:
                return Algebra.TANGENT;
            default:
                return "ctg";
        }
    }

    protected String[] half() {
        return frac("1", "2");
    }

    protected static String[] text(String polish) {
        return new String[]{Messages.translate(polish)};
    }

    // Quantities of a general triangle

    static Quantity sideOf(int angle) {
        return angle == Quantity.Beta.ordinal() ? Quantity.SideB : angle == Quantity.Gamma.ordinal() ? Quantity.SideC : Quantity.SideA;
    }

    static Quantity angleOf(int side) {
        return side == Quantity.SideB.ordinal() ? Quantity.Beta : side == Quantity.SideC.ordinal() ? Quantity.Gamma : Quantity.Alpha;
    }

    static Quantity heightOf(int side) {
        return side == Quantity.SideB.ordinal() ? Quantity.HeightB : side == Quantity.SideC.ordinal() ? Quantity.HeightC : Quantity.HeightA;
    }

    /** The side a height, median, sine or cosine belongs to; a side is its own. */
    static Quantity baseOf(int i) {
        switch (Quantity.values()[i]) {
            case HeightB: case MedianB: case SineBeta: case CosineBeta: case Beta: case SideB:
                return Quantity.SideB;
            case HeightC: case MedianC: case SineGamma: case CosineGamma: case Gamma: case SideC:
                return Quantity.SideC;
            default:
                return Quantity.SideA;
        }
    }

    /** The two other sides (or angles) of side (or angle) i, in alphabetical order. */
    static Quantity[] othersOf(int i) {
        boolean angle = i >= Quantity.Alpha.ordinal() && i <= Quantity.Gamma.ordinal();
        int k = baseOf(i).ordinal();
        Quantity[] sides = {Quantity.SideA, Quantity.SideB, Quantity.SideC};
        Quantity[] angles = {Quantity.Alpha, Quantity.Beta, Quantity.Gamma};
        Quantity[] all = angle ? angles : sides;
        return new Quantity[]{all[k == 0 ? 1 : 0], all[k == 2 ? 1 : 2]};
    }

    // Result and relation rows

    /** "x = value" for quantity i, "x ≈ value" for an approximate value. */
    public String[] resultEquation(int i, Expression value) {
        return valueRelation(s(i), value == null ? null : shown(i, value));
    }

    public String[] assign(int i, Expression value) { return resultEquation(i, value); }

    public String[] assignment(int i, Expression value) { return resultEquation(i, value); }

    public String[] describe(int i, Expression value) { return resultEquation(i, value); }

    public String[] describeResult(int i, Expression value) { return resultEquation(i, value); }

    public String[] formatResult(int i, Expression value) { return resultEquation(i, value); }

    public String[] result(int i, Expression value) { return resultEquation(i, value); }

    public String[] resultFormula(int i, Expression value) { return resultEquation(i, value); }

    public String[] resultLines(int i, Expression value) { return resultEquation(i, value); }

    public String[] resultStep(int i, Expression value) { return resultEquation(i, value); }

    public String[] valueEquation(int i, Expression value) { return resultEquation(i, value); }

    public String[] createFigure(int i, Expression value) { return resultEquation(i, value); }

    public String[] expressionFor(int i, Expression value) { return resultEquation(i, value); }

    public String[] equation(int i, Expression value) { return resultEquation(i, value); }

    /** "symbol = value". */
    public String[] valueRelation(String[] symbol, Expression value) {
        String[] tokens = value == null ? v(null) : simplified(value).format();
        return tokens.length > 0 && tokens[0].equals("≈") ? row(symbol, tokens) : row(symbol, "=", tokens);
    }

    public String[] simplified(String[] symbol, Expression value) { return valueRelation(symbol, value); }

    public String[] substitution(String[] symbol, Expression value, Object unused, boolean exact) {
        return valueRelation(symbol, value);
    }

    /** "left = right". */
    public String[] sideRelation(String[] left, String[] right) {
        return row(left, "=", right);
    }

    public String[] equation(String[] left, String[] right) { return sideRelation(left, right); }

    public String[] buildEquation(String[] left, String[] right) { return sideRelation(left, right); }

    public String[] describeEquation(String[] left, String[] right) { return sideRelation(left, right); }

    // Equations handed to an EquationSolver

    /** An equation as the rows it is shown in; EquationSolver takes it back through the figure. */
    public class Lines {
        private final String[] tokens;

        Lines(Expression left, Expression right) {
            tokens = row(left.format(), "=", right.format());
            register(tokens, left, right);
        }

        public String[] toLines() {
            return tokens;
        }
    }

    /** Keeps the sides of an equation shown as tokens. */
    private void register(String[] tokens, Expression left, Expression right) {
        equations.put(Arrays.asList(tokens), new Expression[]{left, right});
    }

    /** The sides of an equation this figure rendered as tokens, or null. */
    public Expression[] equationOf(String[] tokens) {
        Expression[] sides = equations.get(Arrays.asList(tokens));
        return sides == null ? null : new Expression[]{sides[0].clone(), sides[1].clone()};
    }

    /** P = a + b + c with the sides given as values or unknowns. */
    public Lines perimeterEquation(Expression a, Expression b, Expression c, Expression perimeter) {
        return new Lines(perimeter.clone(), Operation.sum(a.clone(), b.clone(), c.clone()));
    }

    /** Heron's formula squared: P² = p(p − a)(p − b)(p − c). */
    public Lines heronEquation(Expression a, Expression b, Expression c, Expression half, Expression area) {
        Operation product = Operation.multiply(half.clone(), Operation.subtract(half.clone(), a.clone()),
                Operation.subtract(half.clone(), b.clone()), Operation.subtract(half.clone(), c.clone()));
        return new Lines(Operation.power(area.clone(), new Fraction(2)), product);
    }

    // Perimeter

    public String[] perimeterFormula() {
        return row(Quantity.Perimeter, "=", Quantity.SideA, "+", Quantity.SideB, "+", Quantity.SideC);
    }

    public String[] perimeterSubstitution(Expression a, Expression b, Expression c) {
        return row(Quantity.Perimeter, "=", a, "+", b, "+", c);
    }

    public String[] sideFromPerimeterFormula(int i) {
        Quantity[] others = othersOf(i);
        return row(s(i), "=", Quantity.Perimeter, "-", others[0], "-", others[1]);
    }

    public String[] sideFromPerimeterSubstitution(int i, Expression perimeter, Expression first, Expression second) {
        return row(s(i), "=", perimeter, "-", first, "-", second);
    }

    public String[] halfPerimeterFormula() {
        return row(Quantity.HalfPerimeter, "=", frac(row(Quantity.SideA, "+", Quantity.SideB, "+", Quantity.SideC), "2"));
    }

    // Area

    /** P = ½·a·h for side i. */
    public String[] areaFormula(int i) {
        return row(Quantity.Area, "=", half(), s(i), heightOf(i));
    }

    public String[] areaFormulaForSide(int i) { return areaFormula(i); }

    public String[] areaFormulaWith(int i, Expression side, Expression height) {
        return row(Quantity.Area, "=", half(), DOT, side, DOT, height);
    }

    /** P = ½·b·c·sin α for angle i. */
    public String[] sidesAngleFormula(int angle) {
        Quantity[] sides = othersOf(sideOf(angle).ordinal());
        return row(Quantity.Area, "=", half(), sides[0], sides[1], DOT, fn(Algebra.SIN, s(angle)));
    }

    public String[] areaFormulaForAngle(int angle) { return sidesAngleFormula(angle); }

    public String[] sidesAngleSubstitution(int angle, Expression first, Expression second, Expression value) {
        return row(Quantity.Area, "=", half(), DOT, first, DOT, second, DOT, fn(Algebra.SIN, value));
    }

    public String[] heronHeader() {
        return text("Wzór Herona");
    }

    public String[] heronFormula() {
        Quantity p = Quantity.HalfPerimeter;
        return row(Quantity.Area, "=", sqrt(p, "(", p, "-", Quantity.SideA, ")", "(", p, "-", Quantity.SideB, ")",
                "(", p, "-", Quantity.SideC, ")"));
    }

    /** Heron's formula with the half perimeter written out. */
    public String[] heronWithHalfPerimeterFormula() {
        String[] p = frac(Quantity.Perimeter, "2");
        return row(Quantity.Area, "=", sqrt(p, "(", p, "-", Quantity.SideA, ")", "(", p, "-", Quantity.SideB, ")",
                "(", p, "-", Quantity.SideC, ")"));
    }

    /** p = (a + b + c) / 2 with the sides. */
    public String[] sidesStep(Expression a, Expression b, Expression c) {
        return row(Quantity.HalfPerimeter, "=", frac(row(a, "+", b, "+", c), "2"));
    }

    public String[] heronSubstitution(Expression a, Expression b, Expression c, Expression p) {
        return row(Quantity.Area, "=", sqrt(p, "(", p, "-", a, ")", "(", p, "-", b, ")", "(", p, "-", c, ")"));
    }

    /** Heron's formula. */
    public String[] areaFormula() {
        return heronFormula();
    }

    /** P = abc / 4R. */
    public String[] alternativeAreaFormula() {
        return circumradiusFormula();
    }

    public String[] circumradiusFormula() {
        return row(Quantity.Area, "=", frac(row(Quantity.SideA, Quantity.SideB, Quantity.SideC), row("4", Quantity.Circumradius)));
    }

    public String[] circumradiusSubstitution(Expression a, Expression b, Expression c, Expression radius) {
        return row(Quantity.Area, "=", frac(row(a, DOT, b, DOT, c), row("4", DOT, radius)));
    }

    // Heights

    /** h = 2P / a for the height on side i (or the side of height i). */
    public String[] heightFormula(int i) {
        Quantity side = baseOf(i);
        return row(heightOf(side.ordinal()), "=", frac(row("2", Quantity.Area), side));
    }

    public String[] heightSubstitution(int i, Expression area, Expression side) {
        return row(heightOf(baseOf(i).ordinal()), "=", frac(row("2", DOT, area), side));
    }

    /** a = 2P / h. */
    public String[] sideFromHeightTitle(int i) {
        return row(s(i), "=", frac(row("2", Quantity.Area), heightOf(i)));
    }

    public String[] sideFromHeightSubstitution(int i, Expression area, Expression height) {
        return row(s(i), "=", frac(row("2", DOT, area), height));
    }

    // Angles

    public String[] angleSumFormula() {
        return row(Quantity.Alpha, "+", Quantity.Beta, "+", Quantity.Gamma, "=", "180", "°");
    }

    public String[] angleSumFormula(int angle) {
        Quantity[] others = othersOf(angle);
        return row(s(angle), "=", "180", "°", "-", others[0], "-", others[1]);
    }

    public String[] angleSumSubstitution(int angle, Expression first, Expression second) {
        return row(s(angle), "=", "180", "°", "-", deg(first), "-", deg(second));
    }

    /** f(angle) = value, f named by name. */
    public String[] functionValue(int angle, Expression value, String name) {
        return valueRelation(fn(name, s(angle)), value);
    }

    // Law of cosines

    public String[] lawOfCosines() {
        return text("Kwadrat długości boku trójkąta jest równy sumie kwadratów długości pozostałych boków"
                + " pomniejszonej o podwojony iloczyn długości tych boków i cosinusa kąta między nimi.");
    }

    /** a² = b² + c² − 2bc·cos α for side i. */
    public String[] lawOfCosinesForSide(int i) {
        Quantity[] others = othersOf(i);
        return row(sq(s(i)), "=", sq(others[0]), "+", sq(others[1]), "-", "2", others[0], others[1], DOT,
                fn(Algebra.COS, angleOf(i)));
    }

    public String[] lawOfCosinesSideFormula(int i) {
        Quantity[] others = othersOf(i);
        return row(s(i), "=", sqrt(sq(others[0]), "+", sq(others[1]), "-", "2", others[0], others[1], DOT,
                fn(Algebra.COS, angleOf(i))));
    }

    public String[] sideFromCosineFormula(int i) { return lawOfCosinesSideFormula(i); }

    public String[] lawOfCosinesSideSubstitution(int i, Expression first, Expression second, Expression angle) {
        return row(s(i), "=", sqrt(sq(first), "+", sq(second), "-", "2", DOT, first, DOT, second, DOT,
                fn(Algebra.COS, angle)));
    }

    /** The substitution with the value of the cosine, e.g. a=√(3²+5²-2·3·5·(-1/2)). */
    public String[] sideFromCosineSubstitution(int i, Expression first, Expression second, Expression cosine) {
        return row(s(i), "=", sqrt(sq(first), "+", sq(second), "-", "2", DOT, first, DOT, second, DOT, b(cosine)));
    }

    /** The substitution with the cosine's value. */
    public String[] lawOfCosinesSideEvaluation(int i, Expression first, Expression second, Expression angle, boolean exact) {
        Expression cosine = exact ? trigValue(Trig.TrigKind.Cos, angle) : new Trig(Trig.TrigKind.Cos, Trig.argumentOf(angle.clone()));
        return row(s(i), "=", sqrt(sq(first), "+", sq(second), "-", "2", DOT, first, DOT, second, DOT, b(cosine)));
    }

    /** cos α = (b² + c² − a²) / 2bc for angle i. */
    public String[] lawOfCosinesForAngle(int angle) {
        Quantity side = sideOf(angle);
        Quantity[] others = othersOf(side.ordinal());
        return row(fn(Algebra.COS, s(angle)), "=", frac(row(sq(others[0]), "+", sq(others[1]), "-", sq(side)),
                row("2", others[0], others[1])));
    }

    /** The cosine of angle i, or of the angle of a cosine quantity i, from the sides. */
    public String[] cosineFormula(int i) {
        return lawOfCosinesForAngle(angleOf(baseOf(i).ordinal()).ordinal());
    }

    public String[] cosineFromSidesFormula(int i) { return cosineFormula(i); }

    /** cos α = (b² + c² − a²) / 2bc with the sides; first and second enclose the angle. */
    public String[] cosineFromSidesSubstitution(int i, Expression first, Expression second, Expression opposite) {
        return row(fn(Algebra.COS, angleOf(baseOf(i).ordinal())), "=", frac(row(sq(first), "+", sq(second), "-", sq(opposite)),
                row("2", DOT, first, DOT, second)));
    }

    /** The same from the three sides a, b, c in order. */
    public String[] cosineSubstitution(int i, Expression a, Expression b, Expression c) {
        Expression[] sides = {a, b, c};
        int k = baseOf(i).ordinal();
        Expression[] others = {sides[k == 0 ? 1 : 0], sides[k == 2 ? 1 : 2]};
        return cosineFromSidesSubstitution(i, others[0], others[1], sides[k]);
    }

    /** The law of cosines with angle i: a² = b² + c² − 2bc·cos α. */
    public String[] angleEquationFormula(int angle) {
        return lawOfCosinesForSide(sideOf(angle).ordinal());
    }

    /**
     * The law of cosines with angle i and the sides, an unknown side (null) written as its symbol;
     * exact puts in the cosine's value. The equation is kept for an EquationSolver.
     */
    public String[] angleEquationSubstitution(int angle, Expression opposite, Expression second, Expression third,
            Expression angleValue, boolean exact) {
        Quantity side = sideOf(angle);
        Quantity[] others = othersOf(side.ordinal());
        Expression x = opposite != null ? opposite : unknown(side);
        Expression y = second != null ? second : unknown(others[0]);
        Expression z = third != null ? third : unknown(others[1]);
        Expression cosine = exact ? trigValue(Trig.TrigKind.Cos, angleValue) : new Trig(Trig.TrigKind.Cos, Trig.argumentOf(angleValue.clone()));
        Expression left = Operation.power(x.clone(), new Fraction(2));
        Expression right = Operation.sum(Operation.power(y.clone(), new Fraction(2)), Operation.power(z.clone(), new Fraction(2)),
                Operation.negate(Operation.multiply(new Constant(2L), y.clone(), z.clone(), cosine)));
        String[] tokens = row(sq(x), "=", sq(y), "+", sq(z), "-", "2", DOT, y, DOT, z, DOT, b(cosine));
        register(tokens, left, right);
        return tokens;
    }

    /** The unknown for quantity q, named by its plain symbol. */
    protected Variable unknown(Quantity q) {
        String[] symbol = s(q);
        return new Variable(new ElementLabel(layout).getVariableName(q.ordinal()), symbol);
    }

    // Law of sines

    public String[] lawOfSines() {
        return row(frac(Quantity.SideA, fn(Algebra.SIN, s(Quantity.Alpha))), "=", frac(Quantity.SideB, fn(Algebra.SIN, s(Quantity.Beta))),
                "=", frac(Quantity.SideC, fn(Algebra.SIN, s(Quantity.Gamma))), "=", "2", Quantity.Circumradius);
    }

    /** a / sin α = 2R for side i (or angle i). */
    public String[] lawOfSinesDefinition(int i) {
        Quantity side = baseOf(i);
        return row(frac(side, fn(Algebra.SIN, angleOf(side.ordinal()))), "=", "2", Quantity.Circumradius);
    }

    public String[] lawOfSinesTitle(int i) { return lawOfSinesDefinition(i); }

    public String[] circumradiusLaw(int i) { return lawOfSinesDefinition(i); }

    /** a = 2R·sin α. */
    public String[] lawOfSinesForSide(int i) {
        Quantity side = baseOf(i);
        return row(side, "=", "2", Quantity.Circumradius, DOT, fn(Algebra.SIN, angleOf(side.ordinal())));
    }

    public String[] lawOfSinesFormula(int i) { return lawOfSinesForSide(i); }

    /** a = 2·R·sin α with the angle (or its sine) and R. */
    public String[] lawOfSinesFormula(int i, Expression angle, Expression radius) {
        return row(baseOf(i), "=", "2", DOT, radius, DOT, fn(Algebra.SIN, angle));
    }

    /** The same with the sine's value: a sine quantity's value is taken as it is. */
    public String[] lawOfSinesSubstitution(int i, Expression sine, Expression radius) {
        return row(baseOf(i), "=", "2", DOT, b(sine), DOT, radius);
    }

    public String[] lawOfSinesSubstitution(int i, Expression angle, Expression radius, boolean exact) {
        return lawOfSinesSubstitution(i, exact ? trigValue(Trig.TrigKind.Sin, angle) : new Trig(Trig.TrigKind.Sin, Trig.argumentOf(angle.clone())), radius);
    }

    /** sin α = a / 2R. */
    public String[] sineFormula(int i) {
        Quantity side = baseOf(i);
        return row(fn(Algebra.SIN, angleOf(side.ordinal())), "=", frac(side, row("2", Quantity.Circumradius)));
    }

    public String[] sineSubstitution(int i, Expression side, Expression radius) {
        return row(fn(Algebra.SIN, angleOf(baseOf(i).ordinal())), "=", frac(side, row("2", DOT, radius)));
    }

    /** R = a / 2 sin α. */
    public String[] circumradiusFormula(int i) {
        Quantity side = baseOf(i);
        return row(Quantity.Circumradius, "=", frac(side, row("2", fn(Algebra.SIN, angleOf(side.ordinal())))));
    }

    /** R = a / 2 sin α from the sine quantity. */
    public String[] circumradiusFormulaTransformed(int i) {
        Quantity side = baseOf(i);
        return row(Quantity.Circumradius, "=", frac(side, row("2", DOT, Quantity.values()[Quantity.SineAlpha.ordinal() + side.ordinal()])));
    }

    public String[] circumradiusSubstituted(int i, Expression side, Expression angle) {
        return row(Quantity.Circumradius, "=", frac(side, row("2", DOT, fn(Algebra.SIN, angle))));
    }

    public String[] circumradiusComputed(int i, Expression side, Expression angle, boolean exact) {
        return circumradiusSubstitution(i, side, exact ? trigValue(Trig.TrigKind.Sin, angle) : new Trig(Trig.TrigKind.Sin, Trig.argumentOf(angle.clone())));
    }

    /** R = a / 2 sin α with the sine's value. */
    public String[] circumradiusSubstitution(int i, Expression side, Expression sine) {
        return row(Quantity.Circumradius, "=", frac(side, row("2", DOT, b(sine))));
    }

    /** a / sin α = b / sin β for sides one and two. */
    public String[] sideLaw(int one, int two) {
        return row(frac(s(one), fn(Algebra.SIN, angleOf(one))), "=", frac(s(two), fn(Algebra.SIN, angleOf(two))));
    }

    /** a = b·sin α / sin β. */
    public String[] sideFormula(int one, int two) {
        return row(s(one), "=", frac(row(s(two), DOT, fn(Algebra.SIN, angleOf(one))), fn(Algebra.SIN, angleOf(two))));
    }

    /** The same with side two and the angles opposite one and two. */
    public String[] sideSubstituted(int one, int two, Expression side, Expression angle1, Expression angle2) {
        return row(s(one), "=", frac(row(side, DOT, fn(Algebra.SIN, angle1)), fn(Algebra.SIN, angle2)));
    }

    public String[] sideComputed(int one, int two, Expression side, Expression angle1, Expression angle2, boolean exact) {
        if (!exact)
            return sideSubstituted(one, two, side, angle1, angle2);
        return row(s(one), "=", frac(row(side, DOT, b(trigValue(Trig.TrigKind.Sin, angle1))), v(trigValue(Trig.TrigKind.Sin, angle2))));
    }

    /** a = b·sin α / sin β with the sines given as values. */
    public String[] sideBySinesSubstituted(int one, int two, Expression side, Expression sine1, Expression sine2) {
        return row(s(one), "=", frac(row(side, DOT, b(sine1)), v(sine2)));
    }

    /** a / b = sin α / sin β. */
    public String[] describeSideRatio(int side, int otherSide) {
        return row(frac(s(side), s(otherSide)), "=", frac(fn(Algebra.SIN, angleOf(side)), fn(Algebra.SIN, angleOf(otherSide))));
    }

    /** sin α = a·sin β / b for sine quantities. */
    public String[] describeSineRatio(int sine, int otherSine) {
        return row(s(sine), "=", frac(row(baseOf(sine), s(otherSine)), baseOf(otherSine)));
    }

    public String[] describeSineSubstitution(int sine, int otherSine, Expression side, Expression otherSide, Expression otherSineValue) {
        return row(s(sine), "=", frac(row(side, DOT, b(otherSineValue)), otherSide));
    }
}
