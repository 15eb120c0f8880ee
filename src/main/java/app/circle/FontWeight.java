/*
 * Holds one straight line of a circle exercise, either in general form with coefficients A, B and
 * C or as slope and intercept, plus a point on it. All of these are Expression fields that stay
 * null until set. Values arrive through the setters or through setPropertyValue, which routes a
 * TextStyle ordinal to the matching field, and clear resets all seven fields to null. getFunction,
 * buildFunction and buildValueAt turn the coefficients into y = ax + b, putting Variables with
 * buffer symbols in place of missing ones. The inner Helper renders distance and coefficient lines
 * from the same buffer, keyed by TextStyle ordinals.
 */
package app.circle;

import app.core.Buffer;
import app.core.math.Algebra;
import app.core.math.Expression;
import app.core.math.Operation;
import app.core.math.Variable;

import static app.circle.ExerciseHelper.factor;
import static app.circle.ExerciseHelper.join;

/**
 * Prosta styczna do okręgu: w postaci ogólnej Ax + By + C = 0 albo kierunkowej y = ax + b.
 */
public class FontWeight
{
    /**
     * Stored as given and returned by getKind; no method here branches on it.
     */
    public enum Kind
    {
        General,
        SlopeIntercept
    }

    /**
     * Wiersze wzorów prostej, zapisane symbolami z jej bufora.
     */
    public class Helper
    {
        /**
         * x₀ = 4; y₀ = 6.
         */
        public String[] pointCoordinates(final int xIndex,final Expression x,final Expression y)
        {
            // The y symbol is read at xIndex + 1, so it must sit at the ordinal right after the x
            // symbol. Both values must be non-null, since each is rendered.
            return join(buffer.getSymbols(xIndex),"=",x.render(),";",buffer.getSymbols(xIndex+1),"=",y.render());
        }

        /**
         * y = f(x).
         */
        public String[] functionEquation(final int yIndex,final Expression function)
        {
            return join(buffer.getSymbols(yIndex),"=",function.render());
        }

        /**
         * symbol = wartość.
         */
        public String[] coefficientValue(final int index,final Expression value)
        {
            return join(buffer.getSymbols(index),"=",value.render());
        }

        /**
         * The third and fourth arguments are null and false at every call site; they are
         * accepted and not used.
         */
        public String[] coefficientExpression(final int index,final Expression value,final Expression result,
            final boolean approximate)
        {
            return coefficientValue(index,value);
        }

        /**
         * Odległość punktu (x₀; y₀) od prostej Ax + By + C = 0: |Ax₀ + By₀ + C|/√(A² + B²). The
         * argument is true at every call site and not used.
         */
        public ExerciseHelper.Lines generalFormula(final boolean distance)
        {
            // Numerator and denominator are built from symbols only. The point is given by the
            // midpoint symbols, the terms are joined with + whatever their signs, and A and B are
            // squared through explicit exponent markers.
            return new ExerciseHelper.Lines(Algebra.fraction(Algebra.abs(join(
                symbol(TextStyle.CoefficientGeneralA),symbol(TextStyle.MidpointX),"+",
                symbol(TextStyle.CoefficientGeneralB),symbol(TextStyle.MidpointY),"+",
                symbol(TextStyle.CoefficientGeneralC))),
                join("<sqrt>",symbol(TextStyle.CoefficientGeneralA),Algebra.EXPONENT_START,"2",Algebra.EXPONENT_END,
                    "+",symbol(TextStyle.CoefficientGeneralB),Algebra.EXPONENT_START,"2",Algebra.EXPONENT_END,
                    "<\\sqrt>")));
        }

        /**
         * Wzór na odległość z podstawionymi współczynnikami prostej i, gdy podane, współrzędnymi
         * punktu. The last argument is true at every call site and not used.
         */
        public ExerciseHelper.Lines substitutedFormula(final Expression x,final Expression y,final Expression a,
            final Expression b,final Expression c,final boolean distance)
        {
            // A missing coordinate keeps the midpoint symbol. A given one is prefixed with a
            // multiplication dot and bracketed by factor when negative or compound, e.g. A = 2 and
            // x = −3 give 2 · ( − 3 ).
            final String[] pointX=x==null?symbol(TextStyle.MidpointX):join("·",factor(x));
            final String[] pointY=y==null?symbol(TextStyle.MidpointY):join("·",factor(y));

            // Every coefficient goes through factor, so a negative B shows as + ( − B ) and a
            // negative A is squared as ( − A )².
            return new ExerciseHelper.Lines(Algebra.fraction(Algebra.abs(join(
                factor(a),pointX,"+",factor(b),pointY,"+",factor(c))),
                join("<sqrt>",factor(a),Algebra.EXPONENT_START,"2",Algebra.EXPONENT_END,
                    "+",factor(b),Algebra.EXPONENT_START,"2",Algebra.EXPONENT_END,"<\\sqrt>")));
        }
    }

    private final Kind kind;
    private final Buffer buffer;
    /**
     * Helper is an inner class that reads buffer only when its methods run, so creating it before
     * the constructor assigns buffer causes no problem.
     */
    private final Helper helper=new Helper();
    private Expression generalA,generalB,generalC;
    private Expression slope,intercept;
    private Expression pointX,pointY;

    public FontWeight(final Kind kind,final Buffer buffer)
    {
        this.kind=kind;
        this.buffer=buffer;
    }

    public Kind getKind()
    {
        return kind;
    }

    public Buffer getBuffer()
    {
        return buffer;
    }

    public Helper getHelper()
    {
        return helper;
    }

    public void clear()
    {
        generalA=null;
        generalB=null;
        generalC=null;
        slope=null;
        intercept=null;
        pointX=null;
        pointY=null;
    }

    public Expression getGeneralA()
    {
        return generalA;
    }

    public void setGeneralA(final Expression generalA)
    {
        this.generalA=generalA;
    }

    public Expression getGeneralB()
    {
        return generalB;
    }

    public void setGeneralB(final Expression generalB)
    {
        this.generalB=generalB;
    }

    public Expression getGeneralC()
    {
        return generalC;
    }

    public void setGeneralC(final Expression generalC)
    {
        this.generalC=generalC;
    }

    public Expression getSlope()
    {
        return slope;
    }

    public void setSlope(final Expression slope)
    {
        this.slope=slope;
    }

    public void setIntercept(final Expression intercept)
    {
        this.intercept=intercept;
    }

    /**
     * Punkt, przez który przechodzi prosta.
     */
    public void setPointX(final Expression pointX)
    {
        this.pointX=pointX;
    }

    public void setPointY(final Expression pointY)
    {
        this.pointY=pointY;
    }

    /**
     * Zapisuje wielkość o indeksie TextStyle.
     */
    public void setPropertyValue(final int index,final Expression expression)
    {
        // An index outside TextStyle.values() throws ArrayIndexOutOfBoundsException, and constants
        // without a case here are ignored. In this class CoefficientA and CoefficientB hold the
        // slope and intercept, not the general A and B.
        switch(TextStyle.values()[index])
        {
            case CoefficientA:
                slope=expression;
                break;

            case CoefficientB:
                intercept=expression;
                break;

            case PointAX:
                pointX=expression;
                break;

            case PointAY:
                pointY=expression;
                break;

            case CoefficientGeneralA:
                generalA=expression;
                break;

            case CoefficientGeneralB:
                generalB=expression;
                break;

            case CoefficientGeneralC:
                generalC=expression;
                break;

            default:
                break;
        }
    }

    private String[] symbol(final TextStyle property)
    {
        return buffer.getSymbols(property.ordinal());
    }

    private Variable variable(final String name,final TextStyle property)
    {
        // The name is what substitute matches in buildValueAt; the buffer symbol is what gets
        // rendered.
        return new Variable(name,symbol(property));
    }

    /**
     * Prawa strona y = ax + b; brak współczynnika zapisuje jego symbol.
     */
    public Expression buildFunction(final Expression slope,final Expression intercept,final boolean simplify)
    {
        // A null slope or intercept becomes the Variable a or b, so y = a·x + b can be shown
        // before values are known. Given values are cloned before they enter the expression.
        final Expression function=Operation.sum(
            Operation.multiply(slope==null?variable("a",TextStyle.CoefficientA):slope.clone(),
                variable("x",TextStyle.PointX)),
            intercept==null?variable("b",TextStyle.CoefficientB):intercept.clone());

        if(simplify)
            function.simplify();

        return function;
    }

    /**
     * Prawa strona y = ax + b w punkcie x.
     */
    public String[] buildValueAt(final Expression slope,final Expression intercept,final boolean simplify,
        final Expression x)
    {
        // simplify is false here so that simplification, when requested, runs once after x has
        // been substituted.
        final Expression value=buildFunction(slope,intercept,false).substitute("x",x);

        if(simplify)
            value.simplify();

        return value.render();
    }

    /**
     * Funkcja prostej; prosta w postaci ogólnej (B ≠ 0) daje a = −A/B, b = −C/B.
     */
    public Expression getFunction()
    {
        // Example: 2x + 4y − 8 = 0 gives a = −2/4 and b = −(−8)/4 before simplification. generalA
        // and generalC go in unclonned here, unlike in verticalLine. With B null or a slope set,
        // slope and intercept are used instead, and nulls show as symbols.
        if(slope==null && generalB!=null)
            return buildFunction(Operation.divide(Operation.negate(generalA),generalB),
                Operation.divide(Operation.negate(generalC),generalB),true);

        return buildFunction(slope,intercept,true);
    }

    /**
     * Prosta pionowa Ax + C = 0 jako x = −C/A.
     */
    public String[] verticalLine()
    {
        // Both generalA and generalC must be set, since clone is called on each; e.g. 3x + 6 = 0
        // gives x = −6/3 before simplification.
        final Expression x=Operation.divide(Operation.negate(generalC.clone()),generalA.clone());

        x.simplify();

        return join(symbol(TextStyle.PointX),"=",x.render());
    }

    /**
     * Ax + By + C = 0 z podanymi współczynnikami.
     */
    public String[] formatGeneral(final Expression a,final Expression b,final Expression c)
    {
        // Each term is a clone multiplied by the x or y Variable, and the whole sum is simplified
        // before = 0 is appended.
        final Expression left=Operation.sum(Operation.multiply(a.clone(),variable("x",TextStyle.PointX)),
            Operation.multiply(b.clone(),variable("y",TextStyle.PointY)),c.clone());

        left.simplify();

        return join(left.render(),"=","0");
    }
}
