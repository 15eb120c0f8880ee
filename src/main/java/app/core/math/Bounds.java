/*
 * Holds one fixed entered value and a mutable range around it, where each limit has its own
 * inclusive flag and its own presence flag. Many members only forward to a base getter or setter,
 * so getMinimum and getLower read the same field. The presence flags are set apart from the
 * limits, so setting a limit does not mark it as present.
 */
package app.core.math;

/**
 * The entered value of a quantity with the range it must lie in: no limits until set.
 */
public class Bounds {
    private final double value;
    /**
     * The limits start at the infinities, so every finite value lies inside until they are set.
     */
    private double lower = Double.NEGATIVE_INFINITY;
    private double upper = Double.POSITIVE_INFINITY;
    /**
     * Both inclusive flags default to false, so a limit is exclusive until set otherwise.
     */
    private boolean lowerInclusive;
    private boolean upperInclusive;
    /**
     * Changed only through setHasMinimum; setLower and setMinimum leave it as it is.
     */
    private boolean hasMinimum;
    private boolean hasMaximum;

    public Bounds(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public double getReference() {
        return getValue();
    }

    public double getCurrent() {
        return getValue();
    }

    public double getLower() {
        return lower;
    }

    public double getMinimum() {
        return getLower();
    }

    public void setLower(double lower) {
        this.lower = lower;
    }

    public void setMinimum(double lower) {
        setLower(lower);
    }

    public void setLowerInclusive(boolean inclusive) {
        lowerInclusive = inclusive;
    }

    public void setMinimumInclusive(boolean inclusive) {
        setLowerInclusive(inclusive);
    }

    public void setLowerClosed(boolean inclusive) {
        setLowerInclusive(inclusive);
    }

    public boolean isLowerInclusive() {
        return lowerInclusive;
    }

    public boolean isMinimumInclusive() {
        return isLowerInclusive();
    }

    public void setHasMinimum(boolean hasMinimum) {
        this.hasMinimum = hasMinimum;
    }

    public boolean hasMinimum() {
        return hasMinimum;
    }

    public double getUpper() {
        return upper;
    }

    public double getMaximum() {
        return getUpper();
    }

    public void setUpper(double upper) {
        this.upper = upper;
    }

    public void setMaximum(double upper) {
        setUpper(upper);
    }

    public void setUpperInclusive(boolean inclusive) {
        upperInclusive = inclusive;
    }

    public void setMaximumInclusive(boolean inclusive) {
        setUpperInclusive(inclusive);
    }

    public void setUpperClosed(boolean inclusive) {
        setUpperInclusive(inclusive);
    }

    public boolean isUpperInclusive() {
        return upperInclusive;
    }

    public boolean isMaximumInclusive() {
        return isUpperInclusive();
    }

    public void setHasMaximum(boolean hasMaximum) {
        this.hasMaximum = hasMaximum;
    }

    public boolean hasMaximum() {
        return hasMaximum;
    }
}
