package app.triangle;

import app.core.Buffer;
import app.core.Equations;
import app.circle.LinearSystemSolver;
import app.core.math.AngleType;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.core.rules.Equation;
import app.core.rules.EquationFactory;
import app.core.rules.RuleFactory;
import app.core.rules.RuleKind;
import app.text.Messages;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Solves unknown triangle elements one at a time and records, for each one, a step-by-step
 * solution built from the rules it applied.
 */
public class TriangleSolver extends TriangleBase {

    /**
     * Undetermined stays until the triangle is classified. HalfEquilateral and HalfSquare pick
     * dedicated rule kinds for the height triangle in applyIsoscelesHalf.
     */
    public enum TriangleType {
        Undetermined,
        Equilateral,
        Isosceles,
        HalfEquilateral,
        HalfSquare
    }

    private final ProblemType problemType;
    private AngleType kind;
    private TriangleElement mainAngle;
    protected TriangleType triangleType;
    private Expression altitudeFactor;
    private Expression circumradius, circumradius2;
    private Expression altitudeA, altitudeA2;
    private Expression sideC;
    private Expression medianA;
    private Expression sineAlpha, cosineBeta;
    private Variable builder;
    private Expression area;
    Construction figure;
    private TriangleSolver heightTriangle;

    /**
     * Solves an element of an isosceles triangle through the right triangle
     * cut off by its height, halving the base and the apex angle.
     */
    public void applyIsoscelesHalf(TriangleElement alpha, TriangleElement betaSide, TriangleElement gammaSide) {
        // Does nothing unless the triangle is classified as isosceles and the figure can name its
        // base, apex angle and equal elements.
        if (triangleType != TriangleType.Isosceles || !(this.figure instanceof IsoscelesTriangleSolver))
            return;
        IsoscelesTriangleSolver itp = (IsoscelesTriangleSolver) this.figure;

        Expression beta = valueAt(betaSide.ordinal());
        Expression gamma = valueAt(gammaSide.ordinal());
        // Both inputs must already be known; otherwise no solution is started for the target.
        if (beta == null || gamma == null)
            return;

        buildIsoscelesSplit();
        // buildIsoscelesSplit may fail to produce the height triangle, and then nothing is
        // recorded.
        if (heightTriangle == null)
            return;

        int targetIndex = alpha.ordinal();
        TriangleElement newBetaSide = mapToIsoscelesSide(betaSide);
        TriangleElement newGammaSide = mapToIsoscelesSide(gammaSide);
        TriangleElement newAlpha = mapToIsoscelesSide(alpha);

        // The height bisects the base, so a base of 10 enters the half triangle as a leg of 5.
        // Only one input can be the base, hence else-if.
        if (betaSide == itp.getBase())
            beta = Operation.multiply(beta, new Constant(1L, 2L));
        else if (gammaSide == itp.getBase())
            gamma = Operation.multiply(gamma, new Constant(1L, 2L));

        // The height also bisects the apex angle, so 80° enters as 40°. The product is flagged as
        // an angle so the half triangle treats it as one.
        if (betaSide == itp.getApexAngle()) {
            beta = Operation.multiply(beta, new Constant(1L, 2L));
            beta.setAngle(true);
        } else if (gammaSide == itp.getApexAngle()) {
            gamma = Operation.multiply(gamma, new Constant(1L, 2L));
            gamma.setAngle(true);
        }

        // The target is marked first so the half triangle knows what to derive. Automatic
        // computation is off while the first input goes in and on for the second, so the half
        // triangle solves once, with both inputs present.
        heightTriangle.markTarget(newAlpha);
        heightTriangle.setAutoCompute(false);
        heightTriangle.computeProperty(newBetaSide.ordinal(), beta);
        heightTriangle.setAutoCompute(true);
        heightTriangle.computeProperty(newGammaSide.ordinal(), gamma);

        // The half triangle could not reach the target, so no solution is begun here.
        if (heightTriangle.valueAt(newAlpha.ordinal()) == null) {
            return;
        }

        beginSolution(targetIndex);
        Solution solution = getSolution(targetIndex);
        heightTriangle.collectRules(newAlpha.ordinal());
        // The rules come from the half triangle, but the recorded inputs are the original
        // elements, not the halved values.
        setRules(targetIndex, heightTriangle.getRules(newAlpha.ordinal()));
        setInputs(targetIndex, new int[]{betaSide.ordinal(), gammaSide.ordinal()});

        // The special right triangles get their own rule kinds; any other half triangle is solved
        // with trigonometric functions.
        RuleKind ruleType = RuleKind.TrigonometricFunction;
        if (heightTriangle.getTriangleKind() == TriangleType.HalfEquilateral)
            ruleType = RuleKind.HalfEquilateralTriangle;
        else if (heightTriangle.getTriangleKind() == TriangleType.HalfSquare)
            ruleType = RuleKind.HalfSquareTriangle;

        // With the apex at Alpha, the first step loses its comment and a construction step naming
        // the inputs and target is put in front. Otherwise a combined isosceles and trigonometry
        // comment is added, but only when there is no construction and the problem is not itself
        // an isosceles one.
        if (itp.getApexAngle() == TriangleElement.Alpha) {
            solution.getStep(0).setComment(null);
            Equation eq = EquationFactory.create(
                    applyPrimaryMethod(ConstructionType.IsoscelesByHalfTriangle).ordinal(),
                    new ArrayList<>(Arrays.asList(betaSide.ordinal(), gammaSide.ordinal())),
                    new ArrayList<>(Arrays.asList(targetIndex)),
                    ruleType);
            solution.insertStep(0, new Step(eq));
        } else {
            if (getConstruction() == null && problemType != ProblemType.IsoscelesTriangle)
                solution.getStep(0).setComment(RuleFactory.combine(RuleKind.IsoscelesTriangle, RuleKind.TrigonometricFunction));
        }

        // the base and the apex angle were halved above, so they are doubled back here
        if (alpha == itp.getBase()) {
            // A half base of 5 gives back the base 10.
            Expression res = Operation.multiply(heightTriangle.valueAt(newAlpha.ordinal()), new Constant(2L));
            setProperty(targetIndex, res);
        } else if (alpha == itp.getApexAngle()) {
            // A half apex angle of 40° gives back 80°, flagged as an angle again.
            Expression res = Operation.multiply(heightTriangle.valueAt(newAlpha.ordinal()), new Constant(2L));
            res.setAngle(true);
            setProperty(targetIndex, res);
        } else {
            // Legs, the height and the base angles are the same in both triangles and are taken as
            // they are.
            setProperty(targetIndex, heightTriangle.valueAt(newAlpha.ordinal()));
        }

        mergeSolution(targetIndex, heightTriangle.getSolution(newAlpha.ordinal()), 0);
        solution.addStep(new Step(figure.describe(targetIndex, valueAt(targetIndex))));
        endSolution(targetIndex);
    }

    /**
     * Finds both legs of a right triangle from its hypotenuse and a median
     * drawn to one of the legs, by solving a system of two equations.
     */
    public void applyRightMedian(TriangleElement alpha, TriangleElement krs) {
        // Works only for a right triangle whose figure knows its legs, hypotenuse and medians.
        if (kind != AngleType.Right)
            return;
        if (!(this.figure instanceof RightTriangle))
            return;

        RightTriangle rt = (RightTriangle) this.figure;
        // betaElm is the median drawn to the target leg, and gammaElm is the other leg.
        TriangleElement betaElm = rt.medianTo(alpha);
        TriangleElement gammaElm = alpha == rt.getFirstLeg() ? rt.getSecondLeg() : rt.getFirstLeg();
        rt.medianTo(gammaElm);

        // A construction step is only possible for MedianA or MedianB; for any other median it
        // stays null and that step is skipped.
        ConstructionType medianConstruction = null;
        if (krs == TriangleElement.MedianA)
            medianConstruction = ConstructionType.RightTriangleByMedianA;
        else if (krs == TriangleElement.MedianB)
            medianConstruction = ConstructionType.RightTriangleByMedianB;

        Expression median = valueAt(krs.ordinal());
        Expression c = valueAt(rt.getHypotenuse().ordinal());

        // Needs both the median and the hypotenuse; otherwise nothing is recorded.
        if (median == null || c == null)
            return;

        int targetIndex = alpha.ordinal();

        beginSolution(targetIndex);
        Solution solution = getSolution(targetIndex);

        // Each buffer holds one element symbol, rendered with exponent 2. The unknowns are the
        // squares of the legs, and the right-hand sides are the squares of the hypotenuse and the
        // median.
        Buffer a = new Buffer();
        a.set(0, Format.symbolOf(alpha.ordinal()));

        Equations equations = new Equations(a);
        String[] xx = equations.render(null, new Constant(2L));

        Buffer b = new Buffer();
        b.set(0, Format.symbolOf(gammaElm.ordinal()));

        equations = new Equations(b);
        String[] yy = equations.render(null, new Constant(2L));

        Buffer c2 = new Buffer();
        c2.set(0, Format.symbolOf(rt.getHypotenuse().ordinal()));

        equations = new Equations(c2);
        String[] cc = equations.render(null, new Constant(2L));

        Buffer d = new Buffer();
        d.set(0, Format.symbolOf(krs.ordinal()));

        equations = new Equations(d);
        String[] dd = equations.render(null, new Constant(2L));

        LinearSystemSolver ls = new LinearSystemSolver(false);
        ls.setUnknowns(xx, yy, null);

        // Automatic solving stays off while the right-hand sides are symbolic, so the displayed
        // system shows c² and m² rather than numbers.
        ls.setAutoSolve(false);

        ls.setA1(new Constant(1L));
        ls.setA2(new Constant(1L));
        ls.setC1(new Variable("c1", cc));

        // The second equation comes from the half triangle cut by the median: m² = (a/2)² + b² =
        // ¼a² + b². The ¼ goes on the square of the leg the median bisects. For legs 6 and 8 with
        // the median to 6: a² + b² = 100 and ¼a² + b² = 73.
        if (betaElm == krs) {
            ls.setB1(new Constant(1L, 4L));
            ls.setB2(new Constant(1L));
        } else {
            ls.setB1(new Constant(1L));
            ls.setB2(new Constant(1L, 4L));
        }

        ls.setC2(new Variable("c2", dd));

        Operation sum;
        if (betaElm == krs) {
            // Builds the displayed left side (½a)² + b², again halving the leg the median reaches.
            Operation first = new Operation(new Constant(1L, 2L), Operation.Operator.Multiplication, new Fraction(2L));
            first.addOperand(new Variable("a", Format.nameOf(alpha.ordinal())));
            Variable second = new Variable("b", Format.nameOf(gammaElm.ordinal()), new Fraction(2L));
            sum = new Operation(first, Operation.Operator.Addition);
            sum.addOperand(second);
        } else {
            Operation first = new Operation(new Constant(1L, 2L), Operation.Operator.Multiplication, new Fraction(2L));
            first.addOperand(new Variable("b", Format.nameOf(gammaElm.ordinal())));
            Variable second = new Variable("a", Format.nameOf(alpha.ordinal()), new Fraction(2L));
            sum = new Operation(second, Operation.Operator.Addition);
            sum.addOperand(first);
        }

        // This step shows the system with its second equation written in the (½a)² + b² form.
        Step step = new Step(ls.getSystem().replace(ls.getEquation(1), figure.describeEquation(sum.toFormula(),
                dd)));
        solution.addStep(step);

        setInputs(targetIndex, new int[]{krs.ordinal(), rt.getHypotenuse().ordinal()});

        solution.removeStep(0);

        Step step2 = new Step(ls.getEquation(1));
        step2.setComment(Messages.translate("Korzystając z ")
                + Messages.translate("Twierdzenie Pitagorasa")
                + Messages.translate(" otrzymujemy równanie"));
        // The Pythagorean equation becomes the first step. When a construction step exists it goes
        // second and pushes the median equation to index 2.
        solution.insertStep(0, step2);

        Step step3 = new Step(figure.describeEquation(sum.toFormula(), dd));

        int n = 1;
        if (medianConstruction != null) {
            Equation eq = EquationFactory.createWithText(medianConstruction.ordinal(), new ArrayList<>(Arrays.asList(
                    krs.ordinal())), new ArrayList<>(Arrays.asList(
                    alpha.ordinal(),
                    gammaElm.ordinal())), Messages.translate("otrzymujemy równanie"), RuleKind.PythagoreanTheorem);
            solution.insertStep(1, new Step(eq));
            n = 2;
        }
        solution.insertStep(n, step3);

        Step step4 = new Step(ls.getSystem().replace(ls.getEquation(1), figure.describeEquation(sum.toFormula(), dd)));

        step4.setComment(Messages.translate("Rozwiązujemy układ równań"));
        solution.addStep(step4);

        // The numbers now replace the symbolic right-hand sides before solving.
        ls.setC1(Operation.power(c, new Fraction(2L)));
        ls.setAutoSolve(true);

        ls.setC2(Operation.power(median, new Fraction(2L)));

        // the system is solved for the squares of the legs
        if (ls.solve()) {

            // The solution gives the squares of the legs, so roots are taken. From ¾a² = 27 we get
            // a² = 36, so a = 6, and b² = 64, so b = 8.
            setProperty(alpha.ordinal(),
                    Operation.power(ls.getX(),
                            new Fraction(1L, 2L)));
            setProperty(gammaElm.ordinal(),
                    Operation.power(ls.getY(),
                            new Fraction(1L, 2L)));
        }

        solution.addSteps(ls.getSteps(LinearSystemSolver.Method.BySubstitution.getCode()));

        solution.addStep(new Step(figure.describe(alpha.ordinal(), valueAt(alpha.ordinal()))));
        solution.addStep(new Step(figure.describe(gammaElm.ordinal(), valueAt(gammaElm.ordinal()))));

        endSolution(targetIndex);

        // The second leg gets its own solution that reuses the first step and a copy of the first
        // leg's steps, and the two solutions are linked.
        targetIndex = gammaElm.ordinal();

        beginSolution(targetIndex);
        solution = getSolution(targetIndex);
        solution.addStep(step);

        setInputs(targetIndex, new int[]{krs.ordinal(), rt.getHypotenuse().ordinal()});
        solution.removeStep(0);

        copySolution(targetIndex, alpha.ordinal(), 0);
        linkSolutions(gammaElm.ordinal(), alpha.ordinal());

        endSolution(targetIndex);
    }

    /**
     * Gives an equal element of an isosceles triangle the value of its counterpart, with an
     * equality step. Does nothing if the counterpart is still unknown.
     */
    public void applyIsoscelesSymmetry(TriangleElement a) {
        if (triangleType != TriangleType.Isosceles || !(figure instanceof IsoscelesTriangleSolver))
            return;
        IsoscelesTriangleSolver itp = (IsoscelesTriangleSolver) figure;

        TriangleElement beta;
        if (a == itp.getFirstEqual())
            beta = itp.getSecondEqual();
        else
            beta = itp.getFirstEqual();

        Expression betaVal = valueAt(beta.ordinal());
        if (betaVal == null)
            return;

        int n = a.ordinal();
        beginSolution(n);
        Solution s = getSolution(n);
        s.addStep(new Step(itp.equalityStep(a.ordinal(), beta.ordinal())));
        setInputs(n, new int[]{beta.ordinal()});
        Expression b = betaVal.clone();
        setProperty(n, b);
        s.addStep(new Step(figure.describe(n, b)));

        endSolution(n);
    }

    @Override
    protected void solve() {

        // Pythagorean problems follow their own path; everything else goes through the iterative
        // search below.
        if (problemType == ProblemType.PythagoreanTheorem) {
            solvePythagorean();
        } else {
            prepare();

            ArrayList<Integer> solved = (ArrayList<Integer>) givenIds.clone();

            boolean found = false;
            if (mainAngle != null) {
                // When a main angle is set, classification happens first. If the main angle can be
                // solved at once, it is the only element computed.
                found = classify();
                if (canSolveForSide(mainAngle, solved)) {
                    calculate(mainAngle.ordinal());
                    return;
                }
            }

            ArrayList<Integer> others = (ArrayList<Integer>) derivedIds.clone();
            ArrayList<Integer> tryLater = new ArrayList<>();
            solved.addAll(others);

            boolean change;
            boolean mainSolved = false;
            ArrayList<Integer> previous = (ArrayList<Integer>) solved.clone();

            // repeat until a pass finds nothing new; angles that cannot be found exactly are postponed
            do {

                change = false;

                if (!found)
                    found = classify();

                if (found)
                    solved.addAll(deriveDependentVertices(previous));

                // Alpha is computed only when it is a standard angle or the problem is isosceles
                // or right, and even then not when the main angle is Beta. In every other case it
                // is postponed.
                if (!tryLater.contains(TriangleElement.Alpha.ordinal()) && !derivedIds.contains(TriangleElement.Alpha.ordinal()) && canSolveForSide(TriangleElement.Alpha, solved)) {
                    int j = TriangleElement.Alpha.ordinal();

                    if (isStandardAngle(valueAt(j).getValue()) || problemType == ProblemType.IsoscelesTriangle || problemType == ProblemType.RightTriangle) {
                        int nn = mainAngle == TriangleElement.Beta ? 0 : 1;
                        if (nn == 1) {
                            calculate(j);
                            change = true;
                            addKnown(previous, j);
                        } else {
                            tryLater.add(j);
                        }
                    } else {
                        tryLater.add(j);
                    }

                    // In sine theorem problems, angles are added to the known list even when
                    // postponed, so the sine rules can count on them.
                    if (problemType == ProblemType.SineTheorem) {
                        if (!previous.contains(TriangleElement.Alpha.ordinal()))
                            addKnown(previous, TriangleElement.Alpha.ordinal());
                        if (derivedIds.contains(TriangleElement.Beta.ordinal()) && !previous.contains(TriangleElement.Beta.ordinal()))
                            addKnown(previous, TriangleElement.Beta.ordinal());
                        if (derivedIds.contains(TriangleElement.Gamma.ordinal()) && !previous.contains(TriangleElement.Gamma.ordinal()))
                            addKnown(previous, TriangleElement.Gamma.ordinal());
                    }
                }

                if (!found)
                    found = classify();

                if (found)
                    solved.addAll(deriveDependentVertices(previous));

                if (!tryLater.contains(TriangleElement.Beta.ordinal()) && !derivedIds.contains(TriangleElement.Beta.ordinal()) && canSolveForSide(TriangleElement.Beta, solved)) {
                    int j = TriangleElement.Beta.ordinal();
                    // Same rule as for Alpha, but without the main angle check.
                    if (isStandardAngle(valueAt(j).getValue()) || problemType == ProblemType.IsoscelesTriangle || problemType == ProblemType.RightTriangle) {
                        calculate(j);
                        change = true;
                        addKnown(previous, j);
                    } else {
                        tryLater.add(j);
                    }

                    if (problemType == ProblemType.SineTheorem) {
                        if (!previous.contains(TriangleElement.Beta.ordinal()))
                            addKnown(previous, TriangleElement.Beta.ordinal());
                        if (derivedIds.contains(TriangleElement.Alpha.ordinal()) && !previous.contains(TriangleElement.Alpha.ordinal()))
                            addKnown(previous, TriangleElement.Alpha.ordinal());
                        if (derivedIds.contains(TriangleElement.Gamma.ordinal()) && !previous.contains(TriangleElement.Gamma.ordinal()))
                            addKnown(previous, TriangleElement.Gamma.ordinal());
                    }
                }

                if (!found)
                    found = classify();

                if (found)
                    solved.addAll(deriveDependentVertices(previous));

                if (!tryLater.contains(TriangleElement.Gamma.ordinal()) && !derivedIds.contains(TriangleElement.Gamma.ordinal()) && canSolveForSide(TriangleElement.Gamma, solved)) {
                    int j = TriangleElement.Gamma.ordinal();
                    // Gamma is computed only when it is a standard angle, whatever the problem
                    // type.
                    if (isStandardAngle(valueAt(j).getValue())) {
                        calculate(j);
                        change = true;
                        addKnown(previous, j);
                    } else {
                        tryLater.add(TriangleElement.Gamma.ordinal());
                    }
                }

                // Classification is retried before each element because every new value may make
                // it possible. Once it succeeds, dependent vertices are derived from what is known
                // so far.
                if (!found)
                    found = classify();

                if (found)
                    solved.addAll(deriveDependentVertices(previous));

                // Once the main angle is computed, mainSolved skips the rest of this pass and
                // change is cleared, so the loop ends.
                if (mainAngle != null) {
                    if (canSolveForSide(mainAngle, solved)) {
                        calculate(mainAngle.ordinal());
                        mainSolved = true;
                        change = false;
                    }
                }

                if (!mainSolved) {

                    // Sides come first, then area and perimeter, heights, medians, radii and the
                    // segments of side c, because later elements can depend on earlier ones.
                    if (canSolveForSide(TriangleElement.SideA, solved)) {
                        calculate(TriangleElement.SideA.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.SideA.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));

                    if (canSolveForSide(TriangleElement.SideB, solved)) {
                        calculate(TriangleElement.SideB.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.SideB.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));

                    if (canSolveForSide(TriangleElement.SideC, solved)) {
                        calculate(TriangleElement.SideC.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.SideC.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));

                    if (canSolveForSide(TriangleElement.Area, solved)) {
                        calculate(TriangleElement.Area.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.Area.ordinal());
                    }

                    if (canSolveForSide(TriangleElement.Perimeter, solved)) {
                        calculate(TriangleElement.Perimeter.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.Perimeter.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));
                    if (canSolveForSide(TriangleElement.HeightA, solved)) {
                        calculate(TriangleElement.HeightA.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.HeightA.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));
                    if (canSolveForSide(TriangleElement.HeightB, solved)) {
                        calculate(TriangleElement.HeightB.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.HeightB.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));

                    if (canSolveForSide(TriangleElement.HeightC, solved)) {
                        calculate(TriangleElement.HeightC.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.HeightC.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));
                    if (canSolveForSide(TriangleElement.MedianA, solved)) {
                        calculate(TriangleElement.MedianA.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.MedianA.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));
                    if (canSolveForSide(TriangleElement.MedianB, solved)) {
                        calculate(TriangleElement.MedianB.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.MedianB.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));

                    if (canSolveForSide(TriangleElement.MedianC, solved)) {
                        calculate(TriangleElement.MedianC.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.MedianC.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));
                    if (canSolveForSide(TriangleElement.Inradius, solved)) {
                        calculate(TriangleElement.Inradius.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.Inradius.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));

                    if (canSolveForSide(TriangleElement.Circumradius, solved)) {
                        calculate(TriangleElement.Circumradius.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.Circumradius.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));
                    if (canSolveForSide(TriangleElement.SideCSegmentToSideA, solved)) {
                        calculate(TriangleElement.SideCSegmentToSideA.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.SideCSegmentToSideA.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));
                    if (canSolveForSide(TriangleElement.SideCSegmentToSideB, solved)) {
                        calculate(TriangleElement.SideCSegmentToSideB.ordinal());
                        change = true;
                        addKnown(previous, TriangleElement.SideCSegmentToSideB.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(deriveDependentVertices(previous));

                    // Sines are sought only in sine theorem problems, and cosines only in cosine
                    // theorem problems.
                    if (problemType == ProblemType.SineTheorem) {
                        if (canSolveForSide(TriangleElement.SineAlpha, solved)) {
                            calculate(TriangleElement.SineAlpha.ordinal());
                            change = true;
                            addKnown(previous, TriangleElement.SineAlpha.ordinal());
                        }
                        if (canSolveForSide(TriangleElement.SineBeta, solved)) {
                            calculate(TriangleElement.SineBeta.ordinal());
                            change = true;
                            addKnown(previous, TriangleElement.SineBeta.ordinal());
                        }
                        if (canSolveForSide(TriangleElement.SineGamma, solved)) {
                            calculate(TriangleElement.SineGamma.ordinal());
                            change = true;
                            addKnown(previous, TriangleElement.SineGamma.ordinal());
                        }
                    } else if (problemType == ProblemType.CosineTheorem) {
                        if (canSolveForSide(TriangleElement.CosineAlpha, solved)) {
                            calculate(TriangleElement.CosineAlpha.ordinal());
                            change = true;
                            addKnown(previous, TriangleElement.CosineAlpha.ordinal());
                        }
                        if (canSolveForSide(TriangleElement.CosineBeta, solved)) {
                            calculate(TriangleElement.CosineBeta.ordinal());
                            change = true;
                            addKnown(previous, TriangleElement.CosineBeta.ordinal());
                        }
                        if (canSolveForSide(TriangleElement.CosineGamma, solved)) {
                            calculate(TriangleElement.CosineGamma.ordinal());
                            change = true;
                            addKnown(previous, TriangleElement.CosineGamma.ordinal());
                        }
                    }

                    // nothing new was found: accept the postponed angles and try again
                    if (!change && tryLater.size() > 0) {
                        // Postponed angles moved into derivedIds are excluded from the angle
                        // checks from then on and count as solved. That can happen at most once
                        // per angle, so the loop can only restart a bounded number of times this
                        // way.
                        derivedIds.addAll((ArrayList<Integer>) tryLater.clone());
                        tryLater.clear();
                        change = true;
                    }

                    solved.addAll((ArrayList<Integer>) derivedIds.clone());
                }
            } while (change);

        }
    }
}
