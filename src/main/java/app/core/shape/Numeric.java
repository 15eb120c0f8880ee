/*
 * Keeps the four circle measures, indexed 0 to 3 for radius, diameter, perimeter and area, in
 * values, with one Solution per measure in steps. Setting a measure makes it the source, derives
 * the radius from it when it is not the radius, then derives the other three from the radius; each
 * derive records a substitution row and a result row. π stays a Variable named "π". A radius that
 * still holds π is turned into a decimal, after which the approximate flag marks every later
 * result of that call. computeProperty writes a measure's general formula, which for the radius
 * depends on the last source set.
 */
package app.core.shape;

import app.core.Buffer;
import app.core.ConstructionBase;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.text.Messages;

/**
 * Miary okręgu: promień r, średnica d = 2r, obwód L = 2πr i pole koła P = πr². Podana jedna z
 * nich daje pozostałe; π zostaje symbolem, a promień, w którym π się nie skróci, jest
 * przybliżany.
 */
public class Numeric extends ConstructionBase
{
    /**
     * Wzór wielkości index: value, w którym wielkości źródłowe są zmiennymi nazwanymi swoim
     * indeksem.
     */
    public static class Formula
    {
        /**
         * index is the measure the formula gives; sources are the measures it reads, which appear
         * in value as Variables named by their index number, e.g. "0" for the radius.
         */
        private final int index;
        private final Expression value;
        private final int[] sources;

        Formula(final int index,final Expression value,final int... sources)
        {
            this.index=index;
            this.value=value;
            this.sources=sources;
        }

        public int getIndex()
        {
            return index;
        }

        public Expression getValue()
        {
            return value;
        }

        public int[] getSources()
        {
            return sources;
        }
    }

    /**
     * Wzory na średnicę, obwód i pole z promienia.
     */
    public static class FormulaSet
    {
        private final Formula first,second,third;

        FormulaSet(final Formula first,final Formula second,final Formula third)
        {
            this.first=first;
            this.second=second;
            this.third=third;
        }

        public Formula getFirst()
        {
            return first;
        }

        public Formula getSecond()
        {
            return second;
        }

        public Formula getThird()
        {
            return third;
        }
    }

    /**
     * These indexes address the buffer slots and both four-slot arrays.
     */
    private static final int RADIUS=0,DIAMETER=1,PERIMETER=2,AREA=3;
    private static final String PI="π";

    private final Expression[] values=new Expression[4];
    /**
     * Podstawienie i wynik każdej wyliczonej wielkości.
     */
    private final Solution[] steps=new Solution[4];
    private final FormulaSet formulaSet;
    /**
     * -1 until a setter runs; while it is -1 or RADIUS, formulaFor(RADIUS) gives the area-based
     * formula from its default branch.
     */
    private int source=-1;
    private boolean approximate;

    public Numeric()
    {
        buffer=new Buffer();
        put(RADIUS,"r","Promień");
        put(DIAMETER,"d","Średnica");
        put(PERIMETER,"L","Obwód");
        put(AREA,"P","Pole");

        // Written in terms of Variable("0"), so derive can substitute the radius by
        // String.valueOf(RADIUS).
        formulaSet=new FormulaSet(new Formula(DIAMETER,Operation.multiply(new Constant(2),variable(RADIUS)),RADIUS),
            new Formula(PERIMETER,Operation.multiply(new Constant(2),new Variable(PI),variable(RADIUS)),RADIUS),
            new Formula(AREA,Operation.multiply(new Variable(PI),Operation.power(variable(RADIUS),new Fraction(2))),
                RADIUS));
    }

    private void put(final int index,final String symbol,final String title)
    {
        buffer.put(index,new String[] {symbol});
        buffer.setTitle(index,Messages.get(title));
    }

    private static Variable variable(final int index)
    {
        return new Variable(String.valueOf(index));
    }

    public int getRadiusIndex()
    {
        return RADIUS;
    }

    public int getDiameterIndex()
    {
        return DIAMETER;
    }

    public int getPerimeterIndex()
    {
        return PERIMETER;
    }

    public int getAreaIndex()
    {
        return AREA;
    }

    public FormulaSet getFormulaSet()
    {
        return formulaSet;
    }

    /**
     * Wzór wielkości index z podanej wielkości: d, L, P z promienia, a promień z d, L albo P.
     */
    private Formula formulaFor(final int index)
    {
        switch(index)
        {
            case DIAMETER:
                return formulaSet.getFirst();

            case PERIMETER:
                return formulaSet.getSecond();

            case AREA:
                return formulaSet.getThird();

            default:
                break;
        }

        // The radius formula depends on which measure was given, so source has to be set before
        // this runs.
        switch(source)
        {
            case DIAMETER:
                return new Formula(RADIUS,Operation.divide(variable(DIAMETER),new Constant(2)),DIAMETER);

            case PERIMETER:
                return new Formula(RADIUS,Operation.divide(variable(PERIMETER),
                    Operation.multiply(new Constant(2),new Variable(PI))),PERIMETER);

            default:
                return new Formula(RADIUS,Operation.power(Operation.divide(variable(AREA),new Variable(PI)),
                    new Fraction(1,2)),AREA);
        }
    }

    /**
     * The exact value of index from the given value; dividing is written as a product with π⁻¹,
     * so that a π of the given value cancels.
     */
    private Expression compute(final int index,final Expression value)
    {
        final Expression pi=new Variable(PI);

        switch(index)
        {
            case DIAMETER:
                return Operation.multiply(new Constant(2),value.clone());

            case PERIMETER:
                return Operation.multiply(new Constant(2),pi,value.clone());

            case AREA:
                return Operation.multiply(pi,Operation.power(value.clone(),new Fraction(2)));

            default:
                break;
        }

        switch(source)
        {
            case DIAMETER:
                return Operation.multiply(value.clone(),new Constant(1,2));

            case PERIMETER:
                // e.g. L = 6π gives 6π · 1/2 · π⁻¹, which leaves simplify a π to cancel.
                return Operation.multiply(value.clone(),new Constant(1,2),Operation.power(pi,new Fraction(-1)));

            default:
                // e.g. P = 9π gives (9π · π⁻¹)^(1/2), while P = 4 leaves π under the root.
                return Operation.power(Operation.multiply(value.clone(),Operation.power(pi,new Fraction(-1))),
                    new Fraction(1,2));
        }
    }

    /**
     * Wylicza wielkość index z wartości wielkości from, z krokami podstawienia i wyniku.
     */
    private void derive(final int index,final int from)
    {
        final Formula formula=formulaFor(index);
        final Solution solution=new Solution();
        // An approximate radius goes on as a plain number, and what follows from it is approximate.
        final Expression source=from==RADIUS && approximate?Constant.fromValue(values[from].getValue()):values[from];
        // The result comes from compute on the same source, separately from the formula row shown
        // next.
        Expression value=compute(index,source).simplify();

        // Cloned so that substituting into it leaves the formula kept in formulaSet unchanged for
        // later calls.
        solution.addStep(new Step(assignment(index,formula.getValue().clone()
            .substitute(String.valueOf(from),source))));

        // A radius that keeps π is replaced by its approximate value, which can be drawn and
        // compared.
        if(index==RADIUS && Operation.containsVariable(value) && !Operation.containsVariable(
            value.clone().substitute(PI,Constant.fromValue(Math.PI))))
        {
            // Replaces π in value itself, since the test above only tried it on a clone; e.g. from
            // P = 4 the radius (4π⁻¹)^(1/2) becomes about 1.128.
            value=Constant.fromValue(value.substitute(PI,Constant.fromValue(Math.PI)).getValue());
            // set derives the radius first, so this flag also reaches the diameter, perimeter and
            // area derived after it.
            approximate=true;
        }

        if(approximate)
            value.setApproximate(true);

        // This constructor stores the measure's title as the row's label, which getText shows
        // beside the row.
        solution.addStep(new Step(assignment(index,value),buffer.getTitle(index)));
        values[index]=value;
        steps[index]=solution;
    }

    /**
     * symbol = wartość, albo symbol ≈ wartość.
     */
    private String[] assignment(final int index,final Expression value)
    {
        final String[] symbol=buffer.getSymbols(index);
        final String[] tokens=value.render();
        // When render() already starts with "≈", no "=" is added: {"r"} with {"≈", "1.128"} gives
        // r ≈ 1.128, and with {"3"} it gives r = 3. An empty render would fail at tokens[0].
        final String[] result=new String[symbol.length+tokens.length+(tokens[0].equals("≈")?0:1)];

        System.arraycopy(symbol,0,result,0,symbol.length);

        if(!tokens[0].equals("≈"))
            result[symbol.length]="=";

        // Copying to the tail leaves the "=" slot, when there is one, between symbol and value.
        System.arraycopy(tokens,0,result,result.length-tokens.length,tokens.length);

        return result;
    }

    /**
     * Zapisuje podaną wielkość i wylicza z niej pozostałe.
     */
    private void set(final int index,final Expression value)
    {
        // source is set first because the radius formula and value read it; steps is cleared
        // because a given value has no derivation.
        source=index;
        approximate=false;
        values[index]=value;
        steps[index]=null;

        // A null value clears only this slot; the other measures keep what they had.
        if(value==null)
            return;

        if(index!=RADIUS)
            derive(RADIUS,index);

        for(final int other : new int[] {DIAMETER,PERIMETER,AREA})
        {
            // Skips the given measure; when the radius was given, all three are derived from it.
            if(other!=index)
                derive(other,RADIUS);
        }
    }

    /**
     * Wstawia do rozwiązania index jego wzór ogólny.
     */
    @Override
    public void computeProperty(final int index)
    {
        startSolution(index);
        // The row is the general formula, not the substituted one that set() records in steps.
        getSolution(index).addStep(new Step(formatFormula(formulaFor(index),buffer)));
        finishSolution(index);
    }

    @Override
    public void clear()
    {
        for(int i=0;i<values.length;i++)
        {
            values[i]=null;
            steps[i]=null;
        }

        // approximate is not reset here; the next set() does that.
        source=-1;
        super.clear();
    }

    public Expression getRadius()
    {
        return values[RADIUS];
    }

    public void setRadius(final Expression radius)
    {
        set(RADIUS,radius);
    }

    public Expression getDiameter()
    {
        return values[DIAMETER];
    }

    public void setDiameter(final Expression diameter)
    {
        set(DIAMETER,diameter);
    }

    public Expression getPerimeter()
    {
        return values[PERIMETER];
    }

    public void setPerimeter(final Expression perimeter)
    {
        set(PERIMETER,perimeter);
    }

    public Expression getArea()
    {
        return values[AREA];
    }

    public void setArea(final Expression area)
    {
        set(AREA,area);
    }

    public Solution getRadiusSteps()
    {
        return steps[RADIUS];
    }

    public Solution getDiameterSteps()
    {
        return steps[DIAMETER];
    }

    public Solution getPerimeterSteps()
    {
        return steps[PERIMETER];
    }

    public Solution getAreaSteps()
    {
        return steps[AREA];
    }
}
