/*
 * Solves a·x² + b·x + c = 0 with the discriminant and writes the working as token rows. The three
 * coefficients must be set before any other call, since the discriminant, the roots and every step
 * read them; each is stored simplified. getFirstRoot and getSecondRoot compute the roots
 * symbolically, while buildSolution picks one part of the working by its QuadraticKey ordinal and
 * adds that part's steps to a new Solution titled with the unknown's name.
 */
package app.circle;

import app.core.math.Algebra;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.text.Messages;

import static app.circle.ExerciseHelper.factor;
import static app.circle.ExerciseHelper.join;

/**
 * Równanie kwadratowe ax² + bx + c = 0 rozwiązywane przez wyróżnik.
 */
public class QuadraticSolver
{
    public enum Kind
    {
        /**
         * Postać ogólna ax² + bx + c = 0.
         */
        Standard
    }

    /**
     * Niewiadoma równania; tytuł mówi, której wielkości szukają pierwiastki.
     */
    public static class Unknown
    {
        private String title;

        public void setTitle(final String title)
        {
            this.title=title;
        }
    }

    private static final String[] DELTA={"Δ"};
    private static final String[] SQUARE={Algebra.EXPONENT_START,"2",Algebra.EXPONENT_END};

    /**
     * Holds only the title of the unknown, which names the variable in the equation step and is
     * the base of the subscripted root names, so it should be set before getEquationStep or
     * buildSolution.
     */
    private final Unknown variable=new Unknown();
    private Expression a,b,c;

    /**
     * Standard is the only kind.
     */
    public QuadraticSolver(final Kind kind)
    {
    }

    public Unknown getVariable()
    {
        return variable;
    }

    /**
     * Współczynniki są zapisywane uproszczone, tak jak pokazują je kroki.
     */
    public void setA(final Expression a)
    {
        // The simplified form is what is stored, so every step shows the simplified coefficient
        // rather than the one passed in.
        this.a=a.clone().simplify();
    }

    public void setB(final Expression b)
    {
        this.b=b.clone().simplify();
    }

    public void setC(final Expression c)
    {
        this.c=c.clone().simplify();
    }

    /**
     * Δ = b² − 4ac.
     */
    private Expression discriminant()
    {
        // Example: a = 1, b = −3, c = 2 gives (−3)² − 4·1·2 = 9 − 8 = 1. The discriminant is not
        // cached, so hasNoRoots, hasSingleRoot and root each build and simplify it again.
        final Expression delta=Operation.sum(Operation.power(b.clone(),new Fraction(2)),
            Operation.negate(Operation.multiply(new Constant(4),a.clone(),c.clone())));

        return delta.simplify();
    }

    public boolean hasNoRoots()
    {
        // Only the numeric value of Δ is tested, through the same MathUtil comparisons that
        // buildSolution makes on Δ.
        return MathUtil.isLess(discriminant().getValue(),0.0);
    }

    public boolean hasSingleRoot()
    {
        return MathUtil.isEqual(discriminant().getValue(),0.0);
    }

    /**
     * (−b − √Δ)/2a, przy Δ = 0 jedyny pierwiastek −b/2a.
     */
    public Expression getFirstRoot()
    {
        return root(-1);
    }

    /**
     * (−b + √Δ)/2a.
     */
    public Expression getSecondRoot()
    {
        return root(1);
    }

    private Expression root(final int sign)
    {
        // With Δ = 0 the root term is left out and both signs give −b/2a. Otherwise sign is −1 or
        // +1: for a = 1, b = −3, c = 2, Δ = 1, the numerator is 3 − 1 = 2 or 3 + 1 = 4, and the
        // roots are 1 and 2.
        final Expression numerator=hasSingleRoot()?Operation.negate(b.clone()):
            Operation.sum(Operation.negate(b.clone()),Operation.multiply(new Constant(sign),
                Operation.power(discriminant(),new Fraction(1,2))));

        return Operation.divide(numerator,Operation.multiply(new Constant(2),a.clone())).simplify();
    }

    /**
     * Równanie z podstawionymi współczynnikami.
     */
    public Step getEquationStep()
    {
        // x2 carries the same title with exponent 2, so the left side reads as a·x² + b·x + c once
        // the coefficients are put in and simplified.
        final Expression x=new Variable(variable.title);
        final Expression x2=new Variable(variable.title,null,new Fraction(2));
        final Expression left=Operation.sum(Operation.multiply(a.clone(),x2),Operation.multiply(b.clone(),x),
            c.clone());

        left.simplify();

        return new Step(join(left.render(),"=","0"));
    }

    /**
     * Kroki jednej części rozwiązania (QuadraticKey), ze wzorem ogólnym, gdy withFormula.
     */
    public Solution buildSolution(final int key,final boolean withFormula)
    {
        final Solution solution=new Solution();
        // Δ is computed once and shared by every branch; key must be a valid QuadraticKey ordinal,
        // or values()[key] throws ArrayIndexOutOfBoundsException.
        final Expression delta=discriminant();

        solution.setTitle(variable.title);

        switch(QuadraticKey.values()[key])
        {
            case Discriminant:
                if(withFormula)
                    solution.addStep(new Step(join(DELTA,"=","b",SQUARE,"-","4","a","c")));

                // This row shows the coefficients put into the formula, and the next one the
                // simplified value of Δ.
                solution.addStep(new Step(join(DELTA,"=",factor(b),SQUARE,"-","4","·",factor(a),"·",factor(c))));
                solution.addStep(new Step(join(DELTA,"=",delta.render())));
                break;

            case DiscriminantSquareRoot:
                // A negative Δ gives the single row Δ < 0 and no root; otherwise √Δ is shown first
                // with Δ's value under the root, then as its simplified power 1/2.
                if(MathUtil.isLess(delta.getValue(),0.0))
                    solution.addStep(new Step(join(DELTA,"<","0")));
                else
                {
                    // The "<sqrt>" and "<\sqrt>" tokens enclose what is drawn under the root sign.
                    solution.addStep(new Step(join("<sqrt>",DELTA,"<\\sqrt>","=","<sqrt>",delta.render(),"<\\sqrt>")));
                    solution.addStep(new Step(join("<sqrt>",DELTA,"<\\sqrt>","=",
                        Operation.power(delta,new Fraction(1,2)).simplify().render())));
                }
                break;

            case Root0:
                if(withFormula)
                    solution.addStep(new Step(join(ExerciseHelper.subscript(variable.title,"0"),"=",
                        Algebra.fraction(new String[] {"-","b"},new String[] {"2","a"}))));

                // Root0 is the Δ = 0 case: it writes −b/2a with the values and then getFirstRoot,
                // which for Δ = 0 is that same quotient.
                solution.addStep(new Step(join(ExerciseHelper.subscript(variable.title,"0"),"=",
                    Algebra.fraction(join("-",factor(b)),join("2","·",factor(a))))));
                solution.addStep(new Step(join(ExerciseHelper.subscript(variable.title,"0"),"=",getFirstRoot().render())));
                break;

            case Root1:
                // With Δ < 0 this part holds the "Brak rozwiązań" message instead of a root.
                if(MathUtil.isLess(delta.getValue(),0.0))
                {
                    solution.addStep(new Step(new String[] {Messages.get("Brak rozwiązań")}));
                    break;
                }
                rootSteps(solution,"1","-",withFormula,delta,getFirstRoot());
                break;

            case Root2:
                rootSteps(solution,"2","+",withFormula,delta,getSecondRoot());
                break;

            default:
                break;
        }

        return solution;
    }

    /**
     * x₁ = (−b − √Δ)/2a, the values put in, the root.
     */
    private void rootSteps(final Solution solution,final String index,final String sign,final boolean withFormula,
        final Expression delta,final Expression root)
    {
        // index and sign choose the root: "1" with "-" for the first and "2" with "+" for the
        // second, the same sign that root(−1) and root(1) use.
        final String[] name=ExerciseHelper.subscript(variable.title,index);

        if(withFormula)
            solution.addStep(new Step(join(name,"=",Algebra.fraction(join("-","b",sign,"<sqrt>",DELTA,"<\\sqrt>"),
                new String[] {"2","a"}))));

        // This row renders Δ under the root as it is, while the last row shows the root already
        // simplified by root.
        solution.addStep(new Step(join(name,"=",Algebra.fraction(join("-",factor(b),sign,"<sqrt>",delta.render(),
            "<\\sqrt>"),join("2","·",factor(a))))));
        solution.addStep(new Step(join(name,"=",root.render())));
    }
}
