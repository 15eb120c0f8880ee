package app.triangle;

import java.util.ArrayList;

import app.core.FontStyle;
import app.circle.EquationSolver;
import app.core.math.AngleType;
import app.core.math.Bounds;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Trig;
import app.core.math.Variable;
import app.text.Messages;

/**
 * Builds step-by-step solutions for single triangle elements. Each add*Step method returns without
 * recording anything when one of its inputs is null. Otherwise it files the steps under the
 * ordinal of the element being solved, between beginSolution and endSolution.
 */
public class TriangleSolver extends TriangleBase {

    /**
     * side = 2 · sin(angle) · circumradius. For example, sin = 1/2 and R = 5 give 5. Any side
     * other than A or B uses the gamma sine.
     */
    public void addSineStep(TriangleElement side) {
        
        TriangleElement alpha;
        if (side == TriangleElement.SideA) {
            alpha = TriangleElement.SineAlpha;
        }
        else if (side == TriangleElement.SideB) {
            alpha = TriangleElement.SineBeta;
        }
        else {
            alpha = TriangleElement.SineGamma;
        }

        Expression sinAlpha = valueAt(alpha.ordinal());
        if ((sinAlpha == null) || (circumradius == null)) {
            return;
        }
        
        int stepNo = side.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(figure.lawOfSinesTitle(side.ordinal())));
        solution.addStep(new Step(figure.lawOfSinesFormula(side.ordinal())));
        setDependencies(stepNo, new int[]{alpha.ordinal(), TriangleElement.Circumradius.ordinal()});
        Expression sinBeta = getSineValue(alpha.ordinal());
        boolean hasBeta = (sinBeta != null);
        // When getSineValue gives a second sine, a second product follows. It goes to setValueFor
        // after the first product was stored with setProperty.
        if (hasBeta) {
            solution.addStep(new Step(builder.getDefinition()));
        }
        solution.addStep(new Step(figure.lawOfSinesSubstitution(side.ordinal(), sinAlpha, circumradius)));
        Expression sideExpr = Operation.multiplyAll(new Constant(2L), sinAlpha, circumradius);
        solution.addStep(new Step(figure.resultLines(stepNo, sideExpr), 0, 0, FontStyle.NormalBold));
        setProperty(stepNo, sideExpr);
        if (hasBeta) {
            solution.addStep(new Step(figure.lawOfSinesSubstitution(side.ordinal(), sinBeta, circumradius)));
            sideExpr = Operation.multiplyAll(new Constant(2L), sinBeta, circumradius);
            solution.addStep(new Step(figure.resultLines(stepNo, sideExpr), 0, 0, FontStyle.NormalBold));
            setValueFor(stepNo, sideExpr);
        }
        endSolution(stepNo);
    }

    /**
     * Only for a right triangle whose figure is a RightTriangle. The median element gets half the
     * hypotenuse, e.g. 10 gives 5.
     */
    public void addRightTriangleStep() {

        if (kind != AngleType.Right) {
            return;
        }
        if (!(figure instanceof RightTriangle)) {
            return;
        }
        RightTriangle rightTriangle = (RightTriangle)figure;
        Expression sideA = valueAt(rightTriangle.getHypotenuse().ordinal());
        if (sideA == null) {
            return;
        }
        
        int stepNo = rightTriangle.getMedianElement().ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(rightTriangle.medianTitle()));
        setDependencies(stepNo, new int[]{rightTriangle.getHypotenuse().ordinal()});
        solution.addStep(new Step(rightTriangle.medianSubstitution(sideA)));
        Expression expr = Operation.multiply(sideA, new Constant(1L, 2L));
        setProperty(stepNo, expr);
        solution.addStep(new Step(figure.resultLines(stepNo, expr)));
        endSolution(stepNo);
    }

    /**
     * Only for an isosceles triangle whose figure is an IsoscelesTriangleSolver. Needs both the
     * apex angle and the area.
     */
    public void addIsoscelesStep(TriangleElement side) {
        
        if (triangleType != TriangleType.Isosceles) {
            return;
        }
        if (!(figure instanceof IsoscelesTriangleSolver)) {
            return;
        }
        IsoscelesTriangleSolver isoscelesTriangle = (IsoscelesTriangleSolver)figure;
        Expression a = valueAt(isoscelesTriangle.getApexAngle().ordinal());
        if ((a == null) || (area == null)) {
            return;
        }
        
        int stepNo = side.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(isoscelesTriangle.legFromAreaTitle(isoscelesTriangle.getApexAngle().ordinal())));
        setDependencies(stepNo, new int[]{TriangleElement.Area.ordinal(), isoscelesTriangle.getApexAngle().ordinal()});
        solution.addStep(new Step(isoscelesTriangle.areaFormula()));
        solution.addStep(new Step(isoscelesTriangle.areaSubstitution(area, a)));
        // The apex angle goes through Trig.toAngle before the sine is taken.
        Operation trig = Trig.toAngle(a);
        Trig sin2 = new Trig(Trig.TrigKind.Sin, trig);
        Expression pValue = Operation.multiply(area, new Constant(2L));
        Operation heightExpr = new Operation(pValue, Operation.Operator.Division, new Fraction(1L, 2L));
        heightExpr.addOperand(sin2);
        // Simplified before it is shown and stored, so the result line and the stored value match.
        heightExpr.simplify();
        solution.addStep(new Step(figure.resultLines(stepNo, heightExpr)));
        setProperty(stepNo, heightExpr);
        endSolution(stepNo);
    }

    /**
     * Narrows the range of a cosine value. An element other than the three cosines leaves both
     * angles null, so only the reset to [-1, 1] applies.
     */
    protected void limitCosineRange(TriangleElement cosine, Expression q, Bounds bounds) {
    
        Expression leftAngle = null;
        Expression rightAngle = null;
        if (cosine == TriangleElement.CosineAlpha) {
            leftAngle = betaAngle2;
            rightAngle = gammaAngle2;
        }
        else if (cosine == TriangleElement.CosineBeta) {
            leftAngle = alphaAngle;
            rightAngle = gammaAngle2;
        }
        else if (cosine == TriangleElement.CosineGamma) {
            leftAngle = alphaAngle;
            rightAngle = betaAngle2;
        }        

        // przywroc pelny zakres [-1, 1], gdy wartosc wychodzi poza niego
        if (MathUtil.lessOrEqual(bounds.getCurrent(), -1.0) || (MathUtil.greaterOrEqual(bounds.getCurrent(), 1.0))) {
            bounds.setLower(-1.0);
            bounds.setLowerClosed(true);
            bounds.setUpper(1);
            bounds.setUpperClosed(true);
        }
        
        // dolne ograniczenie z sumy katow trojkata (katy w stopniach)
        if ((leftAngle != null) || (rightAngle != null)) {
            double leftAngleValue = (leftAngle != null) ? leftAngle.getValue() : 0;
            double rightAngleValue = (rightAngle != null) ? rightAngle.getValue() : 0;
                double cosineValue = Math.cos(Math.toRadians(180.0 - leftAngleValue - rightAngleValue));
        
                bounds.setLower(cosineValue);
                bounds.setLowerClosed(true);
        }
    }
    
    /**
     * The value of getHeightElement() squared, divided by the counterpart of this side. For
     * example, 6 and 9 give 36 / 9 = 4.
     */
    public void addRightSideStep(TriangleElement side) {
        
        if (kind != AngleType.Right) {
            return;
        }
        if (!(figure instanceof RightTriangle)) {
            return;
        }
        RightTriangle rightTriangle = (RightTriangle)figure;
        TriangleElement cathetus = rightTriangle.getCounterpart(side);
        TriangleElement hypotenuse = rightTriangle.getHeightElement();
        Expression cathetusValue = valueAt(cathetus.ordinal());
        Expression hypotenuseValue = valueAt(hypotenuse.ordinal());
        if ((hypotenuseValue == null) || (cathetusValue == null)) {
            return;
        }
        
        int stepNo = side.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(rightTriangle.squareRatioTitle(side.ordinal())));
        setDependencies(stepNo, new int[]{hypotenuse.ordinal(), cathetus.ordinal()});
        solution.addStep(new Step(rightTriangle.squareRatioSubstitution(side.ordinal(), hypotenuseValue, cathetusValue)));
        Expression c = Operation.power(hypotenuseValue, new Fraction(2L));
        Expression b = cathetusValue.clone();
        Expression expr = Operation.divide(c, b);
        expr.simplify();
        setProperty(stepNo, expr);
        solution.addStep(new Step(figure.resultLines(stepNo, expr)));
        endSolution(stepNo);
    }

        
    /**
     * side = 2 · area / height. For example, area 12 and height 4 give 6. Any side other than A or
     * B uses HeightC.
     */
    public void addHeightStep(TriangleElement side) {
    
        TriangleElement height;
        if (side == TriangleElement.SideA) {
            height = TriangleElement.HeightA;
        }
        else if (side == TriangleElement.SideB) {
            height = TriangleElement.HeightB;
        }
        else {
            height = TriangleElement.HeightC;
        }

        Expression heightValue = valueAt(height.ordinal());
        if ((area == null) || (heightValue == null)) {
            return;
        }
        
        int stepNo = side.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(figure.sideFromHeightTitle(side.ordinal())));
        setDependencies(stepNo, new int[]{TriangleElement.Area.ordinal(), height.ordinal()});
        solution.addStep(new Step(figure.sideFromHeightSubstitution(side.ordinal(), area, heightValue)));
        Expression c = heightValue.clone();
        Operation b = new Operation(Operation.multiply(area, new Constant(2L)), Operation.Operator.Division);
        b.addOperand(c);
        b.simplify();
        solution.addStep(new Step(figure.resultLines(stepNo, b)));
        setProperty(stepNo, b);
        endSolution(stepNo);
    }
    
    /**
     * Only tightens bounds: a limit is applied when the current value passes it and the existing
     * bound is looser. a is the side matching the height; b and c are the other two sides.
     */
    protected void limitHeightRange(TriangleElement side, Expression q, Bounds bounds) {
        
        Expression a = null;
        Expression b = null;
        Expression c = null;
        TriangleElement cathetus = null;
        if (side == TriangleElement.HeightA) {
            a = sideA;
            b = sideB;
            c = sideC;
            cathetus = TriangleElement.SideA;
        }
        else if (side == TriangleElement.HeightB) {
            a = sideB;
            b = sideA;
            c = sideC;
            cathetus = TriangleElement.SideB;
        }
        else if (side == TriangleElement.HeightC) {
            a = sideC;
            b = sideA;
            c = sideB;
            cathetus = TriangleElement.SideC;
        }

        // A height is shorter than either of the other two sides, so the upper bound is open.
        if (b != null) {
            double upperLimit = b.getValue();
            if ((bounds.getCurrent() > upperLimit) && (bounds.getUpper() > upperLimit)) {
                bounds.setUpper(upperLimit);
                bounds.setUpperClosed(false);
            }
        }
        if (c != null) {
            double upperLimit = c.getValue();
            if ((bounds.getCurrent() > upperLimit) && (bounds.getUpper() > upperLimit)) {
                bounds.setUpper(upperLimit);
                bounds.setUpperClosed(false);
            }
        }

        if (kind == AngleType.Right) {
            if (figure instanceof RightTriangle) {
                RightTriangle rightTriangle = (RightTriangle)figure;
                // Applies only when the height belongs to the side returned by getHypotenuse().
                // For example, a value of 10 limits the height to below 5. An area of 16 limits it
                // to below 4, and an inradius of 1 gives a closed lower bound of 2.
                if (rightTriangle.getHypotenuse() == cathetus) {
                    if (a != null) {
                        double upperLimit = a.getValue() / 2.0;
                        if ((bounds.getCurrent() > upperLimit) && (bounds.getUpper() > upperLimit)) {
                            bounds.setUpper(upperLimit);
                            bounds.setUpperClosed(false);
                        }
                    }
                    if (area != null) {
                        double upperLimit = MathUtil.power(area.getValue(), 0.5);
                        if ((bounds.getCurrent() > upperLimit) && (bounds.getUpper() > upperLimit)) {
                            bounds.setUpper(upperLimit);
                            bounds.setUpperClosed(false);
                        }
                    }
                    if (inradius != null) {
                        double lowerLimit = inradius.getValue() * 2;
                        if ((bounds.getCurrent() <= lowerLimit) && (bounds.getLower() <= lowerLimit)) {
                            bounds.setLower(lowerLimit);
                            bounds.setLowerClosed(true);
                        }
                    }
                    Expression altitudeExpr = valueAt(rightTriangle.getMedianElement().ordinal());
                    if (altitudeExpr != null) {
                        double altitude = altitudeExpr.getValue();
                        if (MathUtil.greater(bounds.getCurrent(), altitude) && (MathUtil.greater(bounds.getLower(), altitude))) {
                            bounds.setUpper(altitude);
                            bounds.setUpperClosed(false);
                        }
                    }
                }
            }
        }

        if (triangleType == TriangleType.Isosceles) {
            if (figure instanceof IsoscelesTriangleSolver) {
                IsoscelesTriangleSolver ist = (IsoscelesTriangleSolver)figure;
                // For the base height, the leg value and twice the base value are closed upper
                // bounds. For the other heights, the base value is an open upper bound.
                if (ist.getBaseHeight() == side) {
                    Expression altitudeExpr = valueAt(ist.getLeg().ordinal());
                    if (altitudeExpr != null) {
                        double altitude = altitudeExpr.getValue();
                        if ((MathUtil.greaterOrEqual(bounds.getCurrent(), altitude) && (MathUtil.greaterOrEqual(bounds.getUpper(), altitude)))) {
                            bounds.setUpper(altitude);
                            bounds.setUpperClosed(true);
                        }
                    }
                    Expression circRadiusExpr = valueAt(ist.getBase().ordinal());
                    if (circRadiusExpr != null) {
                        double circRadius = circRadiusExpr.getValue() * 2.0;
                        if ((MathUtil.greaterOrEqual(bounds.getCurrent(), circRadius)) && (MathUtil.greaterOrEqual(bounds.getUpper(), circRadius))) {
                            bounds.setUpper(circRadius);
                            bounds.setUpperClosed(true);
                        }
                    }
                }
                else {
                    Expression circRadiusExpr = valueAt(ist.getBase().ordinal());
                    if (circRadiusExpr != null) {
                        double circRadius = circRadiusExpr.getValue();
                        if (MathUtil.greater(bounds.getCurrent(), circRadius) && (MathUtil.greater(bounds.getUpper(), circRadius))) {
                            bounds.setUpper(circRadius);
                            bounds.setUpperClosed(false);
                        }
                    }
                }
            
            }
        }
    }
    
    /**
     * The value of getHypotenuse() minus the counterpart of this side. For example, 13 and 12 give
     * 1.
     */
    public void addRightAltStep(TriangleElement side) {
        
        if (kind != AngleType.Right) {
            return;
        }
        if (!(figure instanceof RightTriangle)) {
            return;
        }
        RightTriangle rightTriangle = (RightTriangle)figure;
        TriangleElement cathetus = rightTriangle.getCounterpart(side);
        TriangleElement hypotenuse = rightTriangle.getHypotenuse();
        Expression cathetusValue = valueAt(cathetus.ordinal());
        Expression hypotenuseValue = valueAt(hypotenuse.ordinal());
        if ((hypotenuseValue == null) || (cathetusValue == null)) {
            return;
        }

        int stepNo = side.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(rightTriangle.differenceTitle(side.ordinal())));
        setDependencies(stepNo, new int[]{hypotenuse.ordinal(), cathetus.ordinal()});
        solution.addStep(new Step(rightTriangle.differenceSubstitution(side.ordinal(), hypotenuseValue, cathetusValue)));
        Expression expr = Operation.subtract(hypotenuseValue, cathetusValue);
        setProperty(stepNo, expr);
        solution.addStep(new Step(figure.resultLines(stepNo, expr)));
        endSolution(stepNo);
    }

    /**
     * Finds two unknown sides from the perimeter, the area and one known side (side2). a, h and q
     * stand for sides A, B and C. The known one holds its value and the other two are Variables.
     * For example, perimeter 12, area 6 and known side 3 give half perimeter 6 and third side 9 −
     * s. Heron then gives (6 − s)(s − 3) = 2, so s is 4 or 5.
     */
    public void addAreaStep(TriangleElement side1, TriangleElement side2) {
        
        Expression h;
        Expression a;
        Expression q;
        TriangleElement side3;
        // This holds the value of side2, the known side, not of side1.
        Expression side1Value = valueAt(side2.ordinal());
        
        if (side1 == TriangleElement.SideA) {
            a = new Variable(names.getSymbols(side1.ordinal())[0], names.getDescriptions(side1.ordinal()));
            if (side2 == TriangleElement.SideB) {
                side3 = TriangleElement.SideC;
                h = side1Value;
                q = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));
            }
            else {
                side3 = TriangleElement.SideB;
                q = side1Value;
                h = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));                
            }
        }
        else if (side1 == TriangleElement.SideB) {
            h = new Variable(names.getSymbols(side1.ordinal())[0], names.getDescriptions(side1.ordinal()));
            if (side2 == TriangleElement.SideA) {
                side3 = TriangleElement.SideC;
                a = side1Value;
                q = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));
            }
            else {
                side3 = TriangleElement.SideA;
                q = side1Value;
                a = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));
            }
        }
        else if (side1 == TriangleElement.SideC) {
            q = new Variable(names.getSymbols(side1.ordinal())[0], names.getDescriptions(side1.ordinal()));
            if (side2 == TriangleElement.SideA) {
                side3 = TriangleElement.SideB;
                a = side1Value;
                h = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));
            }            
            else {
                side3 = TriangleElement.SideA;
                h = side1Value;
                a = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));                
            }
        }
        else {
            a = null;
            h = null;
            q = null;
            side3 = null;
        }

        // Nothing is recorded unless perimeter, area and the known side are all present.
        if ((perimeter == null) || (area == null) || (side1Value == null)) {
            return;
        }
        
        // Krok 1: z obwodu i wzoru Herona wyznaczamy oba nieznane boki
        int stepNo = side1.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        setDependencies(stepNo, new int[]{TriangleElement.Area.ordinal(), TriangleElement.Perimeter.ordinal(), side2.ordinal()});
        getPreamble(stepNo).addStep(new Step(figure.perimeterFormula()));
        getPreamble(stepNo).addStep(new Step(figure.heronFormula()));
        Expression half = Operation.multiply(perimeter, new Constant(1L, 2L));
        String msg = String.format(Messages.translate("Obliczamy %s"), names.getSymbols(TriangleElement.HalfPerimeter.ordinal())[0]) +
                String.format(" (%s)", getElementLabel(TriangleElement.HalfPerimeter.ordinal()));
        solution.addStep(new Step(figure.halfPerimeterFormula(), msg));
        solution.addStep(new Step(figure.resultLines(TriangleElement.HalfPerimeter.ordinal(), half)));
        msg = Messages.translate("Korzystając z ") + Messages.translate("'Wzór na obwód trójkąta' ") +
                String.format(Messages.translate("wyznaczamy %s"), names.getSymbols(side3.ordinal())[0]);
        solution.addStep(new Step(figure.perimeterFormula(), msg));
        EquationSolver es4 = EquationSolver.create(figure.perimeterEquation(a, h, q, perimeter).toLines(), figure);
        es4.setUnknown(names.getVariableName(side3.ordinal()));
        es4.addParameter(names.getVariableName(side1.ordinal()));
        solution.appendSteps(es4.solve().get(1));
        if (side3 == TriangleElement.SideA) {
            a = es4.getResult();
        }
        else if (side3 == TriangleElement.SideB) {
            h = es4.getResult();
        }
        else {
            q = es4.getResult();
        }
        // Kept before Heron is solved, so the side3 equation can be solved again once side1 has a
        // value.
        String[] labels = es4.getResultEquation();
        msg = Messages.translate("Korzystając z ") + Messages.translate("'Wzór Herona' ");
        msg += String.format(Messages.translate("obliczamy %s"), names.getSymbols(side1.ordinal())[0]);
        solution.addStep(new Step(figure.heronFormula(), msg));
        solution.addStep(new Step(figure.heronWithHalfPerimeterFormula()));
        EquationSolver es2 = EquationSolver.create(figure.heronEquation(a, h, q, half, area).toLines(), figure);
        es2.setUnknown(names.getVariableName(side1.ordinal()));
        solution.appendSteps(es2.solve().get(1));

        if (es2.hasResult()) {
            setProperty(side1.ordinal(), es2.getResult());
            EquationSolver expr3 = EquationSolver.create(labels, figure);
            // Puts the side1 value just stored into the perimeter equation and solves it for
            // side3.
            expr3.setEquation(expr3.getEquation().substitute(names.getSymbols(side1.ordinal())[0], valueAt(side1.ordinal()).clone()));
            expr3.setUnknown(names.getVariableName(side3.ordinal()));
            ArrayList<Solution> solutions = expr3.solve();
            msg = String.format(Messages.translate("Obliczamy %s"), names.getSymbols(side3.ordinal())[0]);
            // Relabels the last step already in the solution before the side3 steps are appended.
            solution.lastStep().setDescription(msg);
            solution.appendSteps(solutions.get(1));
            setProperty(side3.ordinal(), expr3.getResult());
        }
        else if (es2.hasSolutionSet()) {
            // When Heron yields several values, only the first one is used. In the example above,
            // that is whichever of 4 and 5 comes first, and side3 becomes the other.
            if (es2.getSolutionSet().hasValues()) {
                ArrayList<Expression> values = es2.getSolutionSet().getValues();
                setProperty(side1.ordinal(), values.get(0));
                EquationSolver expr3 = EquationSolver.create(labels, figure);
                expr3.setEquation(expr3.getEquation().substitute(names.getSymbols(side1.ordinal())[0], valueAt(side1.ordinal()).clone()));
                expr3.setUnknown(names.getVariableName(side3.ordinal()));
                ArrayList<Solution> solutions = expr3.solve();
                msg = String.format(Messages.translate("Obliczamy %s"), names.getSymbols(side3.ordinal())[0]);
                solution.lastStep().setDescription(msg);
                solution.appendSteps(solutions.get(1));
                setProperty(side3.ordinal(), expr3.getResult());
            }
            else {
                // When no value is found, both sides get an empty Constant, so the result lines
                // below still have something to show.
                Expression value = new Constant();
                setProperty(side1.ordinal(), value);
                setProperty(side3.ordinal(), new Constant());
            }
        }
        else {
            Expression value = new Constant();
            setProperty(side1.ordinal(), value);
            setProperty(side3.ordinal(), new Constant());
        }   
        // Both sides are shown as results in side1's solution.
        solution.addStep(new Step(figure.resultLines(side1.ordinal(), valueAt(side1.ordinal())), 0, 0, FontStyle.NormalBold, -1, null, null, true));
        solution.addStep(new Step(figure.resultLines(side3.ordinal(), valueAt(side3.ordinal())), 0, 0, FontStyle.NormalBold, -1, null, null, true));
        endSolution(stepNo);

        // Krok 2: drugi bok korzysta z tego samego rozwiazania
        stepNo = side3.ordinal();
        beginSolution(stepNo);
        setDependencies(stepNo, new int[]{TriangleElement.Area.ordinal(), TriangleElement.Perimeter.ordinal(), side2.ordinal()});
        getPreamble(stepNo).appendSteps(getPreamble(side1.ordinal()));
        copySolution(stepNo, side1.ordinal(), 0);
        linkSolution(side3.ordinal(), side1.ordinal());
        endSolution(stepNo);
    }

    public enum TriangleType {
        Undetermined,
        Equilateral,
        Isosceles,
        HalfEquilateral,
        HalfSquare
    }
    
    protected TriangleType triangleType;
    private AngleType kind;
    private Variable builder;
    
    private Expression sideA;
    private Expression sideB;
    private Expression sideC;
    private Expression angleGamma;
    private Expression heightA;
    private Expression heightB;
    private Expression alphaAngle;
    private Expression betaAngle2;
    private Expression gammaAngle2;
    private Expression cosineBeta;
    private Expression sideA2;
    private Expression altitudeFactor;
    private Expression inradius;
    private Expression circumradius;
    private Expression circumradius2;
    
    /**
     * Supplies the formula and result texts. It is cast to RightTriangle or
     * IsoscelesTriangleSolver only after the matching kind or type check.
     */
    Construction figure;
    
    public Expression getAngleGamma() {
        return angleGamma;
    }
    
    public TriangleType getTriangleKind() {
        return triangleType;
    }

}
