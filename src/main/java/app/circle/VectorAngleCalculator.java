/*
 * Stores the coordinates of two plane vectors by slot ordinal and, while enabled, recomputes the
 * angle between them whenever a coordinate slot is set. computeAngle reads the four coordinates
 * from the shared values map and builds two formula rows with formula and part, one in symbols and
 * one with the numbers substituted. It then simplifies the cosine and writes the angle in degrees
 * back into the same map. Each successful run replaces steps, which getStepInput returns.
 */
package app.circle;

import static app.core.math.Algebra.join;

import app.core.Buffer;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;

import java.util.HashMap;

/**
 * The angle between two vectors u and v from their coordinates:
 * cos α = (u_x·v_x + u_y·v_y) / (|u|·|v|). Once enabled, setting the last coordinate works the
 * angle out with its steps.
 */
public class VectorAngleCalculator
{
    public enum Mode
    {
        General
    }

    private final Buffer symbols;
    private final HashMap<Integer, Expression> values = new HashMap<>();
    private Solution steps = new Solution();
    private boolean enabled = true;

    public VectorAngleCalculator(Mode mode, Buffer symbols, boolean spatial)
    {
        this.symbols = symbols;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setValue(int key, Expression value)
    {
        values.put(key, value);
        // Setting the angle slot itself computes nothing; computeAngle writes that slot straight
        // into the map, so it does not call itself again.
        if (enabled && key != CoordinateKey.AngleBetweenUAndV.ordinal()) {
            computeAngle();
        }
    }

    public Expression getValue(int key)
    {
        return values.get(key);
    }

    public void clearValue(int key)
    {
        values.remove(key);
    }

    /**
     * The steps that gave the value of the slot.
     */
    public Solution getStepInput(int key)
    {
        return steps;
    }

    private String[] symbol(CoordinateKey key)
    {
        return symbols.getSymbols(key.ordinal());
    }

    private String[] part(CoordinateKey key, boolean symbolic)
    {
        Expression value = values.get(key.ordinal());
        if (symbolic) {
            return symbol(key);
        }
        String[] tokens = value.format();
        // A value of more than one token is wrapped in parentheses so that the product dot and the
        // superscript 2 apply to it as a whole; a single token stays bare.
        return tokens.length > 1 ? join("(", tokens, ")") : tokens;
    }

    private String[] formula(boolean symbolic)
    {
        String[] ux = part(CoordinateKey.UxCoordinate, symbolic), uy = part(CoordinateKey.UyCoordinate, symbolic);
        String[] vx = part(CoordinateKey.VxCoordinate, symbolic), vy = part(CoordinateKey.VyCoordinate, symbolic);
        String[] numerator = join(ux, "·", vx, "+", uy, "·", vy);
        // The denominator reads √(u_x²+u_y²)·√(v_x²+v_y²), mirroring the product of lengths
        // computed in computeAngle.
        String[] denominator = join(root(join(square(ux), "+", square(uy))), "·", root(join(square(vx), "+", square(vy))));
        return join("cos", symbol(CoordinateKey.AngleBetweenUAndV), "=", "<frac>", numerator, "<over>", denominator, "<\\frac>");
    }

    private void computeAngle()
    {
        Expression ux = values.get(CoordinateKey.UxCoordinate.ordinal()), uy = values.get(CoordinateKey.UyCoordinate.ordinal());
        Expression vx = values.get(CoordinateKey.VxCoordinate.ordinal()), vy = values.get(CoordinateKey.VyCoordinate.ordinal());
        // Until all four coordinates are present, the earlier angle and steps stay as they were.
        if (ux == null || uy == null || vx == null || vy == null) {
            return;
        }
        Expression lengths = Operation.product(length(ux, uy), length(vx, vy));
        // A zero-length vector, such as u = (0, 0), makes the product 0 and the angle undefined,
        // so nothing is divided and the old result is kept.
        if (MathUtil.isEqual(lengths.getValue(), 0.0)) {
            return;
        }
        // steps is replaced only after both checks pass, so a rejected input never leaves a
        // half-built solution.
        steps = new Solution();
        steps.addStep(new Step(formula(true)));
        steps.addStep(new Step(formula(false)));
        // Worked example: u = (1, 0) and v = (1, 1) give numerator 1 and lengths 1·√2, so the
        // cosine is 1/√2 and the angle 45°.
        Expression cosine = Operation.quotient(Operation.sum(Operation.product(ux.clone(), vx.clone()), Operation.product(uy.clone(), vy.clone())), lengths);
        cosine.simplify();
        steps.addStep(new Step(join("cos", symbol(CoordinateKey.AngleBetweenUAndV), "=", cosine.format())));
        // Rounded so that an exact cosine such as 0 or 1/2 gives a whole number of degrees.
        double degrees = Math.round(Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosine.getValue())))) * 1e9) / 1e9;
        Constant angle = Constant.of(degrees);
        angle.setDegrees(true);
        values.put(CoordinateKey.AngleBetweenUAndV.ordinal(), angle);
        steps.addStep(new Step(join(symbol(CoordinateKey.AngleBetweenUAndV), "=", angle.format())));
    }

    private static Expression length(Expression x, Expression y)
    {
        // The exponents are Fraction 2 and 1/2 rather than doubles, so the length stays an exact
        // expression for simplify.
        return Operation.power(Operation.sum(Operation.power(x.clone(), new Fraction(2L)), Operation.power(y.clone(), new Fraction(2L))), new Fraction(1L, 2L));
    }

    private static String[] square(String[] base)
    {
        return join(base, "<sup>", "2", "<\\sup>");
    }

    private static String[] root(String[] radicand)
    {
        return join("<sqrt>", radicand, "<\\sqrt>");
    }
}
