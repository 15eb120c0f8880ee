package app.triangle;

import app.core.Buffer;
import app.core.Equations;
import app.core.FontStyle;
import app.circle.LinearSystemSolver;
import app.core.math.Step;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Solves single triangle quantities, each addressed by its Quantity ordinal. Every solve method
 * runs only when its inputs have values, and wraps its steps in prepareSolution and finishSolution
 * for the target ordinal.
 */
public class TriangleSolver extends FigureSolver {
    private app.core.math.Expression betaAngle;
    private app.core.math.Expression gammaAngle;
    private app.core.math.Expression extraExpression;
    private app.core.math.Expression circumradius;
    private app.core.math.Expression circumradius2;
    private app.core.math.AngleType kind;
    protected TriangleType triangleType;
    
    private ConstructionType preferredMethod;
    
    private ConstructionType selectedMethod;
    private app.core.math.Expression spareExpression;
    private app.core.math.Expression sineAlpha;
    private app.core.math.Expression sineBeta;
    private app.core.math.Expression sineGamma;
    private app.core.math.Expression area;
    private app.core.math.Expression sideTerm;
    private app.core.math.Expression heightTerm;
    private app.core.math.Expression medianTerm;
    Figure figure;
    private app.core.math.Variable height;
    private app.core.math.Expression reserveExpression;
    private app.core.math.Expression storedExpression;
    private app.core.math.Expression sideA;
    private app.core.math.Expression sideB;
    private app.core.math.Expression sideC;
    private app.core.math.Expression cachedExpression;
    private app.core.math.Expression pendingExpression;
    private app.core.math.Expression alphaAngle;
   
    public enum TriangleType {
        Undetermined,
        Equilateral,
        Isosceles,
        HalfEquilateral,
        HalfSquare,
    }
    /**
     * Finds the first median of an isosceles triangle from the second median and the leg. It sets
     * up two Pythagorean equations in m1 squared and the base squared, then eliminates the base.
     */
    public void solveIsosceles() {
        if(triangleType == TriangleType.Isosceles) {
            if(figure instanceof IsoscelesFigure) {
                IsoscelesFigure iF = (IsoscelesFigure) figure;
                app.core.math.Expression value1 = valueAt(iF.getSecondMedian().ordinal());
                app.core.math.Expression value2 = valueAt(iF.getLeg().ordinal());
                // The base is never needed as input because it cancels when the two equations are
                // combined.
                if(value1 != null && value2 != null) {
                    int m = iF.getFirstMedian().ordinal();
                    prepareSolution(m);
                    app.core.math.Solution solution = getSolution(m);
                    Buffer buffer = new Buffer();
                    buffer.put(0, QuantitySymbols.symbol(m));
                    Equations eq = new Equations(buffer);
                    String[] str = eq.render(null, new app.core.math.Constant(2l));
                    Buffer buffer2 = new Buffer();
                    buffer2.put(0, QuantitySymbols.symbol(iF.getLeg().ordinal()));
                    Equations eq2 = new Equations(buffer2);
                    String[] str2 = eq2.render(null, new app.core.math.Constant(2l));
                    Buffer buffer3 = new Buffer();
                    buffer3.put(0, QuantitySymbols.symbol(iF.getBase().ordinal()));
                    Equations eq3 = new Equations(buffer3);
                    String[] str3 = eq3.render(null, new app.core.math.Constant(2l));
                    Buffer buffer4 = new Buffer();
                    buffer4.put(0, QuantitySymbols.symbol(iF.getSecondMedian().ordinal()));
                    Equations eq4 = new Equations(buffer4);
                    String[] str4 = eq4.render(null, new app.core.math.Constant(2l));
                    LinearSystemSolver solver = new LinearSystemSolver(false);
                    app.core.math.Variable x = new app.core.math.Variable("m1", QuantitySymbols.labels(m));
                    app.core.math.Operation left1 = new app.core.math.Operation(new app.core.math.Constant(1l, 3l), app.core.math.Operation.Operator.Multiplication, new app.core.math.Fraction(2l));
                    // x is cloned before its exponent is set, so left1 keeps the plain m1 while x
                    // itself becomes m1 squared. Swapping these two lines would square m1 twice in
                    // left1.
                    app.core.math.Expression x2 = x.clone();
                    left1.addOperand(x2);
                    x.setExponent(new app.core.math.Fraction(2l));
                    app.core.math.Operation right = new app.core.math.Operation(new app.core.math.Constant(2l, 3l), app.core.math.Operation.Operator.Multiplication, new app.core.math.Fraction(2l));
                    x2 = new app.core.math.Variable("m2", QuantitySymbols.labels(iF.getSecondMedian().ordinal()));
                    right.addOperand(x2);
                    app.core.math.Operation temp2 = new app.core.math.Operation(new app.core.math.Constant(1l, 2l), app.core.math.Operation.Operator.Multiplication, new app.core.math.Fraction(2l));
                    x2 = new app.core.math.Variable("a", QuantitySymbols.labels(iF.getBase().ordinal()));
                    temp2.addOperand(x2);
                    app.core.math.Expression temp3 = new app.core.math.Variable("b", QuantitySymbols.labels(iF.getLeg().ordinal()), new app.core.math.Fraction(2l));
                    // left2 = b squared is the half-triangle equation m1² + (a/2)² = b². left3 =
                    // right is the median-division equation (m1/3)² + (a/2)² = (2·m2/3)².
                    app.core.math.Operation left2 = new app.core.math.Operation(x, app.core.math.Operation.Operator.Addition);
                    x2 = temp2.clone();
                    // left2 gets a clone of the half-base term and left3 gets temp2 itself, so the
                    // two equations never share one node.
                    left2.addOperand(x2);
                    app.core.math.Operation left3 = new app.core.math.Operation(left1, app.core.math.Operation.Operator.Addition);
                    left3.addOperand(temp2);
                    // The combined system is added first. The insertions at indexes 0 to 3 below
                    // then place the derivation steps ahead of it, so those indexes assume exactly
                    // one step exists at this point.
                    solution.addStep(new Step(solver.getSolver().combine(figure.equation(left2.toFormula(),
                            temp3.toFormula()), figure.equation(left3.toFormula(),
                            right.toFormula()))));
                    setDependencies(m, new int[]{iF.getSecondMedian().ordinal(), iF.getLeg().ordinal()});
                    solution.setLevel(0);
                    Step halfTriangleStep = new Step(figure.equation(left2.toFormula(), temp3.toFormula()));
                    app.core.rules.Equation eq6 = app.core.rules.EquationFactory.create(ConstructionType.IsoscelesByHalfTriangle.ordinal(),
                            new ArrayList<Integer>(Arrays.asList(iF.getLeg().ordinal())),
                            new ArrayList<Integer>(Arrays.asList(m,iF.getBase().ordinal())), app.text.Messages.translate("otrzymujemy r\u00f3wnanie"),
                            app.core.rules.RuleKind.PythagoreanTheorem);
                    solution.insertStep(0, new Step(eq6));
                    solution.insertStep(1, halfTriangleStep);
                    Step medianStep = new Step(figure.equation(left3.toFormula(), right.toFormula()));
                    solution.insertStep(2, new Step(app.core.rules.EquationFactory.create(ConstructionType.IsoscelesByMediaAndHeight.ordinal(),
                            new ArrayList<Integer>(Arrays.asList(iF.getSecondMedian().ordinal())),
                            new ArrayList<Integer>(Arrays.asList(m,iF.getBase().ordinal())), app.text.Messages.translate("otrzymujemy r\u00f3wnanie"),
                            app.core.rules.RuleKind.PythagoreanTheorem,
                            app.core.rules.RuleKind.MediansInTriangleDivisionProperty)));
                    solution.insertStep(3, medianStep);
                    Step systemStep = new Step(solver.getSolver().combine(figure.equation(left2.toFormula(),
                            temp3.toFormula()), figure.equation(left3.toFormula(),
                            right.toFormula())));
                    systemStep.setDescription(app.text.Messages.translate("Rozwi\u0105zujemy uk\u0142ad r\u00f3wna\u0144"));
                    solution.addStep(systemStep);
                    // The coefficients describe the system in the unknowns m1² and a²: 1·m1² +
                    // 1/4·a² = b² and 1/9·m1² + 1/4·a² = 4/9·m2².
                    solver.setSolverNames(str, str3, null);
                    solver.setSymbolic(true);
                    solver.setSwapped(false);
                    solver.setA1(new app.core.math.Constant(1l));
                    solver.setB1(new app.core.math.Constant(1l, 4l));
                    solver.setC1(new app.core.math.Variable("c1", str2));
                    solver.setA2(new app.core.math.Constant(1l, 9l));
                    solver.setB2(new app.core.math.Constant(1l, 4l));
                    // The swapped flag changes between setting B2 and C2, so these setter calls
                    // must keep this order.
                    solver.setSwapped(true);
                    solver.setC2(app.core.math.Operation.multiply(new app.core.math.Constant(4l, 9l), new app.core.math.Variable("c2", str4)));
                    app.core.math.Solution sol = solver.solutionFor(LinearSystemSolver.Method.ByOpposite.getIndex());
                    sol.setLevel(0);
                    solution.appendSolution(solver.solutionFor(LinearSystemSolver.Method.ByOpposite.getIndex()));
                    temp3 = new app.core.math.Variable("b", QuantitySymbols.labels(iF.getLeg().ordinal()), new app.core.math.Fraction(2l));
                    app.core.math.Variable temp4 = new app.core.math.Variable("m2", QuantitySymbols.labels(iF.getSecondMedian().ordinal()), new app.core.math.Fraction(2l));
                    // Subtracting the second equation from the first removes a²: 8/9·m1² = b² −
                    // 4/9·m2², so m1² = 9/8·b² − 1/2·m2². For b = 4 and m2 = 2 this gives 18 − 2 =
                    // 16, so m1 = 4.
                    app.core.math.Operation h = new app.core.math.Operation(
                            app.core.math.Operation.multiply(
                                    new app.core.math.Constant(9l, 8l),
                                    temp3),
                            app.core.math.Operation.Operator.Addition);
                    h.addOperand(
                        app.core.math.Operation.negate(
                            app.core.math.Operation.multiply(
                                    new app.core.math.Constant(1l, 2l),
                                    temp4)));
                    // Values are substituted before simplify so the unsimplified substitution can
                    // be shown as its own step.
                    h.substitute("b", value2);
                    h.substitute("m2", value1);
                    solution.addStep(new Step(figure.substitution(str, h, null, false)));
                    h.simplify();
                    solution.addStep(new Step(figure.simplified(str, h)));
                    // The median is the square root of h, taken as the power 1/2.
                    app.core.math.Expression right2 = app.core.math.Operation.power(h, new app.core.math.Fraction(1l, 2l));
                    solution.addStep(new Step(figure.result(m, right2)));
                    setProperty(m, right2);
                    finishSolution(m);
                }
            }
            
        }
    }
    /**
     * Finds a side of a right triangle from side a and angle b. It picks the trigonometric
     * function by whether the known or wanted side is the hypotenuse and whether a lies opposite
     * b.
     */
    public void solveRightTrig(Quantity what, Quantity a, Quantity b) {
        if(kind == app.core.math.AngleType.Right) {
            if(figure instanceof RightTriangle) {
                RightTriangle rt = (RightTriangle) figure;
                Quantity side = rt.getHypotenuse();
                app.core.math.Expression angle = valueAt(b.ordinal());
                app.core.math.Expression a2 = valueAt(a.ordinal());
                // In a right triangle the largest angle is the right angle, whose functions give
                // no usable relation, so that angle is rejected as b.
                if(findLargestAngle() == b) return;
                // This local shadows the AngleType field kind. The checks above this line still
                // read the field.
                app.core.math.Trig.TrigKind kind;
                // A side opposite b is the hypotenuse times sin b, and an adjacent side is the
                // hypotenuse times cos b. Both cases here follow from that.
                if(what == side) {
                    if (
                        (a == Quantity.SideA && b == Quantity.Alpha)
                        ||  (a == Quantity.SideB && b == Quantity.Beta)
                        ||  (a == Quantity.SideC && b == Quantity.Gamma)) {
                        kind = app.core.math.Trig.TrigKind.Sin;
                    } else  {
                        kind = app.core.math.Trig.TrigKind.Cos;
                    }
                } else if(a == side) {
                    if (
                        (what == Quantity.SideA && b == Quantity.Alpha)
                        ||  (what == Quantity.SideB && b == Quantity.Beta)
                        ||  (what == Quantity.SideC && b == Quantity.Gamma)) {
                        kind = app.core.math.Trig.TrigKind.Sin;
                    } else  {
                        kind = app.core.math.Trig.TrigKind.Cos;
                    }
                } else {
                    // With two legs, the leg adjacent to b is the leg opposite b times ctg b, and
                    // the leg opposite b is the other leg times tg b.
                    if (
                        (a == Quantity.SideA && b == Quantity.Alpha)
                        ||  (a == Quantity.SideB && b == Quantity.Beta)
                        ||  (a == Quantity.SideC && b == Quantity.Gamma)) {
                        kind = app.core.math.Trig.TrigKind.Ctg;
                    } else  {
                        kind = app.core.math.Trig.TrigKind.Tg;
                    }
                }
                if(a2 != null && angle != null) {
                    int m = what.ordinal();
                    prepareSolution(m);
                    app.core.math.Solution solution = getSolution(m);
                    app.core.math.Expression right;
                    if(what == side) {
                        solution.addStep(new Step(rt.hypotenuseFormula(a.ordinal(), b.ordinal())));
                        setDependencies(m, new int[]{a.ordinal(), b.ordinal()});
                        solution.addStep(new Step(rt.hypotenuseSubstituted(a.ordinal(), b.ordinal(), a2, angle)));
                        solution.addStep(new Step(rt.hypotenuseComputed(a.ordinal(), b.ordinal(), a2, angle, true)));
                        right = app.core.math.LawOfCosines.hypotenuseFromLeg(a2, angle, kind);
                    } else {
                        solution.addStep(new Step(rt.legFormula(what.ordinal(), kind)));
                        setDependencies(m, new int[]{a.ordinal(), b.ordinal()});
                        solution.addStep(new Step(rt.legSubstituted(what.ordinal(), kind, a2, angle)));
                        solution.addStep(new Step(rt.legComputed(what.ordinal(), kind, a2, angle, true)));
                        if(a == side) {
                           right = app.core.math.LawOfCosines.legFromHypotenuse(a2, angle, kind);
                        } else {
                           right = app.core.math.LawOfCosines.legFromLeg(a2, angle, kind);
                        }
                    }
                    // The rule label on the first step is set only when no construction method was
                    // preferred.
                    if(preferredMethod == null) {
                        solution.getStep(0).setDescription(app.core.rules.RuleFactory.describe(app.core.rules.RuleKind.TrigonometricFunction));
                    }
                    solution.addStep(new Step(figure.result(m, right)));
                    setProperty(m, right);
                    finishSolution(m);
                }
            }
        }
    }
    
    public app.core.math.Expression getSideTerm() {
        return sideTerm;
    }
    public void setSelectedMethod(ConstructionType type) {
        selectedMethod = type;
    }
    
    /**
     * Computes the circumradius from a side and its opposite angle, R = side / (2·sin angle). Any
     * index other than SideA or SideB is paired with Gamma.
     */
    public void solveFromAngle(Quantity one) {
        Quantity two;
        if (one == Quantity.SideA) {
            two = Quantity.Alpha;
        } else if(one == Quantity.SideB) {
            two =Quantity.Beta;
        } else {
            two =Quantity.Gamma;
        }
        app.core.math.Expression angle = valueAt(two.ordinal());
        app.core.math.Expression ex = valueAt(one.ordinal());
        if(angle != null && ex != null) {
            int m = Quantity.Circumradius.ordinal();
            prepareSolution(m);
            app.core.math.Solution solution = getSolution(m);
            solution.addStep(new Step(figure.circumradiusLaw(one.ordinal())));
            solution.addStep(new Step(figure.circumradiusFormula(one.ordinal())));
            setDependencies(m, new int[]{two.ordinal(), one.ordinal()});
            app.core.math.Expression nAngle = getAngle(two.ordinal());
            // a second angle that is not supplementary to the first gives a second solution
            boolean danger = nAngle != null && !app.core.math.MathUtil.equal(angle.getValue() + nAngle.getValue(), 180.0);
            if(danger) {
                solution.addStep(new Step(height.toFormula()));
            }
            solution.addStep(new Step(figure.circumradiusSubstituted(one.ordinal(), ex, angle)));
            solution.addStep(new Step(figure.circumradiusComputed(one.ordinal(), ex, angle, true)));
            app.core.math.Expression right = app.core.math.LawOfCosines.circumradius(ex, angle);
            solution.addStep(new Step(figure.result(m, right), 0, 0, FontStyle.NormalBold));
            setProperty(m, right);
            if(danger) {
                solution.addStep(new Step(figure.circumradiusSubstituted(one.ordinal(), ex, nAngle)));
                solution.addStep(new Step(figure.circumradiusComputed(one.ordinal(), ex, nAngle, true)));
                right = app.core.math.LawOfCosines.circumradius(ex, nAngle);
                solution.addStep(new Step(figure.result(m, right), 0, 0, FontStyle.NormalBold));
                // The second radius goes through setValueFor, which keeps it in circumradius2. The
                // first radius stays where setProperty put it.
                setValueFor(m, right);
            }
            finishSolution(m);
        }
    }
    
    /**
     * Computes side one from side two and the angles opposite both sides. Indexes other than SideA
     * or SideB map to Gamma.
     */
    public void solveFromSides(Quantity one, Quantity two) {
        Quantity three;
        if (one == Quantity.SideA) {
            three = Quantity.Alpha;
        } else if(one == Quantity.SideB) {
            three =Quantity.Beta;
        } else {
            three =Quantity.Gamma;
        }
        Quantity four;
        if (two == Quantity.SideA) {
            four = Quantity.Alpha;
        } else if(two == Quantity.SideB) {
            four =Quantity.Beta;
        } else {
            four =Quantity.Gamma;
        }
        app.core.math.Expression angle1 = valueAt(three.ordinal());
        app.core.math.Expression angle2 = valueAt(four.ordinal());
        app.core.math.Expression ex = valueAt(two.ordinal());
        if(ex != null && angle1 != null && angle2 != null) {
            int m = one.ordinal();
            prepareSolution(m);
            app.core.math.Solution solution = getSolution(m);
            solution.addStep(new Step(figure.sideLaw(one.ordinal(), two.ordinal())));
            solution.addStep(new Step(figure.sideFormula(one.ordinal(), two.ordinal())));
            setDependencies(m, new int[]{two.ordinal(), four.ordinal(), three.ordinal()});
            app.core.math.Expression nAngle1 = getAngle(three.ordinal());
            app.core.math.Expression nAngle2 = getAngle(four.ordinal());
            // Either angle having a non-supplementary alternative is enough to produce a second
            // triangle.
            boolean danger = (nAngle1 != null && !app.core.math.MathUtil.equal(angle1.getValue() + nAngle1.getValue(), 180.0))
                    || (nAngle2 != null && !app.core.math.MathUtil.equal(angle2.getValue() + nAngle2.getValue(), 180.0));
            if(danger) {
                solution.addStep(new Step(height.toFormula()));
            }
            solution.addStep(new Step(figure.sideSubstituted(one.ordinal(), two.ordinal(), ex, angle1, angle2)));
            solution.addStep(new Step(figure.sideComputed(one.ordinal(), two.ordinal(), ex, angle1, angle2, true)));
            app.core.math.Expression right = app.core.math.LawOfCosines.sideFromAngles(ex, angle1, angle2);
            solution.addStep(new Step(figure.result(m, right), 0, 0, FontStyle.NormalBold));
            setProperty(m, right);
            if(danger) {
                // Only the angles that have an alternative are replaced. The other angle keeps its
                // first value for the second result.
                if(nAngle1 != null) {
                    angle1 = nAngle1;
                }
                if(nAngle2 != null) {
                    angle2 = nAngle2;
                }
                solution.addStep(new Step(figure.sideSubstituted(one.ordinal(), two.ordinal(), ex, angle1, angle2)));
                solution.addStep(new Step(figure.sideComputed(one.ordinal(), two.ordinal(), ex, angle1, angle2, true)));
                right = app.core.math.LawOfCosines.sideFromAngles(ex, angle1, angle2);
                solution.addStep(new Step(figure.result(m, right), 0, 0, FontStyle.NormalBold));
                setValueFor(m, right);
            }
            finishSolution(m);
        }
    }
    
    public app.core.math.Expression getHeightTerm() {
        return heightTerm;
    }
    /**
     * Only the three sine quantities are stored. Other valid ordinals are ignored, and an index
     * outside Quantity.values() throws ArrayIndexOutOfBoundsException.
     */
    public void setSineTerm(int i, app.core.math.Expression expr) {
        switch(Quantity.values()[i]) {
            case SineAlpha:
                sineAlpha = expr;
                break;
            case SineBeta:
                sineBeta = expr;
                break;
            case SineGamma:
                sineGamma = expr;
                break;
        }
    }
    @Override
    public boolean hasTerm(int i) {
        // Reports a term as present when valueAt2 returns a non-null expression for that index.
        return valueAt2(i) != null;
    }
    /**
     * In a right triangle the circumradius is half the hypotenuse. For a hypotenuse of 10 this
     * gives 5.
     */
    public void solveRightHypotenuse() {
        if(kind == app.core.math.AngleType.Right) {
            if(figure instanceof RightTriangle) {
                RightTriangle rt = (RightTriangle) figure;
                app.core.math.Expression a2 = valueAt(rt.getHypotenuse().ordinal());
                if(a2 != null) {
                    int m = Quantity.Circumradius.ordinal();
                    prepareSolution(m);
                    app.core.math.Solution solution = getSolution(m);
                    solution.addStep(new Step(rt.halfHypotenuseFormula()));
                    setDependencies(m, new int[]{rt.getHypotenuse().ordinal()});
                    solution.addStep(new Step(rt.halfHypotenuseSubstituted(a2)));
                    app.core.math.Expression expr = app.core.math.Operation.multiply(a2, new app.core.math.Constant(1l, 2l));
                    // The result is assigned to the circumradius field directly rather than
                    // through setProperty.
                    circumradius = expr;
                    solution.addStep(new Step(figure.result(m, expr)));
                    finishSolution(m);
                }
            }
        }
    }
    
   /**
    * Same as solveFromSides but works on sine values instead of angles: side one = side two ·
    * sin(opposite one) / sin(opposite two). For side two = 6, sines 1/2 and 3/4 this gives
    * 6·(1/2)/(3/4) = 4.
    */
   public void solveBySineRule(Quantity one, Quantity two) {
        Quantity three;
        if (one == Quantity.SideA) {
            three = Quantity.SineAlpha;
        } else if(one == Quantity.SideB) {
            three =Quantity.SineBeta;
        } else {
            three =Quantity.SineGamma;
        }
        Quantity four;
        if (two == Quantity.SideA) {
            four = Quantity.SineAlpha;
        } else if(two == Quantity.SideB) {
            four = Quantity.SineBeta;
        } else {
            four = Quantity.SineGamma;
        }
        app.core.math.Expression angle1 = valueAt(three.ordinal());
        app.core.math.Expression angle2 = valueAt(four.ordinal());
        app.core.math.Expression ex = valueAt(two.ordinal());
        if(ex != null && angle1 != null && angle2 != null) {
            int m = one.ordinal();
            prepareSolution(m);
            app.core.math.Solution solution = getSolution(m);
            solution.addStep(new Step(figure.sideLaw(one.ordinal(), two.ordinal())));
            solution.addStep(new Step(figure.sideFormula(one.ordinal(), two.ordinal())));
            setDependencies(m, new int[]{two.ordinal(), four.ordinal(), three.ordinal()});
            app.core.math.Expression nAngle1 = getSineValue(three.ordinal());
            app.core.math.Expression nAngle2 = getSineValue(four.ordinal());
            // Unlike the angle-based version, there is no supplementary check here. Any
            // alternative sine value triggers the second result.
            boolean danger = (nAngle1 != null)
                    || (nAngle2 != null);
            if(danger) {
                solution.addStep(new Step(height.toFormula()));
            }
            solution.addStep(new Step(figure.sideBySinesSubstituted(one.ordinal(), two.ordinal(), ex, angle1, angle2)));
            app.core.math.Expression expr = app.core.math.Operation.multiply(ex, angle1);
            expr = app.core.math.Operation.divide(expr, angle2.clone());
            expr.simplify();
            solution.addStep(new Step(figure.result(m, expr), 0, 0, FontStyle.NormalBold));
            setProperty(m, expr);
            if(danger) {
                if(nAngle1 != null) {
                    angle1 = nAngle1;
                }
                if(nAngle2 != null) {
                    angle2 = nAngle2;
                }
                solution.addStep(new Step(figure.sideBySinesSubstituted(one.ordinal(), two.ordinal(), ex, angle1, angle2)));
                expr = app.core.math.Operation.multiply(ex, angle1);
                expr = app.core.math.Operation.divide(expr, angle2.clone());
                expr.simplify();
                solution.addStep(new Step(figure.result(m, expr), 0, 0, FontStyle.NormalBold));
                setValueFor(m, expr);
            }
            finishSolution(m);
        }
    }
   
    public app.core.math.Expression getMedianTerm() {
        return medianTerm;
    }
    // Stores the second possible value of a quantity when the data allow two triangles
    public void setValueFor(int i, app.core.math.Expression expr) {
        switch(Quantity.values()[i]) {
            case Alpha:
                alphaAngle = expr;
                break;
            case Beta:
                betaAngle = expr;
                break;
            case Gamma:
                gammaAngle = expr;
                break;
            case SineAlpha:
                sineAlpha = expr;
                break;
            case SineBeta:
                sineBeta = expr;
                break;
            case SineGamma:
                sineGamma = expr;
                break;
            case SideA:
                sideA = expr;
                break;
            case SideB:
                sideB = expr;
                break;
            case SideC:
                sideC = expr;
                break;
            case Circumradius:
                circumradius2 = expr;
                break;
            case Area:
                area = expr;
                break;
        }
    }
    
}
