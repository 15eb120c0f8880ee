package app.triangle;

import app.core.Buffer;
import app.core.math.Algebra;
import app.core.math.AngleType;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.LawOfCosines;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Trig;
import app.core.math.Variable;
import app.core.rules.Equation;
import app.core.rules.EquationFactory;
import app.core.rules.RuleFactory;
import app.core.rules.RuleKind;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class TriangleSolver extends TriangleBase
{
    private Expression sineAlpha;
    private Expression sineBeta;
    private Expression sineGamma;
    private Expression betaAngle;
    private Expression gammaAngle;
    private Expression alphaAngle2;
    private Expression betaAngle2;
    private Expression gammaAngle2;

    private AngleType kind;
    protected TriangleType triangleType;
    private ConstructionType primaryMethod;

    private Expression sideA;
    private Expression sideB;
    private Expression sideC;
    private Expression sideA2;
    private Expression sideB2;
    private Expression sideC2;
    private Expression circumradius2;
    private Expression area;

    Construction figure;
    private AngleCalculator calculator;
    private Variable builder;
    private Expression heightA;
    private Expression heightB;
    private Expression heightC;
    private Expression altitudeFactor;

    private Expression alphaAngle;
    private Expression cosineAlpha;
    private Expression cosineBeta;
    private Expression cosineGamma;
    private final ProblemType problemType;

    public enum TriangleType
    {
        Undetermined,
        Equilateral,
        Isosceles,
        HalfEquilateral,
        HalfSquare
    }

    /**
     * Maps an element ordinal to this solver's second set of fields. stateId must be a valid
     * TriangleElement ordinal, or values() indexing throws. Elements without a field here return
     * null.
     */
    @Override
    public Expression valueAt2(int stateId)
    {
        switch (TriangleElement.values()[stateId])
        {
            case Alpha	 		    : return alphaAngle2;
            case Beta			    : return betaAngle;
            case Gamma		        : return gammaAngle;

            case SineAlpha		    : return sineAlpha;
            case SineBeta			: return sineBeta;
            case SineGamma		    : return sineGamma;

            case SideA              : return sideA2;
            case SideB              : return sideB2;
            case SideC              : return sideC2;

            case Circumradius		: return circumradius2;

            case Area		        : return area;
            default 				: return null;
        }
    }

    public Expression getCosineAlpha()
    {
        return cosineAlpha;
    }

    public Expression getCosineBeta()
    {
        return cosineBeta;
    }

    public Expression getCosineGamma()
    {
        return cosineGamma;
    }

    public void setCosineGamma(Expression value)
    {
        Expression old = this.cosineGamma;
        this.cosineGamma = value;
        notifyValueChanged(TriangleElement.CosineGamma.ordinal(), this.cosineGamma, old);
    }

    /**
     * The value is stored in gammaAngle2 but reported under the Gamma ordinal. Null clears it
     * without touching the angle flag.
     */
    public void setGammaRatio(Expression value)
    {
        Expression old = this.gammaAngle2;
        this.gammaAngle2 = value;
        if (value != null)
            value.setAngle(true);
        notifyValueChanged(TriangleElement.Gamma.ordinal(), this.gammaAngle2, old);
    }

    public void setHeightA(Expression value)
    {
        Expression old = this.heightA;
        this.heightA = value;
        notifyValueChanged(TriangleElement.HeightA.ordinal(), this.heightA, old);
    }

    /**
     * Unlike the other setters, this one sends no notifyValueChanged.
     */
    public void setAltitudeFactor(Expression altitudeFactor) {
        this.altitudeFactor = altitudeFactor;
    }

    public TriangleSolver(ProblemType problemType, Buffer buffer)
    {
        this(problemType, buffer, labelsFor(problemType));
    }

    /**
     * labels is assigned after initialize(buffer), so the map passed in is the one kept.
     */
    public TriangleSolver(ProblemType type, Buffer buffer, LinkedHashMap<Integer, String> elementLabels)
    {
        problemType = type;
        initialize(buffer);
        labels = elementLabels;
    }

    /**
     * Any non-null expression counts as defined, and its numeric value is not inspected.
     */
    @Override
    protected boolean isDefined(Expression v)
    {
        return v != null;
    }

    /**
     * e must be Alpha, Beta or Gamma; any other element leaves ta null and ta.ordinal() throws
     * NullPointerException. The method returns before beginSolution when either other angle is
     * unknown.
     */
    public void solveSupplementaryAngle(TriangleElement e)
    {
        TriangleElement ta = null;
        TriangleElement tb = null;
        if (e == TriangleElement.Alpha)
        {
            ta = TriangleElement.Beta; tb = TriangleElement.Gamma;
        }
        else if (e == TriangleElement.Beta)
        {
            ta = TriangleElement.Alpha; tb = TriangleElement.Gamma;
        }
        else if (e == TriangleElement.Gamma)
        {
            ta = TriangleElement.Alpha; tb = TriangleElement.Beta;
        }

        Expression a = valueAt(ta.ordinal());
        Expression b = valueAt(tb.ordinal());

        if (a == null || b == null)
            return;

        int index = e.ordinal();

        beginSolution(index);
        Solution solution = getSolution(index);
        solution.add(new Step(this.figure.angleSumFormula(index)));
        int[] list = { ta.ordinal(), tb.ordinal() };
        setDependencies(index, list);
        solution.add(new Step(this.figure.angleSumSubstitution(index, a, b)));
        // By the angle sum, e = 180 − (a + b), e.g. a = 50 and b = 60 give 70.
        Expression s = Operation.multiply(Operation.add(a, b), new Constant(-1));
        s = Operation.add(new Constant(180), s);
        s.setAngle(true);
        solution.add(new Step(this.figure.resultStep(index, s)));
        setProperty(index, s);
        endSolution(index);
    }

    /**
     * e must be Alpha, Beta or Gamma, otherwise ta stays null. tc is always the side opposite e,
     * and ta and tb are the sides enclosing it.
     */
    public void solveCosineTheorem(TriangleElement e)
    {
        TriangleElement ta = null;
        TriangleElement tb = null;
        TriangleElement tc = null;
        if (e == TriangleElement.Alpha)
        {
            ta = TriangleElement.SideB; tb = TriangleElement.SideC; tc = TriangleElement.SideA;
        }
        else if (e == TriangleElement.Beta)
        {
            ta = TriangleElement.SideA; tb = TriangleElement.SideC; tc = TriangleElement.SideB;
        }
        else if (e == TriangleElement.Gamma)
        {
            ta = TriangleElement.SideA; tb = TriangleElement.SideB; tc = TriangleElement.SideC;
        }

        Expression a = valueAt(ta.ordinal());
        Expression b = valueAt(tb.ordinal());
        Expression c = valueAt(tc.ordinal());

        if (a == null || b == null || c == null)
            return;

        int index = e.ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);
        solution.add(new Step(this.figure.cosineFormula(e.ordinal())));
        int[] list = { ta.ordinal(), tb.ordinal(), tc.ordinal() };
        setDependencies(index, list);
        solution.add(new Step(figure.cosineSubstitution(e.ordinal(), a, b, c)));

        // The cosine-theorem rule is attached to the first step only when no primary method is set
        // and the problem is not itself a CosineTheorem problem.
        if (this.primaryMethod == null && this.problemType != ProblemType.CosineTheorem)
            solution.getStep(0).setRule(RuleFactory.create(RuleKind.CosineTheorem));

        // This is the law of cosines, with the third argument as the side opposite e. For example,
        // sides 3 and 4 with 5 opposite give cos = (9 + 16 − 25) / 24 = 0.
        Expression cosValue = LawOfCosines.cosineFromSides(a, b, c);
        solution.add(new Step(this.figure.functionValue(index, cosValue, Algebra.COS)));

        // Math.acos returns radians in [0, π], so an obtuse angle comes out directly, e.g. cos 0
        // gives 90°. A cosine outside [−1, 1] yields NaN.
        double r = Math.acos(cosValue.getValue());
        r = MathUtil.toDegrees(r);
        Expression value = Constant.fromValue(r);
        value.setAngle(true);
        solution.add(new Step(this.figure.resultStep(index, value)));
        setProperty(index, value);
        endSolution(index);
    }

    /**
     * This runs only for a HalfSquare type held by a HalfSquareTriangleSolver figure, and only
     * with a given area.
     */
    public void solveHalfSquareArea()
    {
        if (triangleType != TriangleType.HalfSquare || !(figure instanceof HalfSquareTriangleSolver))
            return;
        HalfSquareTriangleSolver sq = (HalfSquareTriangleSolver)figure;
        if (givenArea == null)
            return;

        int index = sq.getMainSide().ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);
        solution.add(new Step(sq.areaFormula()));
        solution.add(new Step(sq.legRelation()));
        int[] list = { TriangleElement.Area.ordinal() };
        setDependencies(index, list);
        solution.add(new Step(sq.areaSubstitution(givenArea)));
        // With area = x²/2 for the side x solved here, x = √(2·area), e.g. area 18 gives 6.
        Expression value = Operation.multiply(givenArea, new Constant(2));
        value = Operation.power(value, new Fraction(1, 2));
        solution.add(new Step(figure.resultStep(index, value)));

        setProperty(index, value);
        endSolution(index);
    }

    public void solveEquilateralArea()
    {
        if (triangleType != TriangleType.Equilateral || !(figure instanceof EquilateralTriangle))
            return;
        EquilateralTriangle eq = (EquilateralTriangle)figure;
        if (givenArea == null)
            return;

        int index = TriangleElement.SideA.ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);
        solution.add(new Step(eq.areaFormula()));
        int[] list = { TriangleElement.Area.ordinal() };
        setDependencies(index, list);
        solution.add(new Step(eq.areaSubstitution(this.givenArea)));
        // Area = √3/4·s², so s² = 4A/√3 = (4/3)·√3·A, which is the product built here. For
        // example, A = √3 gives s² = 4 and s = 2.
        Expression value = new Constant(new Fraction(3), new Fraction(1, 2));
        value = Operation.multiply(value, new Constant(4, 3));
        value = Operation.multiply(this.givenArea, value);
        // sideA first holds s² and is then replaced by s. setProperty is never called here, so
        // only sideA carries the result.
        this.sideA = value;
        value = Operation.power(value, new Fraction(1, 2));
        this.sideA = value;

        solution.add(new Step(this.figure.resultStep(index, value)));

        endSolution(index);
    }

    public void solveHalfEquilateralArea()
    {
        if (triangleType != TriangleType.HalfEquilateral || !(figure instanceof HalfEquilateralTriangleSolver))
            return;
        HalfEquilateralTriangleSolver he = (HalfEquilateralTriangleSolver)figure;
        if (givenArea == null)
            return;

        int index = he.getMainSide().ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);
        solution.add(new Step(he.areaFormula()));
        solution.add(new Step(he.legRelation()));
        int[] list = { TriangleElement.Area.ordinal() };
        setDependencies(index, list);
        solution.add(new Step(he.areaSubstitution(givenArea)));

        // With area = x²·√3/2 for the side x solved here, x² = (2/3)·√3·A. For example, A = √3/2
        // gives x² = 1.
        Expression value = Operation.multiplyAll(givenArea, new Constant(new Fraction(3), new Fraction(1, 2)), new Constant(2, 3));
        value = Operation.power(value, new Fraction(1, 2));

        solution.add(new Step(this.figure.resultStep(index, value)));
        setProperty(index, value);
        endSolution(index);
    }

    /**
     * Solves a side from a height and the angle between that side and the side the height stands
     * on, using h = side·sin(angle), e.g. h_b = a·sin γ. A pair that matches no case leaves angle
     * null unless an isosceles or right figure supplies it.
     */
    public void solveFromHeight(TriangleElement side, TriangleElement h)
    {
        TriangleElement angle = null;
        Expression angleV = null;

        if ((side == TriangleElement.SideA && h == TriangleElement.HeightB) || (side == TriangleElement.SideB && h == TriangleElement.HeightA))
        {
            angle = TriangleElement.Gamma;
            angleV = gammaAngle2;
        }
        else if ((side == TriangleElement.SideA && h == TriangleElement.HeightC) || (side == TriangleElement.SideC && h == TriangleElement.HeightA))
        {
            angle = TriangleElement.Beta;
            angleV = betaAngle2;
        }
        else if ((side == TriangleElement.SideC && h == TriangleElement.HeightB) || (side == TriangleElement.SideB && h == TriangleElement.HeightC))
        {
            angle = TriangleElement.Alpha;
            angleV = alphaAngle;
        }

        if (this.figure instanceof IsoscelesTriangleSolver)
        {
            IsoscelesTriangleSolver idf = (IsoscelesTriangleSolver)figure;
            // Both equal heights of an isosceles figure are handled as its leg height.
            if (h == idf.getEqualHeight())
                h = idf.getLegHeight();
            if (angle == null)
            {
                if (h == idf.getLegHeight())
                {
                    if (side == idf.getLegSide()) {
                        angle = idf.getAlphaAngle();
                        angleV = valueAt(angle.ordinal());
                    }
                    else {
                        angle = idf.getBaseAngle();
                        angleV = valueAt(angle.ordinal());
                    }
                }
            }
            else
            {
                // The base angles are equal, so the other base angle is replaced by the one the
                // figure reports.
                if (angle == idf.getOtherBaseAngle())
                    angle = idf.getBaseAngle();
            }
        }
        else if (this.figure instanceof RightTriangle)
        {
            RightTriangle rtf = (RightTriangle)figure;
            if (angle == null && h == rtf.getHeight())
            {
                if (side == rtf.getMainSide()) {
                    angle = rtf.getBetaAngle();
                    angleV = valueAt(angle.ordinal());
                }
                else {
                    angle = rtf.getAlphaAngle();
                    angleV = valueAt(angle.ordinal());
                }
            }
        }


        // The method is chosen before the null checks below. In an isosceles problem, any height
        // that is not the halving one and any angle that is not alpha fall back to HeightBAndBeta.
        ConstructionType method = null;
        if (this.problemType == ProblemType.IsoscelesTriangle && figure instanceof IsoscelesTriangleSolver)
        {
            if (h == ((IsoscelesTriangleSolver)figure).getHalvingHeight())
                method = ConstructionType.IsoscelesByHalfTriangle;
            else if (angle == ((IsoscelesTriangleSolver)figure).getAlphaAngle())
                method = ConstructionType.IsoscelesTriangleByHeightBAndAlpha;
            else
                method = ConstructionType.IsoscelesTriangleByHeightBAndBeta;
        }
        else if (this.problemType == ProblemType.RightTriangle && figure instanceof RightTriangle)
        {
            if (h == ((RightTriangle)figure).getHeight()) {
                if (angle == ((RightTriangle) figure).getAlphaAngle())
                    method = ConstructionType.RightTriangleByHeightAndAlpha;
                else if (angle == ((RightTriangle)figure).getBetaAngle())
                    method = ConstructionType.RightTriangleByHeightAndBeta;
            }
        }
        else
            method = findHeightMethod(side, angle);


        //Calculate-----------------------------------------------------------------
        Trig.TrigKind trigType = Trig.TrigKind.Sin;

        // This returns before beginSolution, so a missing angle or height leaves no started
        // solution.
        if (angle == null || angleV == null)
            return;

        Expression sideV = null;
        // Any h other than HeightA or HeightB reads heightC.
        if (h == TriangleElement.HeightA)
            sideV = heightA;
        else if (h == TriangleElement.HeightB)
            sideV = heightB;
        else
            sideV = heightC;

        if (sideV == null)
            return;

        int index = side.ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);

        RightTriangle f = createHeightProblem(side, h);
        solution.add(new Step(withLabels(f.heightFormula(mapSideToAlternate(h), mapSideToAlternate(angle)), f.getLabels())));

        int[] list = { h.ordinal(), angle.ordinal() };
        setDependencies(index, list);

        if (method != null)
        {
            Equation eq = EquationFactory.create(applyPrimaryMethod(method).ordinal(), new ArrayList<Integer>(
                    Arrays.asList(resolveSideIndex(h.ordinal()), resolveSideIndex(angle.ordinal()))),
                    new ArrayList<Integer>(Arrays.asList(resolveSideIndex(index))),
                    RuleKind.TrigonometricFunction);
            // The equation is inserted at position 0 so it comes before the height formula step.
            solution.insert(0, new Step(eq));
        }

        // the height sees the supplement of an obtuse largest angle
        if (this.kind == AngleType.Obtuse && angle == findLargestAngle())
        {
            // The sine is unchanged by the swap, since sin(180° − x) = sin x, so the computed side
            // is the same. Only the substitution step shows the supplement, e.g. 120° is shown as
            // 60°.
            angleV = Operation.multiply(angleV, new Constant(-1));
            angleV = Operation.add(new Constant(180), angleV);
        }

        solution.add(new Step(f.heightSubstitution(mapSideToAlternate(h), mapSideToAlternate(angle), sideV, angleV)));
        solution.add(new Step(f.solvedHeightFormula(mapSideToAlternate(h), mapSideToAlternate(angle), sideV, angleV, true)));
        // side = height / sin(angle)
        Expression value = LawOfCosines.sideFromHeight(sideV, angleV, trigType);

        solution.add(new Step(this.figure.resultStep(index, value)));
        setProperty(index, value);
        endSolution(index);
    }

    /**
     * Solves an angle from sin(angle) = height / side, where the height is the one the side and
     * angle share. A pair with no matching height leaves heightV null, and the method returns
     * before any solution is begun.
     */
    public void solveHeight(TriangleElement angle, TriangleElement side)
    {
        TriangleElement h = null;
        Expression heightV = null;
        if ((side == TriangleElement.SideB && angle == TriangleElement.Gamma) || (side == TriangleElement.SideC && angle == TriangleElement.Beta))
        {
            h = TriangleElement.HeightA;
            heightV = heightA;
        }
        else if ((side == TriangleElement.SideA && angle == TriangleElement.Beta) || (side == TriangleElement.SideB && angle == TriangleElement.Alpha))
        {
            h = TriangleElement.HeightC;
            heightV = heightC;
        }
        else if ((side == TriangleElement.SideA && angle == TriangleElement.Gamma) || (side == TriangleElement.SideC && angle == TriangleElement.Alpha))
        {
            h = TriangleElement.HeightB;
            heightV = heightB;
        }

        ConstructionType method = null;

        if (this.problemType == ProblemType.IsoscelesTriangle && figure instanceof IsoscelesTriangleSolver)
        {
            if (h == ((IsoscelesTriangleSolver)figure).getHalvingHeight())
                method = ConstructionType.IsoscelesByHalfTriangle;
            else if (angle == ((IsoscelesTriangleSolver)figure).getAlphaAngle())
                method = ConstructionType.IsoscelesTriangleByHeightBAndAlpha;
            else
                method = ConstructionType.IsoscelesTriangleByHeightBAndBeta;
        }
        else if (this.problemType == ProblemType.RightTriangle && figure instanceof RightTriangle)
        {
            if (h == ((RightTriangle)figure).getHeight()) {
                if (angle == ((RightTriangle) figure).getAlphaAngle())
                    method = ConstructionType.RightTriangleByHeightAndAlpha;
                else if (angle == ((RightTriangle)figure).getBetaAngle())
                    method = ConstructionType.RightTriangleByHeightAndBeta;
            }
        }
        else
            method = findHeightMethod(side, angle);

        //Calculate-----------------------------------------------------------------
        Trig.TrigKind trigType = Trig.TrigKind.Sin;
        Expression sideV = null;
        // Any side other than SideA or SideB reads sideC.
        if (side == TriangleElement.SideA)
            sideV = sideA;
        else if (side == TriangleElement.SideB)
            sideV = sideB;
        else
            sideV = sideC;

        String var = Algebra.SIN;

        if (sideV == null || heightV == null)
            return;

        int index = angle.ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);

        RightTriangle f = createHeightProblem(side, h);
        solution.add(new Step(withLabels(f.trigFormula(mapSideToAlternate(angle), trigType), f.getLabels())));

        int[] list = { h.ordinal(), side.ordinal() };
        setDependencies(index, list);
        if (method != null)
        {
            Equation eq = EquationFactory.create(applyPrimaryMethod(method).ordinal(), new ArrayList<Integer>(
                    Arrays.asList(resolveSideIndex(h.ordinal()), resolveSideIndex(side.ordinal()))),
                    new ArrayList<Integer>(Arrays.asList(resolveSideIndex(index))),
                    RuleKind.TrigonometricFunction);
            solution.insert(0, new Step(eq));
        }

        solution.add(new Step(f.trigSubstitution(mapSideToAlternate(angle), trigType, heightV, sideV)));

        // sin(angle) = height / side
        Expression value = new Operation(heightV.clone(), Operation.Operator.Division);
        ((Operation)value).addOperand(sideV.clone());
        ((Operation)value).simplify();

        solution.add(new Step(f.functionValue(mapSideToAlternate(angle), value, var)));

        // Here sin(angle) = height / side, e.g. 3 / 6 = 0.5 gives 30°.
        double r = MathUtil.inverseTrigDegrees(trigType, value.getValue());

        // The inverse sine lies in [0°, 90°], so when this angle is the obtuse largest one its
        // supplement is taken. For example, h = 3 and side = 6 give 30° here and 150° after this
        // step.
        if (this.kind == AngleType.Obtuse && angle == findLargestAngle())
            r = 180 - r;

        value = Constant.fromValue(r);
        value.setAngle(true);
        solution.add(new Step(this.figure.resultStep(index, value)));
        setProperty(index, value);
        endSolution(index);
    }

    /**
     * Any angle other than Alpha or Beta is treated as Gamma.
     */
    public void solveSine(TriangleElement angle)
    {
        Expression value;
        Expression given = null;
        TriangleElement side;

        if (angle == TriangleElement.Alpha)
        {
            side = TriangleElement.SineAlpha;
        }
        else if (angle == TriangleElement.Beta)
        {
            side = TriangleElement.SineBeta;
        }
        else {
            side = TriangleElement.SineGamma;
        }

        value = valueAt(side.ordinal());
        if (value == null)
            return;

        int index = angle.ordinal();
        beginSolution(index);

        setSineForAngle(angle);
        int[] list = { side.ordinal() };
        setDependencies(index, list);

        this.calculator.setUnit(AngleUnit.AngleInDegrees);
        given = value.clone();
        this.calculator.setSineValue(given);

        if (this.calculator.getAngle() != null)
        {
            // the sine also fits the supplementary angle; keep it only where the other angles leave room for it
            if (this.calculator.getSupplementaryAngle() != null)
            {
                TriangleElement e2 = null;
                TriangleElement e3 = null;
                if (angle == TriangleElement.Alpha)
                {
                    e2 = TriangleElement.Beta;
                    e3 = TriangleElement.Gamma;
                }
                else if (angle == TriangleElement.Beta)
                {
                    e2 = TriangleElement.Alpha;
                    e3 = TriangleElement.Gamma;
                }
                else
                {
                    e2 = TriangleElement.Alpha;
                    e3 = TriangleElement.Beta;
                }
                boolean e2Known = false;
                boolean e3Known = false;

                if (isAngleKnown(e2))
                    e2Known = true;
                if (isAngleKnown(e3))
                    e3Known = true;

                // An alternate is kept whenever isAngleKnown holds for either other angle.
                // Otherwise a missing angle counts as 0. With both angles present, the supplement
                // is kept only when they sum to about 180. With fewer present, it is kept when
                // their sum is below 180.
                if (e2Known || e3Known)
                    setAlternateAngle(index, this.calculator.getSupplementaryAngle());
                else
                {
                    double a2 = 0;
                    double a3 = 0;
                    if (valueAt(e2.ordinal()) != null)
                        a2 = valueAt(e2.ordinal()).getValue();
                    if (valueAt(e3.ordinal()) != null)
                        a3 = valueAt(e3.ordinal()).getValue();
                    double anglesSum = a2 + a3;

                    if (valueAt(e2.ordinal()) != null && valueAt(e3.ordinal()) != null)
                    {
                        if (MathUtil.approxEquals(anglesSum, 180))
                            setAlternateAngle(index, this.calculator.getSupplementaryAngle());
                    }
                    else {
                        if (MathUtil.lessThan(anglesSum, 180))
                            setAlternateAngle(index, this.calculator.getSupplementaryAngle());
                    }
                }
            }

            setProperty(index, this.calculator.getAngle());
            // The calculator's solution is read at the degree unit's ordinal, matching the unit
            // set above.
            mergeSolution(index, this.calculator.getSolution(AngleUnit.AngleInDegrees.ordinal()));
        }
        // This is reached even when no angle was found, so every beginSolution here is paired with
        // endSolution.
        endSolution(index);
    }

    /**
     * Every element's value and alternate are cleared first, then the secondary fields, and
     * super.reset() runs last.
     */
    @Override
    public void reset()
    {
        TriangleElement e;

        for (int i : elementIds)
        {
            e = TriangleElement.values()[i];
            setProperty(i, null);
            if (getAlternateValue(i) != null)
                setAlternateValue(i, null);
        }

        this.alphaAngle2 = null;
        this.betaAngle = null;
        this.gammaAngle = null;

        this.sineAlpha = null;
        this.sineBeta = null;
        this.sineGamma = null;

        this.sideA2 = null;
        this.sideB2 = null;
        this.sideC2 = null;

        this.circumradius2 = null;

        this.area = null;
        super.reset();
    }
}
