package app.triangle;

import app.core.Assignment;
import app.core.math.AngleType;
import app.core.math.Bounds;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.LawOfCosines;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;

public class TriangleSolver extends TriangleBase {
    /**
     * This figure is restored at the end of classify when no shape is identified.
     */
    Figure alternateShape;
    Figure figure;
    private Expression altitudeFactor;
    private Expression alphaAngle;
    private Expression betaAngle2;
    private Variable builder;
    private Expression circumradius;
    private Expression circumradius2;
    private Expression cosineAlpha;
    private Expression cosineBeta;
    private Expression cosineGamma;
    private AngleType angleType;
    private Expression heightA;
    private Expression heightB;
    private Expression heightC;
    private Expression gammaAngle2;
    private Expression inradius;
    /**
     * Fixed at construction; it selects which branch of classify applies.
     */
    private final RuleSet problemType;
    private Expression sideA;
    private Expression sideB;
    private Expression sideC;
    protected TriangleType triangleType;
    private Quantity mainAngle;

    /**
     * Undetermined marks a right triangle that lost an earlier half-equilateral or half-square
     * classification.
     */
    public enum TriangleType {
        Undetermined,
        Equilateral,
        Isosceles,
        HalfEquilateral,
        HalfSquare
    }

    /**
     * Chooses a specialized figure from the known values and returns true once the shape is
     * settled or the rule set fixes it. It returns false for rule sets it does not handle and when
     * no shape could be identified.
     */
    public boolean classify() {
        // Under the right-triangle rule set the right angle is always at Gamma, so only alpha and
        // beta are tested. The second constructor argument is the vertex holding the 60° angle:
        // alpha at 60 and beta at 30 describe the same triangle, so both give Alpha.
        if (this.problemType == RuleSet.RightTriangle) {
            if (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 60.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Gamma, Quantity.Alpha, HalfEquilateralTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 30.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Gamma, Quantity.Alpha, HalfEquilateralTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 30.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Gamma, Quantity.Beta, HalfEquilateralTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 60.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Gamma, Quantity.Beta, HalfEquilateralTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 45.0d)) {
                this.figure = new HalfSquareTriangleSolver(Quantity.Gamma, HalfSquareTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfSquare;
                return true;
            }
            if (this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 45.0d)) {
                this.figure = new HalfSquareTriangleSolver(Quantity.Gamma, HalfSquareTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfSquare;
                return true;
            }
            // No special angle matched. A half-equilateral or half-square figure left over from an
            // earlier pass is replaced by a plain right triangle at Gamma, and the type is set
            // back to Undetermined.
            Figure figure = this.figure;
            if (figure instanceof HalfEquilateralTriangleSolver) {
                this.figure = new RightTriangle(Quantity.Gamma, this.format);
                this.triangleType = TriangleType.Undetermined;
                return true;
            }
            if (figure instanceof HalfSquareTriangleSolver) {
                this.figure = new RightTriangle(Quantity.Gamma, this.format);
                this.triangleType = TriangleType.Undetermined;
                return true;
            }
            return true;
        }
        // These rule sets already fix the figure, so no detection runs and figure is left
        // unchanged.
        if (this.problemType == RuleSet.PythagoreanTheorem) {
            return true;
        }
        if (this.problemType == RuleSet.HalfEquilateralTriangle) {
            return true;
        }
        if (this.problemType == RuleSet.HalfSquareTriangle) {
            return true;
        }
        if (this.problemType == RuleSet.IsoscelesTriangle) {
            return true;
        }
        // Only the general, sine and cosine rule sets go on to the detection below.
        if (this.problemType != RuleSet.Triangle && this.problemType != RuleSet.SineTheorem && this.problemType != RuleSet.CosineTheorem) {
            return false;
        }
        // Both classifications are cleared before detection, so no result from an earlier call
        // survives. A plain right triangle leaves triangleType null, because only the special
        // shapes below assign it.
        this.angleType = null;
        this.triangleType = null;
        // This early return skips the reset of figure at the end, so whatever figure is current
        // stays in place.
        if (hasAnyAngle()) {
            return false;
        }
        Expression expression = this.alphaAngle;
        // The right-angle vertex is searched in the order alpha, beta, gamma, and the first angle
        // within tolerance of 90° wins. Within each branch the second argument of
        // HalfEquilateralTriangleSolver is again the vertex with the 60° angle.
        if (expression != null && MathUtil.approxEquals(expression.getValue(), 90.0d)) {
            this.angleType = AngleType.Right;
            if (this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 60.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Alpha, Quantity.Beta, HalfEquilateralTriangleSolver.createLayout(Quantity.Alpha, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.gammaAngle2 != null && MathUtil.approxEquals(this.gammaAngle2.getValue(), 30.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Alpha, Quantity.Beta, HalfEquilateralTriangleSolver.createLayout(Quantity.Alpha, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 30.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Alpha, Quantity.Gamma, HalfEquilateralTriangleSolver.createLayout(Quantity.Alpha, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.gammaAngle2 != null && MathUtil.approxEquals(this.gammaAngle2.getValue(), 60.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Alpha, Quantity.Gamma, HalfEquilateralTriangleSolver.createLayout(Quantity.Alpha, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 45.0d)) {
                this.figure = new HalfSquareTriangleSolver(Quantity.Alpha, HalfSquareTriangleSolver.createLayout(Quantity.Alpha, true, this.format));
                this.triangleType = TriangleType.HalfSquare;
                return true;
            }
            if (this.gammaAngle2 != null && MathUtil.approxEquals(this.gammaAngle2.getValue(), 45.0d)) {
                this.figure = new HalfSquareTriangleSolver(Quantity.Alpha, HalfSquareTriangleSolver.createLayout(Quantity.Alpha, true, this.format));
                this.triangleType = TriangleType.HalfSquare;
                return true;
            }
            this.figure = new RightTriangle(Quantity.Alpha, RightTriangle.createLayout(Quantity.Alpha, true, this.format));
            return true;
        }
        if (this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 90.0d)) {
            this.angleType = AngleType.Right;
            if (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 60.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Beta, Quantity.Alpha, HalfEquilateralTriangleSolver.createLayout(Quantity.Beta, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.gammaAngle2 != null && MathUtil.approxEquals(this.gammaAngle2.getValue(), 30.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Beta, Quantity.Alpha, HalfEquilateralTriangleSolver.createLayout(Quantity.Beta, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 30.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Beta, Quantity.Gamma, HalfEquilateralTriangleSolver.createLayout(Quantity.Beta, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.gammaAngle2 != null && MathUtil.approxEquals(this.gammaAngle2.getValue(), 60.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Beta, Quantity.Gamma, HalfEquilateralTriangleSolver.createLayout(Quantity.Beta, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 45.0d)) {
                this.figure = new HalfSquareTriangleSolver(Quantity.Beta, HalfSquareTriangleSolver.createLayout(Quantity.Beta, true, this.format));
                this.triangleType = TriangleType.HalfSquare;
                return true;
            }
            if (this.gammaAngle2 != null && MathUtil.approxEquals(this.gammaAngle2.getValue(), 45.0d)) {
                this.figure = new HalfSquareTriangleSolver(Quantity.Beta, HalfSquareTriangleSolver.createLayout(Quantity.Beta, true, this.format));
                this.triangleType = TriangleType.HalfSquare;
                return true;
            }
            this.figure = new RightTriangle(Quantity.Beta, RightTriangle.createLayout(Quantity.Beta, true, this.format));
            return true;
        }
        if (this.gammaAngle2 != null && MathUtil.approxEquals(this.gammaAngle2.getValue(), 90.0d)) {
            this.angleType = AngleType.Right;
            if (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 60.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Gamma, Quantity.Alpha, HalfEquilateralTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 30.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Gamma, Quantity.Alpha, HalfEquilateralTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 30.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Gamma, Quantity.Beta, HalfEquilateralTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 60.0d)) {
                this.figure = new HalfEquilateralTriangleSolver(Quantity.Gamma, Quantity.Beta, HalfEquilateralTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfEquilateral;
                return true;
            }
            if (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 45.0d)) {
                this.figure = new HalfSquareTriangleSolver(Quantity.Gamma, HalfSquareTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfSquare;
                return true;
            }
            if (this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 45.0d)) {
                this.figure = new HalfSquareTriangleSolver(Quantity.Gamma, HalfSquareTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                this.triangleType = TriangleType.HalfSquare;
                return true;
            }
            this.figure = new RightTriangle(Quantity.Gamma, RightTriangle.createLayout(Quantity.Gamma, true, this.format));
            return true;
        }
        // Two 60° angles force the third to be 60°, so any pair of them is enough to mark the
        // triangle equilateral. An existing EquilateralTriangle figure is kept rather than
        // rebuilt.
        if (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 60.0d) && this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 60.0d)) {
            this.triangleType = TriangleType.Equilateral;
            if (!(this.figure instanceof EquilateralTriangle)) {
                this.figure = new EquilateralTriangle();
            }
            return true;
        }
        if (this.gammaAngle2 != null && MathUtil.approxEquals(this.gammaAngle2.getValue(), 60.0d) && this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 60.0d)) {
            this.triangleType = TriangleType.Equilateral;
            if (!(this.figure instanceof EquilateralTriangle)) {
                this.figure = new EquilateralTriangle();
            }
            return true;
        }
        if (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 60.0d) && this.gammaAngle2 != null && MathUtil.approxEquals(this.gammaAngle2.getValue(), 60.0d)) {
            this.triangleType = TriangleType.Equilateral;
            if (!(this.figure instanceof EquilateralTriangle)) {
                this.figure = new EquilateralTriangle();
            }
            return true;
        }
        // cos 60° = 0.5
        if (this.cosineAlpha != null && MathUtil.approxEquals(this.cosineAlpha.getValue(), 0.5d) && this.cosineBeta != null && MathUtil.approxEquals(this.cosineBeta.getValue(), 0.5d)) {
            this.triangleType = TriangleType.Equilateral;
            if (!(this.figure instanceof EquilateralTriangle)) {
                this.figure = new EquilateralTriangle();
            }
            return true;
        }
        if (this.cosineGamma != null && MathUtil.approxEquals(this.cosineGamma.getValue(), 0.5d) && this.cosineBeta != null && MathUtil.approxEquals(this.cosineBeta.getValue(), 0.5d)) {
            this.triangleType = TriangleType.Equilateral;
            if (!(this.figure instanceof EquilateralTriangle)) {
                this.figure = new EquilateralTriangle();
            }
            return true;
        }
        if (this.cosineAlpha != null && MathUtil.approxEquals(this.cosineAlpha.getValue(), 0.5d) && this.cosineGamma != null && MathUtil.approxEquals(this.cosineGamma.getValue(), 0.5d)) {
            this.triangleType = TriangleType.Equilateral;
            if (!(this.figure instanceof EquilateralTriangle)) {
                this.figure = new EquilateralTriangle();
            }
            return true;
        }
        Expression expression2 = this.sideA;
        if (expression2 == null || this.sideB == null || this.sideC == null) {
            if (this.heightA == null || this.heightB == null || this.heightC == null) {
                if ((this.gammaAngle2 != null && MathUtil.approxEquals(this.gammaAngle2.getValue(), 60.0d)) || (this.betaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), 60.0d)) || (this.alphaAngle != null && MathUtil.approxEquals(this.alphaAngle.getValue(), 60.0d)) || (this.cosineAlpha != null && MathUtil.approxEquals(this.cosineAlpha.getValue(), 0.5d)) || (this.cosineBeta != null && MathUtil.approxEquals(this.cosineBeta.getValue(), 0.5d)) || (this.cosineGamma != null && MathUtil.approxEquals(this.cosineGamma.getValue(), 0.5d))) {
                    // one 60° angle plus two equal sides makes the triangle equilateral
                    if ((this.sideA != null && this.sideB != null && MathUtil.approxEquals(this.sideA.getValue(), this.sideB.getValue())) || (this.sideA != null && this.sideC != null && MathUtil.approxEquals(this.sideA.getValue(), this.sideC.getValue())) || (this.sideC != null && this.sideB != null && MathUtil.approxEquals(this.sideC.getValue(), this.sideB.getValue()))) {
                        this.triangleType = TriangleType.Equilateral;
                        if (!(this.figure instanceof EquilateralTriangle)) {
                            this.figure = new EquilateralTriangle();
                        }
                        return true;
                    }
                }
                // Equal heights imply equal sides, because b·hb = c·hc = 2·area. Any of the three
                // pairs puts the apex at Alpha. The apexes are tried in the order Alpha, Beta,
                // Gamma, and the first match wins.
                if ((this.betaAngle2 != null && this.gammaAngle2 != null && MathUtil.approxEquals(this.betaAngle2.getValue(), this.gammaAngle2.getValue())) || (this.sideB != null && this.sideC != null && MathUtil.approxEquals(this.sideB.getValue(), this.sideC.getValue())) || (this.heightB != null && this.heightC != null && MathUtil.approxEquals(this.heightB.getValue(), this.heightC.getValue()))) {
                    this.triangleType = TriangleType.Isosceles;
                    this.figure = new IsoscelesTriangleSolver(Quantity.Alpha, IsoscelesTriangleSolver.createLayout(Quantity.Alpha, true, this.format));
                    return true;
                }
                if ((this.alphaAngle != null && this.gammaAngle2 != null && MathUtil.approxEquals(this.alphaAngle.getValue(), this.gammaAngle2.getValue())) || (this.sideA != null && this.sideC != null && MathUtil.approxEquals(this.sideA.getValue(), this.sideC.getValue())) || (this.heightA != null && this.heightC != null && MathUtil.approxEquals(this.heightA.getValue(), this.heightC.getValue()))) {
                    this.triangleType = TriangleType.Isosceles;
                    this.figure = new IsoscelesTriangleSolver(Quantity.Beta, IsoscelesTriangleSolver.createLayout(Quantity.Beta, true, this.format));
                    return true;
                }
                if ((this.alphaAngle != null && this.betaAngle2 != null && MathUtil.approxEquals(this.alphaAngle.getValue(), this.betaAngle2.getValue())) || (this.sideA != null && this.sideB != null && MathUtil.approxEquals(this.sideA.getValue(), this.sideB.getValue())) || (this.heightA != null && this.heightB != null && MathUtil.approxEquals(this.heightA.getValue(), this.heightB.getValue()))) {
                    this.triangleType = TriangleType.Isosceles;
                    this.figure = new IsoscelesTriangleSolver(Quantity.Gamma, IsoscelesTriangleSolver.createLayout(Quantity.Gamma, true, this.format));
                    return true;
                }
                // The obtuse test is a strict comparison with no tolerance. It only records
                // angleType and then falls through, so the method still returns false with
                // angleType set to Obtuse.
                Expression expression3 = this.alphaAngle;
                if (expression3 != null && expression3.getValue() > 90.0d) {
                    this.angleType = AngleType.Obtuse;
                } else {
                    Expression expression4 = this.betaAngle2;
                    if (expression4 != null && expression4.getValue() > 90.0d) {
                        this.angleType = AngleType.Obtuse;
                    } else {
                        Expression expression5 = this.gammaAngle2;
                        if (expression5 != null && expression5.getValue() > 90.0d) {
                            this.angleType = AngleType.Obtuse;
                        }
                    }
                }
            } else if (MathUtil.approxEquals(this.heightA.getValue(), this.heightB.getValue()) && MathUtil.approxEquals(this.heightA.getValue(), this.heightC.getValue())) {
                this.triangleType = TriangleType.Equilateral;
                if (!(this.figure instanceof EquilateralTriangle)) {
                    this.figure = new EquilateralTriangle();
                }
                return true;
            }
        } else {
            // All three sides are known here, so the angle type comes from the sides alone and any
            // stored angles are ignored.
            this.angleType = LawOfCosines.angleTypeOf(expression2.getValue(), this.sideB.getValue(), this.sideC.getValue());
            if (this.angleType == AngleType.Right) {
                // If no largest angle can be found, this falls through to the reset and the method
                // returns false even though angleType is Right. A right triangle with equal legs
                // stays a RightTriangle and is never marked isosceles here.
                Quantity quantity2 = findLargestAngle();
                if (quantity2 != null) {
                    this.figure = new RightTriangle(quantity2, RightTriangle.createLayout(quantity2, true, this.format));
                    return true;
                }
            } else {
                if (MathUtil.approxEquals(this.sideA.getValue(), this.sideB.getValue()) && MathUtil.approxEquals(this.sideA.getValue(), this.sideC.getValue())) {
                    this.triangleType = TriangleType.Equilateral;
                    if (!(this.figure instanceof EquilateralTriangle)) {
                        this.figure = new EquilateralTriangle();
                    }
                    return true;
                }
                if (MathUtil.approxEquals(this.sideA.getValue(), this.sideB.getValue()) || MathUtil.approxEquals(this.sideA.getValue(), this.sideC.getValue()) || MathUtil.approxEquals(this.sideB.getValue(), this.sideC.getValue())) {
                    this.triangleType = TriangleType.Isosceles;
                    // the apex is the angle opposite the unequal side
                    Quantity quantity = MathUtil.approxEquals(this.sideA.getValue(), this.sideB.getValue()) ? Quantity.Gamma : MathUtil.approxEquals(this.sideA.getValue(), this.sideC.getValue()) ? Quantity.Beta : Quantity.Alpha;
                    // Unlike the isosceles branches above, this layout is also oriented by
                    // mainAngle.
                    this.figure = new IsoscelesTriangleSolver(quantity, IsoscelesTriangleSolver.createOrientedLayout(quantity, true, this.format, this.mainAngle));
                    return true;
                }
            }
        }
        // The method reaches this point only when nothing was classified. A specialized figure
        // from an earlier call is swapped back for alternateShape; any other figure is kept.
        Figure figure2 = this.figure;
        if (figure2 instanceof RightTriangle || (figure2 instanceof EquilateralTriangle) || (figure2 instanceof IsoscelesTriangleSolver)) {
            this.figure = this.alternateShape;
        }
        return false;
    }

    @Override
    public void setArea(Expression expression) {
        // The old value must be read before super.setArea replaces it, so the change notification
        // receives both the new and the previous value.
        Expression previous = this.area;
        super.setArea(expression);
        onValueChanged(Quantity.Area.ordinal(), this.area, previous);
    }

    @Override
    protected Assignment createCell(int i, Expression expression) {
        // A quantity with no value gets no cell; otherwise the bounds are built from the
        // expression's current numeric value.
        if (expression == null) {
            return null;
        }
        return createComponent(i, expression, new Bounds(expression.getValue()));
    }

    /**
     * Runs only for a right triangle drawn as a RightTriangle, and needs both radii. It does
     * nothing when either radius is missing.
     */
    public void computeRightDetails() {
        if (this.angleType == AngleType.Right && (this.figure instanceof RightTriangle)) {
            RightTriangle rightTriangle = (RightTriangle) this.figure;
            if (this.inradius == null || this.circumradius == null) {
                return;
            }
            int ordinal = Quantity.Perimeter.ordinal();
            // The solution is cleared first so that steps from an earlier run are not appended to.
            // The steps then follow the order formula, sources, substitution, result, and
            // complete.
            resetSolution(ordinal);
            Solution solution = solutionFor(ordinal);
            solution.addStep(new Step(rightTriangle.radiusPerimeterFormula()));
            addSources(ordinal, new int[]{Quantity.Inradius.ordinal(), Quantity.Circumradius.ordinal()});
            solution.addStep(new Step(rightTriangle.radiusPerimeterSubstitution(this.inradius, this.circumradius)));
            // P = 4R + 2r for a right triangle
            Expression sum = Operation.add(Operation.multiply(this.circumradius, new Constant(4L)), Operation.multiply(this.inradius, new Constant(2L)));
            solution.addStep(new Step(this.figure.formatResult(ordinal, sum)));
            // The perimeter is stored through setProperty here, whereas the other perimeter
            // methods assign the field directly.
            setProperty(ordinal, sum);
            completeSolution(ordinal);
        }
    }

    /**
     * P = 3a, so only sideA is needed; for example, a = 2 gives 6. The method runs only when both
     * the type and the figure are equilateral.
     */
    public void computeEquilateralDetails() {
        if (this.triangleType == TriangleType.Equilateral && (this.figure instanceof EquilateralTriangle)) {
            EquilateralTriangle equilateralTriangle = (EquilateralTriangle) this.figure;
            if (this.sideA == null) {
                return;
            }
            int ordinal = Quantity.Perimeter.ordinal();
            resetSolution(ordinal);
            Solution solution = solutionFor(ordinal);
            solution.addStep(new Step(equilateralTriangle.sidePerimeterFormula()));
            addSources(ordinal, new int[]{Quantity.SideA.ordinal()});
            solution.addStep(new Step(equilateralTriangle.sidePerimeterSubstitution(this.sideA)));
            Expression product = this.perimeter = Operation.multiply(this.sideA, new Constant(3L));
            solution.addStep(new Step(this.figure.formatResult(ordinal, product)));
            completeSolution(ordinal);
        }
    }

    /**
     * This method does not check the triangle type and only needs all three sides. It relies on
     * figure being non-null, since figure supplies the formula and the formatting.
     */
    public void computeScaleneDetails() {
        if (this.sideA == null || this.sideB == null || this.sideC == null) {
            return;
        }
        int ordinal = Quantity.Perimeter.ordinal();
        resetSolution(ordinal);
        Solution solution = solutionFor(ordinal);
        solution.addStep(new Step(this.figure.perimeterFormula()));
        addSources(ordinal, new int[]{Quantity.SideA.ordinal(), Quantity.SideB.ordinal(), Quantity.SideC.ordinal()});
        solution.addStep(new Step(this.figure.perimeterSubstitution(this.sideA, this.sideB, this.sideC)));
        // The sum is written as (a + b) + c; for example, 3, 4 and 6 give 13.
        Expression sum = this.perimeter = Operation.add(Operation.add(this.sideA, this.sideB), this.sideC);
        solution.addStep(new Step(this.figure.formatResult(ordinal, sum)));
        completeSolution(ordinal);
    }

    /**
     * A non-null angle is marked fixed before listeners are notified. Passing null clears alpha,
     * and the change is still reported along with the previous value.
     */
    public void setAlpha(Expression expression) {
        Expression value = this.alphaAngle;
        this.alphaAngle = expression;
        if (expression != null) {
            expression.setFixed(true);
        }
        onValueChanged(Quantity.Alpha.ordinal(), this.alphaAngle, value);
    }

    /**
     * The base and leg come from the figure's own side mapping, so they follow whichever vertex is
     * the apex. It returns early unless both have values.
     */
    public void computeIsoscelesDetails() {
        if (this.triangleType == TriangleType.Isosceles && (this.figure instanceof IsoscelesTriangleSolver)) {
            IsoscelesTriangleSolver isoscelesTriangleSolver = (IsoscelesTriangleSolver) this.figure;
            Expression base = valueAt(isoscelesTriangleSolver.baseSide().ordinal());
            Expression leg = valueAt(isoscelesTriangleSolver.legSide().ordinal());
            if (base == null || leg == null) {
                return;
            }
            int ordinal = Quantity.Perimeter.ordinal();
            resetSolution(ordinal);
            Solution solution = solutionFor(ordinal);
            solution.addStep(new Step(isoscelesTriangleSolver.perimeterFormula()));
            addSources(ordinal, new int[]{isoscelesTriangleSolver.baseSide().ordinal(), isoscelesTriangleSolver.legSide().ordinal()});
            solution.addStep(new Step(isoscelesTriangleSolver.legPerimeterSubstitution(base, leg)));
            // P = base + 2·leg; for example, a base of 8 and legs of 5 give 18.
            Expression sum = this.perimeter = Operation.add(base, Operation.multiply(leg, new Constant(2L)));
            solution.addStep(new Step(this.figure.formatResult(ordinal, sum)));
            completeSolution(ordinal);
        }
    }
}
