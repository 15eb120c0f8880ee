package app.circle;

import static app.core.math.Algebra.join;

import app.core.Equations;
import app.core.Relation;
import app.core.SolverOptions;
import app.core.TextBlock;
import app.core.math.Interval;
import app.core.math.Algebra;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.triangle.Figure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Solves a linear or quadratic equation in one unknown, with its steps.
 */
public class EquationSolver
{
    private Expression left;
    private Expression right;
    /**
     * Every caller solves an equality.
     */
    private final Relation relation;
    /**
     * The other unknowns; callers substitute their values before solving.
     */
    private TextBlock parameters;
    private TextBlock unknowns;
    private ArrayList<Solution> solutions;
    private Expression result;
    private ResultSet resultSet;

    public EquationSolver(Expression left, Expression right, Relation relation)
    {
        this.left = left;
        this.right = right;
        this.relation = relation;
    }

    public void setParameters(TextBlock parameters)
    {
        this.parameters = parameters;
    }

    /**
     * The unknown to solve for (x when not set).
     */
    public void setUnknowns(TextBlock unknowns)
    {
        this.unknowns = unknowns;
    }

    /**
     * Index 0 states the equation; index 1 holds the steps of its solution.
     */
    public ArrayList<Solution> getSolutions()
    {
        work();
        return solutions;
    }

    public boolean hasSingleResult()
    {
        work();
        return result != null;
    }

    public Expression getResult()
    {
        work();
        return result;
    }

    /**
     * True when the equation has no solution, infinitely many, or two.
     */
    public boolean hasResultSet()
    {
        work();
        return resultSet != null;
    }

    public ResultSet getResultSet()
    {
        work();
        return resultSet;
    }

    /**
     * Brings the equation to a·u² + b·u + c = 0: the coefficients follow from left minus right at
     * u = 0, 1 and -1, and the value at u = 2 checks that the degree is at most 2. An equation of a
     * higher degree, or with other unknowns left, gets no result.
     */
    private void work()
    {
        if (solutions != null) {
            return;
        }
        solveEquation();
        keepDomain();
    }

    private void solveEquation()
    {
        solutions = new ArrayList<>();
        Solution statement = new Solution();
        Solution steps = new Solution();
        solutions.add(statement);
        solutions.add(steps);

        String[] equation = join(left.format(), "=", right.format());
        statement.addStep(new Step(equation));
        steps.addStep(new Step(equation));

        Expression difference = Operation.sum(left.clone(), Operation.negate(right.clone()));
        if (parsed) {
            // A parsed row, such as (x - 1)² + (y - 2)² = (x - 5)² + (y - 6)², is multiplied out.
            ((Operation) difference).expand();
        }
        if (unknowns == null) {
            // Parsed rows are solved for y, or for x when vertical or without y.
            unknowns = block(parsed && !vertical && Equations.containsVariable(difference, "y") ? "y" : "x");
        }
        String name = unknowns.getName();
        String[] label = unknowns.getSubscript();
        if (expanded) {
            Operation shown = Operation.sum(difference.clone());
            shown.expand();
            steps.addStep(new Step(join(shown.format(), "=", "0")));
        }
        Expression c = valueAt(difference, name, 0);
        Expression plus = valueAt(difference, name, 1);
        Expression minus = valueAt(difference, name, -1);
        Expression b = simplified(Operation.quotient(Operation.sum(plus.clone(), Operation.negate(minus.clone())), new Constant(2L)));
        Expression a = simplified(Operation.sum(Operation.quotient(Operation.sum(plus, minus), new Constant(2L)), Operation.negate(c.clone())));

        if (!isZero(Operation.sum(valueAt(difference, name, 2), Operation.negate(Operation.sum(Operation.product(new Constant(4L), a.clone()),
                Operation.product(new Constant(2L), b.clone()), c.clone()))))) {
            return;
        }

        if (isZero(a)) {
            if (isZero(b)) {
                resultSet = new ResultSet(isZero(c));
                return;
            }
            // b·u = -c, then u = -c/b.
            Expression constant = simplified(Operation.negate(c.clone()));
            steps.addStep(new Step(join(simplified(Operation.product(b.clone(), new Variable(name, label))).format(), "=", constant.format())));
            result = simplified(Operation.quotient(constant.clone(), b.clone()));
            if (!MathUtil.isEqual(b.getValue(), 1.0)) {
                steps.addStep(new Step(join(label, "=", result.format())));
            }
            return;
        }

        // a·u² + b·u + c = 0 by the discriminant.
        Expression square = Operation.power(new Variable(name, label), new Fraction(2L));
        steps.addStep(new Step(join(simplified(Operation.sum(Operation.product(a.clone(), square),
                Operation.product(b.clone(), new Variable(name, label)), c.clone())).format(), "=", "0")));
        Expression delta = simplified(Operation.sum(Operation.power(b.clone(), new Fraction(2L)),
                Operation.negate(Operation.product(new Constant(4L), a.clone(), c.clone()))));
        steps.addStep(new Step(join("Δ", "=", delta.format())));

        if (MathUtil.isLess(delta.getValue(), 0.0)) {
            resultSet = new ResultSet(false);
        } else if (MathUtil.isEqual(delta.getValue(), 0.0)) {
            result = simplified(Operation.quotient(Operation.negate(b.clone()), Operation.product(new Constant(2L), a.clone())));
            steps.addStep(new Step(join(label, "=", result.format())));
        } else {
            resultSet = new ResultSet(false);
            for (int sign = -1; sign <= 1; sign += 2) {
                Expression root = Operation.power(delta.clone(), new Fraction(1L, 2L));
                resultSet.results.add(simplified(Operation.quotient(
                        Operation.sum(Operation.negate(b.clone()), sign < 0 ? Operation.negate(root) : root),
                        Operation.product(new Constant(2L), a.clone()))));
            }
            Collections.sort(resultSet.results, Comparator.comparingDouble(Expression::getValue));
            for (int i = 0; i < 2; i++) {
                steps.addStep(new Step(join(label, Algebra.SUBSCRIPT_START, String.valueOf(i + 1), Algebra.SUBSCRIPT_END, "=", resultSet.results.get(i).format())));
            }
        }
    }

    /**
     * The expression with a number in place of the unknown, simplified.
     */
    private static Expression valueAt(Expression expression, String name, long value)
    {
        return simplified(expression.clone().substitute(name, new Constant(value)));
    }

    /**
     * Zero as a number, or an expression of other unknowns that simplifies to 0.
     */
    private static boolean isZero(Expression expression)
    {
        Expression value = expression.clone().simplify();
        return MathUtil.isEqual(value.getValue(), 0.0) || Operation.asConstant(value) != null && MathUtil.isEqual(Operation.asConstant(value).getValue(), 0.0);
    }

    private static Expression simplified(Expression expression)
    {
        expression.simplify();
        return expression;
    }

    /**
     * A solution set: empty, infinite, or two results.
     */
    public static class ResultSet
    {
        public boolean isSingle() { return results.size() == 1; }

        public ArrayList<Expression> getElements() { return getResults(); }

        public boolean hasValues() { return !results.isEmpty(); }

        private final ArrayList<Expression> results = new ArrayList<>();
        private final boolean infinite;

        ResultSet(boolean infinite)
        {
            this.infinite = infinite;
        }

        public boolean hasTwoResults()
        {
            return results.size() == 2;
        }

        public ArrayList<Expression> getResults()
        {
            return results;
        }

        public boolean hasNoResults()
        {
            return results.isEmpty() && !infinite;
        }

        public boolean isFinite()
        {
            return !infinite;
        }

        public ArrayList<Expression> getValues()
        {
            return getResults();
        }

        public boolean hasInfiniteResults()
        {
            return infinite;
        }
    }

    // The names GeometryConstruction calls

    private boolean parsed;
    private boolean vertical;
    private boolean expanded;

    private static TextBlock block(String name)
    {
        TextBlock block = new TextBlock();
        block.setText(new String[]{name});
        return block;
    }

    /**
     * A line equation solved for y, or for x when forX is set (a line without y).
     */
    public static EquationSolver solveLinear(Expression left, Expression right, boolean forX)
    {
        EquationSolver solver = new EquationSolver(left, right, Relation.Equal);
        solver.setUnknowns(block(forX ? "x" : "y"));
        return solver;
    }

    public static EquationSolver solve(Expression left, Expression right, boolean forX) { return solveLinear(left, right, forX); }

    public static EquationSolver create(Expression left, Expression right, boolean forX) { return solveLinear(left, right, forX); }

    public static EquationSolver solveFor(Expression left, Expression right, boolean forX) { return solveLinear(left, right, forX); }

    public static EquationSolver of(Expression left, Expression right, boolean forX) { return solveLinear(left, right, forX); }

    public static EquationSolver ofEquation(Expression left, Expression right, boolean forX) { return solveLinear(left, right, forX); }

    /**
     * The equation of a token row (as a step shows it), solved for y in x and y, for x when it
     * has no y or is set vertical.
     */
    public static EquationSolver parse(String[] row, SolverOptions options)
    {
        Expression[] sides = EquationParser.parse(row);
        EquationSolver solver = new EquationSolver(sides[0], sides[1], Relation.Equal);
        solver.parsed = true;
        return solver;
    }

    public static EquationSolver fromEquation(String[] row, SolverOptions options) { return parse(row, options); }

    public static EquationSolver fromFormula(String[] row, SolverOptions options) { return parse(row, options); }

    /**
     * The equation of a token row solved for the unknown named in slot 0 of the options' buffer.
     */
    public static EquationSolver of(String[] row, SolverOptions options)
    {
        EquationSolver solver = parse(row, options);
        if (options.getBuffer().get(0) != null) {
            solver.setUnknowns(options.getBuffer().get(0));
        }
        return solver;
    }

    public static EquationSolver ofExpression(String[] row, SolverOptions options) { return of(row, options); }

    public static EquationSolver create(ArrayList<String> left, ArrayList<String> right, SolverOptions options)
    {
        return parse(join(left.toArray(new String[0]), "=", right.toArray(new String[0])), options);
    }

    public void setUnknown(TextBlock unknown) { setUnknowns(unknown); }

    public void setVariable(TextBlock unknown) { setUnknowns(unknown); }

    public void configure(TextBlock unknown) { setUnknowns(unknown); }

    public void setSolveFor(TextBlock unknown) { setUnknowns(unknown); }

    /**
     * Solves a parsed row for x instead of y.
     */
    public void setVertical(boolean vertical)
    {
        this.vertical = vertical;
    }

    /**
     * Shows the equation multiplied out before it is solved.
     */
    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    public ArrayList<Solution> steps() { return getSolutions(); }

    public ArrayList<Solution> getSteps() { return getSolutions(); }

    public ArrayList<Solution> solve() { return getSolutions(); }

    public Expression result() { return getResult(); }

    public Expression getSolvedValue() { return getResult(); }

    public Expression getSolution() { return getResult(); }

    public boolean isSolved() { return hasSingleResult(); }

    public boolean hasSolution() { return hasSingleResult(); }

    public boolean hasSingleSolution() { return hasSingleResult(); }

    /**
     * One result, two, or infinitely many.
     */
    public boolean hasAnySolution()
    {
        return hasSingleResult() || hasResultSet() && !getResultSet().hasNoResults();
    }

    public boolean hasSolutionSet() { return hasResultSet(); }

    public ResultSet getSolutionSet() { return getResultSet(); }

    public Expression getLeftSide()
    {
        return left;
    }

    public Expression leftSide() { return getLeftSide(); }

    public Expression getRightSide()
    {
        return right;
    }

    public Expression rightSide() { return getRightSide(); }

    /**
     * The unknown the equation is solved for.
     */
    public Unknown variable()
    {
        work();
        return new Unknown(unknowns.getName(), unknowns.getSubscript());
    }

    public Unknown getVariable() { return variable(); }

    public Unknown getUnknown() { return variable(); }

    public Unknown getSolvedVariable() { return variable(); }

    /**
     * x when the equation is solved for y, and y otherwise.
     */
    public Unknown getOtherVariable()
    {
        String name = variable().getName().equals("y") ? "x" : "y";
        return new Unknown(name, new String[]{name});
    }

    public StepBuilder getStepBuilder()
    {
        return new StepBuilder();
    }

    /**
     * The name and the symbol tokens of an unknown.
     */
    public static class Unknown
    {
        private final String name;
        private final String[] label;

        Unknown(String name, String[] label)
        {
            this.name = name;
            this.label = label;
        }

        public String getName()
        {
            return name;
        }

        public String name() { return getName(); }

        public String getSymbol() { return getName(); }

        public String[] getLabel()
        {
            return label;
        }

        public String[] getLabels() { return getLabel(); }

        public String[] getSubscript() { return getLabel(); }

        public String[] getSubscripts() { return getLabel(); }

        public String[] subscript() { return getLabel(); }

        public String[] subscripts() { return getLabel(); }

        public String[] getAliases() { return getLabel(); }

        public String[] getIndex() { return getLabel(); }
    }

    /**
     * Rows of the steps of an equation.
     */
    public static class StepBuilder
    {
        /**
         * left / factor = right multiplied by factor: left = right·(factor).
         */
        public String[] multiplyBothSides(Expression left, Expression right, Relation relation, Operation factor, Operation.Operator operator)
        {
            Operation grouped = factor.clone();
            grouped.setGrouped(true);
            return join(left.format(), relation == Relation.NotEqual ? "≠" : "=", right.format(), "·", grouped.format());
        }
    }

    // The names TriangleSolver calls

    private Interval domain;

    /**
     * The equation of a row a triangle's figure rendered (or, failing that, of the row read back).
     */
    public static EquationSolver create(String[] row, Figure figure)
    {
        Expression[] sides = figure == null ? null : figure.equationOf(row);
        if (sides == null) {
            return parse(row, null);
        }
        return new EquationSolver(sides[0], sides[1], Relation.Equal);
    }

    public void setUnknown(String name) { setUnknowns(block(name)); }

    /**
     * The unknown by its symbol tokens, e.g. {"h", "<sub>", "a", "<\\sub>"} for h_a.
     */
    public void setVariable(String[] symbol)
    {
        TextBlock unknown = new TextBlock();
        unknown.setText(symbol);
        setUnknowns(unknown);
    }

    /**
     * Another unknown the equation holds besides the one solved for.
     */
    public void addParameter(String name) { setParameters(block(name)); }

    /**
     * Keeps only the results strictly between the interval's ends, as a side lies between the
     * difference and the sum of the other two.
     */
    public void setDomain(Interval domain)
    {
        this.domain = domain;
    }

    private void keepDomain()
    {
        if (domain == null) {
            return;
        }
        double lower = domain.getLower().getValue();
        double upper = domain.getUpper().getValue();
        if (result != null && !(result.getValue() > lower && result.getValue() < upper)) {
            result = null;
            resultSet = new ResultSet(false);
        }
        if (resultSet == null || resultSet.infinite) {
            return;
        }
        resultSet.results.removeIf(value -> !(value.getValue() > lower && value.getValue() < upper));
        if (resultSet.results.size() == 1) {
            result = resultSet.results.get(0);
            resultSet = null;
        }
    }

    public boolean hasResult() { return hasSingleResult(); }

    public Expression getSingleSolution() { return getResult(); }

    /**
     * The result as a row, unknown = value.
     */
    public String[] getResultEquation()
    {
        work();
        return join(unknowns.getSubscript(), "=", result == null ? new String[0] : result.format());
    }

    /**
     * The equation as one expression, its left side less its right side.
     */
    public Expression getEquation()
    {
        return Operation.sum(left.clone(), Operation.negate(right.clone()));
    }

    /**
     * Takes the expression as the equation expression = 0 and solves it anew.
     */
    public void setEquation(Expression equation)
    {
        left = equation;
        right = new Constant(0L);
        solutions = null;
        result = null;
        resultSet = null;
    }
}
