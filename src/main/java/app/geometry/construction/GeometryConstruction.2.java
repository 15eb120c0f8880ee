package app.geometry.construction;

import android.util.Pair;

import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.Equations;
import app.core.FontStyle;
import app.core.Relation;
import app.circle.Construction;
import app.circle.EquationSolver;
import app.core.math.Constant;
import app.core.math.ElementKind;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.StepDescription;
import app.core.math.TextBuilder;
import app.core.math.Variable;
import app.text.Messages;

import java.util.ArrayList;

public class GeometryConstruction extends ConstructionBase implements ConstructionListener {
    private Expression pointZX;
    private Expression pointZY;

    private final ExpressionBuilder stepBuilder;
    private final Variable labelBuilder;
    private final ArrayList<Integer> selectedIds;

    private Construction currentConstruction;
    private Construction angleBisectorLine;

    private void checkPointOnLine(int solutionIndex, PointKind lineKind, PointKind pointKind, Construction line, Expression pointX, Expression pointY) {
        StepDescription description = new TextBuilder().format(Messages.translate("Sprawdzamy czy punkt %s należy do prostej %s"),
                LabelFormatter.label(pointKind.ordinal()), LabelFormatter.label(lineKind.ordinal()));
        // Clones are used so substitution and simplification act on copies, never on the line's
        // own sides. The first step shows the substituted equation, and the second shows its
        // simplified form.
        Expression lhs = line.getLeft().clone();
        Expression rhs = line.getRight().clone();
        lhs = lhs.substitute("x", pointX.clone()).substitute("y", pointY.clone());
        rhs = rhs.substitute("x", pointX.clone()).substitute("y", pointY.clone());
        getSolution(solutionIndex).add(new Step(stepBuilder.equationRow(lhs.render(), rhs, null, false), description));
        lhs.simplify();
        rhs.simplify();

        getSolution(solutionIndex).add(new Step(stepBuilder.equationRow(lhs.render(), rhs, null, false)));
    }


    /**
     * Keeps selectedIds free of duplicates, so a repeated index is ignored.
     */
    private void addStepIndex(int index) {
        if (!selectedIds.contains(index)) selectedIds.add(index);
    }

    private void constructPerpendicularBisector(PointKind result, PointKind point1, PointKind point2) {
        // Nothing is built and no solution is started unless both points have complete input.
        if (!(isInputComplete(point1.ordinal()) && isInputComplete(point2.ordinal()))) return;
        Expression x1 = pointXOf(point1.ordinal());
        Expression y1 = pointYOf(point1.ordinal());
        Expression x2 = pointXOf(point2.ordinal());
        Expression y2 = pointYOf(point2.ordinal());
        // general point
        Variable px = new Variable("x");
        Variable py = new Variable("y");
        // labels of the segments between each point and the midpoint
        String[] m1 = stepBuilder.segmentLabel(point1.ordinal(), PointKind.Midpoint.ordinal());
        String[] m2 = stepBuilder.segmentLabel(PointKind.Midpoint.ordinal(), point2.ordinal());
        int index = result.ordinal();
        // This beginSolution is matched by the single endSolution at the end of the method. The
        // early return above comes before it, so it never leaves a solution open.
        beginSolution(index);
        Solution sol = getSolution(index);

        setSourcePoints(index, new int[]{point1.ordinal(),point2.ordinal()});
        String label = stepBuilder.segmentName(point1.ordinal(), point2.ordinal());
        // description of the result
        String description = String.format(Messages.translate("Symetralna odcinka %s to zbiór punktów o współrzędnych S=(x,y), " +
                "które spełniają równanie"), label);
        sol.add(new Step(stepBuilder.equalityRow(m1, m2), description));
        Variable a = new Variable("a", m1, new Fraction(2L));
        Variable b = new Variable("b", m2, new Fraction(2L));
        sol.add(new Step(stepBuilder.variableEqualityRow(a.render(), b)));
        ArrayList<String> eqExpr1 = stepBuilder.toList(stepBuilder.distanceEquation(point1.ordinal(), PointKind.Midpoint.ordinal(), null, null, px, py, null, false).getLines());
        ArrayList<String> eqExpr2 = stepBuilder.toList(stepBuilder.distanceEquation(point2.ordinal(), PointKind.Midpoint.ordinal(), null, null, px, py, null, false).getLines());

        setEquationStep(index, new Step(stepBuilder.listEqualityRow(eqExpr1, eqExpr2)));

        boolean ad1 = isDegenerate(point1.ordinal());
        boolean ad2 = isDegenerate(point2.ordinal());
        // The group opened here is closed at the start of the second pass below. Both blocks test
        // the same ad1 || ad2, so beginGroup and endGroup stay balanced.
        if (ad1 || ad2) {
            sol.add(new Step(labelBuilder.render(), ElementKind.Text));
            String[] label1;
            if (ad1) {
                label1 = stepBuilder.prefixRow(Messages.translate("Dla "), stepBuilder.pointRow(point1.ordinal(), x1, y1).getLines());
            } else {
                label1 = stepBuilder.prefixRow(Messages.translate("Dla "), stepBuilder.pointRow(point2.ordinal(), x2, y2).getLines());
            }
            sol.add(new Step(label1, ElementKind.Text));
            sol.beginGroup();
        }
        // substitute coordinates
        ArrayList<String> exprA1 = stepBuilder.toList(stepBuilder.distanceEquation(point1.ordinal(), PointKind.Midpoint.ordinal(), x1, y1, px, py, null, false).getLines());
        ArrayList<String> exprB1 = stepBuilder.toList(stepBuilder.distanceEquation(point2.ordinal(), PointKind.Midpoint.ordinal(), x2, y2, px, py, null, false).getLines());
        EquationSolver eq = EquationSolver.create(exprA1, exprB1, new Equations());
        eq.setExpanded(false);
        ArrayList<Solution> list = eq.solve();
        // Uses the second entry the solver returns, so solve must yield at least two solutions.
        // The last step is styled before hasSolution is checked, so it is styled even when that
        // solution is not appended.
        Step finalStep = list.get(1).lastStep();
        if (finalStep != null) {
            finalStep.setFontStyle(FontStyle.NormalBold);
            finalStep.setKind(ElementKind.ImportantCalculation);
        }

        if (eq.hasSolution()) {
            sol.append(list.get(1));
            Expression expr = eq.getResult();
            Construction line =
                    constructionFromSolution(expr, new Variable("y"), new Variable("x"));
            storePerpendicular(index, line);
            sol.add(new Step(stepBuilder.equalityRow(line.getLeft().render(), line.getRight().render()),
                    ElementKind.Result));

        } else {
            // retry with the other solver mode
            eq = EquationSolver.create(exprA1, exprB1, new Equations());
            // A fresh solver is created for the expanded retry instead of reusing the one that has
            // already solved.
            eq.setExpanded(true);
            ArrayList<Solution> list2 = eq.solve();
            if (eq.hasSolution()) {
                sol.append(list2.get(1));
                Expression expr = eq.getResult();
                // This fallback stores the line as x = expr and adds no Result row, unlike the
                // non-expanded path.
                Construction line = new Construction(new Variable("x"), expr, Relation.Equal);
                storePerpendicular(index, line);
            }
        }

        if (ad1 || ad2) {
            // repeat the steps with the terms of the degenerate point

            Expression expr1, expr2, expr3, expr4;
            if (ad1) {
                expr1 = getPointXTerm(point1.ordinal());
                expr2 = getPointYTerm(point1.ordinal());
                expr3 = pointXOf(point2.ordinal());
                expr4 = pointYOf(point2.ordinal());
            } else {
                expr3 = getPointXTerm(point2.ordinal());
                expr4 = getPointYTerm(point2.ordinal());
                expr1 = pointXOf(point1.ordinal());
                expr2 = pointYOf(point1.ordinal());
            }
            Variable rx = new Variable("x");
            Variable ry = new Variable("y");
            String[] label1;
            if (ad1) {
                label1 = stepBuilder.prefixRow(Messages.translate("Dla "), stepBuilder.pointRow(point1.ordinal(), expr1, expr2).getLines());
            } else {
                label1 = stepBuilder.prefixRow(Messages.translate("Dla "), stepBuilder.pointRow(point2.ordinal(), expr3, expr4).getLines());
            }
            sol.endGroup();
            sol.add(new Step(label1, ElementKind.Text));
            sol.beginGroup();

            ArrayList<String> exprA = stepBuilder.toList(stepBuilder.distanceEquation(point1.ordinal(), PointKind.Midpoint.ordinal(), expr1, expr2, rx, ry, null, false).getLines());
            ArrayList<String> exprB = stepBuilder.toList(stepBuilder.distanceEquation(point2.ordinal(), PointKind.Midpoint.ordinal(), expr3, expr4, rx, ry, null, false).getLines());
            eq = EquationSolver.create(exprA, exprB, new Equations());
            eq.setExpanded(false);
            list = eq.solve();
            finalStep = list.get(1).lastStep();
            if (finalStep != null) {
                finalStep.setFontStyle(FontStyle.NormalBold);
                finalStep.setKind(ElementKind.ImportantCalculation);
            }

            if (eq.hasSolution()) {
                sol.append(list.get(1));
                Expression expr = eq.getResult();
                Construction line =
                        constructionFromSolution(expr, new Variable("y"), new Variable("x"));
                // The second pass stores its line with storeLine, while the first pass stored it
                // with storePerpendicular.
                storeLine(index, line);
                sol.add(new Step(stepBuilder.equalityRow(line.getLeft().render(), line.getRight().render()),
                        ElementKind.Result));

            } else {
                // retry with the other solver mode
                eq = EquationSolver.create(exprA, exprB, new Equations());
                eq.setExpanded(true);
                list2 = eq.solve();
                if (eq.hasSolution()) {
                    sol.append(list2.get(1));
                    Expression expr = eq.getResult();
                    Construction line = new Construction(new Variable("x"), expr, Relation.Equal);
                    storeLine(index, line);
                }
            }
            sol.endGroup();
        }

        endSolution(index);
    }

    private Pair<Expression, Expression> reflectPointOverLine(int index, Construction line, Expression xPoint, Expression yPoint, PointKind linePoint, PointKind point2) {

        // reflect the point in a helper construction and copy its steps here
        GeometryConstruction construction = createConstruction();
        final PointKind PointB = PointKind.PointB;
        construction.setPendingPoint(PointB);

        // enter the point without creating steps
        construction.setStepsEnabled(false);
        // Steps are off only while point A is entered, so the copied solution holds just the
        // reflection steps. They are switched back on before startConstruction.
        construction.updatePointCoordinates(PointKind.PointA.ordinal(),
                xPoint, yPoint);
        construction.setStepsEnabled(true);
        construction.startConstruction(PointKind.BisectorAB.ordinal(), line.getLeft().clone(), line.getRight().clone(),
                Relation.Equal);
        // Returns null when the helper never completes point B, and in that case no steps are
        // copied, so callers must handle a null pair.
        if (!construction.isInputComplete(PointB.ordinal())) return null;

        construction.completeSolution(PointB.ordinal());
        // get reflected point coordinates
        Pair<Expression, Expression> point = new Pair<>(
                construction.getPointBX(), construction.getPointBY());

        // create a description of the result
        StepDescription description = new TextBuilder().
                format(Messages.translate("Przekształcamy punkt %s względem prostej %s"),
                        LabelFormatter.label(point2.ordinal()),
                        LabelFormatter.label(linePoint.ordinal()));

        // add steps from construction into current solution
        Solution result = getSolution(index);
        // The size is read before appending, so startIndex points at the first copied step, which
        // then receives the description. This relies on the helper solution holding at least one
        // step.
        int startIndex = result.size();
        appendSolution(index, construction.getSolution(PointB.ordinal()), 0, true);
        result.getStep(startIndex).setDescription(description);
        // return reflected point
        return point;
    }

    /**
     * Reflects a point through a center as 2*center - point. For center (1, 2) and point (3, 5)
     * the image is (2-3, 4-5) = (-1, -1). Three rows are added to the solution at index: the
     * formula, the substituted values and the resulting point.
     */
    private Pair<Expression, Expression> reflectPointThroughCenter(int index,
                                                                   Expression xPoint, Expression yPoint, Expression xCenter, Expression yCenter,
                                                                   PointKind center1, PointKind point1, PointKind result) {
        Solution solution = getSolution(index);
        // create a description of the result
        StepDescription description = new TextBuilder().
                format(Messages.translate("Przekształcamy punkt %s względem środka symetrii %s"),
                        LabelFormatter.label(point1.ordinal()),
                        LabelFormatter.label(center1.ordinal()));

        solution.add(new Step(stepBuilder.reflectionFormulaRow(result.ordinal()), description));
        solution.add(new Step(stepBuilder.reflectionSubstitutionRow(result.ordinal(), xCenter, yCenter,
                xPoint, yPoint)));
        // reflected point = 2 * center - point
        Pair<Expression, Expression> pointZ = new Pair<>(
                Operation.subtract(
                        Operation.multiply(xCenter,
                                new Constant(2L)), xPoint),
                Operation.subtract(
                        Operation.multiply(yCenter,
                                new Constant(2L)), yPoint));

        solution.add(new Step(stepBuilder.pointRow(result.ordinal(), pointZ.first, pointZ.second)));
        return pointZ;

    }

}
