/*
 * Represents an exact number as a rational factor times a radical, value·base^root, or, when only
 * a double is known, as a decimal that overrides the exact parts. reduce normalises the radical
 * and returns null on long overflow; reducedBase, times, plus and raise build on it and fall back
 * to a decimal, or return null, when exact arithmetic overflows or radicals do not combine.
 * simplify applies the node exponent to the reduced value and writes the result back into this
 * object. body renders a decimal rounded to two places with a comma, otherwise an integer, a
 * radical or a fraction.
 */
package app.core.math;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An exact number: a rational factor times an optional radical, value·base^root, e.g.
 * new Constant(new Fraction(3), new Fraction(1, 2)) is √3. A value known only as a double
 * (fromValue) is kept as a decimal.
 */
public class Constant extends Expression {
    private Fraction value;
    private Fraction base = Fraction.ONE;
    private Fraction root = Fraction.ONE;
    /**
     * Non-null only for values known as doubles; then value, base and root are all ONE and every
     * method reads decimal instead.
     */
    private Double decimal;

    public Constant() {
        this(0L);
    }

    public Constant(long value) {
        this.value = new Fraction(value);
    }

    public Constant(long numerator, long denominator) {
        this.value = new Fraction(numerator, denominator);
    }

    public Constant(Fraction value) {
        this.value = value;
    }

    /** base raised to exponent, e.g. (3, 1/2) is √3. */
    public Constant(Fraction base, Fraction exponent) {
        // The rational factor is 1, so the number is just the power; e.g. (12, 1/2) stays
        // unreduced until simplify.
        this.value = Fraction.ONE;
        this.base = base;
        this.root = exponent;
    }

    private Constant(Fraction value, Fraction base, Fraction root, Double decimal) {
        this.value = value;
        this.base = base;
        this.root = root;
        this.decimal = decimal;
    }

    /** Wraps a computed double; a whole number becomes exact. */
    public static Constant fromValue(double value) {
        // E.g. 4.0000000001 is within tolerance and becomes an exact 4, while 2.5 stays a decimal.
        if (MathUtil.isInteger(value)) {
            return new Constant(Math.round(value));
        }
        return decimal(value);
    }

    public static Constant fromDouble(double value) {
        return fromValue(value);
    }

    public static Constant of(double value) {
        return fromValue(value);
    }

    static Constant decimal(double value) {
        return new Constant(Fraction.ONE, Fraction.ONE, Fraction.ONE, value);
    }

    /** The rational factor. */
    public Fraction getFraction() {
        return value;
    }

    @Override
    public double getValue() {
        // A base of 1 skips Math.pow; e.g. value 2, base 3, root 1/2 gives 2·1.732… ≈ 3.464.
        double v = decimal != null ? decimal
                : value.doubleValue() * (base.isOne() ? 1.0 : Math.pow(base.doubleValue(), root.doubleValue()));
        return applyExponent(v);
    }

    @Override
    public Constant clone() {
        return copyFlags(new Constant(value, base, root, decimal));
    }

    @Override
    public Expression simplify() {
        // When raise returns null the exponent stays on the node, and the reduced base is still
        // written back.
        Constant reduced = reducedBase();
        Constant raised = exponent.isOne() ? reduced : reduced.raise(exponent);
        if (raised != null) {
            reduced = raised;
            exponent = Fraction.ONE;
        }
        // Copies the fields rather than returning reduced, so the object stays the same and keeps
        // its flags.
        value = reduced.value;
        base = reduced.base;
        root = reduced.root;
        decimal = reduced.decimal;
        return this;
    }

    @Override
    public Expression substitute(String name, Expression value) {
        return this;
    }

    /**
     * value·base^root with the radical reduced: powers taken out of the root (√12 = 2√3), the
     * radicand made a whole number (√(1/3) = √3/3), 25^(1/2) = 5. Null on overflow.
     */
    static Constant reduce(Fraction value, Fraction base, Fraction root) {
        try {
            // A zero factor, a base of 1 or a root of 0 leave only the rational factor.
            if (value.isZero() || base.isOne() || root.isZero()) {
                return new Constant(value);
            }
            if (base.isZero()) {
                return new Constant(0L);
            }
            // p/q is the root in lowest terms with q > 0, as Fraction keeps it.
            long p = root.getNumerator();
            long q = root.getDenominator();
            // A whole root makes the power rational, e.g. value 2, base 3, root 2 gives 18.
            if (q == 1) {
                return new Constant(value.multiply(base.pow(p)));
            }
            Fraction radicand = base.pow(p);
            long n = radicand.getNumerator();
            long d = radicand.getDenominator();
            // n/d = n·d^(q−1) / d^q, so 1/d comes out of the root.
            Fraction outside = value.multiply(new Fraction(1, d));
            // E.g. √(1/3): n = 1, d = 3, outside = 1/3, and n becomes 1·3 = 3, so the result is
            // √3/3.
            n = Math.multiplyExact(n, new Fraction(d).pow(q - 1).getNumerator());
            // An odd root of a negative number moves the sign outside, e.g. ∛(−8) becomes −∛8; for
            // an even root n stays negative and no powers are taken out.
            if (n < 0 && q % 2 == 1) {
                n = Math.negateExact(n);
                outside = outside.negate();
            }
            if (n > 0) {
                long factor = 1;
                // Divides out k^q for each k up to 1 000 000 while k^q ≤ the shrinking n; e.g.
                // √12: k = 2 removes 4, leaving n = 3 and factor 2, so 2√3.
                for (long k = 2; k <= 1_000_000 && Math.pow(k, q) <= n; k++) {
                    long kq = new Fraction(k).pow(q).getNumerator();
                    while (n % kq == 0) {
                        n /= kq;
                        factor *= k;
                    }
                }
                outside = outside.multiply(new Fraction(factor));
            }
            // n == 1 means the root came out fully, e.g. 25^(1/2) gives 5.
            return n == 1 ? new Constant(outside)
                    : new Constant(outside, new Fraction(n), new Fraction(1, q), null);
        } catch (ArithmeticException overflow) {
            // Any exact-arithmetic overflow, including inside Fraction, ends here as null.
            return null;
        }
    }

    /** A reduced copy without exponent and flags; a decimal on overflow. */
    Constant reducedBase() {
        // Falls back to a decimal when reduce overflows, so this never returns null.
        Constant result = decimal != null ? decimal(decimal) : reduce(value, base, root);
        return result != null ? result
                : decimal(value.doubleValue() * Math.pow(base.doubleValue(), root.doubleValue()));
    }

    boolean isDecimal() {
        return decimal != null;
    }

    boolean isNegative() {
        return decimal != null ? decimal < 0 : value.getNumerator() < 0;
    }

    /** The rational (or decimal) factor alone. */
    Constant factor() {
        return decimal != null ? decimal(decimal) : new Constant(value);
    }

    /** The radical alone, 1 when there is none. */
    Constant radical() {
        return new Constant(Fraction.ONE, base, root, null);
    }

    String radicalKey() {
        // Empty for decimals and plain rationals, otherwise e.g. "3^1/2" for √3; equal keys mean
        // the same radical.
        return decimal != null || base.isOne() ? "" : base + "^" + root;
    }

    /** Product of two reduced constants, or null when their radicals do not combine. */
    static Constant times(Constant a, Constant b) {
        // Any decimal operand makes the product a decimal.
        if (a.decimal != null || b.decimal != null) {
            return decimal(a.getValue() * b.getValue());
        }
        try {
            Fraction v = a.value.multiply(b.value);
            // If one side has no radical, the other's is kept: 2 × 3√5 becomes reduce(6, 5, 1/2) =
            // 6√5.
            if (a.base.isOne() || b.base.isOne()) {
                Constant r = a.base.isOne() ? b : a;
                return reduce(v, r.base, r.root);
            }
            // Equal roots multiply the radicands, e.g. √2·√6 = √12 = 2√3; different roots give
            // null.
            if (a.root.equals(b.root)) {
                return reduce(v, a.base.multiply(b.base), a.root);
            }
            return null;
        } catch (ArithmeticException overflow) {
            return decimal(a.getValue() * b.getValue());
        }
    }

    /** Sum of two reduced constants with the same radical. */
    static Constant plus(Constant a, Constant b) {
        if (a.decimal != null || b.decimal != null) {
            return decimal(a.getValue() + b.getValue());
        }
        try {
            // Uses a's radical only, so both must share it; e.g. 2√3 + 5√3 gives 7√3.
            return reduce(a.value.add(b.value), a.base, a.root);
        } catch (ArithmeticException overflow) {
            return decimal(a.getValue() + b.getValue());
        }
    }

    /** This reduced constant raised to power, or null when no single constant can hold it. */
    Constant raise(Fraction power) {
        if (decimal != null) {
            return decimal(Math.pow(decimal, power.doubleValue()));
        }
        try {
            if (power.isInteger()) {
                // A whole power multiplies the root, e.g. (2√3)² becomes reduce(4, 3, 1) = 12.
                return reduce(value.pow(power.getNumerator()), base, root.multiply(power));
            }
            // A fractional power of a negative factor gives null here.
            if (value.getNumerator() < 0) {
                return null;
            }
            // Splits (value·base^root)^power into value^power times base^(root·power); e.g.
            // (4√2)^(1/2) gives 2·2^(1/4).
            Constant outer = reduce(Fraction.ONE, value, power);
            Constant inner = reduce(Fraction.ONE, base, root.multiply(power));
            return outer == null || inner == null ? null : times(outer, inner);
        } catch (ArithmeticException overflow) {
            return null;
        }
    }

    @Override
    String[] body() {
        List<String> out = new ArrayList<>();
        if (decimal != null) {
            if (MathUtil.isInvalid(decimal)) {
                // No number at all, e.g. from entries that cannot hold together.
                return new String[]{"?"};
            }
            // Rounds the magnitude to two places half up, so 3.14159 shows as "3,14", and −0.004
            // rounds to 0 and drops its sign.
            BigDecimal rounded = new BigDecimal(Math.abs(decimal)).setScale(2, RoundingMode.HALF_UP);
            if (decimal < 0 && rounded.signum() != 0) {
                out.add("-");
            }
            out.add(rounded.stripTrailingZeros().toPlainString().replace('.', ','));
            return out.toArray(new String[0]);
        }
        if (base.isOne()) {
            return number(value);
        }
        // A non-integer or negative radicand gets brackets before an exponent; the sqrt markup
        // itself needs none.
        String[] radical = powerOf(number(base), root, !base.isInteger() || base.getNumerator() < 0);
        if (value.getNumerator() < 0) {
            out.add("-");
        }
        long numerator = Math.abs(value.getNumerator());
        List<String> top = new ArrayList<>();
        // A coefficient of 1 is left out, so √3 shows without a leading 1.
        if (numerator != 1) {
            top.add(Long.toString(numerator));
        }
        top.addAll(Arrays.asList(radical));
        if (value.isInteger()) {
            out.addAll(top);
        } else {
            // A non-integer factor puts the coefficient and radical over the denominator, e.g. √3
            // over 3.
            out.addAll(Arrays.asList(Algebra.fraction(top.toArray(new String[0]),
                    new String[]{Long.toString(value.getDenominator())})));
        }
        return out.toArray(new String[0]);
    }

    @Override
    boolean needsBrackets() {
        // Only non-negative integers render without brackets before an exponent.
        return !(decimal == null && base.isOne() && value.isInteger() && value.getNumerator() >= 0);
    }

    @Override
    String key() {
        // Includes the node exponent, so 2 and 2² get different keys.
        return (decimal != null ? "d" + decimal : "c" + value + "*" + base + "^" + root) + "^" + exponent;
    }

    @Override
    boolean hasVariable(String name) {
        return false;
    }
}
