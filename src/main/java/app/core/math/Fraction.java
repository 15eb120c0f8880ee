/*
 * Keeps a rational as a long pair with a positive denominator, reduced by the gcd in the
 * constructor, so equals and hashCode can compare the fields directly. Every operation builds a
 * new instance and throws ArithmeticException on long overflow.
 */
package app.core.math;

/**
 * An exact rational number, kept reduced with a positive denominator. Used as an exponent
 * (1/2 is the square root) and as the exact part of a {@link Constant}.
 */
public class Fraction {
    static final Fraction ONE = new Fraction(1);

    private final long numerator;
    private final long denominator;

    public Fraction(long value) {
        this(value, 1);
    }

    public Fraction(long numerator, long denominator) {
        // Moves the sign to the numerator, e.g. (3, −6) becomes (−3, 6) and then −1/2.
        if (denominator < 0) {
            numerator = Math.negateExact(numerator);
            denominator = Math.negateExact(denominator);
        }
        // gcd(0, d) is d, so zero over any positive denominator reduces to 0/1.
        long divisor = MathUtil.gcd(numerator, denominator);
        if (divisor > 1) {
            numerator /= divisor;
            denominator /= divisor;
        }
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public long getNumerator() {
        return numerator;
    }

    public long getDenominator() {
        return denominator;
    }

    // Arithmetic throws ArithmeticException on long overflow; Constant then falls back to a decimal.
    Fraction add(Fraction other) {
        return new Fraction(Math.addExact(Math.multiplyExact(numerator, other.denominator),
                Math.multiplyExact(other.numerator, denominator)),
                Math.multiplyExact(denominator, other.denominator));
    }

    Fraction multiply(Fraction other) {
        return new Fraction(Math.multiplyExact(numerator, other.numerator),
                Math.multiplyExact(denominator, other.denominator));
    }

    Fraction inverse() {
        return new Fraction(denominator, numerator);
    }

    Fraction negate() {
        return new Fraction(Math.negateExact(numerator), denominator);
    }

    Fraction pow(long power) {
        // A negative power uses the inverse, e.g. (2/3)^−2 = 9/4; the loop multiplies |power|
        // times.
        Fraction base = power < 0 ? inverse() : this;
        Fraction result = ONE;
        for (long i = Math.absExact(power); i > 0; i--) {
            result = result.multiply(base);
        }
        return result;
    }

    boolean isZero() {
        return numerator == 0;
    }

    boolean isOne() {
        return numerator == 1 && denominator == 1;
    }

    boolean isInteger() {
        return denominator == 1;
    }

    double doubleValue() {
        return (double) numerator / denominator;
    }

    @Override
    public boolean equals(Object other) {
        // Field comparison suffices because both sides are kept reduced with a positive
        // denominator.
        return other instanceof Fraction && ((Fraction) other).numerator == numerator
                && ((Fraction) other).denominator == denominator;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(numerator) * 31 + Long.hashCode(denominator);
    }

    @Override
    public String toString() {
        // Whole numbers print without a denominator, e.g. "3", otherwise "1/2".
        return denominator == 1 ? Long.toString(numerator) : numerator + "/" + denominator;
    }
}
