package app.geometry.construction;

import app.core.Assignment;
import app.core.ConstructionListener;
import app.core.ConstructionBase;
import app.core.Relation;
import app.core.TextBlock;
import app.core.math.Algebra;
import app.core.math.Constant;
import app.core.math.ElementKind;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.TextBuilder;
import app.geometry.expression.Validity;
import app.core.math.Variable;
import app.circle.Construction;
import app.circle.EquationSolver;
import app.geometry.model.ShiftVector;
import app.geometry.model.distance.DenominatorHandler;
import app.text.Messages;

import java.util.ArrayList;

public class GeometryConstruction extends ConstructionBase implements ConstructionListener {

    private final ConstructionChecker checker = new ConstructionChecker();
    private final ExpressionBuilder stepBuilder;
    private final Variable labelBuilder;

    private final ArrayList<Integer> selectedIds;
    private final ArrayList<Integer> dependentIds;

    private ShiftVector vectorU;
    private Construction lineAB, bisectorAB, perpendicularLine, parallelLine, lineABReflected, lineAC, lineAngleBisector, angleBisectorLine;

    private PointKind constructionKind;

    private Expression lineC, firstLineB, firstLineC, pointBY, applyInput, circleObject;
    private Expression angleBetweenLines, descriptiveCondition, distanceBetweenLines, lengthAB, lineN;
    private Expression figure, lineJ;
    private Expression lineThree, fourthLineA;

    private Expression pointAX, pointAY, pointBX, pointBY2, pointCX, pointCY;
    private Expression midpointX, midpointY;
    private Expression pointZX, pointZY;

    public void buildTranslatedLine(PointKind startKind, PointKind shiftKind, PointKind targetKind) {
        ShiftVector vector = getVector(targetKind.ordinal());
        Construction currentLine = getLine(shiftKind.ordinal());

        // The method returns without starting a solution when the line or the vector is undefined.
        if (currentLine == null || !currentLine.isDefined())
            return;

        if (vector == null || !vector.isDefined(true))
            return;

        int index = startKind.ordinal();
        startSolution(index);
        Solution solution = getSolution(index);

        // The solver works on clones of both sides rather than on the stored line's own
        // expressions.
        Construction lineClone = new Construction(currentLine.getLeft().clone(), currentLine.getRight().clone(), currentLine.getRelation());

        Expression given = Operation.subtract(lineClone.getLeft(), lineClone.getRight());
        boolean y = Validity.containsVariable(given, "y");
        boolean x = Validity.containsVariable(given, "x");

        // The flag passed is true only when y is absent, which is the x=c case.
        EquationSolver equationSolver = EquationSolver.create(lineClone.getLeft(), lineClone.getRight(), !y);
        ArrayList<Solution> solutions = equationSolver.getSolutions();
        Construction newLine = new Construction(
                new Variable(equationSolver.getVariable().getName(), equationSolver.getVariable().getSubscript()),
                equationSolver.getResult(), Relation.Equal);

        // There are three shapes. With both x and y the line is read as y=f(x) and the image is
        // g(x)=f(x-p)+q. With y only it is y=b and the image is y=b+q. With x only it is x=c and
        // the image is x=c+p. For example, f(x)=2x+1 shifted by (3,-4) gives g(x)=2(x-3)+1-4=2x-9.
        if (y) {
            if (x) {
                solution.add(new Step(stepBuilder.translationTitle(index, targetKind.ordinal())));
                setDependencies(index, new int[]{shiftKind.ordinal(), targetKind.ordinal()});
                // Index 1 of the solver's list is used here and in the other two branches. The
                // list must therefore hold at least two entries. The first step is relabelled with
                // the shifted line's name.
                solutions.get(1).getItem(0).setLabel(elementNames.get(shiftKind.ordinal()));
                solution.append(solutions.get(1));

                solution.add(new Step(stepBuilder.equationLines(new String[]{"f(x)"}, newLine.getRight().toLatex())));

                solution.add(new Step(stepBuilder.translationDescription(index, targetKind.ordinal(), vector.getX(), vector.getY())));
                // A zero x shift skips the substitution of x-p.
                Expression newEquation = vector.getX().isZero() ? newLine.getRight() :
                        newLine.getRight().substitute("x", Operation.subtract(new Variable("x"), vector.getX()));
                // The unsimplified sum is shown first, then simplified and shown again below. With
                // a zero y shift only one g(x) step appears.
                if (!vector.getY().isZero()) {
                    Operation eq = new Operation(newEquation.clone(), Operation.Operator.Addition);
                    eq.addOperand(vector.getY().clone());
                    solution.add(new Step(stepBuilder.equation(new String[]{"g(x)"}, eq)));
                    eq.simplify();
                    newEquation = eq;
                }
                solution.add(new Step(stepBuilder.equation(new String[]{"g(x)"}, newEquation)));

                // The left side stays the variable the solver isolated.
                newLine.setRight(newEquation);

                setLine(index, newLine);

                solution.add(new Step(stepBuilder.equationLines(newLine.getLeft().toLatex(), newLine.getRight().toLatex()), ElementKind.Result));
            } else {
                Variable y1 = new Variable("y");

                setDependencies(index, new int[]{shiftKind.ordinal(), targetKind.ordinal()});
                solution.append(solutions.get(1));

                setHeader(index, new TextBuilder().format(Messages.translate("Równanie obrazu prostej %s przy przesunięciu o wektor %s"), new String[]{
                        "y=b"}, LabelFormatter.format(targetKind.ordinal())));

                Expression eq = Operation.sum(new Variable("b"), new Variable("q", LabelFormatter.format(stepBuilder.vectorYId(targetKind.ordinal()))));
                solution.add(new Step(stepBuilder.equation(y1.toLatex(), eq)));
                // The template b+q is shown first, then with the values substituted. It is
                // simplified in place, and the result step shows the simplified form. For example,
                // y=3 shifted by (2,-5) gives y=-2.
                eq = eq.substitute("b", newLine.getRight().clone()).substitute("q", vector.getY().clone());
                solution.add(new Step(stepBuilder.equation(y1.toLatex(), eq)));
                eq.simplify();

                newLine = new Construction(y1, eq, Relation.Equal);
                setLine(index, newLine);

                solution.add(new Step(stepBuilder.equationLines(newLine.getLeft().toLatex(), newLine.getRight().toLatex()), ElementKind.Result));
            }
        } else {
            Variable x1 = new Variable("x");

            setDependencies(index, new int[]{shiftKind.ordinal(), targetKind.ordinal()});
            solution.append(solutions.get(1));

            setHeader(index, new TextBuilder().format(Messages.translate("Równanie obrazu prostej %s przy przesunięciu o wektor %s"), new String[]{
                    "x=c"}, LabelFormatter.format(targetKind.ordinal())));

            Expression eq = Operation.sum(new Variable("c"), new Variable("p", LabelFormatter.format(stepBuilder.vectorXId(targetKind.ordinal()))));
            solution.add(new Step(stepBuilder.equation(x1.toLatex(), eq)));
            // For example, x=1 shifted by (2,-5) gives x=3.
            eq = eq.substitute("c", newLine.getRight().clone()).substitute("p", vector.getX().clone());
            solution.add(new Step(stepBuilder.equation(x1.toLatex(), eq)));
            eq.simplify();

            newLine = new Construction(x1, eq, Relation.Equal);
            setLine(index, newLine);

            solution.add(new Step(stepBuilder.equationLines(newLine.getLeft().toLatex(), newLine.getRight().toLatex()), ElementKind.Result));
        }

        finishSolution(index);
    }

    public Expression getPointBX() {
        return pointBX;
    }

    /**
     * Stores the second root found by buildAbsoluteValueEquations, kept apart from the main values
     * that setValue writes. For point B's y the alternate goes to pointBY, while the main value is
     * pointBY2. Kinds without a case are ignored.
     */
    public void setTempCoordinate(int id, Expression expression) {
        PointKind kind = PointKind.values()[id];
        switch (kind) {
            case PointAX:
                lineC = expression;
                break;
            case PointAY:
                firstLineB = expression;
                break;
            case PointBX:
                firstLineC = expression;
                break;
            case PointBY:
                pointBY = expression;
                break;
            case PointCX:
                applyInput = expression;
                break;
            case PointCY:
                circleObject = expression;
                break;
            case MidpointX:
                figure = expression;
                break;
            case MidpointY:
                lineJ = expression;
                break;
            case PointZX:
                lineThree = expression;
                break;
            case PointZY:
                fourthLineA = expression;
                break;
        }
    }

    /**
     * Needs all four coordinates of A and B. The midpoint is ((ax+bx)/2, (ay+by)/2), so A(1,2) and
     * B(5,-4) give (3,-1).
     */
    public void buildMidpoint() {
        if (pointAX == null || pointAY == null || pointBX == null || pointBY2 == null)
            return;

        PointKind startKind = PointKind.Midpoint;
        int index = startKind.ordinal();

        startSolution(index);
        Solution solution = getSolution(index);

        solution.add(new Step(stepBuilder.midpointIntro()));

        PointKind kind = PointKind.PointA;
        PointKind kind1 = PointKind.PointB;
        setDependencies(index, new int[]{kind.ordinal(), kind1.ordinal()});

        boolean cond1 = hasSecondPoint(kind.ordinal());
        boolean cond2 = hasSecondPoint(kind1.ordinal());
        // If A or B has a second candidate, the steps are grouped under a "for point" heading and
        // a second midpoint is built from the alternate slots. When both have one, only A's
        // alternate is used, because cond1 is tested first.
        if (cond1 || cond2) {
            solution.add(new Step(labelBuilder.toLatex(), ElementKind.Text));
            String[] lines = cond1 ? stepBuilder.prefixed(Messages.translate("Dla "),
                    stepBuilder.point(kind.ordinal(), pointAX, pointAY).getLines()) :
                    stepBuilder.prefixed(Messages.translate("Dla "),
                    stepBuilder.point(kind1.ordinal(), pointBX, pointBY2).getLines());

            solution.add(new Step(lines, ElementKind.Text));
            // This indent is closed by the unindent below. Each "for point" block then opens and
            // closes its own.
            solution.indent();
        }

        solution.add(new Step(stepBuilder.midpointFormula(pointAX, pointAY, pointBX, pointBY2)));

        midpointX = Operation.multiply(Operation.sum(pointAX, pointBX), new Constant(1L, 2L));
        midpointY = Operation.multiply(Operation.sum(pointAY, pointBY2), new Constant(1L, 2L));

        solution.add(new Step(stepBuilder.point(startKind.ordinal(), midpointX, midpointY), ElementKind.Result));

        if (cond1 || cond2) {
            solution.unindent();

            if (cond1) {
                String[] lines = stepBuilder.prefixed(Messages.translate("Dla "),
                        stepBuilder.point(kind.ordinal(), lineC, firstLineB).getLines());
                solution.add(new Step(lines, ElementKind.Text));
                solution.indent();

                solution.add(new Step(stepBuilder.midpointFormula(lineC, firstLineB, pointBX, pointBY2)));
                // figure and lineJ are the alternate slots for MidpointX and MidpointY.
                figure = Operation.multiply(Operation.sum(lineC, pointBX), new Constant(1L, 2L));
                lineJ = Operation.multiply(Operation.sum(firstLineB, pointBY2), new Constant(1L, 2L));
            } else {
                String[] lines = stepBuilder.prefixed(Messages.translate("Dla "),
                        stepBuilder.point(kind1.ordinal(), firstLineC, pointBY).getLines());

                solution.add(new Step(lines, ElementKind.Text));
                solution.indent();

                solution.add(new Step(stepBuilder.midpointFormula(pointAX, pointAY, firstLineC, pointBY)));
                figure = Operation.multiply(Operation.sum(pointAX, firstLineC), new Constant(1L, 2L));
                lineJ = Operation.multiply(Operation.sum(pointAY, pointBY), new Constant(1L, 2L));
            }

            solution.add(new Step(stepBuilder.point(startKind.ordinal(), figure, lineJ), ElementKind.Result));
            solution.unindent();
        }

        finishSolution(index);
    }

    public Expression getPointBY() {
        return pointBY2;
    }

    public void setVectorX(Expression expression) {
        // The old value is read before the set. The notification passes whatever vectorU holds
        // afterwards.
        Expression oldValue = vectorU.getX();
        vectorU.setX(expression);
        notifyValueChanged(PointKind.VectorUX.ordinal(), vectorU.getX(), oldValue);
    }

    /**
     * MidpointX uses the x coordinates of A and B; every other kind uses their y coordinates.
     */
    public void buildMidpointCoordinate(PointKind kind) {
        PointKind kind1 = kind == PointKind.MidpointX ? PointKind.PointAX :
                PointKind.PointAY, kind2 = kind == PointKind.MidpointX ? PointKind.PointBX :
                PointKind.PointBY;

        Expression first = getValue(kind1.ordinal()), second = getValue(kind2.ordinal());
        // The method returns silently while either input is missing.
        if (second == null || first == null)
            return;

        // The solution is filed under the point id given by pointId, not under the coordinate id.
        int index = stepBuilder.pointId(kind.ordinal());
        startSolution(index);
        Solution solution = getSolution(index);

        solution.add(new Step(stepBuilder.midpointCoordinateIntro(kind.ordinal())));

        linkDependencies(index, new int[]{kind1.ordinal(), kind2.ordinal()}, true);

        solution.add(new Step(stepBuilder.midpointCoordinateFormula(kind.ordinal(), first, second)));

        Expression sum = Operation.multiply(Operation.sum(first, second), new Constant(1L, 2L));
        setValue(kind.ordinal(), sum);
        solution.add(new Step(stepBuilder.coordinateValue(kind.ordinal(), sum), ElementKind.Result));

        finishSolution(index);
    }

    public Expression getPointCX() {
        return pointCX;
    }

    public void setVectorY(Expression expression) {
        Expression oldValue = vectorU.getY();
        vectorU.setY(expression);
        notifyValueChanged(PointKind.VectorUY.ordinal(), vectorU.getY(), oldValue);
    }

    public Expression getPointCY() {
        return pointCY;
    }

    @Override
    public Assignment enterValue(int id, Expression expression) {
        // An id outside the enum range throws ArrayIndexOutOfBoundsException.
        PointKind kind = PointKind.values()[id];
        // The assign shortcut runs only while no pending kind is set. clearSolution runs before
        // assign, even when the assignment is then not handled. If it is handled, the per-kind
        // setter below is skipped.
        if (constructionKind == null && isAcceptableFigure(expression)) {
            clearSolution(id);

            Assignment assignment = assign(id, expression);
            if (assignment.isHandled())
                return assignment;
        }

        switch (kind) {
            case PointAX:
                setPointAX(expression);
                break;
            case PointAY:
                setPointAY(expression);
                break;
            case PointBX:
                setLineB(expression);
                break;
            case PointBY:
                setLineBY(expression);
                break;
            case PointCX:
                setPointCX(expression);
                break;
            case PointCY:
                setPointCY(expression);
                break;
            case MidpointX:
                setMidpointX(expression);
                break;
            case MidpointY:
                setMidpointY(expression);
                break;
            case PointZX:
                setPointZX(expression);
                break;
            case PointZY:
                setPointZY(expression);
                break;
            case LengthAB:
                setLengthAB(expression);
                break;
            case DistanceFromPointZToLineAB:
                setDistanceFromPointZToLine(expression);
                // falls through: the distance between lines is updated as well
            case DistanceBetweenLines:
                setDistanceBetweenLines(expression);
                break;
            case DescriptiveCondition:
                setDescriptiveCondition(expression);
                break;
            case AngleBetweenLines:
                setAngleBetweenLines(expression);
                break;
            case BisectorAB:
                setBisectorAB(expression);
                break;
            case PerpendicularLineAB:
                setPerpendicularLine(expression);
                break;
            case ParallelLineAB:
                setParallelLine(expression);
                break;
            case LineAB:
                setLineAB(expression);
                break;
            case LineABReflected:
                setLineABReflected(expression);
                break;
            case LineAC:
                setLineAC(expression);
                break;
            case LineAngleBisector:
                setLineAngleBisector(expression);
                break;
            case VectorUX:
                setVectorX(expression);
                break;
            case VectorUY:
                setVectorY(expression);
                break;
        }
        // Only the handled shortcut returns an assignment. The setter path always returns null.
        return null;
    }

    @Override
    public void setValue(int id, Expression expression) {
        PointKind kind = PointKind.values()[id];
        switch (kind) {
            case PointAX:
                pointAX = expression;
                break;
            case PointAY:
                pointAY = expression;
                break;
            case PointBY:
                pointBY2 = expression;
                break;
            case PointBX:
                pointBX = expression;
                break;
            case PointCY:
                pointCY = expression;
                break;
            case PointCX:
                pointCX = expression;
                break;
            case MidpointX:
                midpointX = expression;
                break;
            case MidpointY:
                midpointY = expression;
                break;
            case PointZY:
                pointZY = expression;
                break;
            case PointZX:
                pointZX = expression;
                break;
            case LengthAB:
                lengthAB = expression;
                break;
            case DistanceFromPointZToLineAB:
                lineN = expression;
                break;
            case DistanceBetweenLines:
                distanceBetweenLines = expression;
                break;
            case DescriptiveCondition:
                descriptiveCondition = expression;
                break;
            case AngleBetweenLines:
                angleBetweenLines = expression;
                break;
            case BisectorAB:
                // For line kinds, null clears the whole construction. Any other value replaces
                // only the right side and keeps the stored left side.
                if (expression == null)
                    bisectorAB.clear();
                else
                    bisectorAB.setRight(expression);
                break;
            case PerpendicularLineAB:
                if (expression == null)
                    perpendicularLine.clear();
                else
                    perpendicularLine.setRight(expression);
                break;
            case ParallelLineAB:
                if (expression == null)
                    parallelLine.clear();
                else
                    parallelLine.setRight(expression);
                break;
            case LineAB:
                if (expression == null)
                    lineAB.clear();
                else
                    lineAB.setRight(expression);
                break;
            case LineABReflected:
                if (expression == null)
                    lineABReflected.clear();
                else
                    lineABReflected.setRight(expression);
                break;
            case LineAC:
                if (expression == null)
                    lineAC.clear();
                else
                    lineAC.setRight(expression);
                break;
            case LineAngleBisector:
                if (expression == null)
                    lineAngleBisector.clear();
                else
                    lineAngleBisector.setRight(expression);
                break;
            // Unlike setVectorX and setVectorY, this path sends no change notification.
            case VectorUX:
                vectorU.setX(expression);
                break;
            case VectorUY:
                vectorU.setY(expression);
                break;
        }
    }

    public void setPendingPoint(PointKind kind) {
        // A non-null kind disables the assign shortcut in enterValue.
        this.constructionKind = kind;
    }

    @Override
    public boolean isHidden(int id) {
        // An id is hidden exactly when it is in dependentIds.
        return dependentIds.contains(id);
    }

    // Solves |a*x + b*y + c| / sqrt(a^2 + b^2) = d for the missing coordinate; the absolute value gives two equations
    public void buildAbsoluteValueEquations(PointKind type, PointKind kind) {
        Construction currentLine = getLine(kind.ordinal());
        Expression distance = getValue(PointKind.DistanceFromPointZToLineAB.ordinal());

        int secondCoordinate = stepBuilder.otherCoordinateId(type.ordinal());
        int firstCoordinate = stepBuilder.pointId(type.ordinal());

        Expression coordinate = getValue(secondCoordinate);
        // The method returns before starting a solution unless the line is valid and both the
        // other coordinate and the distance are known.
        if (!checker.isValid(currentLine) || coordinate == null || distance == null)
            return;

        int index = stepBuilder.pointId(type.ordinal());
        startSolution(index);
        Solution solution = getSolution(index);

        setDependencies(index, new int[]{kind.ordinal(), secondCoordinate, PointKind.DistanceFromPointZToLineAB.ordinal()});

        // This flag is true when the unknown is the x coordinate. The known coordinate then fills
        // the y slot of a*x+b*y+c. Example: line 3x+4y-5=0, y=1, d=2 gives |3x-1|/5=2, so x=11/3
        // or x=-3.
        boolean y = isXCoordinate(type.ordinal());
        TextBlock letter = new TextBlock();
        letter.setText(y ? new String[]{"x"} : new String[]{"y"});

        Variable coordinate0 = new Variable(letter.getName(), letter.getSubscript());
        Expression eq1, eq2;
        if (y) {
            eq1 = coordinate0;
            eq2 = coordinate;
        } else {
            eq1 = coordinate;
            eq2 = coordinate0;
        }

        DenominatorHandler handler = new DenominatorHandler(currentLine, solution, stepBuilder);
        handler.compute();
        // If the denominator cannot be computed, the solution holds only the dependencies set
        // above.
        if (handler.isComputed()) {
            Expression distanceEq = Operation.sumOfThree(Operation.multiply(handler.getA(), eq1),
                    Operation.multiply(handler.getB(), eq2), handler.getC());

            // Builds sqrt(a^2+b^2) as (a^2+b^2)^(1/2). The sum is simplified before the exponent
            // is set, so 3 and 4 show as 25^(1/2).
            Operation unknownEq = new Operation(Operation.power(handler.getA(), new Fraction(2L)), Operation.Operator.Addition);
            unknownEq.addOperand(Operation.power(handler.getB(), new Fraction(2L)));

            unknownEq.simplify();
            unknownEq.setExponent(new Fraction(1L, 2L));

            String[] lines = Algebra.fraction(Algebra.absoluteValue(distanceEq.toLatex()), unknownEq.toLatex());
            Operation distanceEq1 = Operation.divide(distanceEq, unknownEq);
            String[] lines1 = distanceEq1.toLatex();
            // -d is the right side of the second equation, after the absolute value is dropped.
            Expression distanceEq2 = Operation.negate(distance);

            solution.add(new Step(stepBuilder.distanceIntro(PointKind.DistanceFromPointZToLineAB.ordinal(), kind.ordinal(), firstCoordinate)));

            solution.add(new Step(stepBuilder.distanceSubstitution(PointKind.DistanceFromPointZToLineAB.ordinal(), kind.ordinal(), firstCoordinate,
                    eq1, eq2, handler.getA(), handler.getB(), handler.getC(), null)));

            solution.add(new Step(stepBuilder.distanceFormula(PointKind.DistanceFromPointZToLineAB.ordinal(), lines)));

            solution.add(new Step(stepBuilder.equationWithValue(lines, distance, null, false)));

            setNote(index, Messages.translate("Opuszczamy wartość bezwzględną i otrzymujemy 2 równania"));

            solution.add(new Step(stepBuilder.equationWithValue(lines1, distance, null, false)));

            solution.add(new Step(stepBuilder.equationWithValue(lines1, distanceEq2, null, false)));

            solution.add(new Step(new String[]{}, Messages.translate("Pierwsze równanie")));

            solution.indent();

            // The first solver gets clones. The second gets the original expressions, since
            // nothing reads them afterwards.
            EquationSolver construction = new EquationSolver(distanceEq1.clone(), distance.clone(), Relation.Equal);
            construction.setVariable(letter);

            solution.append(construction.getSolutions().get(1));

            if (construction.isSolved()) {
                Expression result = construction.getResult();
                solution.add(new Step(stepBuilder.coordinateValue(type.ordinal(), result)));

                solution.add(new Step(stepBuilder.point(index, y ? result : coordinate,
                        y ? coordinate : result), ElementKind.Result));

                // The first root is stored as the main value of the coordinate.
                setValue(type.ordinal(), result);
            }

            solution.unindent();

            solution.add(new Step(new String[]{}, Messages.translate("Drugie równanie")));

            solution.indent();

            construction = new EquationSolver(distanceEq1, distanceEq2, Relation.Equal);
            construction.setVariable(letter);

            solution.append(construction.getSolutions().get(1));

            if (construction.isSolved()) {
                Expression result = construction.getResult();
                solution.add(new Step(stepBuilder.coordinateValue(type.ordinal(), result)));

                solution.add(new Step(stepBuilder.point(index, y ? result : coordinate,
                        y ? coordinate : result), ElementKind.Result));

                // The second root goes only to the alternate slots, together with a clone of the
                // known coordinate. The second branch of buildMidpoint reads these slots to form a
                // second midpoint. The first root, by contrast, becomes the main value.
                setTempCoordinate(type.ordinal(), result);
                setTempCoordinate(secondCoordinate, coordinate.clone());
            }

            solution.unindent();
        }
        finishSolution(index);
    }

    @Override
    public boolean isVisible(int id) {
        // An id is visible exactly when it is in selectedIds.
        return selectedIds.contains(id);
    }

}
