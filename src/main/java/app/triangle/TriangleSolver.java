package app.triangle;

import app.text.Messages;
import app.core.Buffer;
import app.core.Equations;
import app.core.math.AngleType;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Variable;
import java.util.ArrayList;

/**
 * Solves one triangle problem under a fixed RuleSet. The rule set chooses both the starting buffer
 * and the figure class. Angles that the triangle kind fixes (right, equilateral, half-equilateral,
 * half-square) are preset as constants in initialize.
 */
public class TriangleSolver extends TriangleBase {

    public enum TriangleType {Undetermined, Equilateral, Isosceles, HalfEquilateral, HalfSquare}

    private Expression betaAngle;
    private Expression gammaAngle;
    private Expression medianA;
    private Expression medianB;
    private Expression medianC;
    private Expression bisectorA;
    private Expression bisectorB;
    private Expression bisectorC;
    private AngleType kind;
    protected TriangleType triangleType;
    private RuleSet currentType;
    private ConstructionType primaryMethod;
    private ConstructionType alternativeMethod;
    private Quantity lastUnknown;
    private Expression projectionA;
    private Expression projectionB;
    private Expression projectionC;
    private Expression otherProjectionA;
    private Expression otherProjectionB;
    private Expression otherProjectionC;
    private Expression inradiusSegmentA;
    private Expression inradiusSegmentB;
    private Expression inradiusSegmentC;
    private Expression exteriorAlpha;
    private Expression exteriorBeta;
    private Expression exteriorGamma;
    private Expression halfAlpha;
    private Expression halfBeta;
    private Expression halfGamma;
    Figure figure;
    Figure alternateShape;
    private TriangleSolver heightTriangle;
    private Quantity mainAngle;
    private TriangleSketch sketch;
    private Variable builder;
    private Expression radius;
    private String label;
    private Expression sideA;
    private Expression sideB;
    private Expression sideC;
    private Expression heightA;
    private Expression heightB;
    private Expression heightC;
    private Expression alphaAngle;
    private Expression betaAngle2;
    private Expression gammaAngle2;
    private Expression alphaAngle2;
    private final RuleSet problemType;

    /**
     * Each rule set has its own buffer factory. The right-angled kinds place the right angle at
     * Gamma, and the isosceles kind uses Alpha, so these must agree with the figures built in
     * initialize.
     */
    public TriangleSolver(RuleSet type) {
        problemType = type;
        Buffer buffer = null;
        switch (type) {
            case Triangle:
                buffer = Figure.createBuffer(true);
                break;
            case RightTriangle:
                buffer = RightTriangle.createRightBuffer(Quantity.Gamma, true);
                break;
            case PythagoreanTheorem:
                buffer = RightTriangle.createPythagoreanBuffer();
                break;
            case EquilateralTriangle:
                buffer = EquilateralTriangle.createEquilateralBuffer(true);
                break;
            case IsoscelesTriangle:
                buffer = IsoscelesFigure.createIsoscelesBuffer(Quantity.Alpha, true);
                break;
            case HalfEquilateralTriangle:
                buffer = HalfEquilateralTriangleSolver.createHalfEquilateralBuffer(Quantity.Gamma, true);
                break;
            case HalfSquareTriangle:
                buffer = HalfSquareTriangleSolver.createHalfSquareBuffer(Quantity.Gamma, true);
                break;
            case SineTheorem:
                buffer = Figure.createSineTheoremBuffer(true);
                break;
            case CosineTheorem:
                buffer = Figure.createCosineTheoremBuffer(true);
                break;
        }
        // initialize reads problemType, so problemType has to be assigned before this call.
        initialize(buffer);
        labels = labelsFor(type);
    }

    /**
     * With all three sides known, the largest angle is the one opposite the longest side. Ties go
     * to Alpha, then Beta, then Gamma, so a=3, b=5, c=5 gives Beta. Without all sides, only an
     * angle over 90 identifies it. Returns null when no angle qualifies.
     */
    private Quantity findLargestAngle() {
        if (sideA != null && sideB != null && sideC != null) {
            double a = sideA.getValue();
            double b = sideB.getValue();
            double c = sideC.getValue();
            double max = Math.max(Math.max(a, b), c);
            return a == max ? Quantity.Alpha : b == max ? Quantity.Beta : Quantity.Gamma;
        } else if (alphaAngle != null && alphaAngle.getValue() > 90) {
            return Quantity.Alpha;
        } else if (betaAngle2 != null && betaAngle2.getValue() > 90) {
            return Quantity.Beta;
        } else if (gammaAngle2 != null && gammaAngle2.getValue() > 90) {
            return Quantity.Gamma;
        }
        return null;
    }

    /**
     * For any rule set other than Triangle, a missing alternative method means NotSupported. For
     * Triangle, or when no rule set is current, a stored method replaces the given result and
     * otherwise the result passes through.
     */
    private ConstructionType applyAlternativeMethod(ConstructionType result) {
        if (currentType != null && currentType != RuleSet.Triangle && alternativeMethod == null)
            return ConstructionType.NotSupported;
        if (alternativeMethod != null)
            result = alternativeMethod;
        return result;
    }

    /**
     * Same rule as applyAlternativeMethod, but for the primary method.
     */
    private ConstructionType applyPrimaryMethod(ConstructionType result) {
        if (currentType != null && currentType != RuleSet.Triangle && primaryMethod == null)
            return ConstructionType.NotSupported;
        if (primaryMethod != null)
            result = primaryMethod;
        return result;
    }

    /**
     * Maps a known side and a known angle to the height construction that uses them. The height is
     * the one from the third vertex, so SideB with Gamma gives the height on a. Any other pair,
     * including a side and angle of the same letter, returns null.
     */
    private ConstructionType findHeightMethod(Quantity h, Quantity a) {
        ConstructionType m = null;
        if (h == Quantity.SideB && a == Quantity.Gamma)
            m = ConstructionType.TriangleByHeightASideBAndGamma;
        else if (h == Quantity.SideC && a == Quantity.Beta)
            m = ConstructionType.TriangleByHeightASideCAndBeta;
        else if (h == Quantity.SideA && a == Quantity.Beta)
            m = ConstructionType.TriangleByHeightCSideAAndBeta;
        else if (h == Quantity.SideB && a == Quantity.Alpha)
            m = ConstructionType.TriangleByHeightCSideBAndAlpha;
        else if (h == Quantity.SideA && a == Quantity.Gamma)
            m = ConstructionType.TriangleByHeightBSideAAndGamma;
        else if (h == Quantity.SideC && a == Quantity.Alpha)
            m = ConstructionType.TriangleByHeightBSideCAndAlpha;
        return m;
    }

    /**
     * valueAt is read only after tryDeduce succeeds, because && short-circuits. Both must hold.
     */
    private boolean canSolveForSide(Quantity x, ArrayList<Integer> known) {
        return tryDeduce(x, known) && valueAt(x.ordinal()) != null;
    }

    /**
     * figure must be a RightTriangle, or the cast throws. Only the hypotenuse height is handled,
     * and the branches are tried in order, so the first match decides the step. The sine-rule
     * branches also require the opposite leg to be absent from given, not just from known.
     */
    private boolean tryGeneralRules(Quantity x, ArrayList<Integer> known) {
        RightTriangle rt = (RightTriangle) figure;
        if (x == rt.getHypotenuseHeight())
            if (known.contains(rt.getSegmentOfLeg(rt.getFirstLeg()).ordinal()) && known.contains(rt.getSegmentOfLeg(rt.getSecondLeg()).ordinal()))
                computeRightByAngle(x);
            else if (known.contains(rt.getSegmentOfLeg(rt.getFirstLeg()).ordinal()) && known.contains(rt.getFirstLeg().ordinal()) && x == rt.getHypotenuseHeight())
                solveRightByHeight(x, rt.getSegmentOfLeg(rt.getFirstLeg()), rt.getFirstLeg(), rt.getSegmentOfLeg(rt.getFirstLeg()));
            else if (known.contains(rt.getSegmentOfLeg(rt.getSecondLeg()).ordinal()) && known.contains(rt.getSecondLeg().ordinal()) && x == rt.getHypotenuseHeight())
                solveRightByHeight(x, rt.getSegmentOfLeg(rt.getSecondLeg()), rt.getSecondLeg(), rt.getSegmentOfLeg(rt.getSecondLeg()));
            else if (known.contains(rt.getFirstLeg().ordinal()) && known.contains(rt.getSecondAngle().ordinal()) && !given.contains(rt.getSecondLeg().ordinal()))
                solveBySineRule(x, rt.getFirstLeg());
            else if (known.contains(rt.getFirstAngle().ordinal()) && known.contains(rt.getSecondLeg().ordinal()) && !given.contains(rt.getFirstLeg().ordinal()))
                solveBySineRule(x, rt.getSecondLeg());
            else if (x == rt.getHypotenuseHeight() && known.contains(rt.getSegmentOfLeg(rt.getFirstLeg()).ordinal()) && known.contains(rt.getAngleOfSegment(rt.getSegmentOfLeg(rt.getFirstLeg())).ordinal()))
                solveRightByHeight(x, rt.getSegmentOfLeg(rt.getFirstLeg()), rt.getSegmentOfLeg(rt.getFirstLeg()), rt.getAngleOfSegment(rt.getSegmentOfLeg(rt.getFirstLeg())));
            else if (x == rt.getHypotenuseHeight() && known.contains(rt.getSegmentOfLeg(rt.getSecondLeg()).ordinal()) && known.contains(rt.getAngleOfSegment(rt.getSegmentOfLeg(rt.getSecondLeg())).ordinal()))
                solveRightByHeight(x, rt.getSegmentOfLeg(rt.getSecondLeg()), rt.getSegmentOfLeg(rt.getSecondLeg()), rt.getAngleOfSegment(rt.getSegmentOfLeg(rt.getSecondLeg())));
            else
                return false;
        else
            return false;
        return true;
    }

    /**
     * Returns true only when one of the branches added a step. It returns false when the rule set,
     * angle kind or figure class does not match, or when no inputs fit.
     */
    private boolean tryRightOrIsoscelesRules(Quantity x, ArrayList<Integer> known) {
        if (problemType == RuleSet.RightTriangle && kind == AngleType.Right && figure instanceof RightTriangle)
            if (x != ((RightTriangle) figure).getHypotenuseMedian() && known.contains(((RightTriangle) figure).getFirstLeg().ordinal()) && known.contains(((RightTriangle) figure).getSecondLeg().ordinal()))
                deriveMedianCase(x);
            else if (x == ((RightTriangle) figure).getHypotenuseMedian() && known.contains(((RightTriangle) figure).getHypotenuse().ordinal()))
                addRightTriangleStep();
            else
                return false;
        else if (problemType == RuleSet.IsoscelesTriangle && triangleType == TriangleType.Isosceles && figure instanceof IsoscelesFigure)
            if (x == ((IsoscelesFigure) figure).getCircumradius() && known.contains(((IsoscelesFigure) figure).getBaseHeight().ordinal()))
                applyIsoscelesSymmetry(x);
            else if (x == ((IsoscelesFigure) figure).getCircumradius() && known.contains(((IsoscelesFigure) figure).getBase().ordinal()) && known.contains(((IsoscelesFigure) figure).getCircumcenterDistance().ordinal()))
                solveIsoscelesByMedian(x);
            else if (x == ((IsoscelesFigure) figure).getCircumcenterDistance() && known.contains(((IsoscelesFigure) figure).getBase().ordinal()) && known.contains(((IsoscelesFigure) figure).getCircumradius().ordinal()))
                solveIsoscelesByMedian(x);
            else if (x == ((IsoscelesFigure) figure).getCircumradius() && known.contains(((IsoscelesFigure) figure).getLeg().ordinal()) && known.contains(((IsoscelesFigure) figure).getCircumcenterDistance().ordinal()))
                solveIsosceles();
            else
                return false;
        else
            return false;
        return true;

    }

    /**
     * x is taken as a hypotenuse segment. The last branch needs the segment's angle in given,
     * since known alone is not enough there.
     */
    private boolean tryRightTriangleRules(Quantity x, ArrayList<Integer> known) {
        if (problemType == RuleSet.RightTriangle && kind == AngleType.Right && figure instanceof RightTriangle) {
            RightTriangle rt = (RightTriangle) figure;
            if (known.contains(rt.getHypotenuse().ordinal()) && known.contains(rt.getOtherSegment(x).ordinal()))
                addRightAltStep(x);
            else if (known.contains(rt.getHypotenuseHeight().ordinal()) && known.contains(rt.getOtherSegment(x).ordinal()))
                addRightSideStep(x);
            else if (known.contains(rt.getHypotenuseHeight().ordinal()) && known.contains(rt.getLegOfSegment(x).ordinal()))
                solveRightByHeight(x, x, rt.getLegOfSegment(x), rt.getHypotenuseHeight());
            else if (known.contains(rt.getHypotenuseHeight().ordinal()) && known.contains(rt.getAngleOfSegment(x).ordinal()))
                solveRightByHeight(x, x, rt.getAngleOfSegment(x), rt.getHypotenuseHeight());
            else if (known.contains(rt.getLegOfSegment(x).ordinal()) && given.contains(rt.getAngleOfSegment(x).ordinal()))
                solveRightByHeight(x, x, rt.getAngleOfSegment(x), rt.getLegOfSegment(x));
            else
                return false;
        } else
            return false;
        return true;
    }

    /**
     * Builds a right triangle around height h. The height becomes SideA, the unknown "x" becomes
     * SideB and x becomes SideC, with the angle between x and the height's base side at Alpha. For
     * example, side a with the height from B uses Gamma. (x, h) must match one of the pairs below,
     * or unitKnown stays null and the ordinal calls fail.
     */
    private RightTriangle createHeightProblem(Quantity x, Quantity h) {
        Quantity unitKnown = null;
        if (x == Quantity.SideA && h == Quantity.HeightB)
            unitKnown = Quantity.Gamma;
        else if (x == Quantity.SideB && h == Quantity.HeightA)
            unitKnown = Quantity.Gamma;
        else if (x == Quantity.SideA && h == Quantity.HeightC)
            unitKnown = Quantity.Beta;
        else if (x == Quantity.SideC && h == Quantity.HeightA)
            unitKnown = Quantity.Beta;
        else if (x == Quantity.SideC && h == Quantity.HeightB)
            unitKnown = Quantity.Alpha;
        else if (x == Quantity.SideB && h == Quantity.HeightC)
            unitKnown = Quantity.Alpha;

        // In an isosceles figure the other leg is treated as the leg. Leg heights map to the apex
        // or base angle, and the other base angle is folded onto the base angle.
        if (figure instanceof IsoscelesFigure) {
            IsoscelesFigure iso = (IsoscelesFigure) figure;
            if (x == iso.getOtherLeg())
                x = iso.getLeg();
            if (unitKnown == null) {
                if (h == iso.getLegHeight())
                    if (x == iso.getLeg())
                        unitKnown = iso.getApexAngle();
                    else
                        unitKnown = iso.getBaseAngle();
            } else if (unitKnown == iso.getOtherBaseAngle())
                unitKnown = iso.getBaseAngle();
        }
        String[] unitKnownStrings;
        // When the angle is the obtuse one, the auxiliary right triangle uses its supplement, so
        // 120 becomes 60.
        if (kind == AngleType.Obtuse && unitKnown == findLargestAngle()) {
            Buffer buffer = new Buffer();
            buffer.add(0, figure.getEntry(unitKnown.ordinal()));
            unitKnownStrings = new Equations(buffer).subtractFrom(new Constant(180L));
        } else {
            unitKnownStrings = values.getText(unitKnown.ordinal());
        }
        Buffer buffer = new Buffer();
        buffer.set(Quantity.SideA.ordinal(), values.get(h.ordinal()));
        buffer.setText(Quantity.SideB.ordinal(), new String[]{"x"});
        buffer.set(Quantity.SideC.ordinal(), values.get(x.ordinal()));
        // The source ordinal is kept so the derived angle text stays tied to the original
        // quantity.
        buffer.setDerived(Quantity.Alpha.ordinal(), unitKnownStrings, unitKnown.ordinal());
        return new RightTriangle(Quantity.Gamma, buffer);
    }

    /**
     * segment 1 combines the label with the side through difference, and segment 2 combines them
     * through sum. Any other value uses the label alone. The label falls back to "x" when it is
     * null or empty.
     */
    private RightTriangle createSegmentProblem(Quantity h, Quantity a, int segment) {
        Quantity side = h == Quantity.HeightA ? Quantity.SideA : h == Quantity.HeightB ? Quantity.SideB : Quantity.SideC;
        String segmentLabel = label != null && label.isEmpty() == false ? label : "x";
        String[] labels = null;
        switch (segment) {
            case 1: {
                Buffer s = new Buffer();
                s.setText(0, new String[]{segmentLabel});
                s.add(1, figure.getEntry(side.ordinal()));
                labels = new Equations(s).difference();
            }
            break;
            case 2: {
                Buffer s = new Buffer();
                s.add(0, figure.getEntry(side.ordinal()));
                s.setText(1, new String[]{segmentLabel});
                labels = new Equations(s).sum();
            }
            break;
            default: {
                labels = new String[]{segmentLabel};
            }
        }
        Buffer s = new Buffer();
        // Only positive segment codes are derived from the side. Zero and negative codes keep the
        // bare label and hide SideA.
        if (segment > 0) {
            s.setDerived(Quantity.SideA.ordinal(), labels, side.ordinal());
        } else {
            s.setText(Quantity.SideA.ordinal(), labels);
            s.get(Quantity.SideA.ordinal()).setVisible(false);
        }
        s.set(Quantity.SideB.ordinal(), values.get(h.ordinal()));
        s.set(Quantity.SideC.ordinal(), values.get(a.ordinal()));
        return new RightTriangle(Quantity.Gamma, s);
    }

    /**
     * Follows the first recorded source of idx, one level only. When there is no value or no
     * source, idx itself is returned.
     */
    private int resolveSideIndex(int idx) {
        return values.get(idx) != null
                && values.get(idx).getSources() != null
                && values.get(idx).getSources().size() > 0 ? (Integer) values.get(idx).getSources().get(0) : idx;
    }

    /**
     * Only the three angle quantities are checked. Any other quantity gives false.
     */
    private boolean isAngleKnown(Quantity angle) {
        switch (angle) {
            case Alpha:
                return alphaAngle2 != null;
            case Beta:
                return betaAngle != null;
            case Gamma:
                return gammaAngle != null;
        }
        return false;
    }

    private boolean hasAnyAngle() {
        return isAngleKnown(Quantity.Alpha)
                || isAngleKnown(Quantity.Beta)
                || isAngleKnown(Quantity.Gamma);
    }

    /**
     * values is assigned first because every figure below is built on it. builder holds the
     * translated two-solution message.
     */
    private void initialize(Buffer s) {
        values = s;
        builder = new Variable("2s", new String[]{Messages.translate("Dwa rozwiązania")});
        switch (problemType) {
            case Triangle:
                figure = new Figure(values);
                break;
            case RightTriangle:
                figure = new RightTriangle(Quantity.Gamma, values);
                // The right angle is fixed at Gamma, matching Quantity.Gamma in the right-triangle
                // buffers.
                gammaAngle2 = new Constant(90L);
                kind = AngleType.Right;
                break;
            case PythagoreanTheorem:
                figure = new RightTriangle(Quantity.Gamma, values);
                gammaAngle2 = new Constant(90L);
                kind = AngleType.Right;
                break;
            case EquilateralTriangle: {
                figure = new EquilateralTriangle(values);
                // One Constant instance is shared by all three angles.
                Constant sixty = new Constant(60L);
                alphaAngle = sixty;
                betaAngle2 = sixty;
                gammaAngle2 = sixty;
                triangleType = TriangleType.Equilateral;
                break;
            }
            case IsoscelesTriangle:
                figure = new IsoscelesFigure(Quantity.Alpha, values);
                triangleType = TriangleType.Isosceles;
                break;
            case HalfEquilateralTriangle:
                figure = new HalfEquilateralTriangleSolver(Quantity.Gamma, values);
                gammaAngle2 = new Constant(90L);
                alphaAngle = new Constant(30L);
                betaAngle2 = new Constant(60L);
                kind = AngleType.Right;
                triangleType = TriangleType.HalfEquilateral;
                break;
            case HalfSquareTriangle:
                figure = new HalfSquareTriangleSolver(Quantity.Gamma, values);
                gammaAngle2 = new Constant(90L);
                alphaAngle = new Constant(45L);
                betaAngle2 = new Constant(45L);
                kind = AngleType.Right;
                triangleType = TriangleType.HalfSquare;
                break;
            case SineTheorem:
                figure = new Figure(values);
                break;
            case CosineTheorem:
                figure = new Figure(values);
                break;
        }
        // alternateShape starts as the same figure object.
        alternateShape = figure;
    }

    /**
     * Cuts the isosceles triangle along its base height into a right triangle. SideA is half the
     * base, SideB is the base height, SideC is the leg, Alpha is half the apex angle and Beta is
     * the base angle. heightTriangle is cleared for any other figure.
     */
    private void buildIsoscelesSplit() {
        if (triangleType == TriangleType.Isosceles && figure instanceof IsoscelesFigure) {
            IsoscelesFigure figure1 = (IsoscelesFigure) figure;
            Buffer buffer = RightTriangle.createRightBuffer(Quantity.Gamma, true);
            buffer.setDerived(Quantity.SideA.ordinal(), figure1.getHalfBaseFormula(), figure1.getBase().ordinal());
            buffer.setDerived(Quantity.HeightB.ordinal(),figure1.getHalfBaseFormula(),figure1.getBase().ordinal());
            buffer.set(Quantity.SideB.ordinal(), figure1.getEntry(figure1.getBaseHeight().ordinal()));
            buffer.set(Quantity.HeightA.ordinal(), figure1.getEntry(figure1.getBaseHeight().ordinal()));
            buffer.set(Quantity.SideC.ordinal(), figure1.getEntry(figure1.getLeg().ordinal()));
            buffer.setDerived(Quantity.Alpha.ordinal(), figure1.getHalfApexAngleFormula(), figure1.getApexAngle().ordinal());
            buffer.set(Quantity.Beta.ordinal(),figure1.getEntry(figure1.getBaseAngle().ordinal()));
            heightTriangle = new TriangleSolver(RuleSet.RightTriangle,buffer);
            // The sub-solver is built with the right-triangle buffer but switched to the general
            // Triangle rule set.
            heightTriangle.setSolver(RuleSet.Triangle);
        }
        else heightTriangle = null;
    }

    /**
     * Builds the right triangle at a tangent point of the incircle. SideA is the inradius, SideB
     * is the difference of the inradius and vertex texts, and Alpha is half the angle, so 60 gives
     * 30. Returns null unless the figure is a right triangle.
     */
    private TriangleSolver buildInradiusTriangle(Quantity vertex) {
        TriangleSolver triangle = null;
        if (kind == AngleType.Right && figure instanceof RightTriangle) {
            RightTriangle right = (RightTriangle) figure;
            Buffer buffer = new Buffer();
            buffer.add(0, values.get(Quantity.Inradius.ordinal()));
            buffer.add(1, values.get(vertex.ordinal()));
            String[] radiusString =new Equations(buffer).difference();
            buffer = new Buffer();
            // The first leg pairs with the second angle, and any other vertex pairs with the first
            // angle.
            int angle = vertex == right.getFirstLeg() ? right.getSecondAngle().ordinal() : right.getFirstAngle().ordinal();
            buffer.add(0, values.get(angle));
            String[] angleString = new Equations(buffer).half();
            buffer = RightTriangle.createRightBuffer(Quantity.Gamma, true);
            buffer.set(Quantity.SideA.ordinal(), values.get(Quantity.Inradius.ordinal()));
            buffer.setDerived(Quantity.SideB.ordinal(), radiusString, Quantity.Inradius.ordinal(), vertex.ordinal());
            buffer.setDerived(Quantity.Alpha.ordinal(), angleString, angle);

            triangle = new TriangleSolver(RuleSet.RightTriangle, buffer);
            triangle.setSolver(RuleSet.Triangle);
        }
        return triangle;
    }

    /**
     * Maps isosceles quantities to their place in the split triangle from buildIsoscelesSplit.
     * Both legs go to SideC and both base angles go to Beta. Returns null otherwise.
     */
    private Quantity mapToIsoscelesSide(Quantity quantity) {
        Quantity result = null;
        if (triangleType == TriangleType.Isosceles && figure instanceof IsoscelesFigure) {
            IsoscelesFigure isoscelesFigure = (IsoscelesFigure) figure;
            if (isoscelesFigure.getBase() == quantity)
                result = Quantity.SideA;
            else if (isoscelesFigure.getBaseHeight() == quantity)
                result = Quantity.SideB;
            else if (isoscelesFigure.getLeg() == quantity || isoscelesFigure.getOtherLeg() == quantity)
                result = Quantity.SideC;
            else if (isoscelesFigure.getApexAngle() == quantity)
                result = Quantity.Alpha;
            else if (isoscelesFigure.getBaseAngle() == quantity || isoscelesFigure.getOtherBaseAngle() == quantity)
                result = Quantity.Beta;
        }
        return result;
    }

    /**
     * Builds the right triangle cut off by the hypotenuse height. The segment becomes SideA, the
     * height SideB, the segment's leg SideC and the segment's angle Alpha. Returns null unless the
     * figure is a right triangle.
     */
    private TriangleSolver buildHeightTriangle(Quantity vertex) {
        TriangleSolver triangle = null;
        if (kind == AngleType.Right && figure instanceof RightTriangle) {
            RightTriangle right = (RightTriangle) figure;
            Quantity c1 = right.getLegOfSegment(vertex);
            Quantity b1 = right.getHypotenuseHeight();
            Quantity alpha1 = right.getAngleOfSegment(vertex);
            Buffer buffer = RightTriangle.createRightBuffer(Quantity.Gamma, true);
            buffer.set(Quantity.SideA.ordinal(), values.get(vertex.ordinal()));
            buffer.set(Quantity.SideB.ordinal(), values.get(b1.ordinal()));
            buffer.set(Quantity.SideC.ordinal(), values.get(c1.ordinal()));
            buffer.set(Quantity.Alpha.ordinal(), values.get(alpha1.ordinal()));

            triangle = new TriangleSolver(RuleSet.RightTriangle, buffer);
            triangle.setSolver(RuleSet.Triangle);
            // The segment toward side a is built by height and Beta, and any other segment by
            // height and Alpha.
            triangle.setConstruction(vertex == Quantity.SideCSegmentToSideA ? ConstructionType.RightTriangleByHeightAndBeta : ConstructionType.RightTriangleByHeightAndAlpha);
        }
        return triangle;
    }

    /**
     * Inverse of the placement in buildHeightTriangle. Quantities not in that triangle return
     * null.
     */
    private Quantity mapToRightSide(Quantity vertex, Quantity quantity) {
        Quantity result = null;
        if (kind == AngleType.Right && figure instanceof RightTriangle) {
            RightTriangle rightTriangle = (RightTriangle) figure;
            if (quantity == rightTriangle.getLegOfSegment(vertex))
                result = Quantity.SideC;
            else if (quantity == rightTriangle.getHypotenuseHeight()) {
                result = Quantity.SideB;
            } else if (quantity == vertex)
                result = Quantity.SideA;
            else if (quantity == rightTriangle.getAngleOfSegment(vertex))
                result = Quantity.Alpha;
        }
        return result;
    }

    /**
     * Right triangle from half the base, the circumradius and the circumcenter distance. Returns
     * null unless the figure is isosceles.
     */
    private TriangleSolver buildIsoscelesHalfTriangle() {
        TriangleSolver triangle = null;
        if (triangleType == TriangleType.Isosceles && figure instanceof IsoscelesFigure) {
            IsoscelesFigure figure1 = (IsoscelesFigure) figure;
            Buffer buffer = RightTriangle.createRightBuffer(Quantity.Gamma, true);
            buffer.setFormula(Quantity.SideA.ordinal(), figure1.getHalfBaseFormula(), false, figure1.getBase().ordinal());
            buffer.setFormula(Quantity.SideB.ordinal(), figure1.formulaFor(figure1.getCircumradius()), false, figure1.getCircumradius().ordinal());
            buffer.setFormula(Quantity.SideC.ordinal(), figure1.distanceFormulaFor(figure1.getCircumcenterDistance()), false, figure1.getCircumcenterDistance().ordinal());

            triangle = new TriangleSolver(RuleSet.RightTriangle, buffer);
            triangle.setSolver(RuleSet.Triangle);
        }
        return triangle;
    }

    // Maps groups of quantity ordinals to the side or angle they are measured against.
    private int mapSideToAlternate(Quantity quantity) {
        // The cases depend on Quantity's declaration order. Reordering that enum changes this
        // mapping, and unlisted ordinals return -1.
        int index = quantity.ordinal();
        switch (index) {
            case 8:
            case 9:
            case 10:
                return Quantity.Alpha.ordinal();
            case 0:
            case 1:
            case 2:
                return Quantity.SideC.ordinal();
            case 5:
            case 6:
            case 7:
                return Quantity.SideA.ordinal();
        }
        return -1;
    }

}
