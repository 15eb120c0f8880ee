/*
 * Unit tests for LinearSystemSolver with two and three unknowns. The solve helpers enter values in
 * the screen's cell order through assign, and each value must be accepted. Tests then compare the
 * results and each method's steps with steps rebuilt from the solver's own SystemFormatter, so the
 * expected rows use the same names and formatting. Other tests cover inconsistent and dependent
 * systems, refused entries, the scaling used by the opposite-coefficients method, and a non-linear
 * system set side by side.
 */
package app.circle;

import app.core.Assignment;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import org.junit.Test;

import java.util.ArrayList;

import static app.circle.EquationField.*;
import static org.junit.Assert.*;

public class LinearSystemSolverTest
{
    /**
     * Each equation's cells are ordered as each unknown's coefficient, then the constant; THREE
     * repeats this pattern with z for three equations.
     */
    private static final EquationField[] TWO = {CoefficientX1, CoefficientY1, Constant1, CoefficientX2, CoefficientY2, Constant2};
    private static final EquationField[] THREE = {CoefficientX1, CoefficientY1, CoefficientZ1, Constant1,
            CoefficientX2, CoefficientY2, CoefficientZ2, Constant2, CoefficientX3, CoefficientY3, CoefficientZ3, Constant3};

    /**
     * Enters the values as the exercise screen does, one cell at a time.
     */
    private static LinearSystemSolver solve(boolean three, Expression... values)
    {
        LinearSystemSolver solver = new LinearSystemSolver(three);
        EquationField[] fields = three ? THREE : TWO;
        for (int i = 0; i < values.length; i++) {
            // Null from assign means the value was accepted; a refusal returns an Assignment
            // carrying messages.
            assertNull(solver.assign(fields[i].ordinal(), values[i]));
        }
        return solver;
    }

    private static LinearSystemSolver solve(boolean three, long... values)
    {
        Expression[] constants = new Expression[values.length];
        for (int i = 0; i < values.length; i++) {
            constants[i] = new Constant(values[i]);
        }
        return solve(three, constants);
    }

    private static Step last(Solution solution)
    {
        // Steps are zero-based, so the last step sits at count − 1; an empty solution would ask
        // for step −1.
        return solution.getStep(solution.getStepCount() - 1);
    }

    private static Step value(LinearSystemSolver solver, String[] name, Expression value)
    {
        // Builds the expected final row, name = value, with the solver's own formatter so that it
        // compares equal with the solution's Step.
        return new Step(solver.getSolver().equation(name, value.format()));
    }

    @Test
    public void twoUnknownsGiveXAndYWithTheStepsOfEachMethod()
    {
        // A one-element array lets the anonymous listener count its calls, because a captured
        // local int can't be changed.
        int[] told = {0};
        LinearSystemSolver solver = new LinearSystemSolver(false);
        solver.setListener(new ConstructionListener()
        {
            @Override
            public void onConstructionChanged(ConstructionBase document, int index)
            {
                told[0]++;
            }
        });
        // The system is 2x + y = 5 and x − y = 1; adding the equations gives 3x = 6, so x = 2 and
        // y = 1.
        long[] values = {2, 1, 5, 1, -1, 1};
        for (int i = 0; i < TWO.length; i++) {
            solver.assign(TWO[i].ordinal(), new Constant(values[i]));
        }

        // Six assignments are expected to notify the listener six times in all.
        assertEquals(6, told[0]);
        assertEquals(2.0, solver.getExpression(ResultX.ordinal()).getValue(), 1e-9);
        assertEquals(1.0, solver.getExpression(ResultY.ordinal()).getValue(), 1e-9);
        assertTrue(solver.isCalculated(ResultX.ordinal()));
        assertFalse(solver.isCalculated(CoefficientX1.ordinal()));

        ArrayList<Solution> methods = solver.getSolutions(ResultX.ordinal());
        String[] titles = {"Metoda podstawienia", "Metoda przeciwnych współczynników", "Metoda wyznaczników", "Metoda graficzna"};
        assertEquals(titles.length, methods.size());
        SystemFormatter f = solver.getSolver();
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], methods.get(i).getTitle());
        }
        // Substitution, opposite coefficients and determinants each end with the value of y; the
        // graphical method writes each equation as y = ...
        assertEquals(value(solver, f.getYName(), solver.getResultY()), last(methods.get(0)));
        assertEquals(value(solver, f.getYName(), solver.getResultY()), last(methods.get(1)));
        assertEquals(value(solver, f.getYName(), solver.getResultY()), last(methods.get(2)));
        // The graphical method is checked only by its step count, which is three.
        assertEquals(3, methods.get(3).getStepCount());

        // Clearing a coefficient clears the results.
        solver.assign(Constant2.ordinal(), null);
        assertNull(solver.getExpression(ResultX.ordinal()));
        assertTrue(solver.getSolutions(ResultX.ordinal()).isEmpty());
    }

    @Test
    public void threeUnknownsGiveXYZ()
    {
        // The system is x + y + z = 6, 2x + 3y + z = 11 and x − y + 2z = 5; (1, 2, 3) fits each
        // equation: 6, then 2 + 6 + 3 = 11, then 1 − 2 + 6 = 5.
        LinearSystemSolver solver = solve(true, 1, 1, 1, 6, 2, 3, 1, 11, 1, -1, 2, 5);

        assertEquals(1.0, solver.getExpression(ResultX.ordinal()).getValue(), 1e-9);
        assertEquals(2.0, solver.getExpression(ResultY.ordinal()).getValue(), 1e-9);
        assertEquals(3.0, solver.getExpression(ResultZ.ordinal()).getValue(), 1e-9);
        ArrayList<Solution> methods = solver.getSolutions(ResultZ.ordinal());
        // With three unknowns, the list starts with a general solution followed by determinants,
        // and each ends with z.
        assertEquals("Rozwiązanie", methods.get(0).getTitle());
        assertEquals(value(solver, solver.getSolver().getZName(), solver.getResultZ()), last(methods.get(0)));
        assertEquals("Metoda wyznaczników", methods.get(1).getTitle());
        assertEquals(value(solver, solver.getSolver().getZName(), solver.getResultZ()), last(methods.get(1)));
    }

    @Test
    public void aNegativeQuotientOfDeterminantsIsWrittenOnce()
    {
        // 2x+y+z=1, x+3y+z=2, x+y+4z=3: x = Wx/W is followed by x = -1/17 alone.
        LinearSystemSolver solver = solve(true, 2, 1, 1, 1, 1, 3, 1, 2, 1, 1, 4, 3);
        // W = 2·11 − 1·3 + 1·(−2) = 17 and Wx = 1·11 − 1·5 + 1·(−7) = −1, so x = −1/17.
        Solution determinants = solver.getSolution(LinearSystemSolver.Method.ByDeterminants.code());
        int x = determinants.getSteps().indexOf(value(solver, solver.getSolver().getXName(), solver.getResultX()));
        // The row right before x = −1/17 must be the formula Wx/W itself, so the quotient is not
        // written a second time.
        assertEquals(new Step(solver.getSolver().resultFormula(ResultX.ordinal())), determinants.getStep(x - 1));
    }

    @Test
    public void noSolutionAndInfinitelyManySayWhich()
    {
        Step none = new Step(new String[]{"Brak rozwiązań"}, 0, 1);
        Step infinite = new Step(new String[]{"Nieskończenie wiele rozwiązań"}, 0, 1);

        // The system is 2x + y = 5 and 4x + 2y = 3; doubling the first gives 4x + 2y = 10, which
        // contradicts 3, so no x is produced and each method ends with the no-solution step.
        LinearSystemSolver parallel = solve(false, 2, 1, 5, 4, 2, 3);
        assertNull(parallel.getResultX());
        assertEquals(none, last(parallel.getSolution(LinearSystemSolver.Method.BySubstitution.code())));
        assertEquals(none, last(parallel.getSolution(LinearSystemSolver.Method.ByOpposite.code())));
        assertEquals(none, last(parallel.getSolution(LinearSystemSolver.Method.ByDeterminants.code())));

        // With 10 on the right, the second equation is the first one doubled, so every point of
        // one line solves both.
        LinearSystemSolver same = solve(false, 2, 1, 5, 4, 2, 10);
        assertNull(same.getResultX());
        assertEquals(infinite, last(same.getSolution(LinearSystemSolver.Method.BySubstitution.code())));
        assertEquals(infinite, last(same.getSolution(LinearSystemSolver.Method.ByDeterminants.code())));
        // The result panel uses the bare one-token step, not the one built with the two extra
        // numbers.
        assertEquals(new Step(new String[]{"Nieskończenie wiele rozwiązań"}), same.buildResultPanel());
    }

    @Test
    public void wrongEntriesAreRefusedWithTheirMessage()
    {
        LinearSystemSolver solver = new LinearSystemSolver(false);
        // A zero y coefficient is accepted here, unlike the zero x coefficient that follows.
        assertNull(solver.assign(CoefficientY1.ordinal(), new Constant(0L)));

        Assignment zero = solver.assign(CoefficientX1.ordinal(), new Constant(0L));
        assertEquals("Wartość musi być różna od 0", zero.getMessages().get(0).getText());
        assertNull(solver.getExpression(CoefficientX1.ordinal()));

        // A symbol a entered in a constant cell is refused.
        Assignment symbol = solver.assign(Constant1.ordinal(), new Variable("a"));
        assertEquals("Niepoprawna wartość", symbol.getMessages().get(0).getText());

        // A left side built from x with Fraction 2 is refused with a message of its own.
        Assignment square = solver.assign(LeftSideEquation1.ordinal(), new Variable("x", null, new Fraction(2L)));
        assertEquals("Niepoprawne równanie", square.getMessages().get(0).getText());
    }

    /**
     * The factors that make the eliminated unknown's terms opposite.
     */
    private static Step multiplication(LinearSystemSolver solver, Expression factor1, Expression factor2)
    {
        SystemFormatter f = solver.getSolver();
        // Each left side is rebuilt as the sum of its x and y terms and then multiplied, along
        // with its constant, by its factor, as the method's second row shows them.
        Expression first = Operation.sum(new Term(CoefficientX1, solver.getCoefficientX1(), f.getXName()).getTerm(),
                new Term(CoefficientY1, solver.getCoefficientY1(), f.getYName()).getTerm());
        Expression second = Operation.sum(new Term(CoefficientX2, solver.getCoefficientX2(), f.getXName()).getTerm(),
                new Term(CoefficientY2, solver.getCoefficientY2(), f.getYName()).getTerm());
        return new Step(f.twoEquations(
                f.applyOperation(first, solver.getConstant1(), factor1, Operation.Operator.Multiplication).toStrings(),
                f.applyOperation(second, solver.getConstant2(), factor2, Operation.Operator.Multiplication).toStrings()));
    }

    @Test
    public void oppositeCoefficientsScaleSoTheTermsCancel()
    {
        int method = LinearSystemSolver.Method.ByOpposite.code();

        // Integer ratio with a zero coefficient: x + 0y = 2, 5x + 3y = 19 eliminates x by -5.
        LinearSystemSolver ratio = solve(false, 1, 0, 2, 5, 3, 19);
        assertEquals(multiplication(ratio, new Constant(-5L), null), ratio.getSolution(method).getStep(1));

        // Fractions: 1/2 x and 1/3 x are scaled by 2 and -3.
        LinearSystemSolver fractions = solve(false, new Constant(1L, 2L), new Constant(1L, 5L), new Constant(1L),
                new Constant(1L, 3L), new Constant(2L, 7L), new Constant(2L));
        // 2·(1/2)x = x and −3·(1/3)x = −x cancel when the equations are added.
        assertEquals(multiplication(fractions, new Constant(2L), new Constant(-3L)), fractions.getSolution(method).getStep(1));

        // Cross-multiplication: √2 x and -√3 x are scaled by -√3 and -√2.
        Expression root2 = new Constant(new Fraction(2L), new Fraction(1L, 2L));
        // √2·(−√3) = −√6 and (−√3)·(−√2) = √6, so the x terms cancel.
        Expression root3 = Operation.negate(new Constant(new Fraction(3L), new Fraction(1L, 2L)));
        LinearSystemSolver cross = solve(false, root2, new Constant(new Fraction(5L), new Fraction(1L, 2L)), new Constant(1L),
                root3, new Constant(1L, 3L), new Constant(2L));
        assertEquals(multiplication(cross, root3, Operation.negate(root2)), cross.getSolution(method).getStep(1));
        assertEquals(value(cross, cross.getSolver().getXName(), cross.getResultX()), last(cross.getSolution(method)));
    }

    @Test
    public void fullSidesAreSolvedBySubstitution()
    {
        // y = x + 1 and x² + y² = 25 meet at (-4, -3) and (3, 4).
        LinearSystemSolver solver = new LinearSystemSolver(false);
        Variable x = new Variable("x");
        solver.setLeftSideEquation1(new Variable("y"));
        solver.setRightSideEquation1(Operation.sum(x, new Constant(1L)));
        solver.setLeftSideEquation2(Operation.sum(Operation.power(x.clone(), new Fraction(2L)),
                Operation.power(new Variable("y"), new Fraction(2L))));
        solver.setRightSideEquation2(new Constant(25L));
        solver.solveEquationsBySubstitution();

        // Substituting y = x + 1 gives x² + (x + 1)² = 25, so x² + x − 12 = 0 with x = −4 or 3.
        // The first pair is the result, and the second is read with getResultAt.
        assertEquals(-4.0, solver.getResultX().getValue(), 1e-9);
        assertEquals(-3.0, solver.getResultY().getValue(), 1e-9);
        assertEquals(3.0, solver.getResultAt(ResultX.ordinal()).getValue(), 1e-9);
        assertEquals(4.0, solver.getResultAt(ResultY.ordinal()).getValue(), 1e-9);
    }
}
