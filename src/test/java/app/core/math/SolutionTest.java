/*
 * Checks the classes that carry a worked solution. TextBuilder fills each %s place with the tokens
 * of one array and yields a StepDescription. A Step compares by its tokens, its font style and its
 * comment text. A Solution keeps steps mixed with Layout marks but counts and indexes only the
 * steps. Rule-equation steps, the error state of an Assignment, the way Equations renders Buffer
 * symbols, and its static checks on expressions are covered too.
 */
package app.core.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.Assignment;
import app.core.Buffer;
import app.core.Equations;
import app.core.ErrorMessage;
import app.core.FontStyle;
import app.core.rules.EquationFactory;
import app.core.rules.RuleKind;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class SolutionTest {

    /**
     * x with the subscript A, built from the Algebra markup constants so it matches the tokens the
     * renderer produces.
     */
    private static final String[] XA = {"x", Algebra.SUBSCRIPT_START, "A", Algebra.SUBSCRIPT_END};

    @Test
    public void textBuilderFillsPlacesWithTokens() {
        StepDescription d = new TextBuilder().format("Wstawiamy %s i obliczamy %s", XA, new String[]{"b"});
        // Each array is spliced in token by token, while each literal piece of the pattern stays
        // one token, spaces included.
        assertArrayEquals(new String[]{"Wstawiamy ", "x", "<sub>", "A", "<\\sub>", " i obliczamy ", "b"},
                d.getTokens());
        // toString joins all the tokens without separators.
        assertEquals("Wstawiamy x<sub>A<\\sub> i obliczamy b", d.toString());
        // A String[][] is the argument list itself; a missing argument leaves its place empty.
        assertEquals("Punkt x<sub>A<\\sub>: ", new TextBuilder().build("Punkt %s: %s", new String[][]{XA}).toString());
    }

    @Test
    public void stepsAreEqualByContent() {
        Solution solution = new Solution();
        solution.addStep(new Step(new String[]{"x", "=", "2"}));
        // LinearSystemSolver adds the check line only when it differs from the last one.
        Step check = new Step(new String[]{"x", "=", "2"});
        // A second Step with the same tokens equals the stored one, although it is a different
        // object.
        assertEquals(check, solution.getStep(solution.size() - 1));
        // Equal steps also give equal hash codes.
        assertEquals(check.hashCode(), solution.getStep(0).hashCode());
        // The bold font style alone makes the steps unequal.
        assertNotEquals(check, new Step(new String[]{"x", "=", "2"}, 0, 0, FontStyle.NormalBold));
        Step described = new Step(new String[]{"x", "=", "2"});
        described.setComment(new TextBuilder().format("Obliczamy %s", new String[]{"x"}));
        Step same = new Step(new String[]{"x", "=", "2"});
        same.setComment("Obliczamy x");
        // A comment built by TextBuilder equals a plain string comment with the same text, so
        // comments compare by their text.
        assertEquals(described, same);
    }

    @Test
    public void stepIndexesCountStepsNotLayoutMarks() {
        Solution solution = new Solution();
        solution.setTitle("Metoda podstawienia");
        // Before any step is added there is no last step, and the result is null.
        assertNull(solution.lastStep());
        solution.beginGroup();
        solution.addStep(new Step(new String[]{"a"}));
        // endLine adds a Layout mark between the steps; it is not a step.
        solution.endLine();
        solution.addStep(new Step(new String[]{"b"}));
        // Index 0 counts steps, so "first" becomes step 0, yet in the item list it goes after the
        // BeginGroup mark.
        solution.insert(0, new Step(new String[]{"first"}));
        // Inserting at size() appends after the last step.
        solution.insertStep(solution.size(), new Step(new String[]{"last"}));
        // Four steps: the two layout marks are not counted.
        assertEquals(4, solution.size());
        assertArrayEquals(new String[]{"first"}, solution.getStep(0).getTokens());
        assertEquals(Arrays.<Object>asList(Solution.Layout.BeginGroup, solution.getStep(0), solution.getStep(1),
                Solution.Layout.EndLine, solution.getStep(2), solution.getStep(3)), solution.getItems());
        Solution copy = new Solution();
        copy.setTitle("Rozwiązanie");
        // copyFrom takes the items but keeps the copy's own title.
        copy.copyFrom(solution);
        assertEquals("Rozwiązanie", copy.getTitle());
        assertEquals(solution.getItems(), copy.getItems());
    }

    @Test
    public void ruleEquationRendersItsStatement() {
        Step step = new Step(EquationFactory.create(0, new ArrayList<>(Arrays.asList(1)),
                new ArrayList<>(Arrays.asList(2)), RuleKind.PythagoreanTheorem, RuleKind.CosineTheorem));
        // Both rule kinds are named in one single-token sentence.
        assertArrayEquals(new String[]{"Korzystając z Twierdzenie Pitagorasa i Twierdzenie cosinusów otrzymujemy równanie"},
                step.getTokens());
    }

    @Test
    public void assignmentReportsAnError() {
        Assignment assignment = new Assignment(3, XA);
        assertFalse(assignment.hasErrors());
        assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, "Niepoprawna wartość"));
        // One Error-level message is enough for hasErrors to become true.
        assertTrue(assignment.hasErrors());
    }

    @Test
    public void equationsRenderBufferSymbols() {
        Buffer buffer = new Buffer();
        // Slot 0 is given the symbol text x, and slot 1 the expression a − b.
        buffer.setText(0, new String[]{"x"});
        buffer.set(1, new String[]{"a", "-", "b"});
        // The subtracted slot holds several terms, so it is bracketed.
        assertArrayEquals(new String[]{"x", "-", "(", "a", "-", "b", ")"}, new Equations(buffer).difference());
        assertArrayEquals(new String[]{"180", "-", "x"}, new Equations(buffer).subtractFrom(new Constant(180L)));
        // With null as the first argument, the symbol of slot 0 is rendered with the exponent 2.
        assertArrayEquals(new String[]{"x", "<sup>", "2", "<\\sup>"}, new Equations(buffer).render(null, new Constant(2L)));
    }

    @Test
    public void equationChecks() {
        Variable x = new Variable("x");
        Variable y = new Variable("y");
        Expression linear = Operation.sum(Operation.product(new Constant(2L), x), y, new Constant(-1L));
        // 2x + y − 1 has x only to the first power.
        assertTrue(Equations.hasMaxPower(linear, "x", new Fraction(1L)));
        // x·(x + y) contains x², which is above the limit 1.
        assertFalse(Equations.hasMaxPower(Operation.product(x, Operation.sum(x, y)), "x", new Fraction(1L)));
        assertTrue(Equations.containsVariable(linear, "y"));
        // y − y cancels, so y no longer occurs.
        assertFalse(Equations.containsVariable(Operation.sum(y, Operation.negate(y)), "y"));
        assertTrue(Equations.isValid(Operation.quotient(x, new Constant(2L))));
        // Division by the constant 0 makes the expression invalid.
        assertFalse(Equations.isValid(Operation.sum(x, Operation.quotient(new Constant(1L), new Constant(0L)))));
    }
}
