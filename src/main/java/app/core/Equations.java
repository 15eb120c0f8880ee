package app.core;

import app.core.math.Algebra;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Variable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Two roles: static checks on expressions, and token rows built from the symbols in slots 0
 * and 1 of a Buffer, e.g. "180 - α" or "a<sup>2<\sup>".
 */
public class Equations {

    private final Buffer buffer;

    public Equations(Buffer buffer) {
        this.buffer = buffer;
    }

    public static boolean containsVariable(Expression e, String name) {
        return Operation.containsVariable(e, new Variable(name));
    }

    /** Whether e, multiplied out, holds name at most to the whole power max (a polynomial in name). */
    public static boolean hasMaxPower(Expression e, String name, Fraction max) {
        Expression rest = e;
        for (long k = 1; k <= max.getNumerator() / max.getDenominator(); k++) {
            Variable power = new Variable(name, null, new Fraction(k));
            Expression coefficient = Operation.coefficientOf(e, power);
            if (coefficient != null)
                rest = Operation.difference(rest, Operation.product(coefficient, power));
        }
        return !containsVariable(rest, name);
    }

    /** A symbolic entry is valid when every part of it without a variable is a finite number. */
    public static boolean isValid(Expression e) {
        if (!Operation.containsVariable(e))
            return !MathUtil.isInvalid(e.getValue());
        if (e instanceof Operation)
            for (Expression operand : ((Operation) e).getOperands())
                if (!isValid(operand))
                    return false;
        return true;
    }

    /** The base (slot 0's symbol when null) with the exponent as a superscript. */
    public String[] render(String[] base, Constant exponent) {
        ArrayList<String> tokens = new ArrayList<>(Arrays.asList(base != null ? base : buffer.getText(0)));
        tokens.add(Algebra.EXPONENT_START);
        tokens.addAll(Arrays.asList(exponent.render()));
        tokens.add(Algebra.EXPONENT_END);
        return tokens.toArray(new String[0]);
    }

    public String[] format(String[] base, Constant exponent) { return render(base, exponent); }

    /** slot 0 - slot 1 */
    public String[] difference() {
        return join(buffer.getText(0), "-", operand(buffer.getText(1)));
    }

    /** slot 0 + slot 1 */
    public String[] sum() {
        return join(buffer.getText(0), "+", buffer.getText(1));
    }

    /** slot 0 over 2 */
    public String[] half() {
        return Algebra.fraction(buffer.getText(0), new String[]{"2"});
    }

    /** value - slot 0, e.g. 180 - α */
    public String[] subtractFrom(Constant value) {
        return join(value.render(), "-", operand(buffer.getText(0)));
    }

    private static String[] join(String[] left, String sign, String[] right) {
        ArrayList<String> tokens = new ArrayList<>(Arrays.asList(left));
        tokens.add(sign);
        tokens.addAll(Arrays.asList(right));
        return tokens.toArray(new String[0]);
    }

    /** A subtrahend that is itself a sum or difference goes in brackets. */
    private static String[] operand(String[] tokens) {
        return Arrays.asList(tokens).contains("+") || Arrays.asList(tokens).contains("-")
                ? Algebra.bracket(tokens) : tokens;
    }
}
