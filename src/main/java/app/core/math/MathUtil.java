/*
 * Compares doubles with a relative tolerance of 1e-9, scaled by the larger magnitude but at least
 * 1, and builds every ordering test on that comparison, so values within tolerance count as equal
 * and as neither less nor greater. Many methods only forward to one base method. Also holds
 * integer gcd and lcm, an inverse trig lookup in degrees and a helper that builds an exact square
 * root as a Constant.
 */
package app.core.math;

/**
 * Number helpers. Doubles are compared with a tolerance, never for exact equality.
 */
public class MathUtil {
    private static final double TOLERANCE = 1e-9;

    public static boolean isEqual(double a, double b) {
        // Infinities must match exactly, since their difference would be NaN or infinite.
        if (Double.isInfinite(a) || Double.isInfinite(b))
            return a == b;
        // E.g. 1000 and 1000.0000005 differ by 5e-7 ≤ 1e-6, so they count as equal; near zero the
        // bound is an absolute 1e-9, and NaN is never equal.
        return Math.abs(a - b) <= TOLERANCE * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
    }

    public static boolean approxEquals(double a, double b) {
        return isEqual(a, b);
    }

    public static boolean approximatelyEqual(double a, double b) {
        return isEqual(a, b);
    }

    public static boolean equal(double a, double b) {
        return isEqual(a, b);
    }

    public static boolean areEqual(double a, double b) {
        return isEqual(a, b);
    }

    public static boolean nearlyEqual(double a, double b) {
        return isEqual(a, b);
    }

    public static boolean valuesEqual(double a, double b) {
        return isEqual(a, b);
    }

    public static boolean isClose(double a, double b) {
        return isEqual(a, b);
    }

    public static boolean equalTo(double a, double b) {
        return isEqual(a, b);
    }

    public static boolean isRightAngle(double a, double b) {
        return isEqual(a, b);
    }

    public static boolean isLess(double a, double b) {
        // a must lie below b by more than the tolerance.
        return a < b && !isEqual(a, b);
    }

    public static boolean less(double a, double b) {
        return isLess(a, b);
    }

    public static boolean lessThan(double a, double b) {
        return isLess(a, b);
    }

    public static boolean isBelow(double a, double b) {
        return isLess(a, b);
    }

    public static boolean lessOrEqual(double a, double b) {
        // True when a is below b or within tolerance of it.
        return a < b || isEqual(a, b);
    }

    public static boolean isLessOrEqual(double a, double b) {
        return lessOrEqual(a, b);
    }

    public static boolean isGreater(double a, double b) {
        return a > b && !isEqual(a, b);
    }

    public static boolean greater(double a, double b) {
        return isGreater(a, b);
    }

    public static boolean isAbove(double a, double b) {
        return isGreater(a, b);
    }

    public static boolean greaterOrEqual(double a, double b) {
        return a > b || isEqual(a, b);
    }

    public static boolean isGreaterOrEqual(double a, double b) {
        return greaterOrEqual(a, b);
    }

    /** NaN or infinite. */
    public static boolean isInvalid(double value) {
        return Double.isNaN(value) || Double.isInfinite(value);
    }

    public static boolean isInvalidNumber(double value) {
        return isInvalid(value);
    }

    public static boolean isInteger(double value) {
        // Rejects NaN and infinities first, then accepts values within tolerance of the nearest
        // integer, e.g. 2.9999999999 counts as 3.
        return !isInvalid(value) && isEqual(value, Math.rint(value));
    }

    public static double pow(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    public static double power(double base, double exponent) {
        return pow(base, exponent);
    }

    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    /** The angle in degrees whose sin, cos, tg or ctg is value. */
    public static double inverseTrigDegrees(Trig.TrigKind kind, double value) {
        switch (kind) {
            case Sin:
                return toDegrees(Math.asin(value));
            case Cos:
                return toDegrees(Math.acos(value));
            case Tg:
                return toDegrees(Math.atan(value));
            default:
                // Cotangent: atan2(1, value) gives angles strictly between 0° and 180°, e.g. 0
                // gives 90° and −1 gives 135°.
                return toDegrees(Math.atan2(1.0, value));
        }
    }

    public static long gcd(long a, long b) {
        // Works on magnitudes, so the signs of the inputs do not matter; gcd(0, 5) is 5 and gcd(0,
        // 0) is 0.
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            long r = a % b;
            a = b;
            b = r;
        }
        return a;
    }

    public static long lcm(long a, long b) {
        long divisor = gcd(a, b);
        // Divides before multiplying to keep the intermediate smaller, e.g. lcm(4, 6) = 4/2·6 =
        // 12; 0 when either input is 0.
        return divisor == 0 ? 0 : Math.abs(a / divisor * b);
    }

    /** The square root of a/b as an exact constant, e.g. (3, 1) gives √3. */
    public static Expression ratio(long a, long b) {
        // E.g. ratio(1, 3) is √(1/3), which simplify turns into √3/3.
        return new Constant(new Fraction(a, b), new Fraction(1, 2));
    }

    public static Expression radical(long a, long b) {
        return ratio(a, b);
    }

    public static Expression root(long a, long b) {
        return ratio(a, b);
    }
}
