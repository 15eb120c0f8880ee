package app.geometry.construction;

import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.Relation;
import app.geometry.Sign;
import app.circle.Construction;
import app.circle.EquationSolver;
import app.geometry.algebra.analysis.ConstraintAnalyzer;
import app.core.math.Constant;
import app.core.math.ElementKind;
import app.core.Equations;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.StepDescription;
import app.core.math.TextBuilder;
import app.core.math.Variable;
import app.text.Messages;

import java.util.ArrayList;

/**
 * Builds the step-by-step solutions for point, segment and line constructions: point-to-line
 * distance, angle bisector, length of AB and distance between two lines. Each build method opens a
 * step under an element id, adds formula, substitution and result steps, and closes it.
 */
public class GeometryConstruction extends ConstructionBase implements ConstructionListener {
    private final ConstructionChecker checker = new ConstructionChecker();
    private final ExpressionBuilder stepBuilder;
    private Construction parallelLine;
    private Construction perpendicularLine;
    private Expression pointAX;
    private Expression pointAY;
    private Expression pointBX;
    private Expression pointBY;
    private Expression pointCX;
    private Expression pointCY;
    private Expression midpointX;
    private Expression midpointY;
    private Expression pointZY;

    /**
     * Returns without opening a step when the line is undefined or the point's input is
     * incomplete. If the analyzer rejects the line, the step keeps only the formula and closes
     * with no result.
     */
    public void buildPointLineDistance(PointKind element, PointKind pointOBJ, PointKind lineAB) {
        Construction c = constructionOf(lineAB.ordinal());

        if (!checker.isDefined(c))
            return;

        if (!isInputComplete(pointOBJ.ordinal()))
            return;

        Expression pointX = pointXOf(pointOBJ.ordinal());
        Expression pointY = pointYOf(pointOBJ.ordinal());

        int id = element.ordinal();
        beginStep(id);
        Solution solution = currentSolution(id);

        addDescription(id, new TextBuilder().build(Messages.translate("Wzór na odległość punktu %s od prostej %s"),
                format.nameParts(pointOBJ.ordinal()), format.nameParts(lineAB.ordinal())));

        solution.addStep(new Step(stepBuilder.pointLineDistanceFormula(id, lineAB.ordinal(), pointOBJ.ordinal())));
        setUsedVariables(id, new int[] { pointOBJ.ordinal(), lineAB.ordinal() } );

        ConstraintAnalyzer analyzer = new ConstraintAnalyzer(c, solution, stepBuilder, lineAB.ordinal());
        analyzer.analyze();

        if (analyzer.isValid()) {
            final StepDescription description1 = new TextBuilder().build(Messages.translate("Podstawiamy do wzoru"));
            solution.addStep(new Step(stepBuilder.pointLineDistanceSubstitution(id, lineAB.ordinal(), pointOBJ.ordinal(), pointX, pointY,
                    analyzer.getA(), analyzer.getB(), analyzer.getC(), null), description1));

            // The distance is recorded as a step before simplify() is called, and the result step
            // comes after it.
            Expression distance = checker.pointLineDistance(pointX, pointY, analyzer.getA(), analyzer.getB(), analyzer.getC());
            solution.addStep(new Step(stepBuilder.assignment(id, distance)));
            distance.simplify();

            setResult(id, distance);
            solution.addStep(new Step(stepBuilder.assignment(id, distance), ElementKind.Result));
        }
        endStep(id);
    }

    public void setPointAX(Expression value) {
        Expression oldValue = pointAX;
        pointAX = value;
        notifyChanged(PointKind.PointAX.ordinal(), pointAX, oldValue);
    }

    public Expression getMidpointX() {
        return midpointX;
    }

    /**
     * Keeps the vertex-to-arm1 segment as one side of an isosceles triangle. It then places a
     * point Z on the arm2 side at the same distance from the vertex, and builds the perpendicular
     * bisector of the base.
     */
    public void buildAngleBisector(PointKind result, PointKind vertexPoint, PointKind arm1, PointKind arm2) {
        if (!isInputComplete(vertexPoint.ordinal()) || !isInputComplete(arm1.ordinal()) || !isInputComplete(arm2.ordinal()))
            return;

        Expression pointC1X = pointXOf(arm1.ordinal());
        Expression pointC1Y = pointYOf(arm1.ordinal());
        Expression pointC2X = pointXOf(arm2.ordinal());
        Expression pointC2Y = pointYOf(arm2.ordinal());
        Expression vertexX = pointXOf(vertexPoint.ordinal());
        Expression vertexY = pointYOf(vertexPoint.ordinal());

        // Z always uses the PointZ id, whatever result is requested. All steps and descriptions go
        // under the result's id.
        int id = PointKind.PointZ.ordinal();
        int newId = result.ordinal();
        beginStep(newId);
        Solution solution = currentSolution(newId);

        addDescription(newId, new TextBuilder().build(Messages.translate("Na ramionach kąta budujemy trójkąt równoramienny. Szukana dwusieczna jest symetralną " +
                "odcinka będącego podstawą tego trójkąta. Przyjmijmy, że odcinek %s%s jest jednym z ramion trójkąta, a drugi zostanie obliczony"),
                format.nameParts(vertexPoint.ordinal()), format.nameParts(arm1.ordinal())));

        setUsedVariables(newId, new int[] { vertexPoint.ordinal(), arm1.ordinal(), arm2.ordinal() } );

        // Length of the first arm
        StepDescription description1 = new TextBuilder().build(Messages.translate("Wyznaczamy długość odcinka |%s%s|"),
                format.nameParts(vertexPoint.ordinal()), format.nameParts(arm1.ordinal()));
        solution.addStep(new Step(stepBuilder.segmentLength(vertexPoint.ordinal(), arm1.ordinal(), null, null, null, null, null, true), description1));

        solution.addStep(new Step(stepBuilder.segmentLength(vertexPoint.ordinal(), arm1.ordinal(), vertexX, vertexY, pointC1X, pointC1Y, null, true)));

        Expression distAB = averageOfMidpoints(vertexX, vertexY, pointC1X, pointC1Y);

        solution.addStep(new Step(stepBuilder.namedValue(format.name(stepBuilder.segmentOf(vertexPoint.ordinal(), arm1.ordinal())), distAB)));

        // Length of the second arm
        StepDescription description2 = new TextBuilder().build(Messages.translate("Wyznaczamy długość odcinka |%s%s|"),
                format.nameParts(vertexPoint.ordinal()), format.nameParts(arm2.ordinal()));
        solution.addStep(new Step(stepBuilder.segmentLength(vertexPoint.ordinal(), arm2.ordinal(), null, null, null, null, null, true), description2));

        solution.addStep(new Step(stepBuilder.segmentLength(vertexPoint.ordinal(), arm2.ordinal(), vertexX, vertexY, pointC2X, pointC2Y, null, true)));

        Expression distAC = averageOfMidpoints(vertexX, vertexY, pointC2X, pointC2Y);

        solution.addStep(new Step(stepBuilder.namedValue(format.name(stepBuilder.segmentOf(vertexPoint.ordinal(), arm2.ordinal())), distAC)));

        // Tolerance comparison, not exact equality. Nearly equal arms skip the Z construction and
        // bisect arm1–arm2 directly.
        if (MathUtil.approximatelyEqual(distAB.getValue(), distAC.getValue())) {
            addDescription(newId, new TextBuilder().build(Messages.translate("Odcinki są takiej samej długości, więc " +
                    "trójkąt %s%s%s jest już równoramienny. Symetralna odcinka %s%s będzie szukaną dwusieczną kąta"),
                    format.nameParts(arm1.ordinal()), format.nameParts(vertexPoint.ordinal()), format.nameParts(arm2.ordinal()),
                    format.nameParts(arm1.ordinal()), format.nameParts(arm2.ordinal())));
            constructPerpendicularBisector(result, arm1, arm2);
        } else {
            StepDescription description4 = new TextBuilder().build(Messages.translate("Wyznaczamy stosunek długości odcinka |%s%s| do |%s%s|"),
                    format.nameParts(vertexPoint.ordinal()), format.nameParts(arm1.ordinal()),
                    format.nameParts(vertexPoint.ordinal()), format.nameParts(arm2.ordinal()));

            Operation operation1 = Operation.fraction(
                    new Variable("x", format.name(stepBuilder.segmentOf(vertexPoint.ordinal(), arm1.ordinal()))),
                    new Variable("y", format.name(stepBuilder.segmentOf(vertexPoint.ordinal(), arm2.ordinal()))));
            // Ratio of the arm1 value to the arm2 value. Scaling the vertex-to-arm2 vector U by it
            // gives V, with the same direction as arm2 and the length of arm1. Example: vertex
            // (0,0), arm1 (3,4) length 5, arm2 (10,0) length 10. Ratio 1/2, U = (10,0), V = (5,0),
            // Z = (5,0).
            Operation operation2 = Operation.fraction(distAB, distAC);
            solution.addStep(new Step(stepBuilder.ratioEquation(operation1.copy(), operation2, null, false), description4));
            // The first ratio step shows the fraction as built. Simplifying between the two steps
            // lets the second one show the reduced form.
            operation2.simplify();
            solution.addStep(new Step(stepBuilder.ratioEquation(operation1.copy(), operation2, null, false)));

            // Vector U
            StepDescription description5 = new TextBuilder().build(Messages.translate("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"),
                    format.nameParts(vertexPoint.ordinal()), format.nameParts(arm2.ordinal()), format.nameParts(PointKind.VectorU.ordinal()));
            solution.addStep(new Step(stepBuilder.vectorFormula(PointKind.VectorU.ordinal(), vertexPoint.ordinal(), arm2.ordinal()), description5));
            solution.addStep(new Step(stepBuilder.vectorSubstitution(PointKind.VectorU.ordinal(), vertexPoint.ordinal(), arm2.ordinal(),
                    vertexX, vertexY, pointC2X, pointC2Y)));

            Expression vectorUX = Operation.subtract(pointC2X, vertexX);
            Expression vectorUY = Operation.subtract(pointC2Y, vertexY);

            solution.addStep(new Step(stepBuilder.vectorCoordinates(PointKind.VectorU.ordinal(), vectorUX, vectorUY)));

            // Vector V
            final StepDescription description6 = new TextBuilder().build(Messages.translate("Wyznaczamy wektor o długości odcinka |%s%s| na drugim ramieniu kąta"),
                    format.nameParts(vertexPoint.ordinal()), format.nameParts(arm1.ordinal()));
            // Symbolic form "ratio · u" for the displayed assignment. The numeric coordinates are
            // computed separately below.
            Operation operation3 = new Operation(operation2, Operation.Operator.Multiplication);
            operation3.addOperand(new Variable("u", format.name(PointKind.VectorU.ordinal())));
            solution.addStep(new Step(stepBuilder.assignment(PointKind.VectorV.ordinal(), operation3), description6));

            Expression vectorVX = Operation.multiply(operation2, vectorUX);
            Expression vectorVY = Operation.multiply(operation2, vectorUY);
            solution.addStep(new Step(stepBuilder.vectorCoordinates(PointKind.VectorV.ordinal(), vectorVX, vectorVY)));

            // Point Z
            final StepDescription description7 = new TextBuilder().build(Messages.translate("Wyznaczamy na drugim ramieniu kąta punkt %s, równooddalony od wierzchołka %s jak punkt %s " +
                    "i otrzymujemy trójkąt równoramienny %s%s%s"), format.nameParts(id), format.nameParts(vertexPoint.ordinal()), format.nameParts(arm1.ordinal()),
                    format.nameParts(arm1.ordinal()), format.nameParts(vertexPoint.ordinal()), format.nameParts(id));
            solution.addStep(new Step(stepBuilder.translatedPointFormula(id, PointKind.VectorV.ordinal(), vertexPoint.ordinal(), id), description7));

            solution.addStep(new Step(stepBuilder.translatedPointSubstitution(id, PointKind.VectorV.ordinal(), vertexPoint.ordinal(), id,
                    vectorVX, vectorVY, vertexX, vertexY)));

            Expression pointZX = Operation.add(vertexX, vectorVX);
            Expression pointZY2 = Operation.add(vertexY, vectorVY);
            solution.addStep(new Step(stepBuilder.pointCoordinates(id, pointZX, pointZY2)));

            addDescription(newId, new TextBuilder().build(Messages.translate("Wyznaczamy symetralną odcinka %s%s będącego podstawą trójkąta równoramiennego %s%s%s. " +
                    "Symetralna będzie szukaną dwusieczną kąta"), format.nameParts(arm1.ordinal()), format.nameParts(id),
                    format.nameParts(arm1.ordinal()), format.nameParts(vertexPoint.ordinal()), format.nameParts(id)));

            // Z is set as a result only around the call below and cleared right after it, so it is
            // not left behind as a result once this step ends.
            setResult(stepBuilder.xCoordinateOf(id), pointZX);
            setResult(stepBuilder.yCoordinateOf(id), pointZY2);

            constructPerpendicularBisector(result, arm1, PointKind.values()[id]);

            // Reset point Z
            setResult(stepBuilder.xCoordinateOf(id), null);
            setResult(stepBuilder.yCoordinateOf(id), null);
        }

        endStep(newId);
    }

    public void setPointAY(Expression value) {
        Expression oldValue = pointAY;
        pointAY = value;
        notifyChanged(PointKind.PointAY.ordinal(), pointAY, oldValue);
    }

    public Expression getMidpointY() {
        return midpointY;
    }

    /**
     * parallelLine must already be set. Only its right-hand side is replaced, and listeners get
     * both the new and the old value.
     */
    public void setParallelLine(Expression value) {
        Expression oldValue = parallelLine.getRight();
        parallelLine.setRight(value);
        notifyChanged(PointKind.ParallelLineAB.ordinal(), parallelLine.getRight(), oldValue);
    }

    /**
     * perpendicularLine must already be set. Only its right-hand side is replaced, and listeners
     * get both the new and the old value.
     */
    public void setPerpendicularLine(Expression value) {
        Expression oldValue = perpendicularLine.getRight();
        perpendicularLine.setRight(value);
        notifyChanged(PointKind.PerpendicularLineAB.ordinal(), perpendicularLine.getRight(), oldValue);
    }

    /**
     * All four coordinates of A and B must be non-null. Otherwise nothing is recorded.
     */
    public void buildLengthAB() {
        if (pointAX == null || pointAY == null || pointBX == null || pointBY == null)
            return;

        int id = PointKind.LengthAB.ordinal();
        beginStep(id);

        Solution solution = currentSolution(id);
        solution.addStep(new Step(stepBuilder.lengthFormula()));
        setUsedVariables(id, new int[] { PointKind.PointA.ordinal(), PointKind.PointB.ordinal() });

        solution.addStep(new Step(stepBuilder.lengthSubstitution(pointAX, pointAY, pointBX, pointBY)));

        Expression result = averageOfMidpoints(pointAX, pointAY, pointBX, pointBY);

        setResult(id, result);
        solution.addStep(new Step(stepBuilder.assignment(id, result), ElementKind.Result));
        endStep(id);
    }

    public void buildDistanceBetweenLines(PointKind element, PointKind line1, PointKind line2) {
        Construction c1 = constructionOf(line1.ordinal());
        Construction c2 = constructionOf(line2.ordinal());

        if (!checker.isDefined(c1) || !checker.isDefined(c2))
            return;

        int id = element.ordinal();
        beginStep(id);
        Solution solution = currentSolution(id);

        // Coincident lines get the result 0 directly, with no formula steps.
        if (checker.areCoincident(c1, c2)) {
            addDescription(id, new TextBuilder().build(Messages.translate("Proste %s i %s się pokrywają"),
                    format.nameParts(line1.ordinal()), format.nameParts(line2.ordinal())));
            Constant result = new Constant(0L);
            setResult(id, result);
            solution.addStep(new Step(stepBuilder.assignment(id, result), ElementKind.Result));
        } else {
            // First comparison uses coefficients normalized with both flags false, and records no
            // steps, since solution and builder are null.
            ConstraintAnalyzer analyzer1 = new ConstraintAnalyzer(c1, null, null);
            analyzer1.normalize(false, false);
            ConstraintAnalyzer analyzer2 = new ConstraintAnalyzer(c2, null, null);
            analyzer2.normalize(false, false);
            if (analyzer1.isValid() && analyzer2.isValid()) {
                boolean sameDirection = MathUtil.approximatelyEqual(analyzer1.getA().getValue(), analyzer2.getA().getValue()) &&
                        MathUtil.approximatelyEqual(analyzer1.getB().getValue(), analyzer2.getB().getValue());
                boolean oppositeDirection = false;
                boolean normalized = false;

                if (!sameDirection) {
                    // Opposite direction means A and B are both negated, e.g. x+2y+1=0 and
                    // -x-2y+5=0.
                    oppositeDirection = MathUtil.approximatelyEqual(analyzer1.getA().getValue(), analyzer2.getA().getValue() * (-1)) &&
                            MathUtil.approximatelyEqual(analyzer1.getB().getValue(), analyzer2.getB().getValue() * (-1));

                    if (!oppositeDirection) {
                        // Compare the coefficients again after normalizing them
                        analyzer1 = new ConstraintAnalyzer(c1, null, null);
                        // Lines like 2x+4y+1=0 and x+2y+3=0 fail the raw comparison, so the
                        // coefficients are compared again after normalize(true, ...). The
                        // normalized flag records which form matched, so the displayed
                        // normalization below uses the same one.
                        analyzer1.normalize(true, false);
                        analyzer2 = new ConstraintAnalyzer(c2, null, null);
                        analyzer2.normalize(true, false);
                        sameDirection = MathUtil.approximatelyEqual(analyzer1.getA().getValue(), analyzer2.getA().getValue()) &&
                                MathUtil.approximatelyEqual(analyzer1.getB().getValue(), analyzer2.getB().getValue());

                        if (!sameDirection) {
                            oppositeDirection = MathUtil.approximatelyEqual(analyzer1.getA().getValue(), analyzer2.getA().getValue() * (-1)) &&
                                    MathUtil.approximatelyEqual(analyzer1.getB().getValue(), analyzer2.getB().getValue() * (-1));
                        }
                        normalized = true;
                    }
                }

                if (!sameDirection && !oppositeDirection) {
                    // Take an arbitrary point on one line and measure its distance to the other line
                    PointKind pointLine;
                    PointKind otherLine;
                    Construction source = c1;
                    // c2 is the source of the point only when both of its sides have non-zero
                    // values. Otherwise c1 is used.
                    if (!MathUtil.approximatelyEqual(c2.getRight().getValue(), 0.0) && !MathUtil.approximatelyEqual(c2.getLeft().getValue(), 0.0)) {
                        otherLine = line1;
                        source = c2;
                        pointLine = line2;
                    } else {
                        pointLine = line1;
                        otherLine = line2;
                    }

                    Construction line = new Construction(source.getLeft().clone(), source.getRight().clone(), source.getRelation());
                    Expression difference = Operation.subtract(line.getLeft(), line.getRight());
                    boolean containsY = Equations.containsVariable(difference, "y");
                    Equations.containsVariable(difference, "x");

                    // Solves the line for one variable. When the line contains y, the other
                    // variable is later set to 0, and the reverse.
                    EquationSolver solver = EquationSolver.solve(line.getLeft(), line.getRight(), !containsY);
                    ArrayList<Solution> solutions = solver.getSolutions();
                    Construction solvedLine = new Construction(new Variable(solver.getVariable().getName(),
                            solver.getVariable().getLabel()), solver.getResult(),
                            Relation.Equal);

                    addDescription(id, new TextBuilder().build(Messages.translate("Wyznaczymy dowolny punkt na prostej %s i " +
                                    "obliczymy odległość tego punktu od prostej %s"),
                            format.nameParts(pointLine.ordinal()), format.nameParts(otherLine.ordinal())));

                    setUsedVariables(id, new int[] { line1.ordinal(), line2.ordinal() });

                    // Index 1 is read without a size check, so the solver must return at least two
                    // solutions here.
                    solutions.get(1).getStep(0).setLabel(labels.get(pointLine.ordinal()));
                    solutions.get(1).getSettings().setExpanded(true);
                    solution.addSolution(solutions.get(1));

                    final StepDescription description = new TextBuilder().build(Messages.translate("Wyznaczamy współrzędne dowolnego " +
                                    "punktu %s na prostej %s np. gdy %s=%s"), format.nameParts(PointKind.PointA.ordinal()),
                            format.nameParts(pointLine.ordinal()), new String[] { containsY ? "x" : "y" }, new String[] { Integer.toString(0) });

                    // Substitutes 0 for the free variable and solves again. Example: y = 2x + 3
                    // with x = 0 gives y = 3, so A = (0,3).
                    solver = EquationSolver.solve(solvedLine.getLeft().clone()
                            .substitute(containsY ? "x" : "y", new Constant(0L)),
                            solvedLine.getRight().clone()
                            .substitute(containsY ? "x" : "y", new Constant(0L)),
                            !containsY);
                    solutions = solver.getSolutions();
                    // Same precondition as above: the second solver must also return at least two
                    // solutions.
                    solutions.get(1).getStep(0).setDescription(description);
                    solution.addSolution(solutions.get(1));

                    if (!solver.isSolved())
                        return;

                    // The 0 goes to whichever coordinate was substituted; the solved value fills
                    // the other.
                    Expression pointALH = containsY ? new Constant(0L) : solver.getResult();
                    Expression pointBLH = containsY ? solver.getResult() : new Constant(0L);

                    solution.addStep(new Step(stepBuilder.pointCoordinates(PointKind.PointA.ordinal(), pointALH, pointBLH)));

                    // Point A exists as a result only while the point-to-line distance is built
                    // under the same element id. It is cleared right after.
                    setResult(stepBuilder.xCoordinateOf(PointKind.PointA.ordinal()), pointALH);
                    setResult(stepBuilder.yCoordinateOf(PointKind.PointA.ordinal()), pointBLH);

                    buildPointLineDistance(element, PointKind.PointA, otherLine);

                    // Reset the point A
                    setResult(stepBuilder.xCoordinateOf(PointKind.PointA.ordinal()), null);
                    setResult(stepBuilder.yCoordinateOf(PointKind.PointA.ordinal()), null);
                } else {
                    // Parallel branch, taken for either the same or the opposite direction.
                    addDescription(id, new TextBuilder().build(Messages.translate("Wzór na odległość między prostymi równoległymi " +
                            "podanymi w postaci ogólnej")));
                    solution.addStep(new Step(stepBuilder.parallelLinesDistanceFormula(id, line1.ordinal(), line2.ordinal())));
                    setUsedVariables(id, new int[] { line1.ordinal(), line2.ordinal() });

                    addDescription(id, new TextBuilder().build(labels.get(line1.ordinal())));
                    ConstraintAnalyzer analyzerA = new ConstraintAnalyzer(c1, solution, stepBuilder, line1.ordinal());
                    analyzerA.normalize(normalized, false);
                    addDescription(id, new TextBuilder().build(labels.get(line2.ordinal())));
                    ConstraintAnalyzer analyzerB = new ConstraintAnalyzer(c2, solution, stepBuilder, line2.ordinal());
                    // oppositeDirection goes only to the second line's normalization. The formula
                    // then takes A and B from the first line and only C from the second.
                    analyzerB.normalize(normalized, oppositeDirection);

                    final StepDescription description8 = new TextBuilder().build(Messages.translate("Podstawiamy do wzoru"));
                    solution.addStep(new Step(stepBuilder.parallelLinesDistanceSubstitution(id, line1.ordinal(), line2.ordinal(), analyzerA.getA(),
                            analyzerA.getB(), analyzerA.getC(), analyzerB.getC()), description8));

                    // Like the point-to-line distance, the value is recorded before simplify() and
                    // the result step follows it.
                    Expression result = checker.parallelLinesDistance(analyzerA.getA(), analyzerA.getB(), analyzerA.getC(), analyzerB.getC());

                    solution.addStep(new Step(stepBuilder.assignment(id, result)));
                    result.simplify();
                    setResult(id, result);
                    solution.addStep(new Step(stepBuilder.assignment(id, result), ElementKind.Result));
                }
            }
        }

        endStep(id);
    }

    @Override
    public ArrayList<Sign> getAvailableSigns() {
        ArrayList<Sign> signs = new ArrayList<>();
        signs.add(Sign.VariableX);
        signs.add(Sign.VariableY);
        signs.add(Sign.SignEqual);
        signs.add(Sign.QuestionMark);
        return signs;
    }
}
