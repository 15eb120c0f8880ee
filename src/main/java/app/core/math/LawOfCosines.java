package app.core.math;

/**
 * Triangle formulas as exact expressions: laws of cosines and sines and right-triangle
 * relations, simplified. Angles are in degrees; simplify turns sin 30° and the like into exact
 * values.
 */
public class LawOfCosines {
    /** The leg from the hypotenuse and the other leg: √(c² − a²). */
    public static Expression apply(Expression hypotenuse, Expression leg) {
        return root(Operation.subtract(Pythagoras.square(hypotenuse), Pythagoras.square(leg)));
    }

    public static Expression leg(Expression hypotenuse, Expression leg) {
        return apply(hypotenuse, leg);
    }

    public static Expression hypotenuse(Expression a, Expression b) {
        return Pythagoras.hypotenuse(a, b);
    }

    /** c = √(a² + b² − 2ab·cos γ). */
    public static Expression side(Expression a, Expression b, Expression gamma) {
        return root(Operation.sum(Pythagoras.square(a), Pythagoras.square(b),
                Operation.negate(Operation.multiply(new Constant(2L), a.clone(), b.clone(),
                        function(Trig.TrigKind.Cos, gamma)))));
    }

    /** c = √(a² + b² − 2ab·v), v the value of cos γ. */
    public static Expression sideFromCosine(Expression a, Expression b, Expression cosine) {
        return root(Operation.sum(Pythagoras.square(a), Pythagoras.square(b),
                Operation.negate(Operation.multiply(new Constant(2L), a.clone(), b.clone(), cosine.clone()))));
    }

    /** cos γ = (a² + b² − c²) / (2ab), c opposite γ. */
    public static Expression cosine(Expression a, Expression b, Expression opposite) {
        return Operation.quotient(
                Operation.sum(Pythagoras.square(a), Pythagoras.square(b), Operation.negate(Pythagoras.square(opposite))),
                Operation.multiply(new Constant(2L), a.clone(), b.clone())).simplify();
    }

    public static Expression cosineFromSides(Expression a, Expression b, Expression opposite) {
        return cosine(a, b, opposite);
    }

    /** Law of sines: the side opposite angle is 2R·sin(angle). */
    public static Expression side(Expression angle, Expression circumradius) {
        return Operation.multiply(new Constant(2L), circumradius.clone(), function(Trig.TrigKind.Sin, angle)).simplify();
    }

    /** R = side / (2·sin(angle)), angle opposite side. */
    public static Expression circumradius(Expression side, Expression angle) {
        return Operation.quotient(side.clone(),
                Operation.multiply(new Constant(2L), function(Trig.TrigKind.Sin, angle))).simplify();
    }

    /** Law of sines: the side opposite angle1 from side, which is opposite angle2. */
    public static Expression sideFromAngles(Expression side, Expression angle1, Expression angle2) {
        return Operation.quotient(Operation.multiply(side.clone(), function(Trig.TrigKind.Sin, angle1)),
                function(Trig.TrigKind.Sin, angle2)).simplify();
    }

    /** leg / f(angle), f being sin or cos. */
    public static Expression hypotenuseFromLeg(Expression leg, Expression angle, Trig.TrigKind kind) {
        return Operation.quotient(leg.clone(), function(kind, angle)).simplify();
    }

    /** hypotenuse·f(angle). */
    public static Expression legFromHypotenuse(Expression hypotenuse, Expression angle, Trig.TrigKind kind) {
        return Operation.multiply(hypotenuse.clone(), function(kind, angle)).simplify();
    }

    /** The other leg: leg·tg or leg·ctg of the angle. */
    public static Expression legFromLeg(Expression leg, Expression angle, Trig.TrigKind kind) {
        return Operation.multiply(leg.clone(), function(kind, angle)).simplify();
    }

    /** The side seen from the height: height / f(angle). */
    public static Expression sideFromHeight(Expression height, Expression angle, Trig.TrigKind kind) {
        return hypotenuseFromLeg(height, angle, kind);
    }

    /** The kind of the largest angle of the triangle with sides a, b, c. */
    public static AngleType angleTypeOf(double a, double b, double c) {
        double longest = Math.max(a, Math.max(b, c));
        double others = a * a + b * b + c * c - 2 * longest * longest;
        return MathUtil.isEqual(others, 0.0) ? AngleType.Right : others < 0 ? AngleType.Obtuse : AngleType.Acute;
    }

    private static Expression function(Trig.TrigKind kind, Expression angle) {
        return new Trig(kind, Trig.argumentOf(angle.clone()));
    }

    private static Expression root(Expression e) {
        return new Operation(e, new Fraction(1, 2)).simplify();
    }
}
