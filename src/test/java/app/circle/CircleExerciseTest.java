/*
 * Unit tests for CircleExercise in its standard, general and tangent forms. Each test builds an
 * exercise through the exercise helper, which feeds property and value pairs to assign. Results
 * are then read back as rendered text, as a numeric value, as a tangent solver's slope, or as the
 * first step of a titled solution page. The inputs are small integers, so the circles, roots and
 * tangents come out exact.
 */
package app.circle;

import app.core.Assignment;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.core.shape.Numeric;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CircleExerciseTest
{
    /**
     * Values alternate between a Property and a number, and each assign must return null; the last
     * tests show that a refusal returns an Assignment instead.
     */
    private static CircleExercise exercise(final CircleExercise.Form form,final Object... values)
    {
        final CircleExercise exercise=new CircleExercise(form,new Numeric());

        // Stepping by two pairs each property with the value after it; an odd count of values
        // throws ArrayIndexOutOfBoundsException.
        for(int i=0;i<values.length;i+=2)
            assertNull(exercise.assign(((Property)values[i]).ordinal(),number(values[i+1])));

        return exercise;
    }

    private static Expression number(final Object value)
    {
        return value instanceof Expression?(Expression)value:new Constant((Integer)value);
    }

    private static String text(final CircleExercise exercise,final Property property)
    {
        return String.join("",exercise.getExpression(property.ordinal()).render());
    }

    private static double value(final CircleExercise exercise,final Property property)
    {
        return exercise.getExpression(property.ordinal()).getValue();
    }

    /**
     * The first step of the document's page with this title, as shown for a worked-out value.
     */
    private static String page(final CircleExercise exercise,final Property derived,final String title)
    {
        // Only the first step of the first page with a matching title is returned, and null when
        // no page has that title.
        for(final Solution solution : exercise.getSolutions(derived.ordinal()))
        {
            if(title.equals(solution.getTitle()))
                return String.join("",solution.getStep(0).getTokens());
        }

        return null;
    }

    @Test
    public void standardFormGivesGeneralFormAndMeasures()
    {
        final CircleExercise exercise=exercise(CircleExercise.Form.Standard,
            Property.CoefficientA,2,Property.CoefficientB,-3,Property.Radius,5);

        // With centre (2; −3) and r = 5, expanding (x−2)² + (y+3)² = 25 gives −4x + 6y and 4 + 9 −
        // 25 = −12; then d = 2·5, the perimeter is 2π·5 and the area is π·5².
        assertEquals("x<sup>2<\\sup>+y<sup>2<\\sup>-4x+6y-12=0",page(exercise,Property.CoefficientGeneralA,"Postać ogólna"));
        assertEquals("10",text(exercise,Property.Diameter));
        assertEquals("10π",text(exercise,Property.Perimeter));
        assertEquals("25π",text(exercise,Property.Area));
    }

    @Test
    public void generalFormGivesCentreAndRadius()
    {
        final CircleExercise exercise=exercise(CircleExercise.Form.General,
            Property.CoefficientGeneralA,4,Property.CoefficientGeneralB,-6,Property.CoefficientGeneralC,-12);

        // The expected values fit a = 4/2 = 2, b = −6/2 = −3 and r² = 2² + (−3)² − (−12) = 25.
        assertEquals("2",text(exercise,Property.CoefficientA));
        assertEquals("-3",text(exercise,Property.CoefficientB));
        assertEquals("5",text(exercise,Property.Radius));
        assertNotNull(page(exercise,Property.CoefficientA,"Postać kanoniczna"));
    }

    @Test
    public void tangentsFromAPointOutsideAndNoneFromInside()
    {
        // The point (2; 0) is at distance 2 from the unit circle's centre, so each tangent makes
        // 30° with the x-axis and has slope ±tan 30° = ±√3/3.
        final CircleExercise outside=exercise(CircleExercise.Form.Tangent,Property.CoefficientA,0,
            Property.CoefficientB,0,Property.Radius,1,Property.PointAX,2,Property.PointAY,0);

        // y = ±(√3/3)(x − 2)
        assertEquals(Math.sqrt(3)/3,outside.getFirstSolver().getSlope().getValue(),1e-9);
        assertEquals(-Math.sqrt(3)/3,outside.getSecondSolver().getSlope().getValue(),1e-9);

        // The point (1; 1) lies √2 from the centre, inside radius 5, so neither tangent solver
        // exists.
        final CircleExercise inside=exercise(CircleExercise.Form.Tangent,Property.CoefficientA,0,
            Property.CoefficientB,0,Property.Radius,5,Property.PointAX,1,Property.PointAY,1);

        assertNull(inside.getFirstSolver());
        assertNull(inside.getSecondSolver());
    }

    @Test
    public void theorySheetListsTheFormulas()
    {
        final CircleExercise exercise=exercise(CircleExercise.Form.Standard);
        // Index 4 holds the sheet of measure formulas, read here at steps 0 and 2; index 0 holds
        // the standard equation.
        final Solution circle=exercise.buildStepList().get(4);

        assertEquals("(x-a)<sup>2<\\sup>+(y-b)<sup>2<\\sup>=r<sup>2<\\sup>",
            String.join("",exercise.buildStepList().get(0).getStep(0).getTokens()));
        assertEquals("d=2r",String.join("",circle.getStep(0).getTokens()));
        assertEquals("P=πr<sup>2<\\sup>",String.join("",circle.getStep(2).getTokens()));
    }

    @Test
    public void missingCoordinateOfAPointHasTwoRoots()
    {
        final CircleExercise exercise=exercise(CircleExercise.Form.Standard,
            Property.CoefficientA,2,Property.CoefficientB,-3,Property.Radius,5,Property.PointX,5);

        // (5 − 2)² + (y + 3)² = 25 gives y = −7 or y = 1.
        assertEquals(-7,value(exercise,Property.PointY),1e-9);
        // The root −7 becomes the property's expression, and the second root, 1, is kept as an
        // extra result for the same property.
        assertTrue(exercise.hasResultAt(Property.PointY.ordinal()));
        assertEquals(1,exercise.getResultAt(Property.PointY.ordinal()).getValue(),1e-9);
    }

    @Test
    public void theQuadraticIsWrittenInTheSoughtUnknown()
    {
        // With centre (1; 2), r = 3 and x = 1, (y − 2)² = 9 expands to y² − 4y + 4 − 9, so y² − 4y
        // − 5 = 0.
        final CircleExercise exercise=exercise(CircleExercise.Form.Standard,
            Property.CoefficientA,1,Property.CoefficientB,2,Property.Radius,3,Property.PointX,1);
        final StringBuilder rows=new StringBuilder();

        for(final Step step : exercise.getSolutions(Property.PointY.ordinal()).get(0).getSteps())
            rows.append(String.join("",step.getTokens())).append('\n');

        // The newlines around the equation make it match a whole step rather than part of a longer
        // row; the joined rows serve as the failure message.
        assertTrue(rows.toString(),rows.toString().contains("\ny<sup>2<\\sup>-4y-5=0\n"));
    }

    @Test
    public void pointAtOneRadiusBesideTheCentreHasAVerticalTangent()
    {
        // For the unit circle and the point (1; 2), the line x = 1 touches at (1; 0). The other
        // line y − 2 = m(x − 1) is at distance 1 when (2 − m)² = 1 + m², so m = 3/4.
        final CircleExercise exercise=exercise(CircleExercise.Form.Tangent,Property.CoefficientA,0,
            Property.CoefficientB,0,Property.Radius,1,Property.PointAX,1,Property.PointAY,2);
        final FontWeight vertical=exercise.getSecondSolver();

        assertEquals(0.75,exercise.getFirstSolver().getSlope().getValue(),1e-9);
        // The vertical tangent has no slope; its getGeneralB is 0 and it is written through
        // verticalLine.
        assertEquals(0,vertical.getGeneralB().getValue(),1e-9);
        assertEquals("x=1",String.join("",vertical.verticalLine()));
    }

    @Test
    public void radiusFromAreaAndMeasuresOfZeroOrLessRefused()
    {
        // An area of 9π with the centre at the origin gives r² = 9, so r = 3.
        final CircleExercise exercise=exercise(CircleExercise.Form.Standard,Property.CoefficientA,0,
            Property.CoefficientB,0,Property.Area,Operation.multiply(new Constant(9),new Variable("π")));

        assertEquals("3",text(exercise,Property.Radius));

        for(final int radius : new int[] {-1,0})
        {
            // A refusal returns an Assignment with errors and leaves the radius derived from the
            // area unchanged.
            final Assignment refused=exercise.assign(Property.Radius.ordinal(),new Constant(radius));

            assertTrue(refused.hasErrors());
            assertEquals("3",text(exercise,Property.Radius));
        }
    }

    @Test
    public void negativeGeneralCoefficientAccepted()
    {
        // x² + y² + 6x + 5 = 0: centre (−3; 0), r = 2, though −6 < √(4C − B²).
        final CircleExercise exercise=exercise(CircleExercise.Form.General,
            Property.CoefficientGeneralB,0,Property.CoefficientGeneralC,5,Property.CoefficientGeneralA,-6);

        // The expected values fit a = −6/2 = −3, b = 0 and r² = 9 + 0 − 5 = 4.
        assertEquals("-3",text(exercise,Property.CoefficientA));
        assertEquals("2",text(exercise,Property.Radius));
    }
}
