package app.geometry.construction;

import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.FontStyle;
import app.core.Relation;
import app.geometry.SolverSettings;
import app.core.TextBlock;
import app.circle.Construction;
import app.circle.EquationSolver;
import app.circle.LinearSystemSolver;
import app.geometry.algebra.SolverValue;
import app.geometry.algebra.VectorValue;
import app.core.math.Constant;
import app.core.math.ElementKind;
import app.core.Equations;
import app.core.math.Expression;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.StepDescription;
import app.core.math.TextBuilder;
import app.core.math.Variable;
import app.core.rules.RuleFactory;
import app.core.rules.RuleKind;
import app.text.Messages;

import java.util.ArrayList;

/**
 * Solves single points, coordinates and intersections from values already known in the
 * construction. Every solve method follows the same order: clear the target's solution, fetch it,
 * record the used values and steps, store the value, then call finishSolution. When a precondition
 * is not met, nothing is cleared or written.
 */
public class GeometryConstruction extends ConstructionBase implements ConstructionListener {
    private Expression lineC;
    private Expression circleObject;
    private Expression lineJ;
    private Expression lineN;
    private Expression pointBX;
    private Expression midpointX;
    private Expression midpointY;
    private Expression pointZX;
    private Expression pointZY;
    private final ConstructionChecker checker = new ConstructionChecker();
    private final ExpressionBuilder stepBuilder;
    private final Variable labelBuilder;
    private VectorValue factory;
    private Construction angleBisectorLine;

    /**
     * Finds one coordinate of a point on a line from the point's other coordinate. Steps go to the
     * owning point's solution, not to the coordinate's. Both the line equation and the partner
     * coordinate must be known, and the line must be solvable for the wanted variable.
     */
    public void solveCoordinateOnLine(PointKind coordinate, PointKind line) {
        Construction lineEquation = getConstruction(line.ordinal());
        int partnerCoordinate = stepBuilder.getPartnerCoordinate(coordinate.ordinal());
        Expression partnerValue = getValue(partnerCoordinate);
        boolean isX = isXCoordinate(coordinate.ordinal());
        if ((isX ? checker.canSolveForX(lineEquation) : checker.canSolveForY(lineEquation))
                && checker.isValid(lineEquation) && partnerValue != null) {
            int setStep = stepBuilder.getPointOf(coordinate.ordinal());
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            addUsedValues(setStep, new int[]{line.ordinal(), partnerCoordinate});
            // the known coordinate is the other one, so its variable gets replaced
            String variable;
            if (isX) {
                variable = "y";
            } else {
                variable = "x";
            }
            // Substitution runs on copies, and the first step still prints the line equation
            // without the substituted value.
            Expression left = lineEquation.getLeft().clone().substitute(variable, partnerValue);
            Expression right = lineEquation.getRight().clone().substitute(variable, partnerValue);
            s.add(new Step(stepBuilder.equationRow(lineEquation.getLeft().format(), lineEquation.getRight().format())));
            EquationSolver solver = EquationSolver.solveFor(left, right, isX);
            ArrayList<Solution> solutions = solver.getSolutions();
            StepDescription builder = new TextBuilder().format(Messages.translate("Wstawiamy do równania podaną współrzędną punktu %s"), LabelFormatter.labelOf(setStep));
            ((Step) solutions.get(1).getSteps().get(0)).setDescription(builder);
            s.addSolution(solutions.get(1));
            Expression result;
            if (solver.hasSingleSolution()) {
                result = solver.getResult();
                s.add(new Step(stepBuilder.coordinateResult(coordinate.ordinal(), result)));
                // The arguments are swapped by isX so the point is always printed as (x, y).
                s.add(new Step(stepBuilder.pointResult(setStep, isX ? result : partnerValue, !isX ? result : partnerValue), ElementKind.Result));
            } else {
                if (solver.hasAnySolution()) {
                    // A placeholder variable is stored instead of a number, so this coordinate
                    // then has a value even though none was found.
                    result = new Variable("NaN", new String[]{Messages.translate("Nieskończenie wiele rozwiązań")});
                } else {
                    result = new Variable("0s", new String[]{Messages.translate("Brak rozwiązań")});
                    addStepIndex(setStep);
                }
            }
            setValue(coordinate.ordinal(), result);
            finishSolution(setStep);
        }
    }

    /**
     * Finds one endpoint from the midpoint and the other endpoint. The midpoint is read from the
     * midpointX/midpointY fields, not through getValue.
     */
    public void solveMidpointOfSegment(PointKind point) {
        PointKind secondPoint = point == PointKind.PointA ? PointKind.PointB : PointKind.PointA;
        if (isPointKnown(secondPoint.ordinal()) && isPointKnown(PointKind.Midpoint.ordinal())) {
            Expression secondPointX = getPointX(secondPoint.ordinal());
            Expression secondPointY = getPointY(secondPoint.ordinal());

            int setStep = point.ordinal();
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            s.add(new Step(stepBuilder.endpointFormula(setStep)));
            listUsedValues(setStep, new int[]{PointKind.Midpoint.ordinal(), secondPoint.ordinal()}, true);
            s.add(new Step(stepBuilder.endpointSubstitution(setStep, midpointX, midpointY, secondPointX, secondPointY)));
            // the searched end is 2 * midpoint - other end
            Expression x = Operation.subtract(Operation.multiply(midpointX, new Constant(2L)), secondPointX);
            Expression y = Operation.subtract(Operation.multiply(midpointY, new Constant(2L)), secondPointY);
            setValue(stepBuilder.getXCoordinate(setStep), x);
            setValue(stepBuilder.getYCoordinate(setStep), y);
            s.add(new Step(stepBuilder.pointResult(setStep, x, y), ElementKind.Result));
            finishSolution(setStep);

        }
    }

    /**
     * Pairs the wanted endpoint coordinate with the other endpoint's coordinate on the same axis:
     * AX with BX, AY with BY, BX with AX, and anything else with AY. PointBX keeps the initial
     * value of p.
     */
    public void solveMidpointCoordinate(PointKind coordinate) {
        PointKind p = PointKind.PointAX;
        PointKind m;
        if (coordinate == PointKind.PointAX) {
            p = PointKind.PointBX;
            m = PointKind.MidpointX;
        } else if (coordinate == PointKind.PointAY) {
            p = PointKind.PointBY;
            m = PointKind.MidpointY;
        } else if (coordinate == PointKind.PointBX) {
            m = PointKind.MidpointX;
        } else {
            m = PointKind.MidpointY;
            p = PointKind.PointAY;
        }
        Expression pointA = getValue(p.ordinal());
        Expression midpoint = getValue(m.ordinal());
        if (pointA != null && midpoint != null) {
            int setStep = stepBuilder.getPointOf(coordinate.ordinal());
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            s.add(new Step(stepBuilder.endpointCoordinateFormula(coordinate.ordinal())));
            listUsedValues(setStep, new int[]{m.ordinal(), p.ordinal()}, true);
            s.add(new Step(stepBuilder.endpointCoordinateSubstitution(coordinate.ordinal(), midpoint, pointA)));
            // For example, a midpoint x of 2 and another end x of 5 give 2*2-5 = -1.
            Expression value = Operation.subtract(Operation.multiply(midpoint, new Constant(2L)), pointA);
            setValue(coordinate.ordinal(), value);
            s.add(new Step(stepBuilder.coordinateResult(coordinate.ordinal(), value), ElementKind.Result));
            finishSolution(setStep);
        }
    }

    /**
     * Uses the relation value = pointA + pointB. If point is pointB, the result is value - pointA;
     * otherwise it is pointB + pointA. Nothing is written unless both operands are known.
     */
    public void solveSumOfCoordinates(PointKind point, PointKind pointA, PointKind pointB, PointKind value) {
        boolean x = point == pointB;
        PointKind p = x ? value : pointB;
        Expression knownPointA = getValue(pointA.ordinal());
        Expression knownPointB = getValue(p.ordinal());
        if (knownPointB != null && knownPointA != null) {
            int setStep = stepBuilder.getPointOf(point.ordinal());
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            s.add(new Step(stepBuilder.sumFormula(point.ordinal(), pointA.ordinal(), pointB.ordinal(), value.ordinal())));
            addUsedValues(setStep, new int[]{pointA.ordinal(), p.ordinal()});
            s.add(new Step(stepBuilder.sumSubstitution(point.ordinal(), pointA.ordinal(), pointB.ordinal(), value.ordinal(), knownPointA, knownPointB)));
            Expression expression;
            if (x) {
                // For example, pointA 3 and value 10 give pointB 7. In the other branch, pointA 3
                // and pointB 4 give 7.
                expression = Operation.subtract(knownPointB, knownPointA);
            } else {
                expression = Operation.add(knownPointB, knownPointA);
            }

            setValue(point.ordinal(), expression);
            s.add(new Step(stepBuilder.coordinateResult(point.ordinal(), expression), ElementKind.Result));
            finishSolution(setStep);
        }
    }

    /**
     * Finds one coordinate of an endpoint from the other endpoint, this point's other coordinate
     * and the length AB. An A coordinate takes B as the known point, and a B coordinate takes A.
     * The unknown enters the distance equation as a free variable, x or y.
     */
    public void solveLengthEquation(PointKind point) {
        PointKind secondPoint = point == PointKind.PointAX || point == PointKind.PointAY ? PointKind.PointB : PointKind.PointA;
        int secondPointCoordinate = stepBuilder.getPartnerCoordinate(point.ordinal());
        Expression secondPointLocation = getValue(secondPointCoordinate);
        Expression length = getValue(PointKind.LengthAB.ordinal());
        if (isPointKnown(secondPoint.ordinal()) && secondPointLocation != null && length != null) {
            TextBlock translator = new TextBlock();
            Expression Ax;
            Expression Ay;
            Expression Bx;
            Expression By;
            if (point == PointKind.PointAX) {
                translator.setVariables(new String[]{"x"});
                Ax = new Variable("x");
                Bx = getPointX(secondPoint.ordinal());
                By = getPointY(secondPoint.ordinal());
                Ay = secondPointLocation;
            } else if (point == PointKind.PointAY) {
                translator.setVariables(new String[]{"y"});
                Bx = getPointX(secondPoint.ordinal());
                By = getPointY(secondPoint.ordinal());
                Ay = new Variable("y");
                Ax = secondPointLocation;
            } else if (point == PointKind.PointBX) {
                translator.setVariables(new String[]{"x"});
                Ax = getPointX(secondPoint.ordinal());
                Ay = getPointY(secondPoint.ordinal());
                Bx = new Variable("x");
                By = secondPointLocation;
            } else {
                translator.setVariables(new String[]{"y"});
                Ax = getPointX(secondPoint.ordinal());
                Ay = getPointY(secondPoint.ordinal());
                Bx = secondPointLocation;
                By = new Variable("y");
            }

            int setStep = stepBuilder.getPointOf(point.ordinal());
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            addUsedValues(setStep, new int[]{secondPoint.ordinal(), secondPointCoordinate, PointKind.LengthAB.ordinal()});

            boolean substitute = isXCoordinate(point.ordinal());
            // This first distance step carries no values. The substituted form is built from the
            // same formula below.
            insertStep(setStep, new Step(stepBuilder.distanceFormula(null, null, null,
                    null, null, false)));
            setRule(setStep, RuleFactory.describe(RuleKind.DistanceBeetweenTwoPoints));
            setExplanation(setStep, Messages.translate("Wstawiamy do równania współrzędne punktów i długość odcinka"));
            // The solver parses the text of the substituted formula, so what it solves is the same
            // equation that is displayed.
            EquationSolver solver = EquationSolver.parse(stepBuilder.distanceFormula(Ax, Ay, Bx, By, length, false).toText(), new SolverSettings());
            solver.configure(translator);
            Expression result;
            Expression doubleResult = null;
            s.addSolution(solver.getSolutions().get(1));

            // Example: A = (1, 2), length 5, B's y = 6, solving B's x. (x-1)^2 + (6-2)^2 = 25
            // gives x = 4 or x = -2, so the branch with two values is taken.
            if (solver.hasSingleSolution()) {
                result = solver.getResult();
                s.add(new Step(stepBuilder.coordinateResult(point.ordinal(), result)));
                // substitute orders the pair so the point is printed as (x, y).
                s.add(new Step(stepBuilder.pointResult(setStep, substitute ? result : secondPointLocation, substitute ? secondPointLocation : result), ElementKind.Result));

            } else if (solver.hasAnySolution() && solver.hasSolutionSet() && solver.getSolutionSet().isFinite() && solver.getSolutionSet().getValues().size() == 2) {
                // a circle meets the line in two points
                s.add(new Step(labelBuilder.format(), ElementKind.Text));
                result = (Expression) solver.getSolutionSet().getValues().get(0);
                s.add(new Step(stepBuilder.coordinateResult(point.ordinal(), result)));
                s.add(new Step(stepBuilder.pointResult(setStep, substitute ? result : secondPointLocation, substitute ? secondPointLocation : result), ElementKind.Result));
                doubleResult = (Expression) solver.getSolutionSet().getValues().get(1);
                s.add(new Step(stepBuilder.coordinateResult(point.ordinal(), doubleResult)));
                s.add(new Step(stepBuilder.pointResult(setStep, substitute ? doubleResult : secondPointLocation, substitute ? secondPointLocation : doubleResult), ElementKind.Result));
            } else {
                if (solver.hasAnySolution()) {
                    result = new Variable("NaN", new String[]{Messages.translate("Nieskończenie wiele rozwiązań")});
                    markDone(setStep);
                } else {
                    result = new Variable("0s", new String[]{Messages.translate("Brak rozwiązań")});
                    addStepIndex(setStep);
                }
            }
            setValue(point.ordinal(), result);
            // The second point also needs its fixed coordinate. A copy is stored so the two
            // results do not share one expression object.
            if (doubleResult != null) {
                setSecondValue(point.ordinal(), doubleResult);
                setSecondValue(stepBuilder.getPartnerCoordinate(point.ordinal()), secondPointLocation.clone());
            }
            finishSolution(setStep);
        }
    }

    /**
     * Finds an endpoint from an equation with the unknown point on it, the other endpoint and the
     * length AB. The unknown point's x and y both stay as variables, and the two equations are
     * solved as a system.
     */
    public void solvePointOnLineAtDistance(PointKind unknownPointLocation, PointKind circle, PointKind point) {
        Construction circleLocation = getConstruction(circle.ordinal());
        Expression length = getValue(PointKind.LengthAB.ordinal());
        if (checker.isValid(circleLocation) && isPointKnown(point.ordinal()) && length != null) {
            Expression Ax;
            Expression Ay;
            Expression Bx;
            Expression By;
            if (unknownPointLocation == PointKind.PointA) {
                Ax = new Variable("x");
                Ay = new Variable("y");
                Bx = getPointX(point.ordinal());
                By = getPointY(point.ordinal());
            } else {
                Ax = getPointX(point.ordinal());
                Ay = getPointY(point.ordinal());
                Bx = new Variable("x");
                By = new Variable("y");
            }
            int setStep = unknownPointLocation.ordinal();
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            addUsedValues(setStep, new int[]{circle.ordinal(), point.ordinal(), PointKind.LengthAB.ordinal()});

            boolean containsY = Equations.containsVariable(Operation.subtract(circleLocation.getLeft(), circleLocation.getRight()), "y");
            // An equation in both x and y is solved for y when it contains y, otherwise for x. It
            // is then replaced by "variable = result" before entering the system.
            if (circleLocation.hasVariables("x", "y")) {
                // the line equation is first solved for one of its variables
                EquationSolver solver = EquationSolver.solveFor(circleLocation.getLeft(), circleLocation.getRight(), !containsY);
                ArrayList<Solution> solutions = solver.getSolutions();
                Step tmpStep = solutions.get(1).getStep(0);
                tmpStep.setTitle(elementRules.get(circle.ordinal()));
                circleLocation = new Construction(new Variable(solver.getVariable().getName(), solver.getVariable().getLabels()), solver.getResult(), Relation.Equal);
                s.addSolution(solutions.get(1));
            } else {
                s.append(new Step(stepBuilder.equationRow(circleLocation.getLeft().format(), circleLocation.getRight().format())));
                setRule(setStep, elementRules.get(circle.ordinal()));
            }
            // The general formula comes first, and the next step shows it with the point and
            // length inserted. The title, description and subtitle go to the last step appended so
            // far.
            s.append(new Step(stepBuilder.distanceFormula(null, null, null,
                    null, null, false)));
            s.getStep(s.size() - 1).setTitle(RuleFactory.describe(RuleKind.DistanceBeetweenTwoPoints));
            s.append(new Step(stepBuilder.distanceFormula(Ax, Ay, Bx, By, length, false)));
            StepDescription builder = new TextBuilder().format(Messages.translate("Wstawiamy do równania współrzędne punktu %s i długość odcinka"), LabelFormatter.labelOf(point.ordinal()));
            s.getStep(s.size() - 1).setDescription(builder);
            s.getStep(s.size() - 1).setSubtitle(Messages.translate("Rozwiązujemy układ równań"));


            // The same substituted formula is parsed again only to give the system its second pair
            // of sides.
            EquationSolver solver = EquationSolver.parse(stepBuilder.distanceFormula(Ax, Ay, Bx, By, length, false).toText(), new SolverSettings());
            LinearSystemSolver linearSystemSolver = new LinearSystemSolver(false);
            linearSystemSolver.setVerbose(false);
            linearSystemSolver.setFirstLeft(circleLocation.getLeft());
            linearSystemSolver.setFirstRight(circleLocation.getRight());
            linearSystemSolver.setSecondLeft(solver.getLeftSide());
            linearSystemSolver.setSecondRight(solver.getRightSide());
            linearSystemSolver.solve();
            s.addAll(linearSystemSolver.getSteps(LinearSystemSolver.Method.BySubstitution.getCode()));

            Expression solutionX = null, solutionY = null;
            Expression doubleSolutionX = null, doubleSolutionY = null;
            if (linearSystemSolver.hasSolution()) {
                solutionX = linearSystemSolver.getX();
                solutionY = linearSystemSolver.getY();
                setValue(stepBuilder.getXCoordinate(setStep), solutionX);
                setValue(stepBuilder.getYCoordinate(setStep), solutionY);
                // A second intersection is kept through setSecondValue on both coordinates,
                // alongside the first one.
                if (linearSystemSolver.hasSecondSolution()) {
                    doubleSolutionX = linearSystemSolver.getResultValue(SolverValue.ResultX.ordinal());
                    doubleSolutionY = linearSystemSolver.getResultValue(SolverValue.ResultY.ordinal());
                    setSecondValue(stepBuilder.getXCoordinate(setStep), doubleSolutionX);
                    setSecondValue(stepBuilder.getYCoordinate(setStep), doubleSolutionY);
                }
            }
            s.add(new Step(stepBuilder.pointResult(setStep, solutionX, solutionY), ElementKind.Result));
            if (doubleSolutionX != null) {
                s.add(new Step(stepBuilder.pointResult(setStep, doubleSolutionX, doubleSolutionY), ElementKind.Result));
            }

            finishSolution(setStep);
        }
    }

    public void solveLineIntersection(PointKind result, PointKind lineA, PointKind lineB) {
        Construction constructionA = getConstruction(lineA.ordinal());
        Construction constructionB = getConstruction(lineB.ordinal());
        if (checker.isValid(constructionA) && checker.isValid(constructionB)) {
            int setStep = result.ordinal();
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            // Coincidence is tested before parallelism, so the parallel branch only sees the
            // remaining case. Both of these branches end with a single result step and store no
            // coordinates.
            if (checker.areCoincident(constructionA, constructionB)) {
                markDone(setStep);
                StepDescription builder;
                showLineEquations(result, constructionA, constructionB, false, lineA, lineB);
                builder = new TextBuilder().format(Messages.translate("Proste %s i %s sie pokrywają, więc mają one nieskończenie wiele punktów wspólnych"), LabelFormatter.labelOf(lineA.ordinal()), LabelFormatter.labelOf(lineB.ordinal()));
                s.add(new Step(new String[]{Messages.translate("Nieskończenie wiele rozwiązań")}, 0, 1, FontStyle.NormalBold, -1, builder, null, true, ElementKind.Result));
            } else if (checker.areParallel(constructionA, constructionB)) {
                addStepIndex(setStep);
                StepDescription builder;
                showLineEquations(result, constructionA, constructionB, false, lineA, lineB);
                builder = new TextBuilder().format(Messages.translate("Proste %s i %s są równoległe, więc się nie przecinają"), LabelFormatter.labelOf(lineA.ordinal()), LabelFormatter.labelOf(lineB.ordinal()));
                s.add(new Step(new String[]{Messages.translate("Brak rozwiązań")}, 0, 1, FontStyle.NormalBold, -1, builder, null, true, ElementKind.Result));
            } else {
                addNote(setStep, new TextBuilder().format(Messages.translate("Punkt %s jest punktem przecięcia prostych %s i %s"), LabelFormatter.labelOf(setStep), LabelFormatter.labelOf(lineA.ordinal()), LabelFormatter.labelOf(lineB.ordinal())));
                addUsedValues(setStep, new int[]{lineA.ordinal(), lineB.ordinal()});
                addNote(setStep, new TextBuilder().format(Messages.translate("Aby wyznaczyć punkt przecięcia prostych %s i %s należy rozwiązać układ równań"), LabelFormatter.labelOf(lineA.ordinal()), LabelFormatter.labelOf(lineB.ordinal())));

                LinearSystemSolver solver = createLinearSystem(result, constructionA, constructionB, true);
                // The index is taken before the solver steps are appended, so the title lands on
                // the first of them.
                int index = s.size();
                s.addAll(solver.getSteps(LinearSystemSolver.Method.BySubstitution.getCode()));
                s.getStep(index).setTitle(Messages.translate("Rozwiązujemy układ równań"));

                // Coordinates are stored only when the system has a solution. The step list is
                // still closed either way.
                if (solver.hasSolution()) {
                    setValue(stepBuilder.getXCoordinate(setStep), solver.getX());
                    setValue(stepBuilder.getYCoordinate(setStep), solver.getY());
                    s.add(new Step(stepBuilder.pointResult(setStep, solver.getX(), solver.getY()), ElementKind.Result));
                }
            }

            finishSolution(setStep);
        }

    }

    public Expression getVectorUX() {
        return factory.getX();
    }

    public Expression getVectorUY() {
        return factory.getY();
    }

    public Expression getPointZX() {
        return pointZX;
    }

    public Expression getPointZY() {
        return pointZY;
    }

    @Override
    public boolean hasPointValue(int kind) {
        // kind must be a valid PointKind ordinal, or values()[kind] throws
        // ArrayIndexOutOfBoundsException. A point counts as having a value when at least one
        // coordinate is set. Kinds not listed fall back to the base class.
        PointKind x = PointKind.values()[kind];
        switch (x) {
            case PointA:
                return getPointAX() != null || getPointAY() != null;
            case PointB:
                return getPointBX() != null || getPointBY() != null;
            case PointC:
                return getPointCX() != null || getPointCY() != null;
            case Midpoint:
                return getResultPointA() != null || getResultPointB() != null;
            case PointZ:
                return getPointZX() != null || getPointZY() != null;
            case VectorU:
                return getVectorUX() != null || getVectorUY() != null;
            default:
                return super.hasPointValue(kind);
        }
    }

    @Override
    public boolean hasCoordinateValue(int kind) {
        // Indexing values() with kind requires a valid ordinal. The switch then compares that same
        // ordinal.
        PointKind x = PointKind.values()[kind];
        switch (x.ordinal()) {
            // These ordinals are answered by whether their construction is defined, not by a
            // stored value.
            case 22:
            case 9:
            case 30:
            case 35:
                return getCoordinateConstruction(kind).isDefined();
            case 0:
            case 3:
            case 40:
            case 6:
            case 37:
                return hasValue(kind);
            // Every other ordinal returns false here, without consulting the base class.
            default:
                return false;
        }
    }
}
