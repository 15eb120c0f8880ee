/*
 * Runs a circle exercise in one of three modes: the standard form (x − a)² + (y − b)² = r², the
 * general form x² + y² − A·x − B·y + C = 0, or tangent lines through a given point A. Entered
 * values come in through assignProperty and are checked by validateValue. They are kept in
 * per-property Expression fields that getProperty and setPropertyValue read and write by index.
 * computeSolution calls canDerive repeatedly; canDerive dispatches to the derive and solve methods
 * that fill in missing values and record their steps. buildSteps then assembles the summary for
 * the mode, and buildTangentSteps fills the two FontWeight lines prepared by initSolvers.
 */
package app.circle;

import app.core.Assignment;
import app.core.Buffer;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.ErrorMessage;
import app.core.FontStyle;
import app.core.Relation;
import app.core.math.Algebra;
import app.core.math.Bounds;
import app.core.math.StepDescription;
import app.core.math.Constant;
import app.core.Equations;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.TextBuilder;
import app.core.math.Variable;
import app.core.shape.Numeric;
import app.text.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Ćwiczenie dotyczące okręgu.
 */
public class CircleExercise extends ConstructionBase implements ConstructionListener
{
    /**
     * Each value also serves as a solution key through getKey; Standard's 1000 is shared by
     * solveStandardCircle and buildSteps. The values must stay distinct.
     */
    public enum Form
    {
        Standard(1000),
        General(2000),
        Tangent(4000);

        private final int value;

        Form(final int value)
        {
            this.value=value;
        }

        public int getKey()
        {
            return value;
        }
    }

    /**
     * Współrzędne środka w postaci kanonicznej.
     */
    private Expression coefficientA,coefficientB;
    /**
     * Współrzędne środka okręgu.
     */
    private Expression midpointX,midpointY;
    /**
     * Miejsca zerowe funkcji kwadratowej.
     */
    private Expression root1,root2;
    /**
     * Punkt okręgu.
     */
    private Expression pointX,pointY;
    /**
     * Punkty A i B.
     */
    private Expression pointAX,pointAY;
    private Expression pointBX,pointBY;
    /**
     * Równanie ogólne.
     */
    private Expression generalA,generalB,generalC;
    /**
     * Drugie rozwiązania dla współrzędnych punktu okręgu.
     */
    private Expression pointYHint,pointXHint;
    /**
     * Promień.
     */
    private Expression radius;
    /**
     * Set when entered through setDiameter, or copied from circleData by deriveDiameter or
     * deriveRadiusFrom through setPropertyValue.
     */
    private Expression diameter;
    /**
     * Filled the same ways as diameter; deriveDiameter leaves a given perimeter in place and does
     * not replace it with a computed one.
     */
    private Expression perimeter;
    /**
     * Pole koła.
     */
    private Expression area;
    /**
     * Pierwsza prosta styczna do okręgu.
     */
    private FontWeight firstSolver;
    /**
     * Druga prosta styczna do okręgu.
     */
    private FontWeight secondSolver;
    /**
     * Ten obiekt zawiera dane, które ma zastosować ćwiczenie.
     */
    private final Numeric circleData;
    /**
     * Fixed in the constructor; it decides which properties are hidden, which equation getEquation
     * renders, what isSolvable requires and which summaries buildSteps produces.
     */
    private final CircleExercise.Form mode;
    /**
     * Built from the same buffer and symbol map as this exercise, so the labels it renders match
     * the property titles used here.
     */
    private final ExerciseHelper helper;

    /**
     * Ćwiczenie
     * @param mode Typ ćwiczenia.
     * @param circleData Dane okręgu.
     */
    public CircleExercise(final CircleExercise.Form mode,final Numeric circleData)
    {
        // Supplies ExerciseHelper's default buffer; the next constructor then adds the default
        // symbol map, and the four-argument constructor does the work.
        this(mode,circleData,ExerciseHelper.defaultBuffer());
    }

    /**
     * Keeps the caller's buffer and uses ExerciseHelper's default symbol map.
     */
    public CircleExercise(final CircleExercise.Form mode,final Numeric circleData,final Buffer buffer)
    {
        this(mode,circleData,buffer,ExerciseHelper.defaultSymbols());
    }

    public CircleExercise(final CircleExercise.Form mode,final Numeric circleData,final Buffer buffer,
        final LinkedHashMap<Integer,String> symbols)
    {
        // All fields are assigned before the title copying below, which reads this.buffer.
        this.mode=mode;
        this.buffer=buffer;
        this.texts=symbols;
        helper=new ExerciseHelper(buffer,symbols);
        this.circleData=circleData;

        // Copies the titles for perimeter, area, diameter and radius from this exercise's buffer
        // into circleData's buffer, at circleData's own indexes, so steps that circleData produces
        // carry the same titles.
        circleData.getBuffer().setTitle(circleData.getPerimeterIndex(),
            this.buffer.getTitle(Property.Perimeter.ordinal()));
        circleData.getBuffer().setTitle(circleData.getAreaIndex(),
            this.buffer.getTitle(Property.Area.ordinal()));
        circleData.getBuffer().setTitle(circleData.getDiameterIndex(),
            this.buffer.getTitle(Property.Diameter.ordinal()));
        circleData.getBuffer().setTitle(circleData.getRadiusIndex(),
            this.buffer.getTitle(Property.Radius.ordinal()));

        // Midpoint coordinates are hidden in every mode; buildSteps presents the center from
        // coefficientA and coefficientB under the MidpointX point name.
        setHidden(Property.MidpointX.ordinal(),true);
        setHidden(Property.MidpointY.ordinal(),true);

        // Each mode hides the inputs it does not use. Standard keeps a, b, r, the three measures
        // and the point coordinates. General keeps A, B, C and the point coordinates. Tangent
        // keeps a, b, r and both coordinates of point A.
        switch(mode)
        {
            case Standard:
                setHidden(Property.Root0.ordinal(),true);
                setHidden(Property.Root1.ordinal(),true);
                setHidden(Property.Root2.ordinal(),true);
                setHidden(Property.CoefficientGeneralA.ordinal(),true);
                setHidden(Property.CoefficientGeneralB.ordinal(),true);
                setHidden(Property.CoefficientGeneralC.ordinal(),true);
                setHidden(Property.PointBX.ordinal(),true);
                setHidden(Property.PointBY.ordinal(),true);
                setHidden(Property.PointAX.ordinal(),true);
                setHidden(Property.PointAY.ordinal(),true);
                setHidden(Property.Midpoint.ordinal(),true);
                break;

            case General:
                setHidden(Property.Root0.ordinal(),true);
                setHidden(Property.Root1.ordinal(),true);
                setHidden(Property.Root2.ordinal(),true);
                setHidden(Property.CoefficientA.ordinal(),true);
                setHidden(Property.CoefficientB.ordinal(),true);
                setHidden(Property.Radius.ordinal(),true);
                setHidden(Property.Area.ordinal(),true);
                setHidden(Property.Perimeter.ordinal(),true);
                setHidden(Property.Diameter.ordinal(),true);
                setHidden(Property.PointBX.ordinal(),true);
                setHidden(Property.PointBY.ordinal(),true);
                setHidden(Property.PointAX.ordinal(),true);
                setHidden(Property.PointAY.ordinal(),true);
                setHidden(Property.Midpoint.ordinal(),true);
                break;

            case Tangent:
                setHidden(Property.Root0.ordinal(),true);
                setHidden(Property.Root1.ordinal(),true);
                setHidden(Property.Root2.ordinal(),true);
                setHidden(Property.CoefficientGeneralA.ordinal(),true);
                setHidden(Property.CoefficientGeneralB.ordinal(),true);
                setHidden(Property.CoefficientGeneralC.ordinal(),true);
                setHidden(Property.PointBX.ordinal(),true);
                setHidden(Property.PointBY.ordinal(),true);
                setHidden(Property.PointX.ordinal(),true);
                setHidden(Property.PointY.ordinal(),true);
                setHidden(Property.Area.ordinal(),true);
                setHidden(Property.Perimeter.ordinal(),true);
                setHidden(Property.Diameter.ordinal(),true);
                setHidden(Property.Midpoint.ordinal(),true);
                break;

            default:
                break;
        }
    }

    /**
     * Tytuł ćwiczenia.
     * @param form Typ ćwiczenia.
     * @return Tytuł ćwiczenia.
     */
    public static String titleFor(final Form form)
    {
        // Delegates to formTitle, so the exercise title and the solution headers for the same form
        // are identical.
        return formTitle(form);
    }

    /**
     * Zwraca tytuł dla postaci równania.
     * @param form Postać równania.
     * @return Tytuł
     */
    public static String formTitle(final Form form)
    {
        String result;

        switch(form)
        {
            case Standard:
            {
                // The translated text loses its last two characters; a message shorter than two
                // characters would make substring throw.
                final String temp=Messages.get("Postać kanoniczna I");

                result=temp.substring(0,temp.length()-2);
                break;
            }

            case General:
            {
                final String temp=Messages.get("Postać ogólna I");

                result=temp.substring(0,temp.length()-2);
                break;
            }

            case Tangent:
                // The tangent title is used whole, with no characters trimmed.
                result=Messages.get("Styczna do okręgu");
                break;

            default:
                result="";
                break;
        }

        return result;
    }

    /**
     * Buduje zapis równania okręgu w postaci ogólnej.
     * @param a Współczynnik A.
     * @param b Współczynnik B.
     * @param c Współczynnik C.
     * @return Zapis równania.
     */
    private String[] solveGeneral(final Expression a,final Expression b,final Expression c)
    {
        // Passing null for both point coordinates makes solveGeneralWithPoint render the letters x
        // and y.
        return solveGeneralWithPoint(a,b,c,null,null);
    }

    /**
     * Buduje zapis równania okręgu w postaci ogólnej, opcjonalnie z podstawionym punktem.
     * @param a Współczynnik A--może być nullem.
     * @param b Współczynnik B--może być nullem.
     * @param c Współczynnik C--może być nullem.
     * @param x Współrzędna X punktu--może być nullem.
     * @param y Współrzędna Y punktu--może być nullem.
     * @return Zapis równania.
     */
    private String[] solveGeneralWithPoint(final Expression a,final Expression b,final Expression c,
        final Expression x,final Expression y)
    {
        final Expression a1,b1,c1;
        final Expression x1,x2,y1,y2;

        // Each missing coefficient becomes a labeled letter, so the same method can render the
        // symbolic formula. Given coefficients are cloned before they are placed into the equation
        // that is expanded below.
        if(a==null)
        {
            a1=new Variable("A");
            ((Variable)a1).setLabel(buffer.getLabel(Property.CoefficientGeneralA.ordinal()));
        }
        else
            a1=a.clone();

        if(b==null)
        {
            b1=new Variable("B");
            ((Variable)b1).setLabel(buffer.getLabel(Property.CoefficientGeneralB.ordinal()));
        }
        else
            b1=b.clone();

        if(c==null)
        {
            c1=new Variable("C");
            ((Variable)c1).setLabel(buffer.getLabel(Property.CoefficientGeneralC.ordinal()));
        }
        else
            c1=c.clone();

        // Without a point, x² is a variable carrying exponent 2. With a point, the given value is
        // wrapped in a power operation, so it appears as (value)² before expansion.
        if(x==null)
        {
            x1=new Variable(helper.getXName(),helper.getXLabel());

            x2=new Variable(helper.getXName(),helper.getXLabel(),
                new Fraction(2));
        }
        else
        {
            x1=x.clone();
            x2=new Operation(x.clone(),
                new Fraction(2));
        }

        if(y==null)
        {
            y1=new Variable(helper.getYName(),helper.getYLabel());

            y2=new Variable(helper.getYName(),helper.getYLabel(),
                new Fraction(2));
        }
        else
        {
            y1=y.clone();
            y2=new Operation(y.clone(),
                new Fraction(2));
        }

        // Assembles x² + y² − A·x − B·y + C as a single sum, expands it, and sets it equal to 0.
        // Example: A=2, B=4, C=−4 with point (4, 2) gives the terms 16, 4, −8, −8 and −4, which
        // sum to 0, so the point lies on that circle.
        final Operation equation=new Operation(x2,Operation.Operator.Addition);
        String[] result;

        equation.add(y2);
        equation.add(Operation.negate(Operation.multiply(a1,x1)));
        equation.add(Operation.negate(Operation.multiply(b1,y1)));
        equation.add(c1.clone());
        equation.expand();

        result=helper.equation(equation.render(),new Constant(0).render());

        return result;
    }

    /**
     * Zwraca zapis równania dla danej postaci.
     * @param form Postać równania.
     * @return Zapis równania.
     */
    private String[] solutionFor(final Form form)
    {
        String[] result=null;

        // Standard and Tangent both read the standard fields a, b and r. General reads A, B and C;
        // any of these that is still null is shown as its letter.
        if(form==Form.Standard)
            result=solveStandard(this.coefficientA,this.coefficientB,this.radius);
        else if(form==Form.General)
            result=solveGeneral(generalA,generalB,generalC);
        else if(form==Form.Tangent)
            result=solveTangent(this.coefficientA,this.coefficientB,
                this.radius,this.pointAX,this.pointAY);

        return result;
    }

    /**
     * Buduje zapis równania okręgu w postaci kanonicznej.
     * @param a Współczynnik A.
     * @param b Współczynnik B.
     * @param radius Promień.
     * @return Zapis równania.
     */
    private String[] solveStandard(final Expression a,final Expression b,final Expression radius)
    {
        // fixed=false with noDoublePower=true expands each square rather than simplifying it, and
        // no point is substituted.
        return solveStandardFull(a,b,radius,null,null,false,true);
    }

    /**
     * Buduje zapis równania okręgu w postaci kanonicznej.
     * @param a Współczynnik A.
     * @param b Współczynnik B.
     * @param radius Promień.
     * @param x Punkt współrzędna X--może być nullem.
     * @param y Punkt współrzędna Y--może być nullem.
     * @param fixed Czy upraszczać wyrażenia?
     * @param noDoublePower Czy rozwijać nawiasy, gdy nie upraszczamy?
     * @return Zapis równania.
     */
    private String[] solveStandardFull(final Expression a,final Expression b,final Expression radius,
        final Expression x,final Expression y,final boolean fixed,final boolean noDoublePower)
    {
        final Expression a1,b1,radius1;
        final Operation firstSquare,secondSquare,sum;
        String[] result;

        // Null a, b or r become labeled letters, so the same method also renders the symbolic
        // formula (x − a)² + (y − b)² = r².
        if(a==null)
        {
            a1=new Variable("A");
            ((Variable)a1).setLabel(buffer.getLabel(Property.CoefficientA.ordinal()));
        }
        else
            a1=a.clone();

        // A null point coordinate keeps the variable letter; a given one is cloned and substituted
        // into (value − a)².
        final Expression token1=x==null?new Variable(helper.getXName(),helper.getXLabel()):x.clone();

        // The Addition operator with exponent 2, holding token1 and −a, forms the bracket (x −
        // a)².
        firstSquare=new Operation(token1,Operation.Operator.Addition,
            new Fraction(2));
        firstSquare.add(Operation.negate(a1));

        // fixed simplifies the bracket, which becomes a number once everything is known. Otherwise
        // noDoublePower only expands it. With both false the raw substituted form is kept, and
        // buildTangentSteps shows it before the simplified line.
        if(fixed)
            firstSquare.simplify();
        else if(noDoublePower)
            firstSquare.expand();

        if(b==null)
        {
            b1=new Variable("B");
            ((Variable)b1).setLabel(buffer.getLabel(Property.CoefficientB.ordinal()));
        }
        else
            b1=b.clone();

        final Expression token2=y==null?new Variable(helper.getYName(),helper.getYLabel()):y.clone();

        secondSquare=new Operation(token2,Operation.Operator.Addition,
            new Fraction(2));
        secondSquare.add(Operation.negate(b1));

        if(fixed)
            secondSquare.simplify();
        else if(noDoublePower)
            secondSquare.expand();

        sum=new Operation(firstSquare,Operation.Operator.Addition);
        sum.add(secondSquare);

        // The outer sum is expanded under either flag, so only the call with both flags false
        // keeps the unexpanded layout.
        if(fixed || noDoublePower)
            sum.expand();

        if(radius==null)
        {
            radius1=new Variable("r");
            ((Variable)radius1).setLabel(buffer.getLabel(Property.Radius.ordinal()));
        }
        else
            radius1=radius.clone();

        // r² stays apart from the left side and goes to powerEquation as the right-hand side; it
        // is simplified only when fixed.
        final Operation radiusSquare=new Operation(radius1,new Fraction(2));

        if(fixed)
            radiusSquare.simplify();

        result=helper.powerEquation(sum.render(),radiusSquare,null,false);

        return result;
    }

    /**
     * Buduje tabelę z równaniem okręgu i punktem, przez który przechodzi styczna.
     * @param a Współczynnik A.
     * @param b Współczynnik B.
     * @param radius Promień.
     * @param pX Punkt współrzędna X.
     * @param pY Punkt współrzędna Y.
     * @return Zapis tabeli.
     */
    private String[] solveTangent(final Expression a,final Expression b,final Expression radius,
        final Expression pX,final Expression pY)
    {
        // The first cell holds the standard equation in the letters x and y; the second holds
        // point A's coordinates under the PointAX point name.
        final String[] result0=solveStandardFull(a,b,radius,null,null,false,true);
        final String[] result=helper.point(Property.PointAX.ordinal(),pX,pY).toLines();
        // The capacity covers both parts plus the ten markup lines added around them.
        final ArrayList<String> joined=new ArrayList<>(result.length+result0.length+10);

        // Two rows of one column each. Closing tags carry a backslash, because the Java literal
        // "<\\col>" yields <\col>.
        joined.add("<table>");
        joined.add("<row>");
        joined.add("<col>");

        Collections.addAll(joined,result0);

        joined.add("<\\col>");
        joined.add("<\\row>");
        joined.add("<row>");
        joined.add("<col>");

        Collections.addAll(joined,result);

        joined.add("<\\col>");
        joined.add("<\\row>");
        joined.add("<\\table>");

        final String[] result2=new String[joined.size()];
        joined.toArray(result2);

        return result2;
    }

    /**
     * Generuje równanie stycznej.
     * @param a Współczynnik A.
     * @param b Współczynnik B.
     * @param pX Punkt okręgu współrzędna X.
     * @param pY Punkt okręgu współrzędna Y.
     * @param fixed Czy upraszczać wyrażenia?
     * @return Wyrażenie odpowiadające lewej stronie równania stycznej.
     */
    private Expression tangentExpression(final Expression a,final Expression b,
        final Expression pX,final Expression pY,final boolean fixed)
    {
        // Builds (pX − a)(x − a) + (pY − b)(y − b), the left side of the tangent at a point on the
        // circle; the caller sets it equal to r². pX and pY must be non-null because they are
        // cloned unconditionally. Example: a=1, b=2, point (4, 6) gives 3(x − 1) + 4(y − 2).
        final Expression a1,b1,x,y,expression,expr1,expr2;
        Operation token1,token2,token3,token4;

        if(a==null)
        {
            a1=new Variable("A");
            ((Variable)a1).setLabel(buffer.getLabel(Property.CoefficientA.ordinal()));
        }
        else
            a1=a.clone();

        // x and y always stay free variables; only the point's coordinates and the center are
        // substituted.
        x=new Variable(helper.getXName(),helper.getXLabel());

        token1=new Operation(pX.clone(),Operation.Operator.Addition);
        token1.add(Operation.negate(a1));

        // With fixed, each bracket is simplified on its own: (4 − 1) becomes 3 while (x − 1) stays
        // symbolic. The products are never expanded here.
        if(fixed)
            token1.simplify();

        token2=new Operation(x,Operation.Operator.Addition);
        token2.add(Operation.negate(a1));

        if(fixed)
            token2.simplify();

        expr1=new Operation(token1,Operation.Operator.Multiplication);
        ((Operation)expr1).add(token2);

        if(b==null)
        {
            b1=new Variable("B");
            ((Variable)b1).setLabel(buffer.getLabel(Property.CoefficientB.ordinal()));
        }
        else
            b1=b.clone();

        y=new Variable(helper.getYName(),helper.getYLabel());

        token3=new Operation(pY.clone(),Operation.Operator.Addition);
        token3.add(Operation.negate(b1));

        if(fixed)
            token3.simplify();

        token4=new Operation(y,Operation.Operator.Addition);
        token4.add(Operation.negate(b1));

        if(fixed)
            token4.simplify();

        expr2=new Operation(token3,Operation.Operator.Multiplication);
        ((Operation)expr2).add(token4);

        expression=new Operation(expr1,Operation.Operator.Addition);
        ((Operation)expression).add(expr2);

        return expression;
    }

    /**
     * Przygotowuje obiekty prostych stycznych dla podanej postaci.
     * @param kind Postać prostej.
     */
    private void initSolvers(final FontWeight.Kind kind)
    {
        Buffer buffer;

        // A solver is rebuilt only when it is missing or of a different kind; otherwise it is
        // cleared and reused. Switching between General (point on the circle) and SlopeIntercept
        // (point off the circle) therefore produces new FontWeight objects.
        if(firstSolver==null || firstSolver.getKind()!=kind)
        {
            // Each solver gets its own new buffer. a and b are set to the translated names, and
            // the PointAX and PointAY slots take the symbols that this same buffer holds under
            // MidpointX and MidpointY.
            buffer=ProofStep.newBuffer();
            buffer.put(TextStyle.CoefficientA.ordinal(),
                new String[] {Messages.get("a")});
            buffer.put(TextStyle.CoefficientB.ordinal(),
                new String[] {Messages.get("b")});
            buffer.put(TextStyle.PointAX.ordinal(),
                buffer.getSymbols(TextStyle.MidpointX.ordinal()));
            buffer.put(TextStyle.PointAY.ordinal(),
                buffer.getSymbols(TextStyle.MidpointY.ordinal()));

            firstSolver=new FontWeight(kind,buffer);
        }
        else
            firstSolver.clear();

        // The second solver is prepared the same way; buildTangentSteps fills it only when it
        // finds a second tangent.
        if(secondSolver==null || secondSolver.getKind()!=kind)
        {
            buffer=ProofStep.newBuffer();
            buffer.put(TextStyle.CoefficientA.ordinal(),
                new String[] {Messages.get("a")});
            buffer.put(TextStyle.CoefficientB.ordinal(),
                new String[] {Messages.get("b")});
            buffer.put(TextStyle.PointAX.ordinal(),
                buffer.getSymbols(TextStyle.MidpointX.ordinal()));
            buffer.put(TextStyle.PointAY.ordinal(),
                buffer.getSymbols(TextStyle.MidpointY.ordinal()));

            secondSolver=new FontWeight(kind,buffer);
        }
        else
            secondSolver.clear();
    }

    /**
     * Buduje rozwiązanie zadania.
     */
    private void buildSteps()
    {
        Step step;
        Solution solution;

        // Replaces the whole solutions list, so every call starts from an empty list.
        solutions=new ArrayList<>();
        solution=new Solution();

        // Standard mode shows the entered equation, then the general form built from generalA,
        // generalB and generalC. If these were never computed, solutionFor shows the letters A, B
        // and C instead.
        if(mode==Form.Standard)
        {
            solution.setTitle(formTitle(Form.Standard));

            step=new Step(getEquation());
            solution.addStep(step);

            solutions.add(solution);

            solution=new Solution();
            solution.setTitle(formTitle(Form.General));

            step=new Step(solutionFor(Form.General));
            solution.addStep(step);

            solutions.add(solution);
        }
        else if(mode==Form.General)
        {
            solution.setTitle(formTitle(Form.General));

            step=new Step(getEquation());
            solution.addStep(step);
            solutions.add(solution);

            solution=new Solution();
            solution.setTitle(formTitle(Form.Standard));
            // General mode takes the standard form from the solution that solveStandardCircle
            // stored under Form.Standard.getKey().
            solution.setContent(getSolution(Form.Standard.getKey()));
            solutions.add(solution);
        }
        else if(mode==Form.Tangent)
        {
            // Tangent mode produces a single solution holding every step from buildTangentSteps.
            // The early return skips the point, radius and center summaries below.
            solution.setTitle(Messages.get("Równanie stycznej przechodzącej przez punkt"));

            solution.setContent(buildTangentSteps());

            solutions.add(solution);
            return;
        }

        // A given x with both coordinates present means y was derived, so the summary reads the
        // solution recorded under PointY; the next block does the same for a given y.
        if(pointX!=null && pointY!=null && given.contains(Property.PointX.ordinal()))
        {
            solution=new Solution();
            solution.setTitle(Messages.get("Wartość w x"));

            solution.addSolution(getSolution(Property.PointY.ordinal()),0);

            solutions.add(solution);
        }

        if(pointX!=null && pointY!=null && given.contains(Property.PointY.ordinal()))
        {
            solution=new Solution();
            solution.setTitle(Messages.get("Wartość w y"));

            solution.addSolution(getSolution(Property.PointX.ordinal()),0);

            solutions.add(solution);
        }

        // A radius summary appears only when the radius came from a given diameter, area or
        // perimeter; a given radius needs none.
        if(radius!=null && (given.contains(Property.Diameter.ordinal()) ||
            given.contains(Property.Area.ordinal()) || given.contains(Property.Perimeter.ordinal())))
        {
            solution=new Solution();
            solution.setTitle(Messages.get("Promień okręgu"));
            solution.setContent(getSolution(Property.Radius.ordinal()));
            solutions.add(solution);
        }

        // The center is shown as the point (a, b) under the MidpointX point name, first as the
        // generic formula and then with the values.
        if(coefficientA!=null && coefficientB!=null)
        {
            solution=new Solution();
            solution.setTitle(Messages.get("Środek okręgu"));

            step=new Step(helper.pointFormula(Property.MidpointX.ordinal()));
            solution.addStep(step);

            step=new Step(helper.point(Property.MidpointX.ordinal(),coefficientA,coefficientB).toLines());
            solution.addStep(step);

            solutions.add(solution);
        }
    }

    /**
     * Czyści drugie rozwiązania współrzędnych.
     */
    private void resetHints()
    {
        // With both hints null, hasHint reports false until a quadratic with two roots sets a hint
        // again.
        pointXHint=null;
        pointYHint=null;
    }

    /**
     * Wylicza właściwość okręgu, jeśli pozwalają na to znane właściwości.
     * @param p Właściwość, którą próbuje się wyliczyć.
     * @param filled Zbiór znanych (zapełnionych) właściwości.
     * @return Czy właściwość została wyliczona.
     */
    private boolean canDerive(final Property p,final ArrayList<Integer> filled)
    {
        // Returns true only after running the matching derivation, and only when p is not yet in
        // filled, so computeSolution does not derive a value it already holds.
        boolean result=false;

        if(!filled.contains(p.ordinal()))
        {
            switch(p)
            {
                // A point coordinate comes from the standard form when a, b, r and the other
                // coordinate are filled. Otherwise it comes from the general form when A, B, C and
                // the other coordinate are filled. The standard form wins when both are available.
                case PointX:
                    if(filled.contains(Property.CoefficientA.ordinal()) &&
                        filled.contains(Property.CoefficientB.ordinal()) &&
                        filled.contains(Property.Radius.ordinal()) &&
                        filled.contains(Property.PointY.ordinal()))
                    {
                        solveStandardForPoint(p);
                        result=true;
                    }
                    else if(filled.contains(Property.CoefficientGeneralA.ordinal()) &&
                        filled.contains(Property.CoefficientGeneralB.ordinal()) &&
                        filled.contains(Property.CoefficientGeneralC.ordinal()) &&
                        filled.contains(Property.PointY.ordinal()))
                    {
                        solveGeneralForPoint(p);
                        result=true;
                    }
                    break;

                case PointY:
                    if(filled.contains(Property.CoefficientA.ordinal()) &&
                        filled.contains(Property.CoefficientB.ordinal()) &&
                        filled.contains(Property.Radius.ordinal()) &&
                        filled.contains(Property.PointX.ordinal()))
                    {
                        solveStandardForPoint(p);
                        result=true;
                    }
                    else if(filled.contains(Property.CoefficientGeneralA.ordinal()) &&
                        filled.contains(Property.CoefficientGeneralB.ordinal()) &&
                        filled.contains(Property.CoefficientGeneralC.ordinal()) &&
                        filled.contains(Property.PointX.ordinal()))
                    {
                        solveGeneralForPoint(p);
                        result=true;
                    }
                    break;

                // The diameter is checked before the perimeter and the area, so when several
                // measures are given the radius is taken from the diameter.
                case Radius:
                    if(filled.contains(Property.Diameter.ordinal()))
                    {
                        deriveRadiusFrom(Property.Diameter);
                        result=true;
                    }
                    else if(filled.contains(Property.Perimeter.ordinal()))
                    {
                        deriveRadiusFrom(Property.Perimeter);
                        result=true;
                    }
                    else if(filled.contains(Property.Area.ordinal()))
                    {
                        deriveRadiusFrom(Property.Area);
                        result=true;
                    }
                    break;

                // CoefficientGeneralA stands for the whole general triple:
                // computeGeneralCoefficients sets A, B and C together, and computeSolution marks
                // all three as derived.
                case CoefficientGeneralA:
                    if(filled.contains(Property.CoefficientA.ordinal()) &&
                        filled.contains(Property.CoefficientB.ordinal()) &&
                        filled.contains(Property.Radius.ordinal()))
                    {
                        computeGeneralCoefficients();
                        result=true;
                    }
                    break;

                // In the same way, CoefficientA stands for a, b and r, which solveStandardCircle
                // computes together from A, B and C.
                case CoefficientA:
                    if(filled.contains(Property.CoefficientGeneralA.ordinal()) &&
                        filled.contains(Property.CoefficientGeneralB.ordinal()) &&
                        filled.contains(Property.CoefficientGeneralC.ordinal()))
                    {
                        solveStandardCircle();
                        result=true;
                    }
                    break;

                // The diameter comes from a radius, given or derived; deriveDiameter also fills
                // the perimeter and the area unless they were given.
                case Diameter:
                    if(filled.contains(Property.Radius.ordinal()))
                    {
                        deriveDiameter();
                        result=true;
                    }
                    break;

                default:
                    break;
            }
        }

        return result;
    }

    @Override
    public String[] getEquation()
    {
        // Renders the equation for the exercise's own mode; in Tangent mode this is the two-row
        // table built by solveTangent.
        return solutionFor(mode);
    }

    @Override
    public String getTitle()
    {
        return titleFor(mode);
    }

    @Override
    public ArrayList<Solution> getTheory()
    {
        // Collects five fixed reference solutions. They are the standard and general equations,
        // the center and radius formulas, and three formulas from circleData's formula set
        // rendered with circleData's buffer. No entered value is used.
        final ArrayList<Solution> result=new ArrayList<>();
        Solution solution;
        Step step;

        solution=new Solution();
        solution.setTitle(formTitle(Form.Standard));

        step=new Step(helper.standardEquation());
        solution.addStep(step);

        result.add(solution);

        solution=new Solution();
        solution.setTitle(formTitle(Form.General));

        step=new Step(helper.generalEquation());
        solution.addStep(step);

        result.add(solution);

        solution=new Solution();
        solution.setTitle(Messages.get("Środek okręgu"));

        step=new Step(helper.pointFormula(Property.MidpointX.ordinal()));
        solution.addStep(step);

        result.add(solution);

        solution=new Solution();
        solution.setTitle(Messages.get("Promień okręgu"));

        step=new Step(helper.radiusFormula());
        solution.addStep(step);

        result.add(solution);

        solution=new Solution();
        solution.setTitle(Messages.get("Okrąg"));

        step=new Step(formatFormula(circleData.getFormulaSet().getFirst(),circleData.getBuffer()));
        solution.addStep(step);

        step=new Step(formatFormula(circleData.getFormulaSet().getSecond(),circleData.getBuffer()));
        solution.addStep(step);

        step=new Step(formatFormula(circleData.getFormulaSet().getThird(),circleData.getBuffer()));
        solution.addStep(step);

        result.add(solution);

        return result;
    }

    @Override
    public void clearDerived()
    {
        // Each derived property is set back to null through setPropertyValue, which raises no
        // change notification. Its annotation is removed only when one exists. The hints are
        // cleared too, because they come from derived point coordinates.
        for(final int p : derived)
        {
            setPropertyValue(p,null);

            if(getAnnotation(p)!=null)
                setAnnotation(p,null);
        }

        resetHints();
        super.clearDerived();
    }

    @Override
    public void clear()
    {
        // Resets every value field and both hints. firstSolver, secondSolver and circleData keep
        // their state; initSolvers and the derive methods clear them before they are reused.
        coefficientA=null;
        coefficientB=null;
        pointAX=null;
        pointAY=null;
        root1=null;
        root2=null;
        pointX=null;
        pointY=null;
        generalA=null;
        generalB=null;
        generalC=null;
        pointBX=null;
        pointBY=null;
        midpointX=null;
        midpointY=null;
        area=null;
        radius=null;
        diameter=null;
        perimeter=null;
        resetHints();
        super.clear();
    }

    @Override
    public boolean isSolvable()
    {
        final boolean result;

        // Standard needs a and b plus any one of radius, diameter, perimeter or area. General
        // needs A, B and C. Tangent needs a, b, r and both coordinates of point A. Only given
        // values count, not derived ones.
        if(mode==Form.Standard)
            result=given.contains(Property.CoefficientA.ordinal()) &&
                given.contains(Property.CoefficientB.ordinal()) &&
                (given.contains(Property.Radius.ordinal()) ||
                given.contains(Property.Diameter.ordinal()) ||
                given.contains(Property.Perimeter.ordinal()) ||
                given.contains(Property.Area.ordinal()));
        else if(mode==Form.General)
            result=given.contains(Property.CoefficientGeneralA.ordinal()) &&
                given.contains(Property.CoefficientGeneralB.ordinal()) &&
                given.contains(Property.CoefficientGeneralC.ordinal());
        else if(mode==Form.Tangent)
            result=given.contains(Property.CoefficientA.ordinal()) &&
                given.contains(Property.CoefficientB.ordinal()) &&
                given.contains(Property.Radius.ordinal()) &&
                given.contains(Property.PointAX.ordinal()) &&
                given.contains(Property.PointAY.ordinal());
        else
            result=given.contains(Property.PointAX.ordinal()) &&
                given.contains(Property.PointAY.ordinal()) &&
                given.contains(Property.PointBX.ordinal()) &&
                given.contains(Property.PointBY.ordinal());

        return result;
    }

    @Override
    public Assignment assignProperty(final int index,final Expression expression)
    {
        // An index outside the Property enum throws ArrayIndexOutOfBoundsException here.
        final Property p=Property.values()[index];

        // A null expression skips reset and validation and goes straight to its setter, which
        // clears the field. A non-null one resets the property first, and it is rejected, with the
        // assignment returned, when checkValue reports errors.
        if(hasValue(expression))
        {
            resetProperty(index);

            final Assignment assignment=checkValue(index,expression);

            if(assignment.hasErrors())
                return assignment;
        }

        switch(p)
        {
            case CoefficientA:
                setCoefficientA(expression);
                break;

            case CoefficientB:
                setCoefficientB(expression);
                break;

            case PointAX:
                setPointAX(expression);
                break;

            case PointAY:
                setPointAY(expression);
                break;

            case PointX:
                setPointX(expression);
                break;

            case PointY:
                setPointY(expression);
                break;

            case Root1:
                setRoot1(expression);
                break;

            case Root2:
                setRoot2(expression);
                break;

            case CoefficientGeneralA:
                setCoefficientGeneralA(expression);
                break;

            case CoefficientGeneralB:
                setCoefficientGeneralB(expression);
                break;

            case CoefficientGeneralC:
                setCoefficientGeneralC(expression);
                break;

            case PointBX:
                setPointBX(expression);
                break;

            case PointBY:
                setPointBY(expression);
                break;

            case MidpointX:
                setMidpointX(expression);
                break;

            case MidpointY:
                setMidpointY(expression);
                break;

            case Diameter:
                setDiameter(expression);
                break;

            case Radius:
                setRadius(expression);
                break;

            case Area:
                setArea(expression);
                break;

            case Perimeter:
                setPerimeter(expression);
                break;

            default:
                break;
        }

        // Null means the value was stored; callers receive an Assignment only when a value is
        // rejected.
        return null;
    }

    @Override
    protected Assignment validateValue(final int index,final Expression expression)
    {
        final Property p;
        final Assignment assignment;
        final Bounds bounds;

        // The assignment carries the property's symbols. Bounds starts from the expression's
        // numeric value, and any limits found below are attached through setBounds.
        p=Property.values()[index];
        assignment=new Assignment(index,buffer.getSymbols(index));
        bounds=new Bounds(expression.getValue());

        // An expression that still contains a variable gets only a validity check and no range
        // check, because it has no single numeric value.
        if(Operation.containsVariable(expression))
        {
            if(!Equations.isValid(expression))
                assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error,
                    Messages.get("Niepoprawna wartość")));

            return assignment;
        }

        // An invalid numeric value is reported on its own, with no bounds attached.
        if(MathUtil.isInvalid(bounds.getValue()))
        {
            assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error,
                Messages.get("Niepoprawna wartość")));

            return assignment;
        }

        // A and B of the general form can get a lower bound on their magnitude, C an upper bound,
        // and the four measures a lower bound of 0. Each limit is added only when the entered
        // value breaks it.
        switch(p)
        {
            case CoefficientGeneralA:
            {
                if(generalB!=null && generalC!=null)
                {
                    final double D,A1;

                    // In the general form, radius² is (A² + B²)/4 − C. It stays ≥ 0 while A² ≥ 4C
                    // − B², so |A| is bounded below by √(4C − B²). Example: B=2, C=5 gives
                    // D=16 and a minimum of 4, at which the radius is exactly 0.
                    D=(generalC.getValue()*4)-MathUtil.pow(generalB.getValue(),2);
                    A1=MathUtil.pow(D,0.5);

                    // The minimum is tightened only when both the entered |A| and the current
                    // minimum are below √D; a larger existing minimum is left as it is. With B=2
                    // and C=5, entering A=3 sets the minimum to 4.
                    if(MathUtil.isBelow(Math.abs(bounds.getValue()),A1)&&
                        MathUtil.isBelow(bounds.getMinimum(),A1))
                    {
                        bounds.setMinimum(A1);
                        bounds.setHasMinimum(true);
                    }
                }
                break;
            }

            case CoefficientGeneralB:
            {
                if(generalA!=null && generalC!=null)
                {
                    final double B1,D;

                    // Same bound with the roles of A and B swapped: |B| ≥ √(4C − A²).
                    D=(generalC.getValue()*4)-MathUtil.pow(generalA.getValue(),2);
                    B1=MathUtil.pow(D,0.5);

                    if(MathUtil.isBelow(Math.abs(bounds.getValue()),B1)&&
                        MathUtil.isBelow(bounds.getMinimum(),B1))
                    {
                        bounds.setMinimum(B1);
                        bounds.setHasMinimum(true);
                    }
                }
                break;
            }

            case CoefficientGeneralC:
            {
                if(generalA!=null && generalB!=null)
                {
                    final double D;

                    // radius² = (A² + B²)/4 − C is non-negative only while C ≤ (A² + B²)/4, so
                    // that quotient becomes the maximum. Example: A=4, B=2 gives a maximum of 5,
                    // and C=6 would leave radius² = −1.
                    D=((MathUtil.pow(generalA.getValue(),2)+MathUtil.pow(generalB.getValue(),2)))/4.0;

                    if(MathUtil.isAbove(bounds.getValue(),D)&&
                        MathUtil.isAbove(bounds.getMaximum(),D))
                    {
                        bounds.setMaximum(D);
                        bounds.setHasMaximum(true);
                    }
                }
                break;
            }

            case Perimeter:
            {
                // Dolna granica obwodu: 0.
                if(bounds.getValue()<=0)
                {
                    // A non-positive value, 0 included, is answered with a minimum of 0; positive
                    // values leave the bounds untouched. Area, diameter and radius below follow
                    // the same rule.
                    bounds.setMinimum(0.0);
                    bounds.setHasMinimum(true);
                }

                break;
            }

            case Area:
            {
                // Dolna granica pola: 0.
                if(bounds.getValue()<=0)
                {
                    bounds.setMinimum(0.0);
                    bounds.setHasMinimum(true);
                }

                break;
            }

            case Diameter:
            {
                // Dolna granica średnicy: 0.
                if(bounds.getValue()<=0)
                {
                    bounds.setMinimum(0.0);
                    bounds.setHasMinimum(true);
                }

                break;
            }

            case Radius:
            {
                // Dolna granica promienia: 0.
                if(bounds.getValue()<=0)
                {
                    bounds.setMinimum(0.0);
                    bounds.setHasMinimum(true);
                }

                break;
            }

            default:
                break;
        }

        setBounds(assignment,bounds.getMinimum(),bounds.hasMinimum(),bounds.getMaximum(),bounds.hasMaximum());

        return assignment;
    }

    @Override
    public void setPropertyValue(final int index,final Expression expression)
    {
        // Stores a value without calling onPropertyChanged, unlike the public setters. The
        // derivations and clearDerived write through here, so computed values raise no change
        // notification.
        final Property p=Property.values()[index];

        switch(p)
        {
            case PointX:
                pointX=expression;
                break;

            case PointY:
                pointY=expression;
                break;

            case Root1:
                root1=expression;
                break;

            case Root2:
                root2=expression;
                break;

            case CoefficientA:
                coefficientA=expression;
                break;

            case CoefficientB:
                coefficientB=expression;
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

            case MidpointX:
                midpointX=expression;
                break;

            case MidpointY:
                midpointY=expression;
                break;

            case PointAX:
                pointAX=expression;
                break;

            case PointAY:
                pointAY=expression;
                break;

            case PointBX:
                pointBX=expression;
                break;

            case PointBY:
                pointBY=expression;
                break;

            case Area:
                area=expression;
                break;

            case Perimeter:
                perimeter=expression;
                break;

            case Diameter:
                diameter=expression;
                break;

            case Radius:
                radius=expression;
                break;

            // Root0 shares the root1 field. Clearing it to null is skipped when Root1 was given,
            // so clearDerived on a derived Root0 leaves an entered first root in place.
            case Root0:
                if(expression==null && given.contains(Property.Root1.ordinal()))
                {
                    // Podany pierwszy pierwiastek nie jest zerowany.
                }
                else
                    root1=expression;

                break;

            default:
                break;
        }
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Oblicza średnicę, obwód i pole na podstawie promienia.
     */
    public void deriveDiameter()
    {
        int p;

        // circleData is a shared scratch object: it is cleared, given only the radius, and then
        // asked for each measure it can supply.
        if(radius!=null && circleData!=null)
        {
            p=Property.Diameter.ordinal();
            circleData.clear();
            circleData.setRadius(radius);

            // Every measure follows the same sequence: startSolution, compute in circleData,
            // append its steps, record the dependency on Radius, store the value, append the
            // measure's own steps, and finishSolution.
            if(circleData.getDiameter()!=null)
            {
                startSolution(p);

                circleData.computeProperty(circleData.getDiameterIndex());
                appendSteps(p,circleData.getSteps(circleData.getDiameterIndex()));
                setDependencies(p,new int[] {Property.Radius.ordinal()});
                setPropertyValue(p,circleData.getDiameter());
                appendSteps(p,circleData.getDiameterSteps());
                finishSolution(p);
            }

            // A given perimeter or area is skipped and not overwritten. The diameter has no such
            // guard; canDerive calls this method only when Diameter is not yet filled.
            if(!given.contains(Property.Perimeter.ordinal()) && circleData.getPerimeter()!=null)
            {
                p=Property.Perimeter.ordinal();
                startSolution(p);

                circleData.computeProperty(circleData.getPerimeterIndex());
                appendSteps(p,circleData.getSteps(circleData.getPerimeterIndex()));
                setDependencies(p,new int[] {Property.Radius.ordinal()});
                setPropertyValue(p,circleData.getPerimeter());
                appendSteps(p,circleData.getPerimeterSteps());
                finishSolution(p);
            }

            if(!given.contains(Property.Area.ordinal()) && circleData.getArea()!=null)
            {
                p=Property.Area.ordinal();
                startSolution(p);

                circleData.computeProperty(circleData.getAreaIndex());
                appendSteps(p,circleData.getSteps(circleData.getAreaIndex()));
                setDependencies(p,new int[] {Property.Radius.ordinal()});
                setPropertyValue(p,circleData.getArea());
                appendSteps(p,circleData.getAreaSteps());
                finishSolution(p);
            }
        }
    }

    /**
     * Oblicza promień na podstawie średnicy, obwodu lub pola, a z niego pozostałe wielkości.
     * @param property Podana wielkość.
     */
    public void deriveRadiusFrom(final Property property)
    {
        // Reads the given measure through getProperty; nothing happens when it is null.
        final Expression value=getProperty(property.ordinal());
        int p;

        if(value!=null && circleData!=null)
        {
            final int radiusIndex=Property.Radius.ordinal();

            // Only the source measure is set in the cleared circleData, so every other measure is
            // worked out from it, and each records the source as its dependency. For a perimeter
            // of 10π the radius is 10π / 2π = 5.
            circleData.clear();

            switch(property)
            {
                case Diameter:
                    circleData.setDiameter(value);
                    break;

                case Area:
                    circleData.setArea(value);
                    break;

                case Perimeter:
                    circleData.setPerimeter(value);
                    break;

                default:
                    break;
            }

            if(circleData.getRadius()!=null)
            {
                startSolution(radiusIndex);

                circleData.computeProperty(circleData.getRadiusIndex());
                appendSteps(radiusIndex,circleData.getSteps(circleData.getRadiusIndex()));
                setDependencies(radiusIndex,new int[] {property.ordinal()});
                setPropertyValue(radiusIndex,circleData.getRadius());
                appendSteps(radiusIndex,circleData.getRadiusSteps());
                finishSolution(radiusIndex);
            }

            // The source measure itself is skipped, so a given value keeps its entered form.
            if(property!=Property.Diameter && circleData.getDiameter()!=null)
            {
                p=Property.Diameter.ordinal();
                startSolution(p);

                circleData.computeProperty(circleData.getDiameterIndex());
                appendSteps(p,circleData.getSteps(circleData.getDiameterIndex()));
                setDependencies(p,new int[] {property.ordinal()});
                setPropertyValue(p,circleData.getDiameter());
                appendSteps(p,circleData.getDiameterSteps());
                finishSolution(p);
            }

            if(property!=Property.Area && circleData.getArea()!=null)
            {
                p=Property.Area.ordinal();
                startSolution(p);

                circleData.computeProperty(circleData.getAreaIndex());
                appendSteps(p,circleData.getSteps(circleData.getAreaIndex()));
                setDependencies(p,new int[] {property.ordinal()});
                setPropertyValue(p,circleData.getArea());
                appendSteps(p,circleData.getAreaSteps());
                finishSolution(p);
            }

            if(property!=Property.Perimeter && circleData.getPerimeter()!=null)
            {
                p=Property.Perimeter.ordinal();
                startSolution(p);

                circleData.computeProperty(circleData.getPerimeterIndex());
                appendSteps(p,circleData.getSteps(circleData.getPerimeterIndex()));
                setDependencies(p,new int[] {property.ordinal()});
                setPropertyValue(p,circleData.getPerimeter());
                appendSteps(p,circleData.getPerimeterSteps());
                finishSolution(p);
            }
        }
    }

    /**
     * Oblicza współczynniki postaci ogólnej na podstawie postaci kanonicznej.
     */
    public void computeGeneralCoefficients()
    {
        // Writes the fields directly, without change notifications. A = 2a and B = 2b, with a
        // plain constant 0 when the center coordinate is zero, and C = a² + b² − r². Example: a=1,
        // b=2, r=3 gives A=2, B=4, C=1+4−9=−4. This matches the sign convention x² + y² − A·x −
        // B·y + C = 0 used by solveGeneralWithPoint.
        if(this.coefficientA!=null && this.coefficientB!=null && radius!=null)
        {
            if(this.coefficientA.isZero())
                generalA=new Constant(0);
            else
                generalA=Operation.multiply(this.coefficientA,new Constant(2));

            if(this.coefficientB.isZero())
                generalB=new Constant(0);
            else
                generalB=Operation.multiply(this.coefficientB,new Constant(2));

            generalC=Operation.sum(Operation.power(this.coefficientA,new Fraction(2)),
                Operation.power(this.coefficientB,new Fraction(2)),
                Operation.negate(Operation.power(radius,new Fraction(2))));
        }
    }

    /**
     * Wyznacza współrzędną punktu okręgu z postaci ogólnej.
     * @param p Szukana współrzędna.
     */
    public void solveGeneralForPoint(final Property p)
    {
        final int index;
        final Property known;
        final Expression secondExpression;
        final Expression token1,token2,token3,token4;
        Expression discriminantExpression;
        Solution solution;
        Step step;

        // known is the coordinate that must already have a value; p is the coordinate being solved
        // for.
        if(p==Property.PointX)
            known=Property.PointY;
        else
            known=Property.PointX;

        secondExpression=getProperty(known.ordinal());

        if(secondExpression!=null && generalA!=null && generalB!=null && generalC!=null)
        {
            index=p.ordinal();
            startSolution(index);

            solution=getSolution(index);

            // For x, the linear coefficient comes from A and the known coordinate's term from B;
            // for y the two roles swap.
            if(p==Property.PointX)
            {
                token1=generalA;
                token2=generalB;
            }
            else
            {
                token1=generalB;
                token2=generalA;
            }

            // Steps are inserted in display order: the general equation, the known coordinate, the
            // equation with the point substituted, then the quadratic. A coordinate field that is
            // still null keeps its letter in the substituted equation.
            step=new Step(solveGeneral(generalA,generalB,generalC));
            solution.insertStep(step);

            // Podana współrzędna.
            step=new Step(helper.assignment(known.ordinal(),secondExpression));
            solution.insertStep(step);

            // Podstawienie punktu.
            step=new Step(solveGeneralWithPoint(generalA,generalB,generalC,pointX,pointY));
            solution.insertStep(step);

            // Równanie kwadratowe.
            final QuadraticSolver solver=new QuadraticSolver(QuadraticSolver.Kind.Standard);

            solver.getVariable().setTitle(buffer.getTitle(index));
            // Substituting a known y into x² + y² − A·x − B·y + C = 0 leaves x² − A·x + (y² − B·y
            // + C) = 0, so the coefficients are 1, −A and y² − B·y + C. Example: A=2, B=4, C=−4
            // and y=2 give x² − 2x − 8 = 0, with roots 4 and −2.
            solver.setA(new Constant(1));
            solver.setB(Operation.negate(token1));

            token3=Operation.power(secondExpression,new Fraction(2));
            token4=Operation.multiply(Operation.negate(token2),secondExpression);

            discriminantExpression=Operation.sum(token3,token4,generalC);

            solver.setC(discriminantExpression);

            step=solver.getEquationStep();
            solution.insertStep(step);

            // The discriminant and its square root are attached as sub-solutions before the number
            // of roots is checked.
            addSubSolution(index,solver.buildSolution(QuadraticKey.Discriminant.ordinal(),true),0);
            addSubSolution(index,solver.buildSolution(QuadraticKey.DiscriminantSquareRoot.ordinal(),true),0);

            // With no real roots, the coordinate is set to a Variable carrying the no-solution
            // message rather than left null, so the field is non-null and isFixed returns true for
            // it.
            if(solver.hasNoRoots())
            {
                addSubSolution(index,solver.buildSolution(QuadraticKey.Root1.ordinal(),true),0);
                setPropertyValue(index,new Variable("0s",
                    new String[] {Messages.get("Brak rozwiązań")}));
            }
            else if(solver.hasSingleRoot())
            {
                discriminantExpression=solver.getFirstRoot();

                addSubSolution(index,solver.buildSolution(QuadraticKey.Root0.ordinal(),true),0);
                step=new Step(helper.assignment(index,discriminantExpression),0,0,FontStyle.NormalBold);
                solution.insertStep(step);
                setPropertyValue(index,discriminantExpression);
            }
            else
            {
                // With two roots, the first becomes the value and the second is kept as a hint,
                // which getHint and hasHint expose.
                addSubSolution(index,solver.buildSolution(QuadraticKey.Root1.ordinal(),true),0);
                addSubSolution(index,solver.buildSolution(QuadraticKey.Root2.ordinal(),true),0);

                step=new Step(new String[] {Messages.get("Dwa rozwiązania:")},0,0);
                solution.insertStep(step);

                step=new Step(helper.assignment(index,solver.getFirstRoot()),0,0,FontStyle.NormalBold);
                solution.insertStep(step);

                step=new Step(helper.assignment(index,solver.getSecondRoot()),0,0,FontStyle.NormalBold);
                solution.insertStep(step);

                setPropertyValue(index,solver.getFirstRoot());
                setHint(index,solver.getSecondRoot());
            }

            finishSolution(index);
        }
    }

    /**
     * Wyznacza współrzędną punktu okręgu z postaci kanonicznej.
     * @param p Szukana współrzędna.
     */
    public void solveStandardForPoint(final Property p)
    {
        final Property known;
        final int index;
        final Expression secondExpression,a,b;
        Expression token1;
        Operation quadraticB;
        QuadraticSolver solver;
        Solution solution;
        Step step;

        if(p==Property.PointX)
            known=Property.PointY;
        else
            known=Property.PointX;

        secondExpression=getProperty(known.ordinal());

        if(secondExpression!=null && this.coefficientA!=null && this.coefficientB!=null &&
            radius!=null)
        {
            index=p.ordinal();
            startSolution(index);

            solution=getSolution(index);

            // a is the center coordinate on the unknown's axis and b the one on the known axis;
            // for y the standard coefficients swap roles.
            if(p==Property.PointX)
            {
                a=this.coefficientA;
                b=this.coefficientB;
            }
            else
            {
                a=this.coefficientB;
                b=this.coefficientA;
            }

            step=new Step(solveStandard(this.coefficientA,this.coefficientB,radius));
            solution.insertStep(step);

            // Podana współrzędna.
            step=new Step(helper.assignment(known.ordinal(),secondExpression));
            solution.insertStep(step);

            // Podstawienie punktu.
            step=new Step(solveStandardFull(this.coefficientA,this.coefficientB,
                radius,pointX,pointY,false,true));
            solution.insertStep(step);

            // The displayed equation squares the known bracket and expands the unknown one. The x
            // term stays first and the y term second, whichever coordinate is known, and r² is
            // subtracted at the end.
            if(known==Property.PointX)
            {
                quadraticB=new Operation(new Operation(Operation.plus(secondExpression,Operation.negate(b)),
                    new Fraction(2)),Operation.Operator.Addition);

                token1=new Variable(helper.getYName(),helper.getYLabel());

                final Operation square=new Operation(token1,Operation.Operator.Addition,
                    new Fraction(2));
                square.add(Operation.negate(a));
                square.expand();

                quadraticB.add(square);
            }
            else
            {
                token1=new Variable(helper.getXName(),helper.getXLabel());

                final Operation square=new Operation(token1,Operation.Operator.Addition,
                    new Fraction(2));
                square.add(Operation.negate(a));
                square.expand();

                quadraticB=new Operation(square,Operation.Operator.Addition);
                quadraticB.add(new Operation(Operation.plus(secondExpression,Operation.negate(b)),
                    new Fraction(2)));
            }

            quadraticB.add(Operation.negate(Operation.power(radius,new Fraction(2))));

            step=new Step(helper.equation(quadraticB.render(),new Constant(0).render()));
            solution.insertStep(step);

            // Równanie kwadratowe.
            solver=new QuadraticSolver(QuadraticSolver.Kind.Standard);

            solver.getVariable().setTitle(buffer.getTitle(index));
            solver.setA(new Constant(1));
            // Expanding (x − a)² + (k − b)² − r² = 0 gives leading coefficient 1, linear
            // coefficient −2a and constant a² + (k − b)² − r². Example: a=1, b=2, r=3, y=2 gives
            // x² − 2x − 8 = 0, the same roots 4 and −2 as the general form with A=2, B=4, C=−4.
            solver.setB(Operation.multiply(a,new Constant(-2)));
            solver.setC(Operation.sum(Operation.power(a,new Fraction(2)),
                Operation.power(Operation.plus(secondExpression,Operation.negate(b)),new Fraction(2)),
                Operation.negate(Operation.power(radius,new Fraction(2)))));

            step=solver.getEquationStep();
            solution.insertStep(step);

            addSubSolution(index,solver.buildSolution(QuadraticKey.Discriminant.ordinal(),true),0);
            addSubSolution(index,solver.buildSolution(QuadraticKey.DiscriminantSquareRoot.ordinal(),true),0);

            // Roots are handled as in solveGeneralForPoint. No roots stores the no-solution
            // Variable, one root is stored as the value, and two roots store the first and keep
            // the second as a hint.
            if(solver.hasNoRoots())
            {
                addSubSolution(index,solver.buildSolution(QuadraticKey.Root1.ordinal(),true),0);
                setPropertyValue(index,new Variable("0s",
                    new String[] {Messages.get("Brak rozwiązań")}));
            }
            else if(solver.hasSingleRoot())
            {
                addSubSolution(index,solver.buildSolution(QuadraticKey.Root0.ordinal(),true),0);

                token1=solver.getFirstRoot();
                step=new Step(helper.assignment(index,token1),0,0,FontStyle.NormalBold);
                solution.insertStep(step);
                setPropertyValue(index,token1);
            }
            else
            {
                addSubSolution(index,solver.buildSolution(QuadraticKey.Root1.ordinal(),true),0);
                addSubSolution(index,solver.buildSolution(QuadraticKey.Root2.ordinal(),true),0);

                step=new Step(new String[] {Messages.get("Dwa rozwiązania:")},0,0);
                solution.insertStep(step);

                step=new Step(helper.assignment(index,solver.getFirstRoot()),0,0,FontStyle.NormalBold);
                solution.insertStep(step);

                step=new Step(helper.assignment(index,solver.getSecondRoot()),0,0,FontStyle.NormalBold);
                solution.insertStep(step);

                setPropertyValue(index,solver.getFirstRoot());
                setHint(index,solver.getSecondRoot());
            }

            finishSolution(index);
        }
    }

    @Override
    protected void computeSolution()
    {
        final ArrayList<Integer> filled;
        boolean canDerive;
        Property p;

        // prepare runs first. filled starts as a copy of given plus derived, so markDerived calls
        // inside the loop do not change it until the end of a pass.
        prepare();
        filled=(ArrayList<Integer>)given.clone();
        filled.addAll((ArrayList<Integer>)derived.clone());

        // Passes repeat until no canDerive call succeeds. filled is not updated within a pass, so
        // a value derived early only enables its dependents on the next pass. Example: given a, b
        // and a diameter, pass one derives the radius, pass two derives A, B and C, and pass three
        // derives nothing.
        do
        {
            canDerive=false;
            p=Property.CoefficientA;

            // Deriving a, b and r from A, B and C marks all three, because solveStandardCircle
            // sets them together.
            if(canDerive(p,filled))
            {
                canDerive=true;
                markDerived(Property.CoefficientA.ordinal());
                markDerived(Property.CoefficientB.ordinal());
                markDerived(Property.Radius.ordinal());
            }

            p=Property.Root0;

            if(canDerive(p,filled))
            {
                canDerive=true;
                markDerived(Property.Root0.ordinal());
            }

            p=Property.CoefficientGeneralA;

            if(canDerive(p,filled))
            {
                canDerive=true;
                markDerived(Property.CoefficientGeneralA.ordinal());
                markDerived(Property.CoefficientGeneralB.ordinal());
                markDerived(Property.CoefficientGeneralC.ordinal());
            }

            p=Property.CoefficientGeneralB;

            if(canDerive(p,filled))
            {
                canDerive=true;
                markDerived(Property.CoefficientGeneralB.ordinal());
            }

            p=Property.CoefficientGeneralC;

            if(canDerive(p,filled))
            {
                canDerive=true;
                markDerived(Property.CoefficientGeneralC.ordinal());
            }

            p=Property.Diameter;

            // The perimeter and the area are marked derived only when they were not given,
            // matching what deriveDiameter fills.
            if(canDerive(p,filled))
            {
                canDerive=true;
                markDerived(Property.Diameter.ordinal());

                if(!given.contains(Property.Perimeter.ordinal()))
                    markDerived(Property.Perimeter.ordinal());

                if(!given.contains(Property.Area.ordinal()))
                    markDerived(Property.Area.ordinal());
            }

            p=Property.Radius;

            if(canDerive(p,filled))
            {
                canDerive=true;
                markDerived(Property.Radius.ordinal());

                // Given measurements keep their given status, since deriveRadiusFrom does not
                // recompute the source property.
                if(!given.contains(Property.Diameter.ordinal()))
                    markDerived(Property.Diameter.ordinal());

                if(!given.contains(Property.Perimeter.ordinal()))
                    markDerived(Property.Perimeter.ordinal());

                if(!given.contains(Property.Area.ordinal()))
                    markDerived(Property.Area.ordinal());
            }

            p=Property.PointX;

            if(canDerive(p,filled))
            {
                canDerive=true;
                markDerived(Property.PointX.ordinal());
            }

            p=Property.PointY;

            if(canDerive(p,filled))
            {
                canDerive=true;
                markDerived(Property.PointY.ordinal());
            }

            // The whole derived list is added again each pass, so filled can hold duplicates; it
            // is only ever queried with contains.
            filled.addAll((ArrayList<Integer>)derived.clone());
        } while(canDerive);

        // Summaries are built only when the mode's given inputs are sufficient.
        if(isSolvable())
        {
            buildSteps();
        }
    }

    @Override
    protected boolean hasValue(final Expression expression)
    {
        // Any non-null expression counts as a value, including one that contains variables;
        // assignProperty uses this to decide whether to validate.
        return expression!=null;
    }

    /**
     * Buduje kroki do znalezienia równania stycznej.
     * @return Krok rozwiązania.
     */
    public Solution buildTangentSteps()
    {
        // Returns an empty Solution when the tangent inputs are incomplete.
        final Solution result=new Solution();

        if(isSolvable())
        {
            final Expression distance,radiusSquare;
            StepDescription caption;

            // Kwadrat odległości punktu od środka okręgu.
            distance=Operation.plus(
                Operation.power(Operation.plus(pointAX,Operation.negate(coefficientA)),new Fraction(2)),
                Operation.power(Operation.plus(pointAY,Operation.negate(coefficientB)),new Fraction(2)));

            // Comparing (x0 − a)² + (y0 − b)² with r² decides the case: equal means point A is on
            // the circle, smaller means it is inside, larger means it is outside. Example: center
            // (1, 2), r=5, point (4, 6) gives 9 + 16 = 25, so the point is on the circle.
            radiusSquare=Operation.power(radius,new Fraction(2));

            // A point on the circle produces a line in general form, so the solvers are prepared
            // with the General kind. Any other position uses slope-intercept form, because there
            // the slope is the unknown.
            if(MathUtil.isEqual(distance.getValue(),radiusSquare.getValue()))
                initSolvers(FontWeight.Kind.General);
            else
                switchToSlopeIntercept();

            // These steps are shared by all three cases: the standard equation, point A, the
            // equation with A substituted as entered, and then simplified.
            result.addStep(new Step(solutionFor(Form.Standard)));

            result.addStep(new Step(firstSolver.getHelper().pointCoordinates(TextStyle.PointAX.ordinal(),
                pointAX,pointAY)));

            caption=new TextBuilder().build(Messages.get("Wstawiamy do równania współrzędne punktu %s"),
                new String[][] {{helper.pointName(Property.PointAX.ordinal())}});

            result.addStep(new Step(solveStandardFull(coefficientA,coefficientB,radius,pointAX,pointAY,
                false,false),caption));

            result.addStep(new Step(solveStandardFull(coefficientA,coefficientB,radius,pointAX,pointAY,
                true,false)));

            if(MathUtil.isEqual(distance.getValue(),radiusSquare.getValue()))
            {
                // Punkt leży na okręgu.
                final Expression tangent,simplifiedTangent,equation,lineA,lineB,lineC;
                final Variable variableX,variableY;

                result.addStep(new Step(helper.equationWithExpression(distance.render(),radiusSquare)));

                result.addStep(new Step(new String[] {Messages.get("Punkt leży na okręgu")},0,0));

                caption=new TextBuilder().build(Messages.get("Równanie stycznej przechodzącej przez punkt"));
                result.addStep(new Step(helper.tangentFormula(),caption));

                // The tangent is shown first with raw brackets, then with each bracket simplified.
                // For center (1, 2), r=5 and point (4, 6) this reads 3(x − 1) + 4(y − 2) = 25.
                tangent=tangentExpression(coefficientA,coefficientB,pointAX,pointAY,false);
                result.addStep(new Step(helper.equationWithExpression(tangent.render(),radiusSquare)));

                simplifiedTangent=tangentExpression(coefficientA,coefficientB,pointAX,pointAY,true);
                result.addStep(new Step(helper.equationWithExpression(simplifiedTangent.render(),radiusSquare)));

                variableX=new Variable(helper.getXName(),helper.getXLabel());
                variableY=new Variable(helper.getYName(),helper.getYLabel());

                // After simplifying and moving r² to the left, the coefficients of x and y and the
                // remaining constant are read off as the line's A, B and C. The example gives 3x +
                // 4y − 36 = 0.
                simplifiedTangent.simplify();

                equation=Operation.plus(simplifiedTangent,Operation.negate(radiusSquare));
                result.addStep(new Step(helper.equationWithExpression(equation.render(),new Constant(0))));

                lineA=Operation.coefficientOf(equation,variableX);
                lineB=Operation.coefficientOf(equation,variableY);
                lineC=Operation.without(Operation.without(equation,variableX.getName()),variableY.getName());

                // A coefficient that coefficientOf or without returns as null is taken as 0.
                firstSolver.setGeneralA(lineA==null?new Constant(0):lineA);
                firstSolver.setGeneralB(lineB==null?new Constant(0):lineB);
                firstSolver.setGeneralC(lineC==null?new Constant(0):lineC);

                // B = 0 means the tangent is vertical and has no slope-intercept form. Example:
                // center (0, 0), r=2, point (2, 0) gives 2x − 4 = 0, shown as a vertical line.
                if(MathUtil.isEqual(firstSolver.getGeneralB().getValue(),0.0))
                {
                    result.addStep(new Step(firstSolver.verticalLine(),0,0,FontStyle.NormalBold));
                }
                else
                {
                    result.addStep(new Step(firstSolver.getHelper().functionEquation(TextStyle.PointY.ordinal(),
                        firstSolver.getFunction()),0,0,FontStyle.NormalBold));
                }

                // A point on the circle has exactly one tangent, so the second solver is emptied.
                secondSolver.clear();
            }
            else if(MathUtil.isLess(distance.getValue(),radiusSquare.getValue()))
            {
                // Punkt leży wewnątrz.
                result.addStep(new Step(helper.inequality(distance.render(),radiusSquare.render(),
                    Relation.LessThan)));

                // A point inside the circle has no tangent; the solvers keep the state that
                // initSolvers left them in.
                result.addStep(new Step(new String[]
                    {
                        Messages.get("Brak rozwiązań"),
                        " - ",
                        Messages.get("punkt leży wewnątrz okręgu")
                    },0,0));
            }
            else
            {
                // Punkt leży na zewnątrz.
                final Variable slope,slopeSquare;
                final Operation intercept,norm,radiusTimesNorm;
                final Expression centerValue,centerSquare,quadratic,quadraticA,quadraticB,quadraticC;

                result.addStep(new Step(helper.inequality(distance.render(),radiusSquare.render(),
                    Relation.GreaterThan)));

                result.addStep(new Step(new String[] {Messages.get("Punkt leży poza okręgiem")},0,0));

                result.addStep(new Step(new String[] {Messages.get("Dwa rozwiązania")},0,0));

                caption=new TextBuilder().build(Messages.get("Równanie prostej"));

                // Outside the circle, the tangent is sought as y = a·x + b with unknown slope a.
                // Passing through A gives b = y0 − a·x0.
                result.addStep(new Step(firstSolver.getHelper().functionEquation(TextStyle.PointY.ordinal(),
                    firstSolver.buildFunction(null,null,false)),caption));

                // Wstawiamy współrzędne punktu.
                firstSolver.setPointX(pointAX);
                firstSolver.setPointY(pointAY);

                caption=new TextBuilder().build(
                    Messages.get("Wstawiamy do równania współrzędne punktu %s i obliczamy %s"),
                    new String[][]
                        {
                            {helper.pointName(Property.PointAX.ordinal())},
                            firstSolver.getBuffer().getSymbols(TextStyle.CoefficientB.ordinal())
                        });

                result.addStep(new Step(helper.equation(pointAY.render(),
                    firstSolver.buildValueAt(null,null,false,pointAX)),caption));

                // slope and slopeSquare are the same letter a, without and with exponent 2; they
                // later pick out the a and a² terms of the quadratic.
                slope=new Variable("a",firstSolver.getBuffer().getLabel(
                    TextStyle.CoefficientA.ordinal()));

                slopeSquare=new Variable("a",firstSolver.getBuffer().getLabel(
                    TextStyle.CoefficientA.ordinal()),
                    new Fraction(2));

                // Wyraz wolny prostej przechodzącej przez punkt.
                intercept=new Operation(Operation.multiply(Operation.negate(pointAX),slope),
                    Operation.Operator.Addition);
                intercept.add(pointAY.clone());
                // The intercept is expanded for display, then simplified before being stored as
                // the line's intercept.
                intercept.expand();

                result.addStep(new Step(firstSolver.getHelper().coefficientValue(
                    TextStyle.CoefficientB.ordinal(),intercept)));

                intercept.simplify();
                firstSolver.setIntercept(intercept);

                result.addStep(new Step(firstSolver.getHelper().functionEquation(TextStyle.PointY.ordinal(),
                    firstSolver.buildFunction(null,intercept,false))));

                // Prosta w postaci ogólnej.
                firstSolver.setPropertyValue(TextStyle.CoefficientGeneralA.ordinal(),slope.clone());
                // y = a·x + b is rewritten as a·x − y + b = 0, so the general coefficients are a,
                // −1 and the intercept expression.
                firstSolver.setPropertyValue(TextStyle.CoefficientGeneralB.ordinal(),new Constant(-1));
                firstSolver.setPropertyValue(TextStyle.CoefficientGeneralC.ordinal(),intercept.clone());

                result.addStep(new Step(firstSolver.formatGeneral(firstSolver.getGeneralA(),
                    firstSolver.getGeneralB(),firstSolver.getGeneralC())));

                // Odległość środka okręgu od prostej jest równa promieniowi.
                result.addStep(new Step(helper.powerEquation(
                    firstSolver.getHelper().generalFormula(true).toLines(),radius,null,false)));

                result.addStep(new Step(firstSolver.getHelper().pointCoordinates(TextStyle.MidpointX.ordinal(),
                    coefficientA,coefficientB)));

                result.addStep(new Step(helper.powerEquation(firstSolver.getHelper().substitutedFormula(null,null,
                    firstSolver.getGeneralA(),firstSolver.getGeneralB(),firstSolver.getGeneralC(),true).toLines(),
                    radius,null,false)));

                result.addStep(new Step(helper.powerEquation(firstSolver.getHelper().substitutedFormula(
                    coefficientA,coefficientB,
                    firstSolver.getGeneralA(),firstSolver.getGeneralB(),firstSolver.getGeneralC(),true).toLines(),
                    radius,null,false)));

                // The distance from the center (xc, yc) to a·x − y + b = 0 is |a·xc − yc + b| /
                // √(a² + 1). centerValue is the expression inside the absolute value, and norm is
                // the root, built as (a² + B²)^(1/2) with B = −1.
                centerValue=Operation.sum(Operation.multiply(firstSolver.getGeneralA(),coefficientA),
                    Operation.multiply(firstSolver.getGeneralB(),coefficientB),
                    firstSolver.getGeneralC());

                norm=new Operation(Operation.power(slope,new Fraction(2)),
                    Operation.Operator.Addition,new Fraction(1,2));
                norm.add(Operation.power(firstSolver.getGeneralB(),new Fraction(2)));

                result.addStep(new Step(helper.distanceEquation(
                    Algebra.fraction(Algebra.abs(centerValue.render()),norm.render()),
                    radius.render(),norm.render(),new String[] {"*"})));

                // Multiplying both sides by the norm clears the fraction: |centerValue| = r·√(a² +
                // 1).
                radiusTimesNorm=new Operation(radius.clone(),Operation.Operator.Multiplication);
                radiusTimesNorm.add(norm);

                result.addStep(new Step(helper.distanceEquation(Algebra.abs(centerValue.render()),
                    radiusTimesNorm.render(),new String[0],
                    new String[] {Algebra.EXPONENT_START,"2",Algebra.EXPONENT_END})));

                // Podniesienie obu stron do kwadratu.
                centerSquare=Operation.power(centerValue,new Fraction(2));
                // To square both sides, norm's exponent changes from 1/2 to 1 and operand 0 of
                // radiusTimesNorm, the radius, is replaced by r², giving r²·(a² + 1) on the right.
                // The earlier steps were rendered before these edits.
                norm.setExponent(new Fraction(1));
                radiusTimesNorm.getOperands().set(0,Operation.power(radius,new Fraction(2)));

                result.addStep(new Step(helper.equation(centerSquare.render(),radiusTimesNorm.render())));

                radiusTimesNorm.simplify();

                // Moving everything to one side gives r²(a² + 1) − centerValue² = 0, a quadratic
                // in the slope whose a² coefficient is r² − (x0 − xc)².
                quadratic=Operation.plus(radiusTimesNorm,Operation.negate(centerSquare));

                result.addStep(new Step(helper.equationWithExpression(quadratic.render(),new Constant(0))));

                // The a² and a coefficients and the remaining constant feed the solver; a missing
                // linear or constant term counts as 0.
                quadraticA=Operation.coefficientOf(quadratic,slopeSquare);
                quadraticB=Operation.coefficientOf(quadratic,slope);
                quadraticC=Operation.without(quadratic,slope.getName());

                // A null a² coefficient is handled as a linear equation in the else branch. That
                // coefficient, r² − (x0 − xc)², is zero exactly when x0 = xc ± r.
                if(quadraticA!=null)
                {
                    final QuadraticSolver solver=new QuadraticSolver(QuadraticSolver.Kind.Standard);

                    solver.getVariable().setTitle(firstSolver.getBuffer().getTitle(
                        TextStyle.CoefficientA.ordinal()));

                    solver.setA(quadraticA);
                    solver.setB(quadraticB==null?new Constant(0):quadraticB);
                    solver.setC(quadraticC==null?new Constant(0):quadraticC);

                    result.addStep(new Step(helper.equationWithExpression(quadratic.render(),new Constant(0))));

                    result.addStep(solver.getEquationStep());

                    result.addSolution(solver.buildSolution(QuadraticKey.Discriminant.ordinal(),true),0);
                    result.addSolution(solver.buildSolution(QuadraticKey.DiscriminantSquareRoot.ordinal(),true),0);

                    // With no real slope, both solvers are emptied after the discriminant steps.
                    if(solver.hasNoRoots())
                    {
                        // Brak rozwiązań.
                        result.addSolution(solver.buildSolution(QuadraticKey.Root1.ordinal(),true),0);
                        firstSolver.clear();
                        secondSolver.clear();
                    }
                    else if(solver.hasSingleRoot())
                    {
                        final Expression root,tangentIntercept;

                        result.addSolution(solver.buildSolution(QuadraticKey.Root0.ordinal(),true),0);

                        // With one slope, the root is substituted into the intercept, which is
                        // shown before and after simplifying; firstSolver is then rebuilt from
                        // that slope and intercept.
                        root=solver.getFirstRoot();
                        tangentIntercept=intercept.substitute(slope.getName(),root);

                        result.addStep(new Step(firstSolver.getHelper().coefficientValue(
                            TextStyle.CoefficientB.ordinal(),tangentIntercept)));

                        tangentIntercept.simplify();

                        result.addStep(new Step(firstSolver.getHelper().coefficientValue(
                            TextStyle.CoefficientB.ordinal(),tangentIntercept)));

                        firstSolver.clear();
                        firstSolver.setSlope(root);
                        firstSolver.setIntercept(tangentIntercept);

                        result.addStep(new Step(firstSolver.getHelper().functionEquation(
                            TextStyle.PointY.ordinal(),firstSolver.getFunction()),0,0,FontStyle.NormalBold));

                        secondSolver.clear();
                    }
                    else
                    {
                        // Dwa rozwiązania.
                        final Expression firstIntercept,secondIntercept;

                        // Two slopes give two tangents, each shown in its own group. Example:
                        // center (0, 0), r=1, point (2, 0) gives intercept −2a and (a² + 1) − 4a²
                        // = 0, so a = ±1/√3 with intercepts ∓2/√3.
                        result.addSolution(solver.buildSolution(QuadraticKey.Root1.ordinal(),true),0);
                        result.addSolution(solver.buildSolution(QuadraticKey.Root2.ordinal(),true),0);

                        result.addStep(new Step(new String[] {Messages.get("Dwa rozwiązania:")},0,0));

                        result.addStep(new Step(new String[0],
                            Messages.get("Pierwsze równanie")));

                        // intercept is cloned for the first substitution and used itself for the
                        // second, which is its last use.
                        result.beginGroup();

                        // Pierwsze rozwiązanie.
                        firstIntercept=intercept.clone().substitute(slope.getName(),
                            solver.getFirstRoot());

                        result.addStep(new Step(firstSolver.getHelper().coefficientExpression(
                            TextStyle.CoefficientB.ordinal(),firstIntercept,null,false)));

                        firstIntercept.simplify();

                        result.addStep(new Step(firstSolver.getHelper().coefficientValue(
                            TextStyle.CoefficientB.ordinal(),firstIntercept)));

                        firstSolver.clear();
                        firstSolver.setSlope(solver.getFirstRoot());
                        firstSolver.setIntercept(firstIntercept);

                        result.addStep(new Step(firstSolver.getHelper().functionEquation(
                            TextStyle.PointY.ordinal(),firstSolver.getFunction()),0,0,FontStyle.NormalBold));

                        result.endGroup();

                        result.addStep(new Step(new String[0],
                            Messages.get("Drugie równanie")));

                        result.beginGroup();

                        // Drugie rozwiązanie.
                        secondIntercept=intercept.substitute(slope.getName(),solver.getSecondRoot());

                        result.addStep(new Step(firstSolver.getHelper().coefficientExpression(
                            TextStyle.CoefficientB.ordinal(),secondIntercept,null,false)));

                        secondIntercept.simplify();

                        result.addStep(new Step(firstSolver.getHelper().coefficientValue(
                            TextStyle.CoefficientB.ordinal(),secondIntercept)));

                        // The second line goes into secondSolver, cleared first; the first line
                        // stays in firstSolver.
                        secondSolver.clear();
                        secondSolver.setSlope(solver.getSecondRoot());
                        secondSolver.setIntercept(secondIntercept);

                        result.addStep(new Step(secondSolver.getHelper().functionEquation(
                            TextStyle.PointY.ordinal(),secondSolver.getFunction()),0,0,FontStyle.NormalBold));

                        result.endGroup();
                    }
                }
                else
                {
                    // Równanie liniowe względem współczynnika kierunkowego.
                    final Expression root,tangentIntercept;

                    // In the linear case, quadraticB·a + quadraticC = 0 gives a = −C/B. Example:
                    // center (0, 0), r=1, point (1, 2) gives (a² + 1) − (2 − a)² = 4a − 3, so a =
                    // 3/4 and the intercept is 2 − 3/4 = 5/4.
                    root=Operation.divide(Operation.negate(quadraticC==null?new Constant(0):quadraticC),
                        quadraticB);

                    root.simplify();

                    result.addStep(new Step(helper.equation(slope.render(),root.render())));

                    tangentIntercept=intercept.substitute(slope.getName(),root);

                    result.addStep(new Step(firstSolver.getHelper().coefficientValue(
                        TextStyle.CoefficientB.ordinal(),tangentIntercept)));

                    tangentIntercept.simplify();

                    result.addStep(new Step(firstSolver.getHelper().coefficientValue(
                        TextStyle.CoefficientB.ordinal(),tangentIntercept)));

                    firstSolver.clear();
                    firstSolver.setSlope(root);
                    firstSolver.setIntercept(tangentIntercept);

                    result.addStep(new Step(firstSolver.getHelper().functionEquation(
                        TextStyle.PointY.ordinal(),firstSolver.getFunction()),0,0,FontStyle.NormalBold));

                    // Druga styczna jest prostą pionową.
                    if(MathUtil.isEqual(coefficientA.getValue()+radius.getValue(),
                        pointAX.getValue()) ||
                        MathUtil.isEqual(coefficientA.getValue()-radius.getValue(),
                        pointAX.getValue()))
                    {
                        // When x0 = xc ± r, the vertical line x = x0 touches the circle; it is
                        // stored in general form as 1·x + 0·y − x0 = 0. In the example above, x0 =
                        // 1 = 0 + 1, giving x = 1.
                        secondSolver.clear();
                        secondSolver.setGeneralA(new Constant(1));
                        secondSolver.setGeneralB(new Constant(0));
                        secondSolver.setGeneralC(Operation.negate(pointAX));

                        result.addStep(new Step(helper.assignment(Property.PointX.ordinal(),
                            pointAX),0,0,FontStyle.NormalBold));
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean isDrawable()
    {
        boolean result;

        // Drawing needs a center and a radius whose values are all valid, and in Tangent mode both
        // coordinates of point A as well.
        if(mode==Form.Tangent)
            result=coefficientA!=null && coefficientB!=null && radius!=null &&
                pointAX!=null && pointAY!=null && !MathUtil.isInvalid(coefficientA.getValue()) &&
                !MathUtil.isInvalid(coefficientB.getValue()) && !MathUtil.isInvalid(radius.getValue()) &&
                !MathUtil.isInvalid(pointAX.getValue()) && !MathUtil.isInvalid(pointAY.getValue());
        else
            result=coefficientA!=null && coefficientB!=null && radius!=null &&
                !MathUtil.isInvalid(coefficientA.getValue()) &&
                !MathUtil.isInvalid(coefficientB.getValue()) &&
                !MathUtil.isInvalid(radius.getValue());

        return result;
    }

    /**
     * Ta metoda umożliwia przełączenie na postać kierunkową.
     */
    public void switchToSlopeIntercept()
    {
        // buildTangentSteps calls this whenever point A does not lie on the circle.
        initSolvers(FontWeight.Kind.SlopeIntercept);
    }

    /**
     * Zwraca typ ćwiczenia.
     * @return Typ ćwiczenia.
     */
    public Form getMode()
    {
        return mode;
    }

    /**
     * Zwraca współczynnik A równania ogólnego.
     * @return Współczynnik A.
     */
    public Expression getGeneralA()
    {
        return generalA;
    }

    /**
     * Zwraca współczynnik B równania ogólnego.
     * @return Współczynnik B.
     */
    public Expression getGeneralB()
    {
        return generalB;
    }

    /**
     * Zwraca współczynnik C równania ogólnego.
     * @return Współczynnik C.
     */
    public Expression getGeneralC()
    {
        return generalC;
    }

    public Expression getPointAX()
    {
        return pointAX;
    }

    public Expression getPointAY()
    {
        return pointAY;
    }

    public Expression getPointBX()
    {
        return pointBX;
    }

    public Expression getPointBY()
    {
        return pointBY;
    }

    /**
     * Zwraca podaną współrzędną X  punktu okręgu.
     * @return Współrzędna X.
     */
    public Expression getPointX()
    {
        return pointX;
    }

    /**
     * Zwraca podaną współrzędną Y  punktu okręgu.
     * @return Współrzędna Y.
     */
    public Expression getPointY()
    {
        return pointY;
    }

    public Expression getArea()
    {
        return area;
    }

    public Expression getMidpointX()
    {
        return midpointX;
    }

    public Expression getMidpointY()
    {
        return midpointY;
    }

    public Expression getPerimeter()
    {
        return perimeter;
    }

    public void setCoefficientGeneralA(final Expression coefficientGeneralA)
    {
        // Each public setter stores the new value and then passes the new and old values to
        // onPropertyChanged; assignProperty routes entered values through these setters.
        final Expression oldA;

        oldA=this.generalA;
        this.generalA=coefficientGeneralA;
        onPropertyChanged(Property.CoefficientGeneralA.ordinal(),this.generalA,oldA);
    }

    public void setCoefficientGeneralB(final Expression coefficientGeneralB)
    {
        final Expression oldB;

        oldB=this.generalB;
        this.generalB=coefficientGeneralB;
        onPropertyChanged(Property.CoefficientGeneralB.ordinal(),this.generalB,oldB);
    }

    public void setCoefficientGeneralC(final Expression coefficientGeneralC)
    {
        final Expression oldC;

        oldC=this.generalC;
        this.generalC=coefficientGeneralC;
        onPropertyChanged(Property.CoefficientGeneralC.ordinal(),this.generalC,oldC);
    }

    public void setPointAX(final Expression pointAX)
    {
        final Expression oldPointAX;

        oldPointAX=this.pointAX;
        this.pointAX=pointAX;
        onPropertyChanged(Property.PointAX.ordinal(),this.pointAX,oldPointAX);
    }

    public void setPointAY(final Expression pointAY)
    {
        final Expression oldPointAY;

        oldPointAY=this.pointAY;
        this.pointAY=pointAY;
        onPropertyChanged(Property.PointAY.ordinal(),this.pointAY,oldPointAY);
    }

    public void setPointBX(final Expression pointBX)
    {
        final Expression oldPointBX;

        oldPointBX=this.pointBX;
        this.pointBX=pointBX;
        onPropertyChanged(Property.PointBX.ordinal(),this.pointBX,oldPointBX);
    }

    public void setPointBY(final Expression pointBY)
    {
        final Expression oldPointBY;

        oldPointBY=this.pointBY;
        this.pointBY=pointBY;
        onPropertyChanged(Property.PointBY.ordinal(),this.pointBY,oldPointBY);
    }

    /**
     * Zwraca podaną współrzędną X punktu.
     * @return Współrzędna X.
     */
    public double getPointAXValue()
    {
        // NaN signals an unset coordinate; the other value getters below follow the same rule.
        double result=Double.NaN;

        if(pointAX!=null)
            result=pointAX.getValue();

        return result;
    }

    /**
     * Zwraca podaną współrzędną Y punktu.
     * @return Współrzędna Y.
     */
    public double getPointAYValue()
    {
        double result=Double.NaN;

        if(pointAY!=null)
            result=pointAY.getValue();

        return result;
    }

    /**
     * Pierwsze rozwiązanie równania kwadratowego.
     * @return Pierwsze rozwiązanie.
     */
    public Expression getRoot1()
    {
        return root1;
    }

    /**
     * Drugie rozwiązanie równania kwadratowego.
     * @return Drugie rozwiązanie.
     */
    public Expression getRoot2()
    {
        return root2;
    }

    /**
     * Zwraca pierwszą prostą styczną do okręgu.
     * @return Prosta albo null, gdy nie została wyznaczona.
     */
    public FontWeight getFirstSolver()
    {
        final FontWeight result;

        // A line is reported only once a slope or a general A coefficient has been set.
        // firstSolver is null until initSolvers has run.
        if(firstSolver!=null && (firstSolver.getSlope()!=null || firstSolver.getGeneralA()!=null))
            result=firstSolver;
        else
            result=null;

        return result;
    }

    /**
     * Zwraca drugą prostą styczną do okręgu.
     * @return Prosta albo null, gdy nie została wyznaczona.
     */
    public FontWeight getSecondSolver()
    {
        final FontWeight result;

        // Uses the same test as getFirstSolver. secondSolver only receives a line in the two-slope
        // case and the vertical-line case of buildTangentSteps.
        if(secondSolver!=null && (secondSolver.getSlope()!=null || secondSolver.getGeneralA()!=null))
            result=secondSolver;
        else
            result=null;

        return result;
    }

    public double getRadiusValue()
    {
        double result=Double.NaN;

        if(radius!=null)
            result=radius.getValue();

        return result;
    }

    public Expression getRadius()
    {
        return radius;
    }

    public Expression getDiameter()
    {
        return diameter;
    }

    public void setCoefficientA(final Expression coefficientA)
    {
        final Expression oldA;

        oldA=this.coefficientA;
        this.coefficientA=coefficientA;
        onPropertyChanged(Property.CoefficientA.ordinal(),this.coefficientA,oldA);
    }

    public void setCoefficientB(final Expression coefficientB)
    {
        final Expression oldB;

        oldB=this.coefficientB;
        this.coefficientB=coefficientB;
        onPropertyChanged(Property.CoefficientB.ordinal(),this.coefficientB,oldB);
    }

    public void setMidpointX(final Expression midpointX)
    {
        final Expression oldX;

        oldX=this.midpointX;
        this.midpointX=midpointX;
        onPropertyChanged(Property.MidpointX.ordinal(),this.midpointX,oldX);
    }

    public void setMidpointY(final Expression midpointY)
    {
        final Expression oldY;

        oldY=this.midpointY;
        this.midpointY=midpointY;
        onPropertyChanged(Property.MidpointY.ordinal(),this.midpointY,oldY);
    }

    public void setPointX(final Expression pointX)
    {
        final Expression oldX;

        oldX=this.pointX;
        this.pointX=pointX;
        onPropertyChanged(Property.PointX.ordinal(),this.pointX,oldX);
    }

    public void setPointY(final Expression pointY)
    {
        final Expression oldY;

        oldY=this.pointY;
        this.pointY=pointY;
        onPropertyChanged(Property.PointY.ordinal(),this.pointY,oldY);
    }

    public void setPerimeter(final Expression perimeter)
    {
        final Expression oldValue;

        oldValue=this.perimeter;
        this.perimeter=perimeter;
        onPropertyChanged(Property.Perimeter.ordinal(),this.perimeter,oldValue);
    }

    public void setArea(final Expression area)
    {
        final Expression oldValue;

        oldValue=this.area;
        this.area=area;
        onPropertyChanged(Property.Area.ordinal(),this.area,oldValue);
    }

    public void setRadius(final Expression radius)
    {
        final Expression oldValue;

        oldValue=this.radius;
        this.radius=radius;
        onPropertyChanged(Property.Radius.ordinal(),this.radius,oldValue);
    }

    public void setDiameter(final Expression diameter)
    {
        final Expression oldValue;

        oldValue=this.diameter;
        this.diameter=diameter;
        onPropertyChanged(Property.Diameter.ordinal(),this.diameter,oldValue);
    }

    public void setRoot1(final Expression root1)
    {
        final Expression oldValue;

        oldValue=this.root1;
        this.root1=root1;
        onPropertyChanged(Property.Root1.ordinal(),this.root1,oldValue);
    }

    public void setRoot2(final Expression root2)
    {
        final Expression oldValue;

        oldValue=this.root2;
        this.root2=root2;
        onPropertyChanged(Property.Root2.ordinal(),this.root2,oldValue);
    }

    /**
     * Wyznacza postać kanoniczną na podstawie postaci ogólnej.
     */
    public void solveStandardCircle()
    {
        Step step;
        Solution solution;
        final int index;

        // Runs only when the mode's given inputs are sufficient; in General mode this means A, B
        // and C were entered.
        if(isSolvable())
        {
            index=Form.Standard.getKey();
            startSolution(index);

            solution=getSolution(index);

            step=new Step(helper.standardEquation());
            solution.insertStep(step);

            // Współczynnik a.
            step=new Step(helper.coefficientFormula(Property.CoefficientA.ordinal()));
            solution.insertStep(step);

            step=new Step(helper.coefficientSubstitution(Property.CoefficientA.ordinal(),generalA));
            solution.insertStep(step);

            // Computes a = A/2 and b = B/2 and writes them straight into the fields, without
            // change notifications. Example: A=2, B=4 gives a=1, b=2.
            coefficientA=Operation.multiply(generalA,new Constant(1,2)).simplify();

            step=new Step(helper.assignment(Property.CoefficientA.ordinal(),coefficientA));
            solution.insertStep(step);

            // Współczynnik b.
            step=new Step(helper.coefficientFormula(Property.CoefficientB.ordinal()));
            solution.insertStep(step);

            step=new Step(helper.coefficientSubstitution(Property.CoefficientB.ordinal(),generalB));
            solution.insertStep(step);

            coefficientB=Operation.multiply(generalB,new Constant(1,2)).simplify();

            step=new Step(helper.assignment(Property.CoefficientB.ordinal(),coefficientB));
            solution.insertStep(step);

            // Promień.
            step=new Step(helper.radiusFormula());
            solution.insertStep(step);

            step=new Step(helper.radiusSubstitution(generalA,generalB,generalC));
            solution.insertStep(step);

            // r = √(a² + b² − C); for the values above this is √(1 + 4 + 4) = 3. validateValue
            // reports bounds on A, B and C that keep this radicand non-negative.
            radius=Operation.power(Operation.sum(Operation.power(coefficientA,new Fraction(2)),
                Operation.power(coefficientB,new Fraction(2)),
                Operation.negate(generalC)),new Fraction(1,2)).simplify();

            step=new Step(helper.assignment(Property.Radius.ordinal(),radius));
            solution.insertStep(step);

            // The final bold step renders the standard equation from the fields set just above.
            step=new Step(solutionFor(Form.Standard),0,0,FontStyle.NormalBold);
            solution.insertStep(step);

            finishSolution(index);
        }
    }

    @Override
    public Expression getProperty(final int property)
    {
        final Expression result;
        // Root0, and any property without a field of its own, yields null.
        final Property p=Property.values()[property];

        switch(p)
        {
            case PointX:
                result=getPointX();
                break;

            case PointY:
                result=getPointY();
                break;

            case Root1:
                result=getRoot1();
                break;

            case Root2:
                result=getRoot2();
                break;

            case CoefficientA:
                result=getCoefficientA();
                break;

            case CoefficientB:
                result=getCoefficientB();
                break;

            case CoefficientGeneralA:
                result=getGeneralA();
                break;

            case CoefficientGeneralB:
                result=getGeneralB();
                break;

            case CoefficientGeneralC:
                result=getGeneralC();
                break;

            case MidpointX:
                result=getMidpointX();
                break;

            case MidpointY:
                result=getMidpointY();
                break;

            case PointAX:
                result=getPointAX();
                break;

            case PointAY:
                result=getPointAY();
                break;

            case PointBX:
                result=getPointBX();
                break;

            case PointBY:
                result=getPointBY();
                break;

            case Perimeter:
                result=getPerimeter();
                break;

            case Area:
                result=getArea();
                break;

            case Diameter:
                result=getDiameter();
                break;

            case Radius:
                result=getRadius();
                break;

            default:
                result=null;
                break;
        }

        return result;
    }

    /**
     * Ustawia drugie rozwiązanie dla zadanej współrzędnej.
     * @param property Właściwość.
     * @param hint Drugie rozwiązanie.
     */
    public void setHint(final int property,final Expression hint)
    {
        final Property p=Property.values()[property];

        // Only point coordinates can have a second solution; hints for any other property are
        // ignored, and getHint and hasHint report none for them.
        switch(p)
        {
            case PointX:
                this.pointXHint=hint;
                break;

            case PointY:
                this.pointYHint=hint;
                break;

            default:
                break;
        }
    }

    /**
     * Zwraca drugie rozwiązanie dla zadanej współrzędnej.
     * @param property Właściwość.
     * @return Drugie rozwiązanie.
     */
    @Override
    public Expression getHint(final int property)
    {
        final Property p=Property.values()[property];
        Expression result;

        switch(p)
        {
            case PointX:
                result=pointXHint;
                break;

            case PointY:
                result=pointYHint;
                break;

            default:
                result=null;
                break;
        }

        return result;
    }

    /**
     * Sprawdza, czy współrzędna ma drugie rozwiązanie.
     * @param property Właściwość.
     * @return Czy ma drugie rozwiązanie?
     */
    @Override
    public boolean hasHint(final int property)
    {
        final Property p=Property.values()[property];
        boolean result;

        switch(p)
        {
            case PointX:
                result=pointXHint!=null;
                break;

            case PointY:
                result=pointYHint!=null;
                break;

            default:
                result=false;
                break;
        }

        return result;
    }

    /**
     * Zwraca podawany współczynnik A.
     * @return Współczynnik A.
     */
    public double getCoefficientAValue()
    {
        double result=Double.NaN;

        if(coefficientA!=null)
            result=coefficientA.getValue();

        return result;
    }

    /**
     * Zwraca współczynnik A.
     * @return współczynnik A.
     */
    public Expression getCoefficientA()
    {
        return coefficientA;
    }

    /**
     * Zwraca podawany współczynnik B.
     * @return Współczynnik B.
     */
    public double getCoefficientBValue()
    {
        double result=Double.NaN;

        if(coefficientB!=null)
            result=coefficientB.getValue();

        return result;
    }

    /**
     * Zwraca współczynnik B.
     * @return współczynnik B.
     */
    public Expression getCoefficientB()
    {
        return coefficientB;
    }

    /**
     * Sprawdza, czy współrzędna punktu jest zmienną.
     * @param property Własność.
     * @return Czy współrzędna jest zmienną?
     */
    @Override
    public boolean isFixed(final int property)
    {
        boolean result;
        final Property p=Property.values()[property];

        switch(p)
        {
            case PointX:
                // True when the coordinate holds a Variable. This includes the no-solution marker
                // stored by the point solvers.
                result=pointX!=null && pointX instanceof Variable;
                break;

            case PointY:
                result=pointY!=null && pointY instanceof Variable;
                break;

            default:
                result=false;
                break;
        }

        return result;
    }
}
