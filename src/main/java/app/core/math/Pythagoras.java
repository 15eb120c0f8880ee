package app.core.math;

/** Sides of a right triangle. */
public class Pythagoras {
    /** √(a² + b²), e.g. 3 and 4 give 5. */
    public static Expression hypotenuse(Expression a, Expression b) {
        return new Operation(Operation.sum(square(a), square(b)), new Fraction(1, 2)).simplify();
    }

    /** √(hypotenuse² − leg²), e.g. 5 and 3 give 4. */
    public static Expression leg(Expression hypotenuse, Expression leg) {
        return LawOfCosines.apply(hypotenuse, leg);
    }

    static Operation square(Expression e) {
        return Operation.power(e.clone(), new Fraction(2));
    }
}
