package app.geometry.construction;

import android.util.Pair;
import app.core.Buffer;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.FontStyle;
import app.core.Relation;
import app.core.SolverOptions;
import app.core.math.Algebra;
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
import app.circle.Construction;
import app.circle.EquationSolver;
import app.circle.LineEquation;
import app.circle.LinearSystemSolver;
import app.text.Messages;

import java.util.ArrayList;

public class GeometryConstruction extends ConstructionBase implements ConstructionListener {


    private final ExpressionBuilder stepBuilder;
    private Expression lineC;
    private Expression firstLineB;
    private Expression applyInput;

    private Expression circleObject;

    private Expression lineJ;

    private Expression midpointX;
    private Expression midpointY;

    private Expression lineThree;
    private Expression fourthLineA;

    private Construction perpendicularLine;

    private final ArrayList<Integer> selectedIds;
    private final ArrayList<Integer> dependentIds;

    private Expression pointBX;
    private Expression pointCX;
    private Expression pointCY;

    private Expression figure;

    private Expression pointZX;

    private Expression pointZY;

    private Construction lineABReflected;


    /**
     * The new value is stored before onValueChanged, which receives both the new and the old
     * value.
     */
    public void setPointCX(Expression pc_x) {
        Expression oldValueX = pointCX;
        pointCX = pc_x;
        onValueChanged(PointKind.PointCX.ordinal(), pointCX, oldValueX);
    }

    /**
     * Clears each element's value and any result, then the line result and the id lists.
     * super.reset() runs last.
     */
    @Override
    public void reset() {
        for (int id : elementIds) {
            setElementValue(id, null);
            if (getElementResult(id) != null) {
                setElementResult(id, null);
            }
        }
        clearLineResult();
        selectedIds.clear();
        dependentIds.clear();
        super.reset();
    }



    /**
     * Builds the line through points a and b into outputLine. Does nothing unless both points have
     * complete input.
     */
    public void constructSymmetricLine(PointKind outputLine, PointKind a, PointKind b) {
        if (!isInputComplete(a.ordinal()) || !isInputComplete(b.ordinal())) return;

        Expression axC = pointXOf(a.ordinal());
        Expression ayC = pointYOf(a.ordinal());
        Expression bxC = pointXOf(b.ordinal());
        Expression byC = pointYOf(b.ordinal());

        int oid = outputLine.ordinal();
        // Clear before starting the solution so the old line and its steps don't survive into the
        // new construction.
        clearElement(oid);
        startSolution(oid);

        setDependencies(oid, new int[]{a.ordinal(), b.ordinal()});
        Construction mirroredLine = lineThroughTwoPoints(oid,
                a.ordinal(), b.ordinal(),
                axC, ayC, bxC, byC);

        setLineAt(oid, mirroredLine);
        finishElement(oid);

    }

    /**
     * Returns only the right-hand side of perpendicularLine, and null while it is not defined.
     */
    public Expression getCurrentLine2() {
        if (perpendicularLine.isDefined()) {
            return perpendicularLine.getRight();
        }
        return null;
    }

    public void setPointCY(Expression pc_y) {
        Expression oldValueY = pointCY;
        pointCY = pc_y;
        onValueChanged(PointKind.PointCY.ordinal(), pointCY, oldValueY);
    }

    /**
     * Maps a PointKind ordinal to the stored field. Kinds without a field give null, and an index
     * outside PointKind.values() throws.
     */
    @Override
    public Expression getPoint(int pointIndex) {
        PointKind point = PointKind.values()[pointIndex];
        switch (point) {
            case PointAX:
                return lineC;
            case PointAY:
                return firstLineB;
            case PointBX:
                return applyInput;
            case PointBY:
                return circleObject;
            case PointCX:
                return figure;
            case PointCY:
                return lineJ;
            case MidpointX:
                return midpointX;
            case MidpointY:
                return midpointY;
            case PointZX:
                return lineThree;
            case PointZY:
                return fourthLineA;
            default:
                return null;
        }
    }

    /**
     * Builds the image of line a reflected in line b. Returns without output if either line is
     * missing or undefined.
     */
    public void constructIntersection(PointKind output, PointKind a, PointKind b) {
        Construction lineA = getLineConstruction(a.ordinal());
        Construction lineB = getLineConstruction(b.ordinal());
        if (lineA == null || !lineA.isDefined() || lineB == null || !lineB.isDefined())
            return;

        final int oid = output.ordinal();
        clearElement(oid);
        Solution sol_output = startSolution(oid);

        // Solves on copies, not on the stored sides of line a.
        Construction line1 = new Construction(lineA.getLeft().clone(), lineA.getRight().clone(), lineA.getRelation());
        Expression line1Solved = Operation.subtract(line1.getLeft(), line1.getRight());
        // A line "uses" x or y when that variable is left in left minus right. Example: x = 3 has
        // no y and is vertical.
        boolean line1IsY = Equations.containsVariable(line1Solved, "y");
        boolean line1IsX = Equations.containsVariable(line1Solved, "x");

        // The flag is true when the line has no y, so a vertical line is handled as x = value, and
        // any other line as y = expression.
        EquationSolver line1EqSolver = EquationSolver.create(line1.getLeft(), line1.getRight(), !line1IsY);
        ArrayList<Solution> line1BSolutions = line1EqSolver.getSolutions();
        Construction line1Result = new Construction(new Variable(line1EqSolver.getVariable().getSymbol(), line1EqSolver.getVariable().getLabel()),
                line1EqSolver.getResult(), Relation.Equal);

        Construction line2 = new Construction(lineB.getLeft().clone(), lineB.getRight().clone(), lineB.getRelation());
        Expression line2Solved = Operation.subtract(line2.getLeft(), line2.getRight());

        boolean line2IsY = Equations.containsVariable(line2Solved, "y");
        boolean line2IsX = Equations.containsVariable(line2Solved, "x");

        EquationSolver line2EqSolver = EquationSolver.create(line2.getLeft(), line2.getRight(), !line2IsY);
        ArrayList<Solution> line2BSolutions = line2EqSolver.getSolutions();
        Construction line2Result = new Construction(new Variable(line2EqSolver.getVariable().getSymbol(), line2EqSolver.getVariable().getLabel()),
                line2EqSolver.getResult(), Relation.Equal);

        setDependencies(oid, new int[]{a.ordinal(), b.ordinal()});

        // Relies on the solver's list having an entry at index 1. That entry is the one shown to
        // the user.
        line1BSolutions.get(1).getStep(0).setTitle(elementNames.get(a.ordinal()));
        line1BSolutions.get(1).getLastStep().setHighlighted(true);
        sol_output.addSolution(line1BSolutions.get(1));
        line2BSolutions.get(1).getStep(0).setTitle(elementNames.get(b.ordinal()));
        line2BSolutions.get(1).getLastStep().setHighlighted(true);
        sol_output.addSolution(line2BSolutions.get(1));

        // Lines lacking the same variable are parallel, lines lacking opposite variables are perpendicular;
        // when both lines use x and y, their slopes decide.
        boolean paralleahd = !line1IsY && !line2IsY || !line1IsX && !line2IsX;
        // A line without y and a line without x are perpendicular, unless they were already
        // counted as parallel.
        boolean prostK = !paralleahd && (!line1IsY && !line2IsX || !line1IsX && !line2IsY);
        // Only lines that use both x and y are compared by slope. If either slope is null, both
        // flags stay false and the general branch runs.
        boolean same = line1IsX && line1IsY && line2IsX && line2IsY;
        if (same) {
            LineEquation line1Model = new LineEquation(line1Result.getRight(), new Variable("x"));
            LineEquation line2Model = new LineEquation(line2Result.getRight(), new Variable("x"));
            if (line1Model.getSlope() != null && line2Model.getSlope() != null) {
                paralleahd = MathUtil.approxEquals(line1Model.getSlope().getValue(), line2Model.getSlope().getValue());
                // Slopes count as perpendicular when their product is about -1. Example: 2 and
                // -0.5.
                prostK = !paralleahd && MathUtil.approxEquals(line1Model.getSlope().getValue() * line2Model.getSlope().getValue(), -1.0);
            }
        }
        // General case: find the intersection Z, take a point A on line a, reflect A in line b to
        // get B, then build the line through Z and B.
        if (!paralleahd && !prostK) {
            LinearSystemSolver solver_step = buildSolver(output, line1Result, line2Result, false);
            // Remember where the solver steps begin, so the first of them can be given a title
            // after they are appended.
            int iStep = sol_output.getStepCount();
            sol_output.addSteps(solver_step.getSteps(LinearSystemSolver.Method.BySubstitution.getId()));
            String ss = Messages.translate("Wyznaczamy punkt przecięcia prostych. W tym celu rozwiązujemy układ równań");
            sol_output.getStep(iStep).setTitle(ss);
            // With no solution the method returns before finishElement.
            if (!solver_step.hasSolution()) {
                return;
            }
            Expression variableValueCompX = solver_step.getX();
            Expression variableValueCompY = solver_step.getY();
            String sd_list = Messages.translate("Punkt przecięcia prostych ma współrzędne");
            sol_output.addStep(new Step(stepBuilder.pointEquation(PointKind.PointZ.ordinal(), solver_step.getX(), solver_step.getY()), sd_list));
            boolean value1Editable;
            String parameterName = "y";
            // The free coordinate is x when line a is solved for y, and y otherwise. It is set to
            // 1 when Z has 0 in that coordinate, and to 0 in every other case. This keeps A apart
            // from Z. Example: Z = (0, 3) on y = x + 3 gives x = 1, A = (1, 4). If A were Z, B
            // would also be Z and no line through them would exist.
            if (line1IsY) {
                parameterName = "x";
                value1Editable = variableValueCompX.isZero();
            } else {
                value1Editable = variableValueCompY.isZero();
            }
            StepDescription sd_list1 = new TextBuilder()
                    .format(Messages.translate("Wyznaczamy współrzędne dowolnego punktu %s na prostej %s np. gdy %s=%s"),
                            labels.displayName(PointKind.PointA.ordinal()), labels.displayName(a.ordinal()),
                            new String[]{parameterName}, new String[]{Integer.toString(value1Editable ? 1 : 0)});
            // The chosen value is put into both sides, so the solver is left with only the other
            // coordinate.
            EquationSolver solver_step1 = EquationSolver.create(line1Result.getLeft().clone().substitute(parameterName, new Constant(value1Editable ? 1L : 0L)),
                    line1Result.getRight().clone().substitute(parameterName, new Constant(value1Editable ? 1L : 0L)), !line1IsY);
            ArrayList<Solution> solns_step1 = solver_step1.getSolutions();
            solns_step1.get(1).getStep(0).setDescription(sd_list1);

            sol_output.addSolution(solns_step1.get(1));
            if (!solver_step1.isSolved())
                return;

            // The fixed coordinate is the substituted constant. The other comes from the solver.
            Expression value1X = line1IsY ? new Constant(value1Editable ? 1L : 0L) : solver_step1.getResult();
            Expression value1Y = line1IsY ? solver_step1.getResult() : new Constant(value1Editable ? 1L : 0L);
            sol_output.addStep(new Step(stepBuilder.pointEquation(PointKind.PointA.ordinal(), value1X, value1Y)));

            // A null result means the reflection of A could not be built. The method then stops
            // before finishElement.
            Pair<Expression, Expression> pointDXYExp = reflectPointOverLine(oid, line2Result, value1X, value1Y, b, PointKind.PointA);
            if (pointDXYExp == null) return;

            StepDescription sd_list2 = new TextBuilder()
                    .format(Messages.translate("Wyznaczamy równanie prostej %s na podstawie punktów %s i %s"),
                            labels.displayName(oid), labels.displayName(PointKind.PointZ.ordinal()), labels.displayName(PointKind.PointB.ordinal()));

            sol_output.addStep(new Step(stepBuilder.lineThrough(PointKind.PointZ.ordinal(), PointKind.PointB.ordinal()), sd_list2));

            EquationSolver solver2_step = EquationSolver.fromFormula(
                    stepBuilder.lineFormula(PointKind.PointZ.ordinal(), PointKind.PointB.ordinal(), variableValueCompX, variableValueCompY,
                            pointDXYExp.first, pointDXYExp.second).build(), new SolverOptions());

            // The line ZB is treated as vertical when Z and B have about the same x.
            solver2_step.setVertical(MathUtil.approxEquals(variableValueCompX.getValue(), pointDXYExp.first.getValue()));
            Solution solvedResult = solver2_step.getSolutions().get(1);


            sol_output.addSolution(solvedResult);
            if (!solver2_step.isSolved())
                return;

            // In this branch the result is kept in lineABReflected. setLineAt is not called for
            // oid here.
            lineABReflected = new Construction(new Variable(solver2_step.getVariable().getSymbol(), solver2_step.getVariable().getLabel()),
                    solver2_step.getResult(), Relation.Equal);
            sol_output.getLastStep().setKind(ElementKind.Result);

        } else {
            // Both lines are vertical, x = constant.
            if (paralleahd) {
                if (line1IsX && line2IsX && !line1IsY && !line2IsY) {
                    // Equal constants mean line a lies on the axis, so it maps onto itself.
                    boolean prostAreEq = MathUtil.approxEquals(line1Result.getRight().getValue(), line2Result.getRight().getValue());
                    if (prostAreEq) {
                        StepDescription sd_list2 = new TextBuilder()
                                .format(Messages.translate("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"),
                                        labels.displayName(a.ordinal()), labels.displayName(b.ordinal()));
                        setLineAt(oid, line1Result);
                        sol_output.addStep(new Step(stepBuilder.lineEquation(line1Result.getLeft().duplicate(), line1Result.getRight().duplicate()),
                                0, 0, FontStyle.NormalBold, -1, sd_list2, null,
                                true, ElementKind.Result));
                    } else {
                        // The image of x = c in the axis x = s is x = 2s - c. Example: x = 1 in x
                        // = 3 gives x = 5. First the symbolic form is shown, then the substituted
                        // form, then the simplified form.
                        Variable var_y = new Variable("x");
                        Variable var_c = new Variable("b", new String[]{"c"});
                        setElementDescription(oid, new TextBuilder()
                                .format(Messages.translate("Prosta %s po przekształceniu w symetrii względem prostej %s ma równanie"),
                                        new String[]{"x=c"},
                                        labels.displayName(b.ordinal())));
                        Operation resultExpr = new Operation(
                                Operation.multiply(new Constant(2L),
                                        new Variable("s", new String[]{"x", Algebra.SUBSCRIPT_START, "k'", Algebra.SUBSCRIPT_END})),
                                Operation.Operator.Addition);
                        resultExpr.addOperand(Operation.negate(var_c));
                        sol_output.addStep(new Step(stepBuilder.equation(var_y.duplicate(), resultExpr)));
                        // "s" takes the axis constant and "b" takes line a's constant. Each
                        // substituted value is cloned.
                        resultExpr.substitute("s", line2Result.getRight().clone());
                        resultExpr.substitute("b", line1Result.getRight().clone());
                        sol_output.addStep(new Step(stepBuilder.equation(var_y.duplicate(), resultExpr)));
                        resultExpr.simplify();
                        sol_output.addStep(new Step(stepBuilder.equation(var_y.duplicate(), resultExpr), ElementKind.Result));
                        setLineAt(oid, new Construction(var_y,
                                resultExpr, Relation.Equal));


                    }
                } else if (!line1IsX && !line2IsX && line1IsY && line2IsY) {
                    boolean prostAreEq = MathUtil.approxEquals(line1Result.getRight().getValue(), line2Result.getRight().getValue());
                    if (prostAreEq) {
                        StepDescription sd_list2 = new TextBuilder()
                                .format(Messages.translate("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"),
                                        labels.displayName(a.ordinal()), labels.displayName(b.ordinal()));
                        setLineAt(oid, line1Result);
                        sol_output.addStep(new Step(stepBuilder.lineEquation(line1Result.getLeft().duplicate(), line1Result.getRight().duplicate()),
                                0, 0, FontStyle.NormalBold, -1, sd_list2, null,
                                true, ElementKind.Result));

                    } else {
                        // The image of y = b in the axis y = s is y = 2s - b. Example: y = 2 in y
                        // = 5 gives y = 8.
                        Variable var_b2 = new Variable("y");
                        Variable var_c = new Variable("b", new String[]{"b"});

                        setElementDescription(oid, new TextBuilder()
                                .format(Messages.translate("Prosta %s po przekształceniu w symetrii względem prostej %s ma równanie"),
                                        new String[]{"y=b"},
                                        labels.displayName(b.ordinal())));
                        Operation resultExpr = new Operation(
                                Operation.multiply(new Constant(2L),
                                        new Variable("s", new String[]{"y", Algebra.SUBSCRIPT_START, "k'", Algebra.SUBSCRIPT_END})),
                                Operation.Operator.Addition);
                        resultExpr.addOperand(Operation.negate(var_c));
                        sol_output.addStep(new Step(stepBuilder.equation(var_b2.duplicate(), resultExpr)));
                        resultExpr.substitute("s", line2Result.getRight().clone());
                        resultExpr.substitute("b", line1Result.getRight().clone());
                        sol_output.addStep(new Step(stepBuilder.equation(var_b2.duplicate(), resultExpr)));
                        resultExpr.simplify();
                        sol_output.addStep(new Step(stepBuilder.equation(var_b2.duplicate(), resultExpr), ElementKind.Result));
                        setLineAt(oid, new Construction(var_b2,
                                resultExpr, Relation.Equal));
                    }
                } else {
                    // Slanted lines with equal slopes. A missing intercept is taken as 0.
                    LineEquation line1Model = new LineEquation(line1Result.getRight(), new Variable("x"));
                    LineEquation line2Model = new LineEquation(line2Result.getRight(), new Variable("x"));
                    Expression b1 = line1Model.getIntercept() != null ? line1Model.getIntercept().clone() : new Constant(0L);
                    Expression b2 = line2Model.getIntercept() != null ? line2Model.getIntercept().clone() : new Constant(0L);
                    // Equal intercepts mean the lines coincide.
                    boolean eq_b = MathUtil.approxEquals(b1.getValue(), b2.getValue());
                    if (eq_b) {
                        StepDescription sd_list2 = new TextBuilder()
                                .format(Messages.translate("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"),
                                        labels.displayName(a.ordinal()), labels.displayName(b.ordinal()));
                        setLineAt(oid, line1Result);
                        sol_output.addStep(new Step(stepBuilder.lineEquation(line1Result.getLeft().duplicate(), line1Result.getRight().duplicate()),
                                0, 0, FontStyle.NormalBold, -1, sd_list2, null,
                                true, ElementKind.Result));
                    } else {
                        // The image keeps the slope and gets intercept 2·b_k' - b_k, where b_k' is
                        // the axis intercept. Example: y = 2x + 1 in y = 2x + 4 gives y = 2x + 7.
                        Variable var_a = new Variable("b", new String[]{"b"});
                        Variable var_c = new Variable("c", new String[]{"b", Algebra.SUBSCRIPT_START, "k'", Algebra.SUBSCRIPT_END});
                        Variable var_d = new Variable("d", new String[]{"b", Algebra.SUBSCRIPT_START, "k", Algebra.SUBSCRIPT_END});
                        StepDescription sd_list2 = new TextBuilder()
                                .format(Messages.translate("Proste %s i %s są równoległe, więc prosta przekształcona ma ten sam współczynnik kierunkowy, " +
                                                "a wyraz wolny b obliczamy ze wzoru"),
                                        labels.displayName(a.ordinal()), labels.displayName(b.ordinal()));
                        Expression valueAtDX = Operation.subtract(Operation.multiply(new Constant(2L), var_c), var_d);
                        sol_output.addStep(new Step(stepBuilder.equation(var_a.duplicate(), valueAtDX), sd_list2));
                        // "c" (shown as b_k') takes the axis intercept b2, and "d" (shown as b_k)
                        // takes line a's intercept b1.
                        Expression result = valueAtDX.substitute(var_c.getName(), b2)
                                .substitute(var_d.getName(), b1);

                        sol_output.addStep(new Step(stepBuilder.equation(var_a.duplicate(), result)));
                        result.simplify();
                        sol_output.addStep(new Step(stepBuilder.equation(var_a.duplicate(), result)));
                        // line1Model keeps its slope, and only the intercept is replaced before
                        // the equation is rebuilt.
                        line1Model.setIntercept(result);
                        line1Model.recompute();
                        line1Model.normalize();
                        Construction symmetricLine = new Construction(new Variable("y"), line1Model.toExpression(), Relation.Equal);

                        setLineAt(oid, symmetricLine);
                        sol_output.addStep(new Step(stepBuilder.lineEquation(symmetricLine.getLeft().duplicate(), symmetricLine.getRight().duplicate()),
                                ElementKind.Result));
                    }
                }
            } else if (!line1IsY && !line2IsX || !line1IsX && !line2IsY) {
                StepDescription sd_list2 = new TextBuilder()
                        .format(Messages.translate("Proste %s i %s są prostopadłe, więc prosta przekształcona ma ten sam wzór co %s"),
                                labels.displayName(a.ordinal()), labels.displayName(b.ordinal()), labels.displayName(a.ordinal()));
                setLineAt(oid, line1Result);
                sol_output.addStep(new Step(stepBuilder.lineEquation(line1Result.getLeft().duplicate(), line1Result.getRight().duplicate()),
                        0, 0, FontStyle.NormalBold, -1, sd_list2, null,
                        true, ElementKind.Result));
            } else {
                // Slanted perpendicular lines. The slopes are shown with their product -1, and
                // then line a is reused as its own image.
                LineEquation line1Model = new LineEquation(line1Result.getRight(), new Variable("x"));
                LineEquation line2Model = new LineEquation(line2Result.getRight(), new Variable("x"));
                String slope1Name = elementNames.get(stepBuilder.slopeIndexOf(a.ordinal()));
                sol_output.addStep(new Step(stepBuilder.valueEquation(stepBuilder.slopeIndexOf(a.ordinal()), line1Model.getSlope()), slope1Name));
                String slope2Name = elementNames.get(stepBuilder.slopeIndexOf(b.ordinal()));
                sol_output.addStep(new Step(stepBuilder.valueEquation(stepBuilder.slopeIndexOf(b.ordinal()), line2Model.getSlope()), slope2Name));
                Variable var_a = new Variable("a", labels.displaySymbol(stepBuilder.slopeIndexOf(a.ordinal())));
                Variable var_b = new Variable("b", labels.displaySymbol(stepBuilder.slopeIndexOf(b.ordinal())));
                StepDescription sd_list2 = new TextBuilder()
                        .format(Messages.translate("Proste %s i %s są prostopadłe, ponieważ ich współczynniki kierunkowe spełniają zależność"),
                                labels.displayName(a.ordinal()), labels.displayName(b.ordinal()));
                Expression slopeProduct = Operation.multiply(var_a, var_b);
                sol_output.addStep(new Step(stepBuilder.equation(slopeProduct.duplicate(), new Constant(-1L)), sd_list2));
                StepDescription sd_list3 = new TextBuilder()
                        .format(Messages.translate("W związku z tym prosta przekształcona ma ten sam wzór co %s"),
                                labels.displayName(a.ordinal()), labels.displayName(b.ordinal()), labels.displayName(a.ordinal()));
                setLineAt(oid, line1Result);
                sol_output.addStep(new Step(stepBuilder.lineEquation(line1Result.getLeft().duplicate(), line1Result.getRight().duplicate()),
                        0, 0, FontStyle.NormalBold, -1, sd_list3, null,
                        true, ElementKind.Result));
            }
        }

        finishElement(oid);
    }

    public void setPointZX(Expression pd_x) {
        Expression oldValueX = pointZX;
        pointZX = pd_x;
        onValueChanged(PointKind.PointZX.ordinal(), pointZX, oldValueX);
    }

    /**
     * Uses the default ExpressionBuilder.
     */
    public GeometryConstruction(Session session, Buffer d) {
        this(session, d, ExpressionBuilder.createDefault());
    }

}
