package app.core.math;

/** The range an unknown is looked for in, between two expressions. */
public class Interval {
    private final Expression lower;
    private final Expression upper;

    private Interval(Expression lower, Expression upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public static Interval between(Expression lower, Expression upper) {
        return new Interval(lower, upper);
    }

    public Expression getLower() {
        return lower;
    }

    public Expression getUpper() {
        return upper;
    }
}
