package app.core.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A node of an exact expression tree. Every node carries an exponent (1 unless set), so x², √(…)
 * and (…)² need no separate node, and two display flags: an angle in degrees renders with "°"
 * and an approximate value with "≈".
 */
public abstract class Expression {
    Fraction exponent = Fraction.ONE;
    boolean degrees;
    boolean approximate;

    /** The value as a double, angles in degrees; NaN while an unknown variable remains. */
    public abstract double getValue();

    /** A deep copy. */
    @Override
    public abstract Expression clone();

    /** Simplifies this expression in place (the object stays the same) and returns it. */
    public Expression simplify() {
        return this;
    }

    /**
     * Puts a copy of value in place of every variable called name and returns the root, which is
     * this object unless the root itself was that variable.
     */
    public abstract Expression substitute(String name, Expression value);

    /** The tokens of this node without its exponent and flags. */
    abstract String[] body();

    /** A structural key: equal keys mean equal expressions. */
    abstract String key();

    /** Whether a variable called name (any variable for null) occurs here. */
    abstract boolean hasVariable(String name);

    /** Renders the expression as display tokens. */
    public String[] format() {
        List<String> out = new ArrayList<>();
        if (approximate) {
            out.add("≈");
        }
        out.addAll(Arrays.asList(powerOf(body(), exponent, needsBrackets())));
        if (degrees && !hasVariable(null) && !out.get(out.size() - 1).equals("°")) {
            out.add("°");
        }
        return out.toArray(new String[0]);
    }

    /** Whether this node needs brackets before an exponent. */
    boolean needsBrackets() {
        return true;
    }

    static String[] powerOf(String[] base, Fraction power, boolean brackets) {
        if (power.isOne()) {
            return base;
        }
        List<String> out = new ArrayList<>();
        if (power.getNumerator() == 1 && power.getDenominator() == 2) {
            out.add("<sqrt>");
            out.addAll(Arrays.asList(base));
            out.add("<\\sqrt>");
            return out.toArray(new String[0]);
        }
        if (brackets) {
            out.add("(");
        }
        out.addAll(Arrays.asList(base));
        if (brackets) {
            out.add(")");
        }
        out.add(Algebra.EXPONENT_START);
        out.addAll(Arrays.asList(number(power)));
        out.add(Algebra.EXPONENT_END);
        return out.toArray(new String[0]);
    }

    /** A rational number as tokens: "-" apart, a fraction as frac markup. */
    static String[] number(Fraction value) {
        List<String> out = new ArrayList<>();
        if (value.getNumerator() < 0) {
            out.add("-");
        }
        String numerator = Long.toString(Math.abs(value.getNumerator()));
        if (value.isInteger()) {
            out.add(numerator);
        } else {
            out.addAll(Arrays.asList(Algebra.fraction(new String[]{numerator},
                    new String[]{Long.toString(value.getDenominator())})));
        }
        return out.toArray(new String[0]);
    }

    public String[] render() {
        return format();
    }

    public String[] toStrings() {
        return format();
    }

    public String[] toTokens() {
        return format();
    }

    public String[] toLatex() {
        return format();
    }

    public String[] toElement() {
        return format();
    }

    public String[] toTerm() {
        return format();
    }

    public String[] text() {
        return format();
    }

    public String[] displayForm() {
        return format();
    }

    public String[] duplicate() {
        return format();
    }

    public String[] toFormula() {
        return format();
    }

    public boolean isZero() {
        return MathUtil.isEqual(getValue(), 0.0);
    }

    public void setExponent(Fraction exponent) {
        this.exponent = exponent;
    }

    public void setPower(Fraction exponent) {
        setExponent(exponent);
    }

    /** Marks the value as an angle in degrees. */
    public void setDegrees(boolean degrees) {
        this.degrees = degrees;
    }

    public void setAngle(boolean degrees) {
        setDegrees(degrees);
    }

    public void setFixed(boolean degrees) {
        setDegrees(degrees);
    }

    public void setGiven(boolean degrees) {
        setDegrees(degrees);
    }

    public void setMarked(boolean degrees) {
        setDegrees(degrees);
    }

    public void setApproximate(boolean approximate) {
        this.approximate = approximate;
    }

    /** Copies exponent and flags into a copy of this node. */
    <T extends Expression> T copyFlags(T copy) {
        copy.exponent = exponent;
        copy.degrees = degrees;
        copy.approximate = approximate;
        return copy;
    }

    double applyExponent(double value) {
        return exponent.isOne() ? value : Math.pow(value, exponent.doubleValue());
    }
}
