package app.geometry.construction;

import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.Relation;
import app.core.TextBlock;
import app.circle.Construction;
import app.circle.EquationSolver;
import app.circle.GraphItem;
import app.geometry.circle.PlotFunction;
import app.geometry.circle.analysis.ConstraintAnalyzer;
import app.geometry.circle.graphics.BlankGraphic;
import app.geometry.circle.graphics.EmptyGraphic;
import app.geometry.circle.graphics.EquationGraphic;
import app.geometry.circle.graphics.FunctionGraphic;
import app.geometry.circle.graphics.Graphic;
import app.geometry.circle.graphics.LineGraphic;
import app.geometry.circle.graphics.PairGraphic;
import app.geometry.circle.graphics.PointGraphic;
import app.core.math.Algebra;
import app.core.math.Constant;
import app.core.math.ElementKind;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Step;
import app.core.math.Solution;
import app.core.math.StepDescription;
import app.core.math.TextBuilder;
import app.core.math.Variable;
import app.text.Messages;

import java.util.ArrayList;

/**
 * Builds the steps that find the angle bisectors of two lines and supplies the graphics for pairs,
 * lines, functions and points.
 */
public class GeometryConstruction extends ConstructionBase implements ConstructionListener {

    public void setLineB(Expression newB) {
        Expression oldB = this.lineB;
        this.lineB = newB;
        // The field is assigned before notifying, so listeners that read lineB see the new value;
        // the old value is passed alongside.
        notifyPointChanged(PointKind.PointBX.ordinal(), this.lineB, oldB);
    }

    private final ExpressionBuilder stepBuilder;

    private Construction currentConstruction;
    private Construction angleBisectorLine;
    private Expression firstExpression, secondExpression, thirdExpression, lineB;

    public void solveBisector(PointKind pointZ, PointKind lineAB, PointKind lineOP) {
        Construction bisectorPZX = getConstruction(lineAB.ordinal());
        Construction bisectorOZY = getConstruction(lineOP.ordinal());
        // Nothing happens unless both lines exist and are valid; no step is begun, so beginStep
        // and endStep always come in pairs.
        if (bisectorPZX != null && bisectorPZX.isValid() && bisectorOZY != null && bisectorOZY.isValid()) {
            int id = pointZ.ordinal();
            beginStep(id);
            Solution solution = getSolution(id);
            Variable x = new Variable("x"), y = new Variable("y");
            addDescription(id, new TextBuilder().append(Messages.translate("Wszystkie punkty dwusiecznej kąta mają taką samą odległość od prostych %s i %s. W związku z tym stosujemy wzór na odległość punktu od prostej i tworzymy równanie"), Format.label(lineAB.ordinal()), Format.label(lineOP.ordinal())));
            ArrayList<String> step1L = stepBuilder.toLines(stepBuilder.buildDistanceFormula(PointKind.DistanceFromPointZToLineAB.ordinal(), lineAB.ordinal(),
                    PointKind.PointZ.ordinal(), x, y, null, null, null, null).getTerms());
            ArrayList<String> step1R = stepBuilder.toLines(stepBuilder.buildDistanceFormula(PointKind.DistanceFromPointZToLineAB.ordinal(), lineOP.ordinal(),
                    PointKind.PointZ.ordinal(), x, y, null, null, null, null).getTerms());
            addProofLine(id, new Step(stepBuilder.buildEquation(step1L, step1R)));
            addDependencies(id, new int[]{lineAB.ordinal(), lineOP.ordinal()});

            addDescription(id, new TextBuilder().append(titles.get(lineAB.ordinal())));
            ConstraintAnalyzer analyzerA = new ConstraintAnalyzer(bisectorPZX, solution, stepBuilder, lineAB.ordinal());
            analyzerA.analyze();
            addDescription(id, new TextBuilder().append(titles.get(lineOP.ordinal())));
            ConstraintAnalyzer analyzerB = new ConstraintAnalyzer(bisectorOZY, solution, stepBuilder, lineOP.ordinal());
            analyzerB.analyze();
            if (analyzerA.isSolved() && analyzerB.isSolved()) {
                // Distance from a point to a line: |Ax + By + C| / sqrt(A^2 + B^2)
                Expression base1L = Operation.sum(Operation.times(analyzerA.getA(), x),
                        Operation.times(analyzerA.getB(), y), analyzerA.getC());

                // A^2 + B^2 is simplified before the 1/2 exponent is set, so the root applies to
                // the summed value, e.g. A = 3, B = 4 gives 25^(1/2) = 5.
                Operation insample1R = new Operation(Operation.power(analyzerA.getA(), new Fraction(2L)), Operation.Operator.Addition);
                insample1R.addOperand(Operation.power(analyzerA.getB(), new Fraction(2L)));
                insample1R.simplify();
                insample1R.setExponent(new Fraction(1L, 2L));
                // The displayed form keeps the absolute value, |Ax + By + C| / root, while
                // sample1R below drops it for solving.
                String[] base1R = Algebra.fraction(Algebra.absolute(base1L.render()), insample1R.render());
                Operation sample1R = Operation.divide(base1L, insample1R);
                // A root that evaluates to about 1 is folded away, e.g. A = 0.6, B = 0.8 gives
                // 1^(1/2) = 1.
                if (MathUtil.approximatelyEqual(insample1R.getValue(), 1.0)) sample1R.simplify();

                Expression base2L = Operation.sum(Operation.times(analyzerB.getA(), x),
                        Operation.times(analyzerB.getB(), y), analyzerB.getC());

                Operation insample2R = new Operation(Operation.power(analyzerB.getA(), new Fraction(2L)), Operation.Operator.Addition);
                insample2R.addOperand(Operation.power(analyzerB.getB(), new Fraction(2L)));
                insample2R.simplify();
                insample2R.setExponent(new Fraction(1L, 2L));
                String[] base2R = Algebra.fraction(Algebra.absolute(base2L.render()), insample2R.render());
                Operation sample2R = Operation.divide(base2L, insample2R);
                if (MathUtil.approximatelyEqual(insample2R.getValue(), 1.0)) sample2R.simplify();
                // Copy of the second side with its first operand negated
                Operation sample2R_1 = (Operation) sample2R.clone();
                // |L1|/n1 = |L2|/n2 splits into L1/n1 = L2/n2 and L1/n1 = -L2/n2; sample2R_1 is
                // the right side of the second case.
                Operation minus1 = new Operation(new Constant(-1L), Operation.Operator.Multiplication);
                minus1.addOperand(sample2R_1.getOperand(0));
                sample2R_1.getOperands().set(0, minus1);

                StepDescription description1 = new TextBuilder().append(Messages.translate( "Wstawiamy do równania wyznaczone współczynniki prostych %s i %s"),
                        Format.label(lineAB.ordinal()), Format.label(lineOP.ordinal()));
                ArrayList<String> step2L = stepBuilder.toLines(stepBuilder.buildDistanceFormula(PointKind.DistanceFromPointZToLineAB.ordinal(), lineAB.ordinal(),
                        PointKind.PointZ.ordinal(), x, y, analyzerA.getA(), analyzerA.getB(), analyzerA.getC(), null).getTerms());
                ArrayList<String> step2R = stepBuilder.toLines(stepBuilder.buildDistanceFormula(PointKind.DistanceFromPointZToLineAB.ordinal(), lineOP.ordinal(),
                        PointKind.PointZ.ordinal(), x, y, analyzerB.getA(), analyzerB.getB(), analyzerB.getC(), null).getTerms());
                addProofLine(id, new Step(stepBuilder.buildEquation(step2L, step2R), description1));

                StepDescription description2 = new TextBuilder().append(Messages.translate( "Wykonanie działań"));
                solution.addLine(new Step(stepBuilder.equation(base1R, base2R), description2));
                addNote(id, Messages.translate( "Opuszczamy wartość bezwzględną i otrzymujemy 2 równania"));
                String[] comm = sample1R.render();
                solution.addLine(new Step(stepBuilder.expressionEquation(comm, sample2R, null, false)));
                solution.addLine(new Step(stepBuilder.expressionEquation(comm, sample2R_1, null, false)));

                solution.addLine(new Step(new String[]{}, Messages.translate( "Pierwsze równanie")));
                solution.openSection();
                TextBlock block1 = new TextBlock();
                TextBlock block2 = new TextBlock();
                String variableName;
                // Solve for y when y survives in the difference of the sides, otherwise for x, as
                // when a bisector is vertical (x = c).
                if (Operation.containsVariable(Operation.subtract(sample1R, sample2R), y)) {
                    block1.setNames(new String[]{"y"});
                    block2.setNames(new String[]{"x"});
                    variableName = "y";
                } else {
                    block1.setNames(new String[]{"x"});
                    block2.setNames(new String[]{"y"});
                    variableName = "x";
                }
                // The first solver gets clones, so sample1R reaches the second solver in the same
                // form; the second solver gets the originals because nothing uses them afterwards.
                EquationSolver equationSolver1 = new EquationSolver(sample1R.clone(), sample2R.clone(), Relation.Equal);
                equationSolver1.setSolveFor(block1);
                equationSolver1.setParameters(block2);
                // Index 1 requires the solver to return at least two solutions; otherwise get
                // throws.
                solution.appendSolution((Solution) equationSolver1.getSolutions().get(1));
                if (equationSolver1.isSolved()) {
                    // When the solver fails, no line is stored, but the section is still closed so
                    // opens and closes stay balanced.
                    Construction firstLine = buildConstruction(equationSolver1.getResult(), new Variable(variableName), x);
                    storeConstruction(id, firstLine);
                    solution.addLine(new Step(stepBuilder.equation(firstLine.getLeft().render(), firstLine.getRight().render()), ElementKind.Result));
                }
                solution.closeSection();
                solution.addLine(new Step(new String[]{}, Messages.translate( "Drugie równanie")));
                solution.openSection();
                // The same TextBlocks are reused, so their names must be set again here before the
                // second solver reads them.
                if (Operation.containsVariable(Operation.subtract(sample1R, sample2R_1), y)) {
                    block1.setNames(new String[]{"y"});
                    block2.setNames(new String[]{"x"});
                    variableName = "y";
                } else {
                    block1.setNames(new String[]{"x"});
                    block2.setNames(new String[]{"y"});
                    variableName = "x";
                }
                EquationSolver equationSolver2 = new EquationSolver(sample1R, sample2R_1, Relation.Equal);
                equationSolver2.setSolveFor(block1);
                equationSolver2.setParameters(block2);
                solution.appendSolution((Solution) equationSolver2.getSolutions().get(1));
                if (equationSolver2.isSolved()) {
                    Construction secondLine = buildConstruction(equationSolver2.getResult(), new Variable(variableName), x);
                    // The second bisector goes through storeLine, not storeConstruction, so the
                    // two results are kept apart.
                    storeLine(id, secondLine);
                    solution.addLine(new Step(stepBuilder.equation(secondLine.getLeft().render(), secondLine.getRight().render()), ElementKind.Result));
                }
                solution.closeSection();
            }
            endStep(id);
        }
    }

    @Override
    public Graphic createGraphic(int dataId, boolean axis) {
        // The order of checks decides which kind wins if an id matches more than one; anything
        // unmatched falls through to the superclass.
        if (isPair(dataId)) {
            if (isVisible(dataId)) {
                return new EmptyGraphic();
            }
            if (isHidden(dataId)) {
                return new BlankGraphic();
            }
            // Null is returned when there is no first item; a second item alone is never drawn.
            GraphItem item1 = getGraphItem(dataId);
            if (item1 != null) {
                LineGraphic g1 = new LineGraphic(item1,
                        toScreen(stepBuilder.getPairStart(dataId)),
                        toScreen(stepBuilder.getPairEnd(dataId)));
                GraphItem item2 = getSecondGraphItem(dataId);
                if (item2 != null) {
                    // Both segments use the same start and end, taken from the stepBuilder for
                    // this id.
                    LineGraphic g2 = new LineGraphic(item2,
                            toScreen(stepBuilder.getPairStart(dataId)),
                            toScreen(stepBuilder.getPairEnd(dataId)));
                    return new PairGraphic<>(g1, g2);
                }
                return g1;
            }
            return null;
        }
        if (isLine(dataId)) {
            Construction construction = getStepData(dataId);
            // The second equation is drawn only together with a valid first one; a valid second
            // line alone gives null.
            if (construction != null && construction.isValid()) {
                EquationGraphic equationGraphic = new EquationGraphic(construction);
                construction = getLine(dataId);
                if (construction != null && construction.isValid()) {
                    EquationGraphic equationGraphic2 = new EquationGraphic(construction);
                    return new PairGraphic<EquationGraphic>(equationGraphic, equationGraphic2);
                }
                return equationGraphic;
            }
            return null;
        }
        if (isFunction(dataId)) {
            PlotFunction function = getFunction(dataId);
            // Functions that are not drawable give null rather than an empty graphic.
            if (function != null && function.isDrawable(true)) {
                return new FunctionGraphic(function, toScreen(stepBuilder.getFunctionStart(dataId)), toScreen(stepBuilder.getFunctionEnd(dataId)));
            }
            return null;
        }
        if (isPoint(dataId)) {
            Expression value3D = getValue3(dataId);
            if (value3D != null) {
                return new PointGraphic(value3D);
            }
            return null;
        }
        return super.createGraphic(dataId, axis);
    }
}
