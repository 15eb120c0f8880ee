/*
 * Represents sin, cos, tg or ctg of an argument read in degrees. getValue converts the argument's
 * number to radians, applies the function and then the inherited exponent. When the angle is a
 * multiple of 30° or 45°, exactValue compares that number with a short table of constants. body
 * renders the name and the argument, adding brackets unless the argument is a grouped Operation,
 * while simplify and substitute rewrite the argument in place and return this same node.
 */
package app.core.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A trigonometric function of an angle in degrees.
 */
public class Trig extends Expression {
    public enum TrigKind {
        Sin, Cos, Tg, Ctg
    }

    /**
     * Indexed by kind.ordinal(), so the order must match TrigKind.
     */
    private static final String[] NAMES = {"sin", "cos", "tg", "ctg"};

    private final TrigKind kind;
    private Expression argument;

    public Trig(TrigKind kind, Expression argument) {
        this.kind = kind;
        this.argument = argument;
    }

    /** Wraps an angle as the argument of a function; a numeric angle shows in degrees. */
    public static Operation argumentOf(Expression angle) {
        Operation argument = new Operation(angle);
        argument.setDegrees(true);
        return argument;
    }

    public static Operation angleOf(Expression angle) {
        return argumentOf(angle);
    }

    public static Operation toAngle(Expression angle) {
        return argumentOf(angle);
    }

    public static Operation toArgument(Expression angle) {
        return argumentOf(angle);
    }

    public static Operation angleArgument(Expression angle) {
        return argumentOf(angle);
    }

    /**
     * The exact value for a standard angle (a multiple of 30° or 45°), e.g. tg 60° = √3; null
     * for any other angle, a symbolic one, or where the function is undefined.
     */
    public Expression exactValue() {
        double angle = argument.getValue();
        double value = getValue();
        // The 1e6 bound catches tg 90°, where Math.tan gives about 1.6e16 instead of an infinity.
        if (MathUtil.isInvalid(value) || Math.abs(value) > 1e6
                || !(MathUtil.isInteger(angle / 30) || MathUtil.isInteger(angle / 45))) {
            return null;
        }
        Constant[] candidates = {new Constant(0L), new Constant(1L), new Constant(1L, 2L),
                half(2), half(3), new Constant(new Fraction(3), new Fraction(1, 2)),
                new Constant(new Fraction(1, 3), new Fraction(1, 2)).reducedBase()};
        // Matching on the absolute value lets one table serve both signs, e.g. cos 120° = −0.5
        // matches 1/2 and comes back multiplied by −1.
        for (Constant candidate : candidates) {
            if (MathUtil.isEqual(Math.abs(value), candidate.getValue())) {
                return value < 0 ? Constant.times(new Constant(-1L), candidate) : candidate.reducedBase();
            }
        }
        return null;
    }

    private static Constant half(long radicand) {
        return Constant.times(new Constant(1L, 2L), new Constant(new Fraction(radicand), new Fraction(1, 2)));
    }

    TrigKind getKind() {
        return kind;
    }

    Expression getArgument() {
        return argument;
    }

    @Override
    public double getValue() {
        double radians = Math.toRadians(argument.getValue());
        double value;
        switch (kind) {
            case Sin:
                value = Math.sin(radians);
                break;
            case Cos:
                value = Math.cos(radians);
                break;
            case Tg:
                value = Math.tan(radians);
                break;
            default:
                // ctg is computed as 1/tan: at 0° this is 1/0.0, i.e. Infinity, which the checks
                // in exactValue reject.
                value = 1.0 / Math.tan(radians);
        }
        // The exponent applies to the function's value, so sin²(x) squares the sine rather than
        // the angle.
        return applyExponent(value);
    }

    @Override
    public Trig clone() {
        // The argument is cloned because simplify and substitute overwrite it in place.
        return copyFlags(new Trig(kind, argument.clone()));
    }

    @Override
    public Expression simplify() {
        argument = argument.simplify();
        return this;
    }

    @Override
    public Expression substitute(String name, Expression value) {
        argument = argument.substitute(name, value);
        return this;
    }

    @Override
    String[] body() {
        List<String> out = new ArrayList<>();
        out.add(NAMES[kind.ordinal()]);
        // A grouped Operation brings its own brackets, so adding more here would double them.
        boolean bracketed = argument instanceof Operation && ((Operation) argument).isGrouped();
        if (!bracketed) {
            out.add("(");
        }
        out.addAll(Arrays.asList(argument.format()));
        if (!bracketed) {
            out.add(")");
        }
        return out.toArray(new String[0]);
    }

    @Override
    String key() {
        // Kind, argument key and exponent all enter, so sin x and sin² x get different keys.
        return "t" + kind + "(" + argument.key() + ")^" + exponent;
    }

    @Override
    boolean hasVariable(String name) {
        return argument.hasVariable(name);
    }
}
