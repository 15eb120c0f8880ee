package app.triangle;

import static app.core.math.Algebra.join;

import app.core.Buffer;
import app.core.FontStyle;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Trig;

import java.util.Arrays;

/**
 * Works out the sine or cosine of an angle, or an angle in degrees from its sine or cosine, with
 * the steps. Its buffer holds the symbols of the angle and of its sine (and cosine) at the
 * AngleUnit ordinals; the steps of each value are kept at the same ordinals.
 */
public class AngleCalculator {

    private final Buffer buffer = new Buffer();
    private final Solution[] solutions = new Solution[AngleUnit.values().length];
    private AngleUnit function = AngleUnit.Sine;
    private AngleUnit unit = AngleUnit.AngleInDegrees;
    private boolean approximate;
    private Expression result;
    private Expression angle;
    private Expression secondAngle;

    /** true gives every value as a decimal, false keeps the exact values of the standard angles. */
    public void setOption(boolean approximate) {
        this.approximate = approximate;
    }

    /** Forgets the symbols, values and steps of the last angle. */
    public void clear() {
        for (AngleUnit slot : AngleUnit.values())
            buffer.set(slot.ordinal(), (String[]) null);
        Arrays.fill(solutions, null);
        result = angle = secondAngle = null;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    /** The function the next angle is put into: Sine or Cosine. */
    public void setFunction(AngleUnit function) {
        this.function = function;
    }

    /** The unit an angle found from a function value is given in. */
    public void setUnit(AngleUnit unit) {
        this.unit = unit;
    }

    private String[] symbol(AngleUnit slot) {
        String[] text = buffer.getText(slot.ordinal());
        return text != null ? text : new String[]{slot == AngleUnit.AngleInDegrees ? "x" : slot == AngleUnit.Sine ? "sin x" : "cos x"};
    }

    private static String[] t(String... tokens) {
        return tokens;
    }

    /** "x = value", or "x ≈ value" for an approximate value. */
    private static String[] is(String[] symbol, Expression value) {
        String[] tokens = value.format();
        return tokens.length > 0 && tokens[0].equals("≈") ? join(symbol, tokens) : join(symbol, t("="), tokens);
    }

    /** The value of the function set by setFunction at this angle in degrees. */
    public void setAngle(Expression angle) {
        Trig.TrigKind kind = function == AngleUnit.Cosine ? Trig.TrigKind.Cos : Trig.TrigKind.Sin;
        Trig trig = new Trig(kind, Trig.argumentOf(angle));
        Expression exact = approximate ? null : trig.exactValue();
        result = exact != null ? exact : decimal(trig.getValue());
        Solution solution = new Solution();
        solution.addStep(new Step(join(symbol(function), t("="), trig.format())));
        solution.addStep(new Step(is(symbol(function), result), 0, 0, FontStyle.NormalBold));
        solutions[function.ordinal()] = solution;
    }

    public void setArgument(Expression angle) { setAngle(angle); }

    public Expression getResult() {
        return result;
    }

    /** The angle whose sine is value: the acute one, and the obtuse one beside it unless it is 90°. */
    public void setSine(Expression value) {
        find(Trig.TrigKind.Sin, value);
    }

    public void setSineValue(Expression value) { setSine(value); }

    /** The angle between 0° and 180° whose cosine is value. */
    public void setCosine(Expression value) {
        find(Trig.TrigKind.Cos, value);
    }

    private void find(Trig.TrigKind kind, Expression value) {
        double v = value.getValue();
        angle = secondAngle = null;
        Solution solution = new Solution();
        AngleUnit slot = kind == Trig.TrigKind.Sin ? AngleUnit.Sine : AngleUnit.Cosine;
        solution.addStep(new Step(join(symbol(slot), t("="), value.format())));
        if (MathUtil.isInvalid(v) || v < -1 - 1e-9 || v > 1 + 1e-9) {
            solutions[unit.ordinal()] = solution;
            return;
        }
        double degrees = MathUtil.inverseTrigDegrees(kind, Math.max(-1, Math.min(1, v)));
        angle = degrees(degrees);
        String[] x = symbol(AngleUnit.AngleInDegrees);
        if (kind == Trig.TrigKind.Sin && !MathUtil.isEqual(degrees, 90.0) && v > 0) {
            secondAngle = degrees(180.0 - degrees);
            solution.addStep(new Step(join(is(x, angle), t("∨"), is(x, secondAngle)), 0, 0, FontStyle.NormalBold));
        } else {
            solution.addStep(new Step(is(x, angle), 0, 0, FontStyle.NormalBold));
        }
        solutions[unit.ordinal()] = solution;
    }

    private Expression degrees(double degrees) {
        Expression e = MathUtil.isInteger(degrees) && !approximate ? new Constant(Math.round(degrees)) : decimal(degrees);
        e.setDegrees(true);
        return e;
    }

    private static Expression decimal(double value) {
        Expression e = Constant.fromValue(value);
        if (!MathUtil.isInteger(value))
            e.setApproximate(true);
        return e;
    }

    public Expression getAngle() {
        return angle;
    }

    /** The obtuse angle with the same sine, or null. */
    public Expression getSecondAngle() {
        return secondAngle;
    }

    public Expression getSupplementaryAngle() { return getSecondAngle(); }

    /** The steps of the value at an AngleUnit ordinal, or null. */
    public Solution getSolution(int slot) {
        return solutions[slot];
    }

    public Solution getSolutionFor(int slot) { return getSolution(slot); }
}
