/*
 * Unit tests of TriangleSolver that enter quantities for one ProblemType and check accepted,
 * refused and calculated values with their solution steps. enter assigns each Quantity by its
 * ordinal in order and requires every assign to return null; a refusal returns an Assignment with
 * errors or messages instead. getExpression gives a slot's first value, and getResultAt the value
 * for a second possible triangle, or null. Step tokens mark powers and roots as <sup>…<\sup> and
 * <sqrt>…<\sqrt>.
 */
package app.triangle;

import app.core.Assignment;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import org.junit.Test;

import java.util.ArrayList;

import static app.triangle.Quantity.*;
import static org.junit.Assert.*;

public class TriangleSolverTest {

    /** Enters the values as the exercise screen does, one cell at a time. */
    private static TriangleSolver enter(ProblemType type, Object... quantityValue) {
        TriangleSolver solver = new TriangleSolver(type);
        // Arguments come in Quantity, value pairs, so their count must be even.
        for (int i = 0; i < quantityValue.length; i += 2)
            assertNull(solver.assign(((Quantity) quantityValue[i]).ordinal(), value(quantityValue[i + 1])));
        return solver;
    }

    private static Expression value(Object value) {
        // Integers become Constants; an Expression such as a root or fraction passes through
        // unchanged.
        return value instanceof Expression ? (Expression) value : new Constant((Integer) value);
    }

    private static Expression root(long radicand) {
        // √n is built as n to the power 1/2.
        return Operation.power(new Constant(radicand), new Fraction(1, 2));
    }

    /** The value of a calculated quantity, which has its steps. */
    private static double calculated(TriangleSolver solver, Quantity q) {
        assertTrue(q + " calculated", solver.isCalculated(q.ordinal()));
        assertFalse(q + " has steps", solver.getSolutions(q.ordinal()).get(0).getSteps().isEmpty());
        return solver.getExpression(q.ordinal()).getValue();
    }

    private static String text(Solution solution) {
        // Each step becomes one line: its tokens joined, then its text.
        StringBuilder text = new StringBuilder();
        for (Step step : solution.getSteps())
            text.append(String.join("", step.getTokens())).append(step.getText()).append('\n');
        return text.toString();
    }

    @Test
    public void threeSidesGiveTheAnglesAreaHeightsAndRadiiWithSteps() {
        TriangleSolver t = enter(ProblemType.Triangle, SideA, 3, SideB, 4, SideC, 5);
        // A 3-4-5 triangle: α = asin(3/5), γ = 90°, area 3·4/2 = 6, each height 2·6 over its side,
        // r = 6 / (12/2) = 1 and R = c/2 = 2.5.
        assertEquals(36.87, calculated(t, Alpha), 0.01);
        assertEquals(53.13, calculated(t, Beta), 0.01);
        assertEquals(90, calculated(t, Gamma), 1e-9);
        assertEquals(6, calculated(t, Area), 1e-9);
        assertEquals(12, calculated(t, Perimeter), 1e-9);
        assertEquals(4, calculated(t, HeightA), 1e-9);
        assertEquals(3, calculated(t, HeightB), 1e-9);
        assertEquals(2.4, calculated(t, HeightC), 1e-9);
        assertEquals(1, calculated(t, Inradius), 1e-9);
        assertEquals(2.5, calculated(t, Circumradius), 1e-9);
        // The last step of r shows its value as tokens.
        assertEquals("r=1", String.join("", t.getSolutions(Inradius.ordinal()).get(0).lastStep().getTokens()));
    }

    @Test
    public void twoSidesAndTheAngleBetweenThemGiveTheThirdByTheLawOfCosines() {
        TriangleSolver t = enter(ProblemType.CosineTheorem, SideB, 3, SideC, 4, Alpha, 60);
        // a² = 9 + 16 − 2·3·4·0.5 = 13.
        assertEquals(Math.sqrt(13), calculated(t, SideA), 1e-9);
        String steps = text(t.getSolutions(SideA.ordinal()).get(0));
        assertTrue(steps, steps.contains("a=<sqrt>b<sup>2<\\sup>+c<sup>2<\\sup>-2bc·cos α<\\sqrt>"));
        assertEquals(0.5, calculated(t, CosineAlpha), 1e-9);
    }

    @Test
    public void twoSidesAndAnAngleOppositeOneGiveBothTriangles() {
        for (ProblemType type : new ProblemType[]{ProblemType.Triangle, ProblemType.SineTheorem}) {
            // sin β = 7·0.5/5 = 0.7, so β is 44.43° or 135.57° and both triangles exist.
            TriangleSolver t = enter(type, SideA, 5, SideB, 7, Alpha, 30);
            // c = a·sin γ / sin α = 10·sin γ: 9.633 for γ = 105.57°, 2.491 for γ = 14.43°.
            assertEquals(9.633, calculated(t, SideC), 0.001);
            assertEquals(2.491, t.getResultAt(SideC.ordinal()).getValue(), 0.001);
            assertTrue(text(t.getSolutions(SideC.ordinal()).get(0)).contains("Dwa rozwiązania"));
            assertEquals(44.43, calculated(t, Beta), 0.01);
            assertEquals(135.57, t.getResultAt(Beta.ordinal()).getValue(), 0.01);
            assertEquals(105.57, calculated(t, Gamma), 0.01);
            assertEquals(14.43, t.getResultAt(Gamma.ordinal()).getValue(), 0.01);
            String steps = text(t.getSolutions(Gamma.ordinal()).get(0));
            assertTrue(steps, steps.contains("Dwa rozwiązania") && steps.contains("14,43°"));
            // Area = ½·a·b·sin γ = 17.5·sin γ.
            assertEquals(16.858, calculated(t, Area), 0.001);
            assertEquals(4.360, t.getResultAt(Area.ordinal()).getValue(), 0.001);
            // A given α has no second value.
            assertNull(t.getResultAt(Alpha.ordinal()));
            if (type == ProblemType.SineTheorem)
                assertEquals(0.249, t.getResultAt(SineGamma.ordinal()).getValue(), 0.001);
        }
        // From sin α alone α may be 150°, which leaves no room for β
        TriangleSolver sines = enter(ProblemType.SineTheorem, SideA, 5, SideB, 7, SineAlpha, new Constant(1, 2));
        // Only α = 30° survives, since 150° + 44.43° exceeds 180°, yet β keeps both its values.
        assertNull(sines.getResultAt(Alpha.ordinal()));
        assertEquals(135.57, sines.getResultAt(Beta.ordinal()).getValue(), 0.01);
    }

    @Test
    public void theEndsOfARangeThatLeaveNoTriangleAreRefused() {
        TriangleSolver t = enter(ProblemType.Triangle, SideA, 1, SideB, 2);
        // c must be below a + b = 3; the refusal leaves the slot empty and its message names the
        // bound.
        Assignment refused = t.assign(SideC.ordinal(), new Constant(3));
        assertEquals("Wartość musi być mniejsza od 3", refused.getMessages().get(0).getText());
        assertNull(t.getExpression(SideC.ordinal()));
        // 180° is the excluded end for an angle.
        assertTrue(t.assign(Alpha.ordinal(), new Constant(180)).hasErrors());
        TriangleSolver sines = new TriangleSolver(ProblemType.SineTheorem);
        // sin α = 0 is refused even with nothing else entered.
        assertTrue(sines.assign(SineAlpha.ordinal(), new Constant(0)).hasErrors());
        // sin α = 1 gives the single α = 90°.
        assertEquals(90, calculated(enter(ProblemType.SineTheorem, SineAlpha, 1), Alpha), 1e-9);
    }

    @Test
    public void aSideFromTheValueOfTheCosineOfTheAngleBetween() {
        TriangleSolver t = enter(ProblemType.CosineTheorem, SideB, 3, SideC, 5, CosineAlpha, new Constant(-1, 2));
        // a² = 9 + 25 − 2·3·5·(−1/2) = 49, so a = 7, and cos β = (49 + 25 − 9) / (2·7·5) = 65/70 =
        // 13/14.
        assertEquals(7, calculated(t, SideA), 1e-9);
        assertEquals(21.79, calculated(t, Beta), 0.01);
        assertEquals(13.0 / 14, calculated(t, CosineBeta), 1e-9);
    }

    @Test
    public void anAngleFromItsSineLeavesTheOtherTheRoomTheAngleSumGives() {
        TriangleSolver t = enter(ProblemType.SineTheorem, SideA, 3, SideB, 4, SineAlpha, new Constant(3, 5));
        // sin α = 3/5 allows 36.87° or 143.13°, but sin β = 4·0.6/3 = 0.8 makes β at least 53.13°,
        // so the obtuse α is dropped.
        assertNull(t.getResultAt(Alpha.ordinal()));
        assertEquals(126.87, t.getResultAt(Beta.ordinal()).getValue(), 0.01);
        assertEquals(90, calculated(t, Gamma), 1e-9);
        // γ is 180 − 36.87 − 53.13 = 90° or 180 − 36.87 − 126.87 = 16.26°, and c = 3·sin γ / 0.6
        // is 5 or 1.4.
        assertEquals(16.26, t.getResultAt(Gamma.ordinal()).getValue(), 0.01);
        assertEquals(5, calculated(t, SideC), 1e-9);
        assertEquals(1.4, t.getResultAt(SideC.ordinal()).getValue(), 1e-9);
    }

    @Test
    public void aRefusedEntryLeavesItsSlotAndWhatFollowedFromItEmpty() {
        TriangleSolver t = enter(ProblemType.Triangle, SideA, 2, SideB, 3, SideC, 2);
        // c = 25 exceeds a + b = 5; the earlier c = 2 is cleared along with the perimeter that
        // depended on it.
        assertTrue(t.assign(SideC.ordinal(), new Constant(25)).hasErrors());
        assertNull(t.getExpression(SideC.ordinal()));
        assertNull(t.getExpression(Perimeter.ordinal()));
        // α = 60° leaves no triangle: sin β would be above 1
        t = enter(ProblemType.Triangle, SideA, 2, SideB, 3, Alpha, 6);
        // 3·sin 60° / 2 ≈ 1.30; both α and the c it would give stay empty.
        assertTrue(t.assign(Alpha.ordinal(), new Constant(60)).hasErrors());
        assertNull(t.getExpression(Alpha.ordinal()));
        assertNull(t.getExpression(SideC.ordinal()));
    }

    @Test
    public void specialTrianglesGiveTheirOtherElements() {
        TriangleSolver right = enter(ProblemType.RightTriangle, SideA, 6, SideB, 8);
        // Legs 6 and 8 give c = 10 and α = atan(6/8).
        assertEquals(10, calculated(right, SideC), 1e-9);
        assertEquals(36.87, calculated(right, Alpha), 0.01);
        assertEquals(53.13, calculated(right, Beta), 0.01);

        // b = √(169 − 25) = 12.
        assertEquals(12, calculated(enter(ProblemType.PythagoreanTheorem, SideA, 5, SideC, 13), SideB), 1e-9);

        assertEquals(Math.sqrt(3), calculated(enter(ProblemType.EquilateralTriangle, SideA, 2), HeightA), 1e-9);

        TriangleSolver isosceles = enter(ProblemType.IsoscelesTriangle, SideA, 6, SideB, 5);
        // Here a is the base and b the legs, so β = γ = acos(3/5) and α = 180° − 2·53.13°.
        assertEquals(73.74, calculated(isosceles, Alpha), 0.01);
        assertEquals(53.13, calculated(isosceles, Beta), 0.01);
        assertEquals(53.13, calculated(isosceles, Gamma), 0.01);
        // A narrow base takes a base height over twice its length: the legs are √(1 + 25).
        assertEquals(Math.sqrt(26), calculated(enter(ProblemType.IsoscelesTriangle, SideA, 2, HeightA, 5), SideB), 1e-9);

        // Perimeter 3 + √3 fits sides 1, √3 and 2 in the 1 : √3 : 2 ratio.
        TriangleSolver half = enter(ProblemType.HalfEquilateralTriangle, Perimeter, Operation.sum(new Constant(3), root(3)));
        assertEquals(1, calculated(half, SideA), 1e-9);
        assertEquals(Math.sqrt(3), calculated(half, SideB), 1e-9);
        assertEquals(2, calculated(half, SideC), 1e-9);

        // Legs 3 and 3 give c = 3√2.
        assertEquals(3 * Math.sqrt(2), calculated(enter(ProblemType.HalfSquareTriangle, SideA, 3), SideC), 1e-9);
    }

    @Test
    public void aRightTriangleFromMediansKeepsItsLegsInPlace() {
        // With the right angle at C, a = 6 and b = 8 give m_a² = 64 + 9 = 73 and m_b² = 36 + 16 =
        // 52; a and b must not come out swapped.
        TriangleSolver twoMedians = enter(ProblemType.RightTriangle, MedianA, root(73), MedianB, root(52));
        assertEquals(6, calculated(twoMedians, SideA), 1e-9);
        assertEquals(8, calculated(twoMedians, SideB), 1e-9);

        // From a² + b² = 100 and b² + a²/4 = 73, ¾·a² = 27 gives a = 6.
        TriangleSolver withHypotenuse = enter(ProblemType.RightTriangle, SideC, 10, MedianA, root(73));
        assertEquals(6, calculated(withHypotenuse, SideA), 1e-9);
        assertEquals(8, calculated(withHypotenuse, SideB), 1e-9);
    }

    @Test
    public void anEntryOutOfRangeIsRefused() {
        TriangleSolver right = enter(ProblemType.RightTriangle, SideC, 5);
        // A leg of 7 cannot exceed the hypotenuse 5.
        assertTrue(right.assign(SideA.ordinal(), new Constant(7)).hasErrors());
        TriangleSolver triangle = enter(ProblemType.Triangle, Alpha, 100);
        // 100° + 90° leaves no room for γ.
        assertTrue(triangle.assign(Beta.ordinal(), new Constant(90)).hasErrors());
    }

    @Test
    public void anEntryThatLeavesNoTriangleIsRefusedAndTheTriangleBeforeItStands() {
        TriangleSolver sines = enter(ProblemType.SineTheorem, SideB, 4, SideC, 15);
        // sin γ = 15 · 0,54 / 4 would be above 1
        Assignment refused = sines.assign(SineBeta.ordinal(), new Constant(27, 50));
        // The refusal reads as an invalid value, and neither sine is kept.
        assertEquals("Niepoprawna wartość", refused.getMessages().get(0).getText());
        assertNull(sines.getExpression(SineBeta.ordinal()));
        assertNull(sines.getExpression(SineGamma.ordinal()));

        // R = 1 makes c = 2, and no legs add up to 18 - 2
        TriangleSolver right = enter(ProblemType.RightTriangle, Circumradius, 1);
        // a + b = 16 is impossible for c = 2, since a + b ≤ c·√2; the refusal keeps R and the c it
        // gave.
        assertTrue(right.assign(Perimeter.ordinal(), new Constant(18)).hasErrors());
        assertNull(right.getExpression(Perimeter.ordinal()));
        assertEquals(2, calculated(right, SideC), 1e-9);
    }

    @Test
    public void everyExerciseHasItsTitleAndReferencePages() {
        // Each type must have its title and non-empty reference pages, each page with steps.
        for (ProblemType type : ProblemType.values()) {
            TriangleSolver solver = new TriangleSolver(type);
            assertEquals(TriangleSolver.titleFor(type), solver.getTitle());
            ArrayList<Solution> pages = solver.buildStepList();
            assertFalse(type.toString(), pages.isEmpty());
            for (Solution page : pages)
                assertFalse(type + " " + page.getTitle(), page.getSteps().isEmpty());
        }
        // The Pythagorean page opens with the formula, its powers marked in token markup.
        Solution pythagoras = new TriangleSolver(ProblemType.PythagoreanTheorem).buildStepList().get(0);
        assertEquals("Twierdzenie Pitagorasa", pythagoras.getTitle());
        assertEquals("a<sup>2<\\sup>+b<sup>2<\\sup>=c<sup>2<\\sup>", String.join("", pythagoras.getStep(0).getTokens()));
    }
}
