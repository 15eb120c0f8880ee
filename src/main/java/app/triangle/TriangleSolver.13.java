package app.triangle;

import app.core.Assignment;
import app.core.math.AngleType;
import app.core.math.Bounds;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Trig;
import app.core.math.Variable;
import app.core.rules.Equation;
import app.core.rules.EquationFactory;
import app.core.rules.RuleKind;
import java.util.ArrayList;
import java.util.Arrays;

public class TriangleSolver extends BaseSolver {

    private Expression betaAngle;
    private Expression gammaAngle;
    private Expression heightA;
    private Expression heightB;
    private Expression heightC;
    private Expression inradius;
    private Expression circumradius;
    private Expression circumradius2;
    private AngleType kind;
    protected TriangleSolver.TriangleType triangleType;
    private Expression sineAlpha;
    private Expression sineBeta;
    private Expression sineThird;
    private Expression sineAlpha2;
    private Expression sineBeta2;
    private Expression sineGamma;
    private Expression cosineAlpha;
    private Expression cosineBeta;
    private Expression cosineGamma;
    private Expression area;
    private Expression medianA;
    private Expression medianB;
    private Expression exradius;
    private Expression sideCSegmentToSideA;
    private Expression sideCSegmentToSideB;
    Figure figure;
    private Quantity mainAngle;
    private Variable builder;
    private Expression altitudeFactor;
    private Expression sideA;
    private Expression sideB;
    private Expression sideC;
    private Expression sideA2;
    private Expression sideB2;
    private Expression sideC2;
    private Expression alphaAngle;
    private Expression betaAngle2;
    private Expression gammaAngle2;
    private Expression alphaAngle2;
    private final RuleSet problemType;

    /**
     * Narrows the bounds of one sine from the other two angles and sines. A quantity other than
     * the three sines leaves every reference null, so only the reset to [0, 1) can apply.
     */
    protected void propagateSineLaw(Quantity quantity, Expression value, Bounds bounds) {
        Expression firstAngle = null;
        Expression secondAngle = null;
        Expression firstSine = null;
        Expression secondSine = null;
        if (quantity == Quantity.SineAlpha) {
            firstAngle = this.betaAngle2;
            secondAngle = this.gammaAngle2;
            firstSine = this.sineBeta;
            secondSine = this.sineThird;
        } else if (quantity == Quantity.SineBeta) {
            firstAngle = this.alphaAngle;
            secondAngle = this.gammaAngle2;
            firstSine = this.sineAlpha;
            secondSine = this.sineThird;
        } else if (quantity == Quantity.SineGamma) {
            firstAngle = this.alphaAngle;
            secondAngle = this.betaAngle2;
            firstSine = this.sineAlpha;
            secondSine = this.sineBeta;
        }

        // An upper end of 0 or above 1 is no usable sine range, so it is replaced by [0, 1).
        if (MathUtil.isEqual(bounds.getUpper(), 0.0D) || MathUtil.isGreater(bounds.getUpper(), 1.0D)) {
            bounds.setLower(0.0D);
            bounds.setLowerInclusive(true);
            bounds.setUpper(1.0D);
            bounds.setUpperInclusive(false);
        }

        double limit;
        // A missing angle counts as 0. Example: known angles of 100° and 50° leave 30°, capping
        // the sine at sin 30° = 0.5. A remainder of 90° or more gives no cap, since the sine can
        // still reach 1.
        if (firstAngle != null || secondAngle != null) {
            limit = 180.0D;
            if (firstAngle != null) {
                limit -= firstAngle.getValue();
            } else {
                limit -= 0.0D;
            }

            if (secondAngle != null) {
                limit -= secondAngle.getValue();
            } else {
                limit -= 0.0D;
            }

            // an acute remaining angle bounds the sine from above
            if (MathUtil.isLess(limit, 90.0D)) {
                bounds.setUpper(Math.sin(Math.toRadians(limit)));
                bounds.setUpperInclusive(true);
            }
        }

        // Example: 3√3/2 ≈ 2.598, so known sines of 0.9 and 0.8 leave ≈ 0.898. The cap only
        // applies when both ends of the range lie above that remainder.
        if (firstSine != null || secondSine != null) {
            // the sines of a triangle's angles sum to at most 3 * sqrt(3) / 2
            limit = MathUtil.pow(3.0D, 0.5D) * 3.0D / 2.0D;
            if (firstSine != null) {
                limit -= firstSine.getValue();
            } else {
                limit -= 0.0D;
            }

            if (secondSine != null) {
                limit -= secondSine.getValue();
            } else {
                limit -= 0.0D;
            }

            if (MathUtil.isGreater(bounds.getUpper(), limit) && MathUtil.isGreater(bounds.getLower(), limit)) {
                bounds.setUpper(limit);
                bounds.setUpperInclusive(false);
            }
        }

    }

    @Override
    public void clear() {
        this.sideA = null;
        this.sideB = null;
        this.sideC = null;
        this.areaValue = null;
        this.secondaryValue = null;
        // Equilateral, half-equilateral and half-square rule sets keep alpha and this beta across
        // a clear.
        if (this.problemType != RuleSet.EquilateralTriangle && this.problemType != RuleSet.HalfEquilateralTriangle && this.problemType != RuleSet.HalfSquareTriangle) {
            this.alphaAngle = null;
        }

        if (this.problemType != RuleSet.EquilateralTriangle && this.problemType != RuleSet.HalfEquilateralTriangle && this.problemType != RuleSet.HalfSquareTriangle) {
            this.betaAngle2 = null;
        }

        // The third angle is reset only for these four rule sets and survives a clear under any
        // other.
        if (this.problemType == RuleSet.Triangle || this.problemType == RuleSet.IsoscelesTriangle || this.problemType == RuleSet.SineTheorem || this.problemType == RuleSet.CosineTheorem) {
            this.gammaAngle2 = null;
        }

        this.heightA = null;
        this.heightB = null;
        this.heightC = null;
        this.inradius = null;
        this.circumradius = null;
        this.mainAngle = null;
        this.sineAlpha = null;
        this.sineBeta = null;
        this.sineThird = null;
        this.cosineAlpha = null;
        this.cosineBeta = null;
        this.cosineGamma = null;
        this.alphaAngle2 = null;
        this.betaAngle = null;
        this.gammaAngle = null;
        this.sineAlpha2 = null;
        this.sineBeta2 = null;
        this.sineGamma = null;
        this.sideA2 = null;
        this.sideB2 = null;
        this.sideC2 = null;
        this.circumradius2 = null;
        this.area = null;
        this.medianA = null;
        this.medianB = null;
        this.exradius = null;
        this.altitudeFactor = null;
        this.sideCSegmentToSideA = null;
        this.sideCSegmentToSideB = null;
        // The subclass fields are reset first, then the base state.
        super.clear();
    }

    /**
     * Only acts on a right triangle whose figure is a RightTriangle, and only when both the area
     * and the angle paired with the target are known.
     */
    public void solveRightByHeight(Quantity quantity) {
        if (this.kind == AngleType.Right && this.figure instanceof RightTriangle) {
            RightTriangle rightTriangle = (RightTriangle) this.figure;
            Quantity angle = rightTriangle.angleFor(quantity);
            Expression angleValue = this.valueAt(angle.ordinal());
            if (this.areaValue != null && angleValue != null) {
                int index = quantity.ordinal();
                this.startSolution(index);
                Solution solution = this.solutionFor(index);
                solution.add(new Step(rightTriangle.describeTarget(index)));
                solution.add(new Step(rightTriangle.describeAreaFormula(index)));
                // The target is recorded as depending on the area and the paired angle.
                this.setDependencies(index, new int[]{Quantity.Area.ordinal(), angle.ordinal()});
                solution.add(new Step(rightTriangle.describeAreaSubstitution(index, this.areaValue, angleValue)));
                solution.add(new Step(rightTriangle.describeAreaSolution(index, this.areaValue, angleValue, true)));
                Operation argument = Trig.angleArgument(angleValue);
                Trig tangent = new Trig(Trig.TrigKind.Tg, argument);
                // The result is built from twice the area, the 1/2 divisor and the tangent of the
                // angle, and it is simplified before it is stored.
                Operation result = new Operation(Operation.multiply(this.areaValue, new Constant(2L)), Operation.Operator.Division, new Fraction(1L, 2L));
                result.appendOperand(tangent);
                result.simplify();
                this.setProperty(index, result);
                solution.add(new Step(this.figure.describeResult(index, result)));
                this.finishSolution(index);
            }

        }
    }

    /**
     * Finds one sine from the ratio of sides to sines: sin = side · otherSine / otherSide.
     * Example: side 3, other side 6 and other sine 0.8 give 0.4. Any quantity other than SineAlpha
     * or SineBeta maps to SideC. Nothing happens unless all three inputs are known.
     */
    public void applySineRule(Quantity sine, Quantity otherSine) {
        Quantity side;
        if (sine == Quantity.SineAlpha) {
            side = Quantity.SideA;
        } else if (sine == Quantity.SineBeta) {
            side = Quantity.SideB;
        } else {
            side = Quantity.SideC;
        }

        Quantity otherSide;
        if (otherSine == Quantity.SineAlpha) {
            otherSide = Quantity.SideA;
        } else if (otherSine == Quantity.SineBeta) {
            otherSide = Quantity.SideB;
        } else {
            otherSide = Quantity.SideC;
        }

        Expression otherSineValue = this.valueAt(otherSine.ordinal());
        Expression sideValue = this.valueAt(side.ordinal());
        Expression otherSideValue = this.valueAt(otherSide.ordinal());
        if (otherSineValue != null && sideValue != null && otherSideValue != null) {
            int index = sine.ordinal();
            this.startSolution(index);
            Solution solution = this.solutionFor(index);
            solution.add(new Step(this.figure.describeSideRatio(side.ordinal(), otherSide.ordinal())));
            solution.add(new Step(this.figure.describeSineRatio(sine.ordinal(), otherSine.ordinal())));
            this.setDependencies(index, new int[]{otherSine.ordinal(), side.ordinal(), otherSide.ordinal()});
            solution.add(new Step(this.figure.describeSineSubstitution(sine.ordinal(), otherSine.ordinal(), sideValue, otherSideValue, otherSineValue)));
            Expression result = Operation.divide(Operation.multiply(sideValue, otherSineValue), otherSideValue.clone());
            result.simplify();
            solution.add(new Step(this.figure.describeResult(index, result)));
            this.setProperty(index, result);
            this.finishSolution(index);
        }

    }

    /**
     * Builds an assignment labelled by its index and lets the constraint logic fill in the value
     * and bounds.
     */
    protected Assignment createComponent(int index, Expression value, Bounds bounds) {
        Assignment assignment = new Assignment(index, Format.labelOf(index));
        return this.applyConstraint(index, value, bounds, assignment);
    }

    /**
     * The incircle touches the legs at distance r from the right-angle vertex, so a leg is r plus
     * the tangent segment from its other end. That segment is the auxiliary triangle's SideB, with
     * r opposite half the angle at that vertex. Example: r = 1 and an angle of 60° give 1 / tan
     * 30° ≈ 1.732, so the leg is ≈ 2.732.
     */
    public void solveRightByInradius(Quantity leg) {
        if (this.kind == AngleType.Right && this.figure instanceof RightTriangle) {
            RightTriangle rightTriangle = (RightTriangle) this.figure;

            Quantity angle;
            MedianCase construction;
            // Leg A pairs with beta and any other leg pairs with alpha, because a leg ends at the
            // vertex of that angle.
            if (leg == rightTriangle.legA()) {
                angle = rightTriangle.angleBeta();
                construction = MedianCase.RightTriangleByInradiusAndBeta;
            } else {
                angle = rightTriangle.angleAlpha();
                construction = MedianCase.RightTriangleByInradiusAndAlpha;
            }

            Expression angleValue = this.valueAt(angle.ordinal());
            if (this.inradius != null && angleValue != null) {
                TriangleSolver auxiliary = this.buildInradiusTriangle(leg);
                if (auxiliary != null) {
                    auxiliary.setConstruction(construction);
                    int index = leg.ordinal();
                    Quantity target = Quantity.SideB;
                    auxiliary.markTarget(target);
                    // Solving stays off while the inradius is seeded; only setting the half angle
                    // triggers the solve for SideB.
                    auxiliary.setSolvingEnabled(false);
                    auxiliary.computeProperty(Quantity.SideA.ordinal(), this.inradius);
                    auxiliary.setSolvingEnabled(true);
                    // The auxiliary alpha is half the known angle.
                    auxiliary.computeProperty(Quantity.Alpha.ordinal(), Operation.multiply(angleValue, new Constant(1L, 2L)));
                    // If the auxiliary cannot reach its target, no solution is started and nothing
                    // is stored.
                    if (auxiliary.valueAt(target.ordinal()) != null) {
                        this.startSolution(index);
                        Solution solution = this.solutionFor(index);
                        auxiliary.completeValue(target.ordinal());
                        this.attachAuxiliaryData(index, auxiliary.auxiliaryDataFor(target.ordinal()));
                        this.setDependencies(index, new int[]{Quantity.Inradius.ordinal(), angle.ordinal()});
                        Equation equation = EquationFactory.create(this.applyPrimaryMethod(construction).ordinal(), new ArrayList(Arrays.asList(Quantity.Inradius.ordinal(), angle.ordinal())), new ArrayList(Arrays.asList(index)), RuleKind.TrigonometricFunction);
                        solution.insert(0, new Step(equation));
                        // The leg is the tangent segment plus the inradius.
                        Expression result = Operation.add(auxiliary.valueAt(target.ordinal()), this.inradius);
                        this.mergeSolution(index, auxiliary.solutionFor(target.ordinal()), 0);
                        this.setProperty(index, result);
                        solution.add(new Step(this.figure.describeResult(index, this.valueAt(index))));
                        this.finishSolution(index);
                    }

                }
            }
        }
    }

    /**
     * The centroid splits each median 2:1, so the half triangle has half the base as SideA, a
     * third of the height as SideB and two thirds of the leg median as SideC, with SideC as
     * hypotenuse. The value found there is scaled back by 2, 3 or 3/2. Example: height 9 and base
     * 24 give SideB 3 and SideA 12, so SideC is √153 ≈ 12.37 and the leg median is 1.5 times that,
     * ≈ 18.55. A quantity that matches none of the three cases does nothing.
     */
    public void solveIsoscelesByMedian(Quantity quantity) {
        if (this.triangleType == TriangleSolver.TriangleType.Isosceles && this.figure instanceof IsoscelesFigure) {
            IsoscelesFigure isosceles = (IsoscelesFigure) this.figure;
            Quantity baseSide = isosceles.baseSide();
            Quantity firstKnown = null;
            Expression firstValue = null;
            Quantity firstSide = null;
            Expression secondValue = null;
            Quantity secondKnown = null;
            Quantity secondSide = null;
            Constant scale = null;
            Quantity target = null;
            if (quantity == baseSide) {
                firstKnown = isosceles.legMedian();
                firstValue = Operation.multiply(this.valueAt(firstKnown.ordinal()), new Constant(2L, 3L));
                firstSide = Quantity.SideC;
                secondKnown = isosceles.height();
                secondValue = Operation.multiply(this.valueAt(secondKnown.ordinal()), new Constant(1L, 3L));
                secondSide = Quantity.SideB;
                scale = new Constant(2L);
                target = Quantity.SideA;
            } else if (quantity == isosceles.height()) {
                firstKnown = isosceles.legMedian();
                firstValue = Operation.multiply(this.valueAt(firstKnown.ordinal()), new Constant(2L, 3L));
                firstSide = Quantity.SideC;
                secondKnown = isosceles.baseSide();
                secondValue = Operation.multiply(this.valueAt(secondKnown.ordinal()), new Constant(1L, 2L));
                secondSide = Quantity.SideA;
                scale = new Constant(3L);
                target = Quantity.SideB;
            } else if (quantity == isosceles.legMedian()) {
                firstKnown = isosceles.height();
                firstValue = Operation.multiply(this.valueAt(firstKnown.ordinal()), new Constant(1L, 3L));
                firstSide = Quantity.SideB;
                secondKnown = isosceles.baseSide();
                secondValue = Operation.multiply(this.valueAt(secondKnown.ordinal()), new Constant(1L, 2L));
                secondSide = Quantity.SideA;
                scale = new Constant(3L, 2L);
                target = Quantity.SideC;
            }

            if (firstValue != null && secondValue != null) {
                TriangleSolver auxiliary = this.buildIsoscelesHalfTriangle();
                if (auxiliary != null) {
                    int index = quantity.ordinal();
                    auxiliary.markTarget(target);
                    // Solving stays off while the first side is seeded, so the auxiliary only
                    // solves once both values are in.
                    auxiliary.setSolvingEnabled(false);
                    auxiliary.computeProperty(firstSide.ordinal(), firstValue);
                    auxiliary.setSolvingEnabled(true);
                    auxiliary.computeProperty(secondSide.ordinal(), secondValue);
                    if (auxiliary.valueAt(target.ordinal()) != null) {
                        this.startSolution(index);
                        Solution solution = this.solutionFor(index);
                        auxiliary.completeValue(target.ordinal());
                        this.attachAuxiliaryData(index, auxiliary.auxiliaryDataFor(target.ordinal()));
                        this.setDependencies(index, new int[]{firstKnown.ordinal(), secondKnown.ordinal()});
                        Equation equation = EquationFactory.create(MedianCase.IsoscelesByMediaAndHeight.ordinal(), new ArrayList(Arrays.asList(firstKnown.ordinal(), secondKnown.ordinal())), new ArrayList(Arrays.asList(index)), RuleKind.PythagoreanTheorem, RuleKind.MediansInTriangleDivisionProperty);
                        solution.insert(0, new Step(equation));
                        // Scale back from the half triangle to the requested quantity.
                        Expression result = Operation.multiply(auxiliary.valueAt(target.ordinal()), scale);
                        this.mergeSolution(index, auxiliary.solutionFor(target.ordinal()), 0);
                        this.setProperty(index, result);
                        solution.add(new Step(this.figure.describeResult(index, this.valueAt(index))));
                        this.finishSolution(index);
                    }
                }
            }

        }
    }

    /**
     * Special shapes; Undetermined means no special shape applies.
     */
    public enum TriangleType {
        Undetermined,
        Equilateral,
        Isosceles,
        HalfEquilateral,
        HalfSquare
    }
}
