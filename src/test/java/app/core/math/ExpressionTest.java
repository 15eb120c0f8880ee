/*
 * Checks the exact symbolic arithmetic of the math package. Constant, Variable, Operation and Trig
 * terms are built, then simplified, substituted or expanded, and the results are compared by their
 * format() token arrays. In those arrays, markup pairs such as "<frac>"…"<\\frac>",
 * "<sqrt>"…"<\\sqrt>" and "<sup>"…"<\\sup>" enclose the parts of a term. Operation.simplify()
 * changes the receiver and returns it, so a test may ignore the result and read the original, or
 * chain calls on it. getValue() gives the double used where no exact tokens are expected. The trig
 * table, the triangle helpers and the MathUtil tolerance comparisons are covered too.
 */
package app.core.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpressionTest {

    /**
     * Used as an exponent, 1/2 means a square root: Constant(3, HALF) is √3, and setExponent(HALF)
     * puts a whole operation under one root.
     */
    private static final Fraction HALF = new Fraction(1, 2);

    @Test
    public void fractionsAndRootsAreExactAndSimplifyInPlace() {
        // Works out 1/2 + 1/3 as 3/6 + 2/6 = 5/6, kept as an exact fraction rather than a decimal.
        Operation sum = Operation.sum(new Constant(1, 2), new Constant(1, 3));
        assertSame(sum, sum.simplify());
        assertArrayEquals(new String[]{"<frac>", "5", "<over>", "6", "<\\frac>"}, sum.format());

        // √12 = √(4·3): the square factor 4 leaves the root as the coefficient 2, and 3 stays
        // under the root.
        assertArrayEquals(new String[]{"2", "<sqrt>", "3", "<\\sqrt>"},
                new Constant(new Fraction(12), HALF).simplify().format());

        // A root in a denominator is taken out: 1/√3 = √3/3.
        Operation inverse = Operation.quotient(new Constant(1), new Constant(new Fraction(3), HALF));
        // The return value is dropped on purpose; the next assertion only passes if simplify
        // changed inverse itself.
        inverse.simplify();
        assertArrayEquals(new String[]{"<frac>", "<sqrt>", "3", "<\\sqrt>", "<over>", "3", "<\\frac>"},
                inverse.format());

        // The distance of (1, 2) and (4, 6): shown as a root first, 5 once simplified.
        Operation distance = new Operation(Operation.power(new Constant(3), new Fraction(2)),
                Operation.Operator.Addition);
        distance.addOperand(Operation.power(new Constant(4), new Fraction(2)));
        // Before this call the operation is the plain sum 3² + 4²; the exponent puts the whole sum
        // under one root sign in the tokens.
        distance.setExponent(HALF);
        assertArrayEquals(new String[]{"<sqrt>", "3", "<sup>", "2", "<\\sup>", "+", "4", "<sup>", "2",
                "<\\sup>", "<\\sqrt>"}, distance.format());
        // 3² + 4² = 9 + 16 = 25 and √25 = 5, so the root disappears entirely.
        distance.simplify();
        assertArrayEquals(new String[]{"5"}, distance.format());
        assertEquals(5.0, distance.getValue(), 0.0);
    }

    @Test
    public void powersOfNumbersTooLargeToWorkOutKeepTheirValue() {
        // a² = 12² − 5,447886² of a right triangle: √a² has no exact form in a long, yet (√a²)² = a².
        Constant square = new Constant(28580134532751L, 250000000000L);
        // The square root of this fraction has no exact long form, yet squaring it again must give
        // back the very tokens of the starting constant, not a rounded decimal.
        assertArrayEquals(square.format(),
                Operation.power(Operation.power(square, HALF), new Fraction(2)).simplify().format());
        // √((−x)²) is x, not −x.
        Operation root = Operation.power(Operation.power(new Constant(-28580134532751L, 250000000000L),
                new Fraction(2)), HALF);
        // Compared only as doubles within 1e-9, since the root of the square has no exact form;
        // the negative base must still come out positive.
        assertEquals(square.getValue(), root.simplify().getValue(), 1e-9);
    }

    @Test
    public void simplifyCombinesTermsAndDropsZeroTerms() {
        Variable x = new Variable("x");
        // y = (8 − 2x)/4
        Operation y = Operation.quotient(Operation.subtract(new Constant(8), Operation.multiply(new Constant(2), x)),
                new Constant(4));
        // 8/4 = 2 and 2x/4 = ½x, so each term of the numerator is divided separately and the
        // fraction sits before x.
        y.simplify();
        assertArrayEquals(new String[]{"2", "-", "<frac>", "1", "<over>", "2", "<\\frac>", "x"}, y.format());

        // Each new tree gets x.clone() rather than the instance already placed inside y.
        Operation line = Operation.sum(Operation.multiply(new Constant(2), x.clone()), new Constant(0));
        // The added 0 is dropped, leaving only the 2x term.
        line.simplify();
        assertArrayEquals(new String[]{"2", "x"}, line.format());

        Operation flat = Operation.sum(Operation.multiply(new Constant(0), x.clone()), new Constant(3));
        // 0·x is zero and is dropped, so only the constant 3 remains.
        flat.simplify();
        assertArrayEquals(new String[]{"3"}, flat.format());
    }

    @Test
    public void numbersAloneAreWorkedOut() {
        Expression root3 = new Constant(new Fraction(3), HALF);
        // (3 + √3)(3 − √3) = 6, as the half-equilateral perimeter P(3 − √3)/6 needs.
        Operation conjugates = new Operation(Operation.sum(new Constant(3), root3), Operation.Operator.Multiplication);
        // root3 is already an operand of the first factor, so the second factor gets a clone.
        conjugates.add(Operation.subtract(new Constant(3), root3.clone()));
        // (3 + √3)(3 − √3) = 9 − 3 = 6, so the roots cancel exactly.
        assertArrayEquals(new String[]{"6"}, conjugates.simplify().format());
        // An angle known only as a decimal gives a decimal, and so does a decimal beside a root.
        Operation height = new Operation(new Constant(6));
        // asin(0.8) in degrees is about 53.13°, which is no table angle, so the sine stays a
        // decimal.
        height.add(new Trig(Trig.TrigKind.Sin, Trig.argumentOf(Constant.fromValue(Math.toDegrees(Math.asin(0.8))))));
        // 6 · 0.8 = 4.8, formatted with a decimal comma.
        assertArrayEquals(new String[]{"4,8"}, height.simplify().format());
        // No simplify call: 1.5 + √3 ≈ 1.5 + 1.732 = 3.232 is worked out when the sum is built and
        // is shown to two places.
        assertArrayEquals(new String[]{"3,23"}, Operation.sum(Constant.fromValue(1.5), root3.clone()).format());

        // Sums and products of numbers are built worked out: W = 2·(−1) − 1·1 = −3 ...
        assertArrayEquals(new String[]{"-", "3"}, Operation.sum(Operation.product(new Constant(2), new Constant(-1)),
                Operation.negate(Operation.product(new Constant(1), new Constant(1)))).format());
        // ... and still take further operands as a sum.
        Operation sum = Operation.sum(Operation.multiply(new Constant(2), new Trig(Trig.TrigKind.Sin, new Constant(50))));
        // Although sum was worked out when built, it stays an Operation that takes more operands.
        sum.addOperand(new Constant(1));
        // sin 50° has no exact value, so only the double 2·sin 50° + 1 is checked.
        assertEquals(2 * Math.sin(Math.toRadians(50)) + 1, sum.getValue(), 1e-12);
        // A root, a quotient and a negation stay as built until simplified.
        assertArrayEquals(new String[]{"<frac>", "6", "<over>", "<sqrt>", "25", "<\\sqrt>", "<\\frac>"},
                Operation.quotient(new Constant(6), Operation.power(new Constant(25), HALF)).format());
        // Negating zero is not dropped at build time; the "- 0" term stays until simplify runs.
        assertArrayEquals(new String[]{"x", "-", "0"}, Operation.sum(new Variable("x"), Operation.negate(new Constant(0))).format());
    }

    @Test
    public void substituteWorksInPlaceAndReturnsTheRoot() {
        Operation lhs = Operation.subtract(Operation.multiply(new Constant(2), new Variable("x")), new Variable("y"));
        // substitute returns the root of the tree, so the second call works on the same tree that
        // the first one changed.
        Expression root = lhs.substitute("x", new Constant(3)).substitute("y", new Constant(-1));
        assertSame(lhs, root);
        // The substituted −1 is bracketed because it follows a minus sign; 2·3 − (−1) = 7.
        assertArrayEquals(new String[]{"2", "·", "3", "-", "(", "-", "1", ")"}, lhs.format());
        assertEquals(7.0, lhs.getValue(), 0.0);

        // A lone variable is replaced, keeping its exponent.
        Expression square = new Variable("a", null, new Fraction(2)).substitute("a", new Constant(-3));
        // The exponent of the variable survives the replacement: (−3)² = 9.
        assertEquals(9.0, square.getValue(), 0.0);
        // A variable that has no value gives NaN rather than an exception.
        assertTrue(Double.isNaN(new Variable("a").getValue()));
    }

    @Test
    public void expandMultipliesOutSquares() {
        // (x − 2)² as the circle exercise builds it.
        Operation square = new Operation(new Variable("x"), Operation.Operator.Addition, new Fraction(2));
        square.add(Operation.negate(new Constant(2)));
        // (x − 2)² = x² − 2·2·x + 4 = x² − 4x + 4.
        square.expand();
        assertArrayEquals(new String[]{"x", "<sup>", "2", "<\\sup>", "-", "4", "x", "+", "4"}, square.format());
    }

    @Test
    public void coefficientOfReadsTheMultipliedOutPolynomial() {
        // Tangent from (2, 0) to the unit circle: 1·(a² + 1) − (−2a)² = −3a² + 1.
        Variable a = new Variable("a");
        // aSquare is a itself with exponent 2; it is the term whose coefficient is looked up.
        Variable aSquare = new Variable("a", null, new Fraction(2));
        Operation norm = new Operation(Operation.power(a, new Fraction(2)), Operation.Operator.Addition);
        norm.add(new Constant(1));
        // 1·(a² + 1) − (−2a)² = a² + 1 − 4a² = −3a² + 1 once multiplied out.
        Operation quadratic = Operation.plus(Operation.multiply(new Constant(1), norm),
                Operation.negate(Operation.power(Operation.multiply(new Constant(-2), a), new Fraction(2))));

        // The a² terms add up to 1 − 4 = −3.
        assertArrayEquals(new String[]{"-", "3"}, Operation.coefficientOf(quadratic, aSquare).format());
        // The multiplied-out form has no first-power a term, and here the lookup gives null.
        assertNull(Operation.coefficientOf(quadratic, a));
        // Removing every term in a leaves the constant term 1.
        assertArrayEquals(new String[]{"1"}, Operation.without(quadratic, "a").format());
    }

    @Test
    public void renderingUsesTheMarkupTokens() {
        Variable a = new Variable("a");
        a.setSubscript(new String[]{"1"});
        String[] tokens = a.format();
        assertArrayEquals(new String[]{"a", "<sub>", "1", "<\\sub>"}, tokens);
        // assertSame requires the very String instance of the literal, so comparing markup tokens
        // with == holds.
        assertSame("<sub>", tokens[1]);
        assertSame("<\\sub>", tokens[3]);

        Expression angle = Constant.fromValue(36.869897645844);
        angle.setDegrees(true);
        // 36.869897… is rounded to two places, and setDegrees(true) appends the "°" token.
        assertArrayEquals(new String[]{"36,87", "°"}, angle.format());
        // Inconsistent entries can give no number at all.
        assertArrayEquals(new String[]{"?"}, Constant.fromValue(Double.NaN).format());

        // Brackets go once the simplified result is a single term: |AB| = 4√2, not (4√2).
        Operation length = new Operation(Operation.power(new Constant(4), new Fraction(2)), Operation.Operator.Addition);
        length.add(Operation.power(new Constant(4), new Fraction(2)));
        // wrap brackets the sum before the root exponent is set; the bracket goes away once
        // simplify leaves a single term.
        length.wrap();
        length.setExponent(HALF);
        // 4² + 4² = 32 = 16·2, so √32 = 4√2.
        assertArrayEquals(new String[]{"4", "<sqrt>", "2", "<\\sqrt>"}, length.simplify().format());
        Operation bracket = Operation.sum(new Variable("x"), new Constant(1), new Constant(1));
        bracket.wrap();
        // 1 + 1 becomes 2, but x + 2 still has two terms, so the brackets stay.
        assertArrayEquals(new String[]{"(", "x", "+", "2", ")"}, bracket.simplify().format());
    }

    @Test
    public void triangleFormulasUseExactValuesOfStandardAngles() {
        // tg 60° is in the exact table as √3.
        assertArrayEquals(new String[]{"<sqrt>", "3", "<\\sqrt>"},
                new Trig(Trig.TrigKind.Tg, Trig.argumentOf(new Constant(60))).exactValue().format());
        // 50° is no table angle, so there is no exact value.
        assertNull(new Trig(Trig.TrigKind.Tg, new Constant(50)).exactValue());
        // c² = 3² + 5² − 2·3·5·cos 60° = 19
        assertArrayEquals(new String[]{"<sqrt>", "19", "<\\sqrt>"},
                LawOfCosines.side(new Constant(3), new Constant(5), new Constant(60)).format());
        // √(5² − 3²) = √(25 − 9) = √16 = 4.
        assertArrayEquals(new String[]{"4"}, Pythagoras.leg(new Constant(5), new Constant(3)).format());
        // 3² + 4² = 25 < 36 = 6², so the angle opposite the side 6 is obtuse.
        assertEquals(AngleType.Obtuse, LawOfCosines.angleTypeOf(3, 4, 6));
    }

    @Test
    public void mathUtilComparesWithATolerance() {
        // In doubles, 0.1 + 0.2 is 0.30000000000000004, which only a tolerance treats as 0.3.
        assertTrue(MathUtil.isEqual(0.1 + 0.2, 0.3));
        // acos(0.5) in degrees may miss 60 by rounding; the quotient still counts as the integer
        // 1.
        assertTrue(MathUtil.isInteger(Math.toDegrees(Math.acos(0.5)) / 60));
        // Within the tolerance the two are equal, so lessOrEqual holds and isLess does not.
        assertTrue(MathUtil.lessOrEqual(0.1 + 0.2, 0.3) && !MathUtil.isLess(0.1 + 0.2, 0.3));
    }
}
