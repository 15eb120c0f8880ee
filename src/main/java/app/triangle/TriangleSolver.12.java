package app.triangle;

import app.core.math.AngleType;
import app.core.math.Bounds;
import app.core.math.Constant;
import app.core.math.Variable;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;

/**
 * Derives triangle quantities and narrows the allowed range of an unknown side or other length
 * from whatever values are already known. Right-triangle rules apply only when kind is Right and
 * the figure is a RightTriangle. Isosceles rules apply only when triangleType is Isosceles and the
 * figure is an IsoscelesFigure.
 */
public class TriangleSolver extends TriangleBase {
    private Expression heightA;
    private Expression heightB;
    private Expression heightC;
    private Expression inradius;
    private Expression circumradius;
    private Expression thirdOtherValue;
    private AngleType kind;
    protected TriangleType triangleType;
    private Expression fourthOtherValue;
    private Expression medianA;
    private Expression medianB;
    private Expression medianC;
    private Expression sideCSegmentToSideA;
    private Expression sideCSegmentToSideB;
    TriangleFigure figure;
    private TrigCalculator calculator;
    private Variable builder;
    private Expression fifthOtherValue;
    private String label;
    private Expression sideA;
    private Expression sideB;
    private Expression sideC;
    private Expression firstOtherValue;
    private Expression secondOtherValue;


    /**
     * Undetermined applies when no special shape is known.
     */
    public enum TriangleType {
        Undetermined,
        Equilateral,
        Isosceles,
        HalfEquilateral,
        HalfSquare
    }


    // Inradius
    // ------------------------------------------------------------------------
    public void buildInradius() {
        // Uses r = 2 * Area / Perimeter and runs only for a right triangle with both area and
        // perimeter known. For a 3-4-5 triangle, area 6 and perimeter 12 give r = 1.
        Quantity r = Quantity.Inradius;

        // Inradius of right triangle from area and perimeter
        if (kind == AngleType.Right && figure instanceof RightTriangle &&
                area != null && perimeter != null) {
            RightTriangle rt = (RightTriangle) figure;

            startSolution(r.ordinal());
            Solution s = getSolution(r.ordinal());
            s.add(new Step(rt.inradiusFormula()));
            int[] vars = new int[2];
            vars[0] = Quantity.Area.ordinal();
            vars[1] = Quantity.Perimeter.ordinal();
            // The inputs are recorded before the substitution step, so the solution lists area and
            // perimeter as its sources.
            addInputs(r.ordinal(), vars);
            s.add(new Step(rt.inradiusSubstitution(area, perimeter)));
            Expression e = Operation.multiply(area, new Constant(2L));
            Operation op = new Operation(e, Operation.Operator.Division);
            // The perimeter is cloned before it becomes an operand of the division.
            op.addOperand(perimeter.clone());
            op.simplify();
            s.add(new Step(figure.resultEquation(r.ordinal(), op)));
            setProperty(r.ordinal(), op);
            finishSolution(r.ordinal());
        }
    }


    // Sine Rule
    // ------------------------------------------------------------------------
    public void buildSineRule(Quantity q) {
        // Any quantity other than SineAlpha or SineBeta is treated as the sine of Gamma.
        Expression expr = null;
        Quantity angle = null;
        boolean makeSupplement = false;

        if (q == Quantity.SineAlpha) {
            angle = Quantity.Alpha;
        } else if (q == Quantity.SineBeta) {
            angle = Quantity.Beta;
        } else {
            angle = Quantity.Gamma;
        }

        expr = valueAt(angle.ordinal());
        // Without the first angle value no solution is started.
        if (expr == null) {
            return;
        }

        startSolution(q.ordinal());

        int[] vals = new int[1];
        vals[0] = angle.ordinal();
        addInputReferences(q.ordinal(), vals, false);

        // A second angle value that is not supplementary to the first has its own sine
        Expression ang = getAngle(angle.ordinal());
        if (ang != null) {
            // A second angle value that does not add up to 180 with the first has a different
            // sine, so both sines are produced. With 30 and 150 the sines match and only one
            // result is kept; with 30 and 60 a note about two solutions is added and a second sine
            // follows.
            makeSupplement = !MathUtil.equal
                    (ang.getValue() + expr.getValue(), 180.0);
        }

        if (makeSupplement) {
            getSolution(q.ordinal()).add(new Step(builder.twoSolutionsNote()));
        }

        setSineForAngle(angle);
        calculator.setFunction(AngleUnit.Sine);
        calculator.setArgument(expr.clone());
        if (calculator.getResult() != null) {
            setProperty(q.ordinal(), calculator.getResult());
            appendSolution(q.ordinal(), calculator.getSolutionFor(AngleUnit.Sine.ordinal()));
        }

        if (makeSupplement) {
            // The calculator keeps state from the first call, so it is set up again from scratch
            // before the second angle is used as argument.
            setSineForAngle(angle);
            calculator.setFunction(AngleUnit.Sine);
            calculator.setArgument(ang.clone());
            if (calculator.getResult() != null) {
                // The second sine goes through setSineTerm, not setProperty, so the first result
                // stays the main property value.
                setSineTerm(q.ordinal(), calculator.getResult());
                appendSolution(q.ordinal(), calculator.getSolutionFor(AngleUnit.Sine.ordinal()));
            }
        }

        finishSolution(q.ordinal());
    }


    // Constrain angle value
    // ------------------------------------------------------------------------
    protected void constrainAngleValues
            (Quantity type, Expression init, Bounds bounds) {
        // Right-angled triangle
        if (kind == AngleType.Right && (figure instanceof RightTriangle)) {
            // Every bound below follows one rule. A lower bound moves up only when the reference
            // value is not below the candidate and the candidate is not below the current lower
            // bound. An upper bound moves down only under the mirror conditions. A candidate that
            // would exclude the reference, or widen the interval, is ignored.
            RightTriangle rt = (RightTriangle) figure;
            if (rt.getHypotenuseMedian() == type) {
                Expression expr1 = valueAt(rt.getFirstLeg().ordinal());
                Expression expr2 = valueAt(rt.getSecondLeg().ordinal());
                if (expr1 != null || expr2 != null) {
                    // The median to the hypotenuse equals half the hypotenuse, so it is at least
                    // half of whichever leg is known. With legs 3 and 4 the candidate is 1.5, and
                    // the median is 2.5.
                    double value = 0.5 *(expr1 != null ? expr1.getValue() :
                            expr2.getValue());

                    if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                            MathUtil.lessOrEqual(bounds.getLower(), value)) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(true);
                    }
                }

                expr1 = valueAt(rt.getMedianTo(rt.getFirstLeg()).ordinal());
                expr2 = valueAt(rt.getMedianTo(rt.getSecondLeg()).ordinal());
                if (expr1 != null || expr2 != null) {
                    double value = 0.5 *(expr1 != null ? expr1.getValue() :
                            expr2.getValue());

                    if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                            MathUtil.lessOrEqual(bounds.getLower(), value)) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(true);
                    }

                    // The median to the hypotenuse is capped by the median to a leg. Half of that
                    // median serves as its lower bound.
                    value = expr1 != null ? expr1.getValue() : expr2.getValue();
                    if (MathUtil.greaterOrEqual(bounds.getReference(), value) &&
                            MathUtil.greaterOrEqual(bounds.getUpper(), value)) {
                        bounds.setUpper(value);
                        bounds.setUpperInclusive(true);
                    }
                }

                expr1 = valueAt(rt.getHypotenuseHeight().ordinal());
                if (expr1 != null) {
                    double value = expr1.getValue();
                    // The median to the hypotenuse must be strictly greater than the height on it,
                    // so this lower bound is exclusive.
                    if (MathUtil.less(bounds.getReference(), value) &&
                            MathUtil.less(bounds.getLower(), value)) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(false);
                    }
                }
            }
            else {
                Expression expr1 = valueAt(rt.getHypotenuse().ordinal());
                Expression expr2 = valueAt(rt.getHypotenuseMedian().ordinal());
                Expression expr3 = valueAt(rt.getLegOf(type).ordinal());
                Expression expr4 = valueAt(rt.getOtherLeg(rt.getLegOf
                        (type)).ordinal());

                if (expr1 != null || expr2 != null) {
                    // The hypotenuse comes from itself, or as twice its median when only the
                    // median is known. With a hypotenuse of 5 the upper bound is 5 and the lower
                    // bound is 2.5.
                    double value = expr1 != null ? expr1.getValue() :
                            2.0 *expr2.getValue();

                    if (MathUtil.greaterOrEqual(bounds.getReference(), value) &&
                            MathUtil.greaterOrEqual(bounds.getUpper(), value)) {
                        bounds.setUpper(value);
                        bounds.setUpperInclusive(true);
                    }

                    double value2 = expr1 != null ? 0.5 *expr1.getValue() :
                            expr2.getValue();

                    if (MathUtil.lessOrEqual(bounds.getReference(), value2) &&
                            MathUtil.lessOrEqual(bounds.getLower(), value2)) {
                        bounds.setLower(value2);
                        bounds.setLowerInclusive(true);
                    }
                }

                if (expr3 != null) {
                    double value = 0.5 *expr3.getValue();
                    if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                            MathUtil.lessOrEqual(bounds.getLower(), value)) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(true);
                    }
                }

                if (expr4 != null) {
                    double value = expr4.getValue();
                    if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                            MathUtil.lessOrEqual(bounds.getLower(), value)) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(true);
                    }
                }
            }
        }

        // Isosceles triangle
        if (triangleType == TriangleType.Isosceles && (figure instanceof IsoscelesFigure)) {
            // The isosceles checks run after the right-triangle ones and can tighten the same
            // bounds further.
            IsoscelesFigure isof = (IsoscelesFigure) figure;

            if (type == isof.getLegMedian()) {
                Expression expr1 = valueAt(isof.getLegHeight().ordinal());
                if (expr1 != null) {
                    double value = expr1.getValue();
                    if (MathUtil.less(bounds.getReference(), value) &&
                            MathUtil.less(bounds.getLower(), value)) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(false);
                    }
                }

                expr1 = valueAt(isof.getBaseMedian().ordinal());
                if (expr1 == null) {
                    expr1 = valueAt(isof.getBaseHeight().ordinal());
                }

                if (expr1 != null) {
                    double d = 0.5 *expr1.getValue();
                    if (MathUtil.lessOrEqual(bounds.getReference(), d) &&
                            MathUtil.lessOrEqual(bounds.getLower(), d)) {
                        bounds.setLower(d);
                        bounds.setLowerInclusive(true);
                    }
                }

                expr1 = valueAt(isof.getLeg().ordinal());
                if (expr1 != null) {
                    // Bounds in terms of the leg are 0.5 to 1.5 times its length. With a leg of 4
                    // the interval is [2, 6].
                    double d = 1.5 *expr1.getValue();
                    if (MathUtil.greaterOrEqual(bounds.getReference(), d) &&
                            MathUtil.greaterOrEqual(bounds.getUpper(), d)) {
                        bounds.setUpper(d);
                        bounds.setUpperInclusive(true);
                    }

                    d = 0.5 *expr1.getValue();
                    if (MathUtil.lessOrEqual(bounds.getReference(), d) &&
                            MathUtil.lessOrEqual(bounds.getLower(), d)) {
                        bounds.setLower(d);
                        bounds.setLowerInclusive(true);
                    }
                }

                expr1 = valueAt(isof.getBase().ordinal());
                if (expr1 != null) {
                    // With a base of 4 this lower bound is 3.
                    double d = 0.75 *expr1.getValue();
                    if (MathUtil.lessOrEqual(bounds.getReference(), d) &&
                            MathUtil.lessOrEqual(bounds.getLower(), d)) {
                        bounds.setLower(d);
                        bounds.setLowerInclusive(true);
                    }
                }
            }
            else {
                // For a quantity other than the leg median, the upper bounds are the leg itself
                // and twice the leg median.
                Expression expr2 = valueAt(isof.getLeg().ordinal());
                if (expr2 != null) {
                    double d = expr2.getValue();
                    if (MathUtil.greaterOrEqual(bounds.getReference(), d) &&
                            MathUtil.greaterOrEqual(bounds.getUpper(), d)) {
                        bounds.setUpper(d);
                        bounds.setUpperInclusive(true);
                    }
                }

                Expression expr3 = valueAt(isof.getLegMedian().ordinal());
                if (expr3 != null) {
                    double d = 2.0 *expr3.getValue();
                    if (MathUtil.greaterOrEqual(bounds.getReference(), d) &&
                            MathUtil.greaterOrEqual(bounds.getUpper(), d)) {
                        bounds.setUpper(d);
                        bounds.setUpperInclusive(true);
                    }
                }
            }
        }
    }

    // Constrain side value
    // ------------------------------------------------------------------------
    protected void constrainSideValues
            (Quantity type, Expression init, Bounds bounds) {
        // For SideA, SideB or SideC, expr1 and expr2 hold the other two sides, height1 and height2
        // the heights on those sides, and height3 the height on the requested side; the medians
        // follow the same pattern. For any other quantity all of these stay null, and only the
        // perimeter and circumradius bounds below apply.
        Quantity type1 = null;
        Quantity type2 = null;
        Expression expr1 = null;
        Expression expr2 = null;
        Expression height1 = null;
        Expression height2 = null;
        Expression height3 = null;
        Expression median1 = null;
        Expression median2 = null;
        Expression median3 = null;
        Expression se = this.sideCSegmentToSideA;
        Expression sf = this.sideCSegmentToSideB;

        if (type == Quantity.SideA) {
            type1 = Quantity.SideB;
            type2 = Quantity.SideC;
            expr1 = this.sideB;
            expr2 = this.sideC;

            height1 = this.heightB;
            height2 = this.heightC;
            height3 = this.heightA;

            median1 = this.medianB;
            median2 = this.medianC;
            median3 = this.medianA;
        }
        else if (type == Quantity.SideB) {
            type1 = Quantity.SideA;
            type2 = Quantity.SideC;
            expr1 = this.sideA;
            expr2 = this.sideC;

            height1 = this.heightA;
            height2 = this.heightC;
            height3 = this.heightB;

            median1 = this.medianA;
            median2 = this.medianC;
            median3 = this.medianB;
        }
        else if (type == Quantity.SideC) {
            type1 = Quantity.SideA;
            type2 = Quantity.SideB;
            expr1 = this.sideA;
            expr2 = this.sideB;

            height1 = this.heightA;
            height2 = this.heightB;
            height3 = this.heightC;

            median1 = this.medianA;
            median2 = this.medianB;
            median3 = this.medianC;
        }

        // Right-angled triangle
        if (kind == AngleType.Right && (figure instanceof RightTriangle)) {
            RightTriangle rt = (RightTriangle) figure;

            if (expr1 != null || expr2 != null) {
                double value = expr1 != null ? expr1.getValue() :
                        expr2.getValue();
                // type1 is rebound to whichever side supplied value, so the hypotenuse test below
                // compares against that side.
                type1 = expr1 != null ? type1 : type2;

                // The hypotenuse is not shorter than another side
                if (rt.getHypotenuse() == type &&
                        MathUtil.lessOrEqual(bounds.getReference(), value) &&
                        MathUtil.lessOrEqual(bounds.getLower(), value)) {
                    bounds.setLower(value);
                    bounds.setLowerInclusive(true);
                }

                // A leg is not longer than the hypotenuse
                else if (rt.getHypotenuse() == type1 &&
                        MathUtil.greaterOrEqual(bounds.getReference(), value) &&
                        MathUtil.greaterOrEqual(bounds.getUpper(), value)) {
                    bounds.setUpper(value);
                    bounds.setUpperInclusive(true);
                }
            }

            // Specified side is Hypotenuse
            if (rt.getHypotenuse() == type) {
                // Hypotenuse > height * 2
                if (height3 != null) {
                    double value = height3.getValue() * 2.0;
                    if (bounds.getReference() < value &&
                            bounds.getLower() < value) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(false);
                    }
                }

                // Hypotenuse > 2 * sqrt(area)
                if (this.area != null) {
                    // Area is at most a quarter of the hypotenuse squared, which gives this strict
                    // lower bound. For a 3-4-5 triangle the area is 6 and the bound is about 4.90,
                    // below 5.
                    double value = MathUtil.pow(this.area.getValue(), 0.5) *2.0;
                    if (bounds.getReference() < value &&
                            bounds.getLower() < value) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(false);
                    }
                }

                if (median1 != null || median2 != null) {
                    double value = median1 != null ? median1.getValue() :
                            median2.getValue();

                    if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                            MathUtil.lessOrEqual(bounds.getLower(), value)) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(true);
                    }

                    value = (median1 != null ? median1.getValue() :
                            median2.getValue()) *2.0;

                    if (MathUtil.greaterOrEqual(bounds.getReference(), value) &&
                            MathUtil.greaterOrEqual(bounds.getUpper(), value)) {
                        bounds.setUpper(value);
                        bounds.setUpperInclusive(true);
                    }
                }

                if (se != null || sf != null) {
                    // Hypotenuse is the sum of its segments
                    double value = (se != null ? se.getValue() : 0.0) +
                            (sf != null ? sf.getValue() : 0.0);
                    if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                            MathUtil.lessOrEqual(bounds.getLower(), value)) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(true);
                    }
                }
            }

            // Other side
            else {
                if (median3 != null) {
                    double value = median3.getValue() *2.0;
                    if (MathUtil.greaterOrEqual(bounds.getReference(), value) &&
                            MathUtil.greaterOrEqual(bounds.getUpper(), value)) {
                        bounds.setUpper(value);
                        bounds.setUpperInclusive(true);
                    }
                }

                Expression expr3 = valueAt(rt.getHypotenuseMedian().ordinal());
                if (expr3 != null) {
                    double value = expr3.getValue() *2.0;
                    if (MathUtil.greaterOrEqual(bounds.getReference(), value) &&
                            MathUtil.greaterOrEqual(bounds.getUpper(), value)) {
                        bounds.setUpper(value);
                        bounds.setUpperInclusive(true);
                    }
                }

                Expression expr4 = valueAt(rt.getMedianTo(rt.getOtherLeg(type)).ordinal());
                if (expr4 != null) {
                    double value = expr4.getValue();
                    if (MathUtil.greaterOrEqual(bounds.getReference(), value) &&
                            MathUtil.greaterOrEqual(bounds.getUpper(), value)) {
                        bounds.setUpper(value);
                        bounds.setUpperInclusive(true);
                    }
                }

                // A leg is not shorter than the hypotenuse segment next to it
                if (rt.getFirstLeg() == type) {
                    if (se != null) {
                        double value = se.getValue();

                        if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                                MathUtil.lessOrEqual(bounds.getLower(), value)) {
                            bounds.setLower(value);
                            bounds.setLowerInclusive(true);
                        }
                    }
                }
                else if (rt.getSecondLeg() == type) {
                    if (sf != null) {
                        double value = sf.getValue();

                        if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                                MathUtil.lessOrEqual(bounds.getLower(), value)) {
                            bounds.setLower(value);
                            bounds.setLowerInclusive(true);
                        }
                    }
                }
            }

            if (inradius != null) {
                // If specified side is Hypotenuse
                if (rt.getHypotenuse() == type) {
                    // Hypotenuse > 2r * (1+sq2)
                    double value = inradius.getValue() *2.0 /
                            (MathUtil.pow(2.0, 0.5) - 1.0);

                    if (bounds.getReference() < value && bounds.getLower() < value) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(false);
                    }
                }

                else {
                    // Leg >= 2 * r
                    double value = inradius.getValue() *2.0;
                    if (bounds.getReference() <= value && bounds.getLower() <= value) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(true);
                    }
                }
            }
        }

        // isIsosceles is computed once and used twice: once for the isosceles branch, and once to
        // decide below whether height bounds are strict.
        boolean isIsosceles = false;
        if (this.triangleType == TriangleType.Isosceles  && (figure instanceof IsoscelesFigure)) {
            isIsosceles = true;
        }

        // Isosceles triangle
        if (isIsosceles) {
            IsoscelesFigure isof = (IsoscelesFigure) this.figure;

            // The rules below apply to a leg; the else branch handles the base.
            if (type != isof.getBase()) {
                // Leg >= half the base
                Expression expr = valueAt(isof.getBase().ordinal());
                if (expr != null) {
                    double value = expr.getValue() /2.0;

                    if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                            MathUtil.lessOrEqual(bounds.getLower(), value)) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(true);
                    }
                }
                // Leg > sqrt(2 * area)
                if (this.area != null) {
                    double value = MathUtil.pow(2.0 *this.area.getValue(), 0.5);
                    if (bounds.getReference() < value &&
                            bounds.getLower() < value) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(false);
                    }
                }

                expr = valueAt(isof.getBaseHeight().ordinal());
                if (expr != null) {
                    double d = expr.getValue();
                    if (MathUtil.lessOrEqual(bounds.getReference(), d) &&
                            MathUtil.lessOrEqual(bounds.getLower(), d)) {
                        bounds.setLower(d);
                        bounds.setLowerInclusive(true);
                    }
                }

                expr = valueAt(isof.getLegMedian().ordinal());
                if (expr != null) {
                    // A leg lies between 2/3 and 2 times the median to a leg. With a median of 3
                    // the interval is [2, 6].
                    double value = 2.0 / 3.0 * expr.getValue();
                    if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                            MathUtil.lessOrEqual(bounds.getLower(), value)) {
                        bounds.setLower(value);
                        bounds.setLowerInclusive(true);
                    }

                    value = expr.getValue() *2.0;
                    if (MathUtil.greaterOrEqual(bounds.getReference(), value) &&
                            MathUtil.greaterOrEqual(bounds.getUpper(), value)) {
                        bounds.setUpper(value);
                        bounds.setUpperInclusive(true);
                    }
                }

            }
            else {
                // Base <= median to a leg * 4 / 3
                Expression expr = valueAt(isof.getLegMedian().ordinal());

                if (expr != null) {
                    // With a leg median of 3 the base is capped at 4.
                    double value = 4.0 / 3.0 * expr.getValue();
                    if (MathUtil.greaterOrEqual(bounds.getReference(), value) &&
                            MathUtil.greaterOrEqual(bounds.getUpper(), value)) {
                        bounds.setUpper(value);
                        bounds.setUpperInclusive(true);
                    }
                }
            }
        }

        // Side length between the difference and the sum of the other sides
        if (expr1 != null && expr2 != null) {
            // This is the triangle inequality: the side lies within [|b - c|, b + c]. With other
            // sides 3 and 4 the range is [1, 7].
            double value = expr1.getValue() + expr2.getValue();

            if (MathUtil.greaterOrEqual(bounds.getReference(), value) &&
                    MathUtil.greaterOrEqual(bounds.getUpper(), value)) {
                bounds.setUpper(value);
                bounds.setUpperInclusive(true);
            }

            value = Math.abs(expr1.getValue() - expr2.getValue());
            if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                    MathUtil.lessOrEqual(bounds.getLower(), value)) {
                bounds.setLower(value);
                bounds.setLowerInclusive(true);
            }
        }

        // Side length <= half the perimeter
        if (this.perimeter != null) {
            // With a perimeter of 12 no side exceeds 6.
            double value = this.perimeter.getValue() /2.0;

            if (MathUtil.greaterOrEqual(bounds.getReference(), value) &&
                    MathUtil.greaterOrEqual(bounds.getUpper(), value)) {
                bounds.setUpper(value);
                bounds.setUpperInclusive(true);
            }
        }

        // Side length >= half the perimeter minus another side
        if (this.perimeter != null && (expr1 != null || expr2 != null)) {
            // This is p/2 minus one known side, using expr1 when it exists. For 3-4-5 with p = 12,
            // side 5 gets a lower bound of 6 - 3 = 3.
            double value = expr1 != null ?
                    this.perimeter.getValue() /2.0 - expr1.getValue() :
                    this.perimeter.getValue() /2.0 - expr2.getValue();

            if (MathUtil.lessOrEqual(bounds.getReference(), value) &&
                    MathUtil.lessOrEqual(bounds.getLower(), value)) {
                bounds.setLower(value);
                bounds.setLowerInclusive(true);
            }
        }

        // Outside the isosceles case a side must strictly exceed the heights on the other sides.
        // The isosceles case accepts equality, so the lower bound there is inclusive.
        boolean upperLess = !isIsosceles;

        // Side length >= heights on the other sides
        if (height1 != null) {
            double value1 = height1.getValue();

            if (upperLess) {
                if (bounds.getReference() < value1 &&
                        bounds.getLower() < value1) {
                    bounds.setLower(value1);
                    bounds.setLowerInclusive(false);
                }
            }
            else {
                if (MathUtil.lessOrEqual(bounds.getReference(), value1) &&
                        MathUtil.lessOrEqual(bounds.getLower(), value1)) {
                    bounds.setLower(value1);
                    bounds.setLowerInclusive(true);
                }
            }
        }

        if (height2 != null) {
            double value2 = height2.getValue();

            if (upperLess) {
                if (bounds.getReference() < value2 &&
                        bounds.getLower() < value2) {
                    bounds.setLower(value2);
                    bounds.setLowerInclusive(false);
                }
            }
            else {
                if (MathUtil.lessOrEqual(bounds.getReference(), value2) &&
                        MathUtil.lessOrEqual(bounds.getLower(), value2)) {
                    bounds.setLower(value2);
                    bounds.setLowerInclusive(true);
                }
            }
        }

        // Side length is bounded by twice the circumradius
        if (this.circumradius != null) {
            double d = this.circumradius.getValue() *2.0;

            // A side cannot exceed the diameter 2R. This upper bound is exclusive and uses
            // MathUtil.greater, so a value equal to 2R does not move it.
            if (MathUtil.greater(bounds.getReference(), d) &&
                    MathUtil.greater(bounds.getUpper(), d)) {
                bounds.setUpper(d);
                bounds.setUpperInclusive(false);
            }
        }
    }

    // Inradius from the sides
    // ------------------------------------------------------------------------
    public void buildCircumradius() {
        // The result is stored under Quantity.Inradius. It needs the hypotenuse and both legs,
        // otherwise nothing is started.
        Quantity r = Quantity.Inradius;

        // Inradius of right triangle
        if (kind == AngleType.Right && figure instanceof RightTriangle) {
            RightTriangle rt = (RightTriangle) figure;
            Expression expr1 = this.valueAt(rt.getHypotenuse().ordinal());
            Expression expr2 = this.valueAt(rt.getFirstLeg().ordinal());
            Expression expr3 = this.valueAt(rt.getSecondLeg().ordinal());

            if (expr1 != null && expr2 != null && expr3 != null) {
                startSolution(r.ordinal());
                Solution s = getSolution(r.ordinal());
                s.add(new Step(rt.inradiusSidesFormula()));
                int[] vars = new int[3];
                vars[0] = Quantity.SideA.ordinal();
                vars[1] = Quantity.SideB.ordinal();
                // Inputs are listed as SideA, SideB and SideC whichever of them is the hypotenuse,
                // while the substitution passes the hypotenuse first.
                vars[2] = Quantity.SideC.ordinal();
                addInputs(r.ordinal(), vars);
                s.add(new Step(rt.inradiusSidesSubstitution(expr1, expr2, expr3)));

                // (leg + leg - hypotenuse) / 2
                Expression e = Operation.add(expr2, expr3,
                        Operation.negate(expr1));
                e = Operation.multiply(e, new Constant(1L, 2L));
                s.add(new Step(figure.resultEquation(r.ordinal(), e)));
                setProperty(r.ordinal(), e);
                finishSolution(r.ordinal());
            }
        }
    }

    /**
     * Computes the sine of an angle as the opposite side divided by 2R. SineAlpha maps to SideA,
     * SineBeta to SideB, and anything else to SideC.
     */
    public void buildCircumradiusSine(Quantity q) {
        Quantity side = null;

        if (q == Quantity.SineAlpha) {
            side = Quantity.SideA;
        }
        else if (q == Quantity.SineBeta) {
            side = Quantity.SideB;
        }
        else {
            side = Quantity.SideC;
        }

        Expression expr = this.valueAt(side.ordinal());
        // Nothing is started unless both the circumradius and the side are known, so no empty
        // solution is left behind.
        if (circumradius == null || expr == null) {
            return;
        }

        startSolution(q.ordinal());  // sin A = a / 2R formula
        Solution s = getSolution(q.ordinal());
        s.add(new Step(figure.lawOfSinesFormula(side.ordinal())));
        s.add(new Step(figure.sineFormula(q.ordinal())));
        int[] vals = new int[2];
        vals[0] = side.ordinal();
        vals[1] = Quantity.Circumradius.ordinal();
        addInputs(q.ordinal(), vals);
        s.add(new Step(figure.sineSubstitution(q.ordinal(), expr, circumradius)));

        // The side is cloned before the division. With a = 5 and R = 2.5 the sine is 1.
        expr = Operation.divide(expr.clone(),
                Operation.multiply(new Constant(2L), circumradius));
        expr.simplify();
        s.add(new Step(figure.resultEquation(q.ordinal(), expr)));
        setProperty(q.ordinal(), expr);

        finishSolution(q.ordinal());

    }


}
