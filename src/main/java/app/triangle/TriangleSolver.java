package app.triangle;

import app.circle.EquationSolver;
import app.circle.LinearSystemSolver;
import app.core.Assignment;
import app.core.Buffer;
import app.core.ConstructionBase;
import app.core.Equations;
import app.core.ErrorMessage.MessageLevel;
import app.core.ErrorMessage;
import app.core.FontStyle;
import app.core.math.Algebra;
import app.core.math.AngleType;
import app.core.math.Bounds;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Interval;
import app.core.math.LawOfCosines;
import app.core.math.MathUtil;
import app.core.math.Operation.Operator;
import app.core.math.Operation;
import app.core.math.Pythagoras;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Trig.TrigKind;
import app.core.math.Trig;
import app.core.math.Variable;
import app.core.rules.Equation;
import app.core.rules.EquationFactory;
import app.core.rules.RuleFactory;
import app.core.rules.RuleKind;
import app.core.rules.TheoremHint;
import app.text.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Solves one triangle problem under a fixed ProblemType. The rule set chooses both the starting buffer
 * and the figure class. Angles that the triangle kind fixes (right, equilateral, half-equilateral,
 * half-square) are preset as constants in initialize.
 */
public class TriangleSolver extends ConstructionBase {

    /**
     * Typ trójkąta
     *
     * A specific type sends each case to its own branch, which is tried before the AngleType.Right
     * branch and before the generic rules.
     * Of these shapes, only Equilateral and Isosceles drive inference in inferFromShape.
     * Undetermined applies when no special shape is known.
     * Special shapes; Undetermined means no special shape applies.
     * Undetermined stays until the triangle is classified. HalfEquilateral and HalfSquare pick
     * dedicated rule kinds for the height triangle in applyIsoscelesHalf.
     * Undetermined marks a right triangle that lost an earlier half-equilateral or half-square
     * classification.
     * applyCentroidRatio acts only when this is Equilateral and the figure is an
     * EquilateralTriangle.
     */
    public enum TriangleType {
        /**
         * Brak klasyfikacji
         */
        Undetermined,
        /**
         * Trójkąt równoboczny
         */
        Equilateral,
        /**
         * Trójkąt równoramienny
         */
        Isosceles,
        /**
         * Połowa trójkąta równobocznego
         */
        HalfEquilateral,
        /**
         * Połowa kwadratu
         */
        HalfSquare
    }

    private Expression betaAngle;
    private Expression gammaAngle;
    private Expression medianA;
    private Expression medianB;
    private Expression medianC;
    private Expression bisectorA;
    private Expression bisectorB;
    private Expression bisectorC;

    /**
     * Only AngleType.Right is tested in this method. It opens the right-triangle rules and
     * excludes several generic height and sine-rule rules.
     * The angle type of the triangle.
     */
    private AngleType kind;

    /**
     * Undetermined matches none of the specific branches, so only the right-triangle rules (when
     * kind is Right) and the generic rules apply to it.
     * Triangle type.
     */
    protected TriangleType triangleType;

    /**
     * Current type of the problem.
     */
    private ProblemType currentType;

    /**
     * The construction method.
     */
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

    /**
     * Many rules are selected by the runtime class of figure. When figure is not the expected
     * subclass, most branches skip those rules through instanceof instead of failing.
     * Supplies the formula and result texts. It is cast to RightTriangle or
     * IsoscelesFigure only after the matching kind or type check.
     * The geometrical figure.
     */
    Figure figure;

    /**
     * This figure is restored at the end of classify when no shape is identified.
     */
    Figure alternateShape;

    /**
     * Half of the isosceles triangle, split along its height.
     */
    private TriangleSolver heightTriangle;

    private Quantity mainAngle;
    private Variable builder;
    private Expression radius;
    private String label;

    /**
     * The length of side A.
     */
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

    /**
     * SineTheorem and CosineTheorem each select a pre-pass in tryDeduce. Any other value goes
     * straight to the general rules.
     * Fixed at construction; it selects which branch of classify applies.
     */
    private final ProblemType problemType;

	private Expression sideA2;
	private Expression circumradius2;

	/**
	 * Calculates angles from their sine or cosine.
	 */
	private AngleCalculator calculator;

    private Expression altitudeFactor;
	private Expression inradius;

	/**
	 * The circumradius.
	 */
	private Expression circumradius;

	private Quantity focus;
	private Expression sineAlpha;
	private Expression sineBeta;
	private Expression sineGamma;

	/**
	 * The value of the cosine of the alpha angle.
	 */
	private Expression cosineAlpha;

	/**
	 * The value of the cosine of the beta angle.
	 */
	private Expression cosineBeta;

	private Expression cosineGamma;
	private Expression sideCSegmentToSideA;
	private Expression sideCSegmentToSideB;
	private Quantity pendingElement;
    private app.core.math.Expression extraExpression;
    private ConstructionType selectedMethod;
    private app.core.math.Expression spareExpression;
    private app.core.math.Expression sideTerm;
    private app.core.math.Expression heightTerm;
    private app.core.math.Expression medianTerm;
    private app.core.math.Expression reserveExpression;
    private app.core.math.Expression storedExpression;
    private app.core.math.Expression cachedExpression;
    private app.core.math.Expression pendingExpression;
	private Expression auxiliaryValue, supplementaryValue;
    private Expression angleGamma;
    private Expression thirdOtherValue;
    private Expression fourthOtherValue;
    private Expression fifthOtherValue;
    private Expression firstOtherValue;
    private Expression secondOtherValue;
    private Expression sineAlpha2;
    private Expression sineBeta2;
    private Expression sineGamma2;
    private Expression area2;
    private Expression exradius;
    private Expression sideB2;
    private Expression sideC2;
    private Expression altitudeA, altitudeA2;
   private Variable variable;
   private Expression term;
   private Expression operand;
   private Expression factor;
   private Expression R;

    // The document's buffer and its given and calculated lists, under the names the rules use.
    private Buffer values;
    private Buffer format;
    private ElementLabel names;
    private final ArrayList<Integer> givenQuantities = given, known = given, givenIds = given;
    private final ArrayList<Integer> derivedQuantities = derived, derivedIds = derived;
    private static final int[] elementIds = new int[Quantity.values().length];

    static {
        for (Quantity quantity : Quantity.values())
            elementIds[quantity.ordinal()] = quantity.ordinal();
    }

    /**
     * Each rule set has its own buffer factory. The right-angled kinds place the right angle at
     * Gamma, and the isosceles kind uses Alpha, so these must agree with the figures built in
     * initialize.
     */
    public TriangleSolver(ProblemType type) {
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
        texts = labelsFor(type);
    }

    public TriangleSolver(ProblemType problemType, Buffer buffer)
    {
        this(problemType, buffer, labelsFor(problemType));
    }

    /**
     * labels is assigned after initialize(buffer), so the map passed in is the one kept.
     */
    public TriangleSolver(ProblemType type, Buffer buffer, LinkedHashMap<Integer, String> elementLabels)
    {
        problemType = type;
        initialize(buffer);
        texts = elementLabels;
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
        if (currentType != null && currentType != ProblemType.Triangle && alternativeMethod == null)
            return ConstructionType.NotSupported;
        if (alternativeMethod != null)
            result = alternativeMethod;
        return result;
    }

    /**
     * Same rule as applyAlternativeMethod, but for the primary method.
     */
    private ConstructionType applyPrimaryMethod(ConstructionType result) {
        if (currentType != null && currentType != ProblemType.Triangle && primaryMethod == null)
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
        if (problemType == ProblemType.RightTriangle && kind == AngleType.Right && figure instanceof RightTriangle)
            if (x != ((RightTriangle) figure).getHypotenuseMedian() && known.contains(((RightTriangle) figure).getFirstLeg().ordinal()) && known.contains(((RightTriangle) figure).getSecondLeg().ordinal()))
                deriveMedianCase(x);
            else if (x == ((RightTriangle) figure).getHypotenuseMedian() && known.contains(((RightTriangle) figure).getHypotenuse().ordinal()))
                addRightTriangleStep();
            else
                return false;
        else if (problemType == ProblemType.IsoscelesTriangle && triangleType == TriangleType.Isosceles && figure instanceof IsoscelesFigure)
            if (x == ((IsoscelesFigure) figure).getBaseMedian() && known.contains(((IsoscelesFigure) figure).getBaseHeight().ordinal()))
                applyIsoscelesSymmetry(x);
            else if (x == ((IsoscelesFigure) figure).getBaseMedian() && known.contains(((IsoscelesFigure) figure).getBase().ordinal()) && known.contains(((IsoscelesFigure) figure).getLegMedian().ordinal()))
                solveIsoscelesByMedian(x);
            else if (x == ((IsoscelesFigure) figure).getLegMedian() && known.contains(((IsoscelesFigure) figure).getBase().ordinal()) && known.contains(((IsoscelesFigure) figure).getBaseMedian().ordinal()))
                solveIsoscelesByMedian(x);
            else if (x == ((IsoscelesFigure) figure).getBaseMedian() && known.contains(((IsoscelesFigure) figure).getLeg().ordinal()) && known.contains(((IsoscelesFigure) figure).getLegMedian().ordinal()))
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
        if (problemType == ProblemType.RightTriangle && kind == AngleType.Right && figure instanceof RightTriangle) {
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
                && values.get(idx).getSources().size() > 0 ? values.get(idx).getSources().get(0) : idx;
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
        buffer = format = s;
        names = new ElementLabel(s);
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
            heightTriangle = new TriangleSolver(ProblemType.RightTriangle,buffer);
            // The sub-solver is built with the right-triangle buffer but switched to the general
            // Triangle rule set.
            heightTriangle.setSolver(ProblemType.Triangle);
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

            triangle = new TriangleSolver(ProblemType.RightTriangle, buffer);
            triangle.setSolver(ProblemType.Triangle);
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

            triangle = new TriangleSolver(ProblemType.RightTriangle, buffer);
            triangle.setSolver(ProblemType.Triangle);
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
            buffer.setFormula(Quantity.SideB.ordinal(), figure1.formulaFor(figure1.getBaseMedian()), false, figure1.getBaseMedian().ordinal());
            buffer.setFormula(Quantity.SideC.ordinal(), figure1.distanceFormulaFor(figure1.getLegMedian()), false, figure1.getLegMedian().ordinal());

            triangle = new TriangleSolver(ProblemType.RightTriangle, buffer);
            triangle.setSolver(ProblemType.Triangle);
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

	private TriangleSolver rightFromMedian(Quantity quantity) {
		// Only a right triangle held as a RightTriangle figure is handled; every other case
		// returns null, so callers must check for it.
		if (kind != AngleType.Right || !(figure instanceof RightTriangle)) {
			return null;
		}
		RightTriangle rightTriangle = (RightTriangle) figure;
		// Any median other than MedianA or MedianB maps to SideC.
		Quantity quantity2 = quantity == Quantity.MedianA ? Quantity.SideA
				: quantity == Quantity.MedianB ? Quantity.SideB : Quantity.SideC;
		// When the mapped side is not the first leg, the first leg is used, so a non-leg side also
		// pairs with the first leg.
		Quantity quantity3 = quantity2 == rightTriangle.firstLeg() ? rightTriangle
				.secondLeg() : rightTriangle.firstLeg();
		Buffer C1Buff = RightTriangle.createBuffer(Quantity.Gamma, true);
		// The mapped side becomes side A, the other leg side B, and the median side C of a new
		// right triangle.
		C1Buff.putWithSource(Quantity.SideA.ordinal(),
				rightTriangle.expressionFor(quantity2), false, quantity2.ordinal());
		C1Buff.put(Quantity.SideB.ordinal(),
				ElementLabel.ref(quantity3.ordinal()));
		C1Buff.put(Quantity.SideC.ordinal(),
				ElementLabel.ref(quantity.ordinal()));
		TriangleSolver solver = new TriangleSolver(
				ProblemType.RightTriangle, C1Buff);
		solver.setSolver(ProblemType.Triangle);
		return solver;
	}

	private void setSineForAngle(Quantity quantity) {
		// The calculator is created once and reused; later calls clear it so no earlier angle
		// remains.
		if (calculator == null) {
			calculator = new AngleCalculator();
			calculator.setOption(false);
		} else
			calculator.clear();
		// Any angle other than Alpha or Beta maps to SineGamma.
		Quantity quantiy = quantity == Quantity.Alpha ? Quantity.SineAlpha
				: quantity == Quantity.Beta ? Quantity.SineBeta
						: Quantity.SineGamma;
		calculator.getBuffer().put(
				AngleUnit.AngleInDegrees.ordinal(),
				ElementLabel.ref(quantity.ordinal()));
		calculator.getBuffer().put(AngleUnit.Sine.ordinal(),
				ElementLabel.ref(quantiy.ordinal()));
	}

	// Temporarily sets the value to classify the triangle, then reports a 90 degree angle in an isosceles triangle as invalid.
	private void checkRightAngleError(int quantity, Expression expression,
			Bounds bounds, Assignment messages) {
		setProperty(quantity, expression);
		classify();
		// The tested value is removed right after classify returns, so it is never left stored.
		setProperty(quantity, null);
		boolean messageShown = triangleType == TriangleType.Isosceles
				&& figure instanceof IsoscelesFigure;
		if (messageShown) {
			IsoscelesFigure isoscelesFigure = (IsoscelesFigure) figure;
			// The second angle is checked only when the first angle has no value.
			if (valueAt(isoscelesFigure.firstAngle().ordinal()) != null) {
				if (MathUtil.isEqual(valueAt(
						isoscelesFigure.firstAngle().ordinal()).getValue(), 90)) {
					messages.add(new ErrorMessage(
							ErrorMessage.MessageLevel.Error,
							Messages.translate("Niepoprawna warto\u015b\u0107")));
				}
			} else if (valueAt(isoscelesFigure.secondAngle().ordinal()) != null) {
				if (MathUtil.isEqual(valueAt(
						isoscelesFigure.secondAngle().ordinal()).getValue(), 90))
					messages.add(new ErrorMessage(
							ErrorMessage.MessageLevel.Error,
							Messages.translate("Niepoprawna warto\u015b\u0107")));
			}
		}
	}

	// Angles whose trigonometric values have a known exact form.
	private boolean isStandardAngle(double angle) {
		if (MathUtil.nearlyEqual(angle, 90) || MathUtil.nearlyEqual(angle, 60)
				|| MathUtil.nearlyEqual(angle, 30) || MathUtil.nearlyEqual(angle, 75)
				|| MathUtil.nearlyEqual(angle, 15) || MathUtil.nearlyEqual(angle, 45)
				|| MathUtil.nearlyEqual(angle, 120) || MathUtil.nearlyEqual(angle, 150))
			return true;
		return false;
	}

    // Rule-driven deduction that tries to derive one unknown quantity of a triangle
    // from the quantities that are already known.

    /**
     * Tries the rules for one unknown quantity against list, which holds the ordinals of the
     * quantities known so far. The first rule whose inputs are all present fires, and the method
     * returns true. False means no rule applied, including when the quantity is already known.
     * Because each case stops at the first match, the order of its if blocks is their priority.
     */
    private boolean tryDeduce(Quantity quantity, ArrayList<Integer> list) {
        // An already known quantity is never derived a second time, so no rule below runs for it
        // again.
        if (list.contains(quantity.ordinal()))
            return false;
        // The problem-type pre-pass runs before the general rules. When it derives nothing,
        // control falls through to the switch instead of returning.
        if (problemType == ProblemType.SineTheorem) {
            if (tryDeduceAngle(quantity, list))
                return true;
        } else if (problemType == ProblemType.CosineTheorem) {
            if (tryDeduce2(quantity, list))
                return true;
        }
        // Two triangles (a side with a second value): the angles come from the three sides of
        // each triangle by the law of cosines, which gives both values.
        if ((quantity == Quantity.Alpha || quantity == Quantity.Beta || quantity == Quantity.Gamma)
                && (hasTerm(Quantity.SideA.ordinal()) || hasTerm(Quantity.SideB.ordinal()) || hasTerm(Quantity.SideC.ordinal()))
                && list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
            solveCosineTheorem(quantity);
            return true;
        }
        // The switch runs on Quantity ordinals, so the case labels depend on the declaration order
        // of Quantity. Case 0 handles side a and case 3 the perimeter. Inserting or reordering
        // constants ahead of them would silently send quantities to the wrong rules.
        switch (quantity.ordinal()) {
            case 0: // side a
                // For an equilateral triangle only side a is derived in this case. The inputs are
                // tried in the order perimeter, inradius, circumradius, height, area.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        // The equilateral side is a = P / 3. For example, P = 12 gives 4.
                        computeEquilateralSide();
                        return true;
                    }
                    if (list.contains(Quantity.Inradius.ordinal())) {
                        computeEquilateralSideFromHeight(Quantity.Inradius);
                        return true;
                    }
                    if (list.contains(Quantity.Circumradius.ordinal())) {
                        computeEquilateralSideFromHeight(Quantity.Circumradius);
                        return true;
                    }
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        computeEquilateralHeight();
                        return true;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        solveEquilateralArea();
                        return true;
                    }
                } else if (triangleType == TriangleType.HalfEquilateral) {
                    // Any known side of the half-equilateral shape other than the target is
                    // enough, and c is preferred over b.
                    if (list.contains(Quantity.SideC.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideC);
                        return true;
                    }
                    if (list.contains(Quantity.SideB.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideB);
                        return true;
                    }
                    // Only the first leg is derived from the hypotenuse height, perimeter, area or
                    // inradius. When figure is not a HalfEquilateralTriangleSolver these rules are
                    // skipped.
                    if (figure instanceof HalfEquilateralTriangleSolver) {
                        HalfEquilateralTriangleSolver t = (HalfEquilateralTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfEquilateral();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfEquilateral2();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfEquilateralArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            solveHalfEquilateralByInradius();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.HalfSquare && figure instanceof HalfSquareTriangleSolver) {
                    if (list.contains(Quantity.SideC.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideC);
                        return true;
                    }
                    if (list.contains(Quantity.SideB.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideB);
                        return true;
                    }
                    if (figure instanceof HalfSquareTriangleSolver) {
                        HalfSquareTriangleSolver t = (HalfSquareTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfSquare();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfSquare2();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfSquareArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            solveHalfSquareByInradius();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.Isosceles) {
                    // In the isosceles case the perimeter plus either other side is enough.
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        if (list.contains(Quantity.SideB.ordinal()) || list.contains(Quantity.SideC.ordinal())) {
                            computeIsoscelesHeight(quantity);
                            return true;
                        }
                    }
                    if (figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        // The base comes from the first equal side only when both the apex angle
                        // and the area are in givenQuantities. Being in list alone does not
                        // satisfy those two conditions.
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.apexAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.apexAngle());
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.firstBaseAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.firstBaseAngle());
                            return true;
                        }
                        // The base height together with either the base or the first equal side
                        // fires for any side target in this case.
                        if (list.contains(t.baseHeight().ordinal()) && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()))) {
                            solveIsoscelesLength(quantity);
                            return true;
                        }
                        // This rule fires for any side target once one angle and one length of the
                        // isosceles figure are in list. It does not fire when the first side
                        // height is in givenQuantities, which leaves that input to the side-height
                        // rules further down.
                        if ((list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.baseHeight().ordinal()) || list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))
                                && !givenQuantities.contains(t.firstSideHeight().ordinal())) {
                            // The length is the first known of base height, base, first equal side
                            // and second equal side. The angle is the first known of apex, first
                            // base and second base angle. The last fallback in each chain is taken
                            // without its own check, because the enclosing condition guarantees at
                            // least one member of each group is in list.
                            applyIsoscelesHalf(quantity, list.contains(t.baseHeight().ordinal()) ? t.baseHeight() :
                                            (list.contains(t.base().ordinal()) ? t.base() :
                                                    (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        // The base comes from the first side height and either base angle.
                        if (quantity == t.base() && list.contains(t.firstSideHeight().ordinal()) && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))) {
                            solveFromHeight(quantity, t.firstSideHeight());
                            return true;
                        }
                        // Either side height qualifies, and the first one is preferred.
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && (list.contains(t.firstSideHeight().ordinal()) || list.contains(t.secondSideHeight().ordinal()))) {
                            solveFromHeight(quantity, (list.contains(t.firstSideHeight().ordinal()) ? t.firstSideHeight() : t.secondSideHeight()));
                            return true;
                        }
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && list.contains(Quantity.Area.ordinal())) {
                            addIsoscelesStep(quantity);
                            return true;
                        }
                        // The base comes from the base median and the side median together.
                        if (quantity == t.base() && list.contains(t.baseMedian().ordinal()) && list.contains(t.sideMedian().ordinal())) {
                            solveIsoscelesByMedian(quantity);
                            return true;
                        }
                    }
                } else if (kind == AngleType.Right) {
                    // In a right triangle any two sides give the third by Pythagoras. For example,
                    // legs 3 and 4 give 5.
                    if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                        computeRightSide(Quantity.SideA);
                        return true;
                    }
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        // The hypotenuse is a diameter of the circumcircle, so it is twice the
                        // circumradius. For example, R = 2.5 gives 5.
                        if (list.contains(Quantity.Circumradius.ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeRightCircumradius2();
                                return true;
                            }
                        }
                        // The hypotenuse is the sum of the two leg projections. In a 3-4-5
                        // triangle that is 1.8 + 3.2 = 5.
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.legProjection(t.secondLeg()).ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeRightSide2(quantity);
                                return true;
                            }
                        }
                        // A leg squared equals its projection squared plus the hypotenuse height
                        // squared. For example, projection 1.8 and height 2.4 give leg 3.
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.firstLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.hypotenuseHeight(), t.legProjection(t.firstLeg()));
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.secondLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.hypotenuseHeight(), t.legProjection(t.secondLeg()));
                                return true;
                            }
                        }
                        if ((list.contains(Quantity.SideB.ordinal()) || list.contains(Quantity.SideC.ordinal()))
                                && (list.contains(t.firstAcuteAngle().ordinal()) || list.contains(t.secondAcuteAngle().ordinal())) && !givenQuantities.contains(t.hypotenuseHeight().ordinal())) {
                            // SideB is passed when known, otherwise SideC. The first acute angle
                            // is passed when known, otherwise the second. The outer condition
                            // guarantees the fallback is present. The rule is skipped when the
                            // hypotenuse height is in givenQuantities.
                            solveRightTrig(Quantity.SideA,
                                    list.contains(Quantity.SideB.ordinal()) ? Quantity.SideB : Quantity.SideC,
                                    list.contains(t.firstAcuteAngle().ordinal()) ? t.firstAcuteAngle() : t.secondAcuteAngle());
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.secondAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.firstAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        // A leg squared equals its projection times the hypotenuse, which is the
                        // sum of both projections. For example, 1.8 × 5 = 9 gives leg 3.
                        if (quantity == t.firstLeg() && list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.firstLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.legProjection(t.firstLeg()), t.otherProjection(t.legProjection(t.firstLeg())));
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.secondLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.legProjection(t.secondLeg()), t.otherProjection(t.legProjection(t.secondLeg())));
                            return true;
                        }
                        // The inradius together with side b is enough for any target side here.
                        // Side b is checked before side c.
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideB.ordinal())) {
                            computeRightSideFromInradius(quantity, Quantity.SideB);
                            return true;
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                            computeRightSideFromInradius(quantity, Quantity.SideC);
                            return true;
                        }
                        // The area is half the product of the legs, so one leg follows from the area and the
                        // angle at its far end: a = √(2·Area / tg β). The hypotenuse is excluded.
                        if (list.contains(Quantity.Area.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightByHeight(quantity);
                                return true;
                            }
                        }
                        // A leg can come from the inradius and the angle at its far end. The hypotenuse is
                        // excluded from this rule.
                        if (list.contains(Quantity.Inradius.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightByInradius(quantity);
                                return true;
                            }
                        }
                        if (list.contains(Quantity.MedianA.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.pairedSide(quantity).ordinal())) {
                                solveByMedian(quantity, Quantity.MedianA);
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.pairedSide(quantity).ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                            solveByMedian(quantity, t.medianTo(t.pairedSide(quantity)));
                            return true;
                        }
                        // The hypotenuse can come from the median named here. The legs are handled
                        // by the median rules after it.
                        if (list.contains(Quantity.MedianA.ordinal())) {
                            if (figure instanceof RightTriangle && quantity == t.hypotenuse()) {
                                computeRightByHeight();
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianA.ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                            deriveSideFromMedian(quantity);
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianA.ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                            applyRightMedian(quantity, Quantity.MedianA);
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                            applyRightMedian(quantity, t.medianTo(t.pairedSide(quantity)));
                            return true;
                        }
                    }
                }

                // The other two sides subtract from the perimeter: a = P − b − c. For example, P =
                // 12, b = 4 and c = 5 give a = 3.
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())
                        && list.contains(Quantity.Perimeter.ordinal())) {
                    computeSidePerimeter(Quantity.SideA);
                    return true;
                }
                if (triangleType != TriangleType.HalfSquare && triangleType != TriangleType.HalfEquilateral
                        && list.contains(Quantity.HeightA.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    // The area and the height on a give a = 2·Area / h_a. For example, Area 12 and
                    // h_a = 4 give 6. Half-square and half-equilateral triangles skip this rule.
                    addHeightStep(Quantity.SideA);
                    return true;
                }
                // Using h_b = a·sin γ gives a = h_b / sin γ. For example, h_b = 6 and γ = 30° give
                // a = 12. This rule is not used for isosceles or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightB.ordinal())
                        && list.contains(Quantity.Gamma.ordinal())) {
                    solveFromHeight(Quantity.SideA, Quantity.HeightB);
                    return true;
                }
                // Using h_c = a·sin β gives a = h_c / sin β. This rule is not used for isosceles
                // or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightC.ordinal())
                        && list.contains(Quantity.Beta.ordinal())) {
                    solveFromHeight(Quantity.SideA, Quantity.HeightC);
                    return true;
                }
                // Law of cosines with the enclosed angle: a² = b² + c² − 2bc·cos α. For example, b
                // = 3, c = 4 and α = 90° give a = 5.
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())
                        && list.contains(Quantity.Alpha.ordinal())) {
                    computeLawOfCosines(quantity);
                    return true;
                }
                // These are two sides and an angle that is not between them. Here c² = a² + b² −
                // 2ab·cos γ becomes a quadratic in a. Gamma has to be in givenQuantities, not only
                // in list.
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && givenQuantities.contains(Quantity.Gamma.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Gamma);
                    return true;
                }
                // These are two sides and an angle that is not between them. Beta has to be in
                // givenQuantities, not only in list.
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && givenQuantities.contains(Quantity.Beta.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Beta);
                    return true;
                }
                // Perimeter, area and one of b or c are enough for side a. The perimeter gives the
                // sum of the two unknown sides, and the area through Heron's formula gives a
                // second relation between them.
                if (list.contains(Quantity.Perimeter.ordinal()) && list.contains(Quantity.Area.ordinal())
                        && (list.contains(Quantity.SideB.ordinal()) || list.contains(Quantity.SideC.ordinal()))) {
                    addAreaStep(quantity, list.contains(Quantity.SideB.ordinal()) ? Quantity.SideB : Quantity.SideC);
                    // Besides the target, this step also fixes whichever of b and c was still
                    // unknown, so that side is recorded in both derivedQuantities and list. With
                    // SideB known that side is SideC, otherwise it is SideB.
                    derivedQuantities.add(list.contains(Quantity.SideB.ordinal()) ? Quantity.SideC.ordinal() : Quantity.SideB.ordinal());
                    list.add(list.contains(Quantity.SideB.ordinal()) ? Quantity.SideC.ordinal() : Quantity.SideB.ordinal());
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && givenQuantities.contains(Quantity.HeightB.ordinal())) {
                    solveSideByHeight(quantity, Quantity.HeightB, Quantity.SideB, Quantity.SideC);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && givenQuantities.contains(Quantity.HeightC.ordinal())) {
                    solveSideByHeight(quantity, Quantity.HeightC, Quantity.SideC, Quantity.SideB);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && givenQuantities.contains(Quantity.HeightA.ordinal())) {
                    constrainTriangle(quantity, Quantity.HeightA, Quantity.SideC, Quantity.SideB);
                    return true;
                }
                break;
            // For side b the equilateral branch gives up when the perimeter, the height on a or
            // the area is known, so only side a is derived from those inputs. Without them the
            // generic rules below still run.
            case 1: // side b
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        return false;
                    }
                } else if (triangleType == TriangleType.HalfEquilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideA);
                        return true;
                    }
                    if (list.contains(Quantity.SideC.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideC);
                        return true;
                    }
                    if (figure instanceof HalfEquilateralTriangleSolver) {
                        HalfEquilateralTriangleSolver t = (HalfEquilateralTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfEquilateral();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfEquilateral2();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfEquilateralArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            solveHalfEquilateralByInradius();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.HalfSquare) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideA);
                        return true;
                    }
                    if (list.contains(Quantity.SideC.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideC);
                        return true;
                    }
                    if (figure instanceof HalfSquareTriangleSolver) {
                        HalfSquareTriangleSolver t = (HalfSquareTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfSquare();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfSquare2();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfSquareArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            solveHalfSquareByInradius();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        if (list.contains(Quantity.SideA.ordinal()) || list.contains(Quantity.SideC.ordinal())) {
                            computeIsoscelesHeight(quantity);
                            return true;
                        }
                    }
                    if (figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.apexAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.apexAngle());
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.firstBaseAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.firstBaseAngle());
                            return true;
                        }
                        if (list.contains(t.baseHeight().ordinal()) && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()))) {
                            solveIsoscelesLength(quantity);
                            return true;
                        }
                        if ((list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.baseHeight().ordinal()) || list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))
                                && !givenQuantities.contains(t.firstSideHeight().ordinal())) {
                            applyIsoscelesHalf(quantity, list.contains(t.baseHeight().ordinal()) ? t.baseHeight() :
                                            (list.contains(t.base().ordinal()) ? t.base() :
                                                    (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.firstSideHeight().ordinal()) && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))) {
                            solveFromHeight(quantity, t.firstSideHeight());
                            return true;
                        }
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && (list.contains(t.firstSideHeight().ordinal()) || list.contains(t.secondSideHeight().ordinal()))) {
                            solveFromHeight(quantity, (list.contains(t.firstSideHeight().ordinal()) ? t.firstSideHeight() : t.secondSideHeight()));
                            return true;
                        }
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && list.contains(Quantity.Area.ordinal())) {
                            addIsoscelesStep(quantity);
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.baseMedian().ordinal()) && list.contains(t.sideMedian().ordinal())) {
                            solveIsoscelesByMedian(quantity);
                            return true;
                        }
                    }
                } else if (kind == AngleType.Right) {
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                        computeRightSide(Quantity.SideB);
                        return true;
                    }
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (list.contains(Quantity.Circumradius.ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeRightCircumradius2();
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.legProjection(t.secondLeg()).ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeRightSide2(quantity);
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.firstLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.hypotenuseHeight(), t.legProjection(t.firstLeg()));
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.secondLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.hypotenuseHeight(), t.legProjection(t.secondLeg()));
                                return true;
                            }
                        }
                        if ((list.contains(Quantity.SideA.ordinal()) || list.contains(Quantity.SideC.ordinal()))
                                && (list.contains(t.firstAcuteAngle().ordinal()) || list.contains(t.secondAcuteAngle().ordinal())) && !givenQuantities.contains(t.hypotenuseHeight().ordinal())) {
                            solveRightTrig(Quantity.SideB,
                                    list.contains(Quantity.SideA.ordinal()) ? Quantity.SideA : Quantity.SideC,
                                    list.contains(t.firstAcuteAngle().ordinal()) ? t.firstAcuteAngle() : t.secondAcuteAngle());
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.secondAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.firstAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.firstLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.legProjection(t.firstLeg()), t.otherProjection(t.legProjection(t.firstLeg())));
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.secondLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.legProjection(t.secondLeg()), t.otherProjection(t.legProjection(t.secondLeg())));
                            return true;
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideA.ordinal())) {
                            computeRightSideFromInradius(quantity, Quantity.SideA);
                            return true;
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                            computeRightSideFromInradius(quantity, Quantity.SideC);
                            return true;
                        }
                        if (list.contains(Quantity.Area.ordinal()) && figure instanceof RightTriangle
                                && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightByHeight(quantity);
                                return true;
                            }
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && figure instanceof RightTriangle
                                && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightByInradius(quantity);
                                return true;
                            }
                        }
                        if (list.contains(Quantity.MedianB.ordinal()) && figure instanceof RightTriangle
                                && quantity != t.hypotenuse()) {
                            if (list.contains(t.pairedSide(quantity).ordinal())) {
                                solveByMedian(quantity, Quantity.MedianB);
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.pairedSide(quantity).ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                            solveByMedian(quantity, t.medianTo(t.pairedSide(quantity)));
                            return true;
                        }
                        if (list.contains(Quantity.MedianB.ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeRightByHeight();
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianB.ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                                deriveSideFromMedian(quantity);
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianB.ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                                applyRightMedian(quantity, Quantity.MedianB);
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                                applyRightMedian(quantity, t.medianTo(t.pairedSide(quantity)));
                            return true;
                        }
                    }
                }
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideC.ordinal())
                        && list.contains(Quantity.Perimeter.ordinal())) {
                    computeSidePerimeter(Quantity.SideB);
                    return true;
                }
                if (triangleType != TriangleType.HalfSquare && triangleType != TriangleType.HalfEquilateral
                        && list.contains(Quantity.HeightB.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    addHeightStep(Quantity.SideB);
                    return true;
                }
                // Using h_a = b·sin γ gives b = h_a / sin γ. This rule is not used for isosceles
                // or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightA.ordinal())
                        && list.contains(Quantity.Gamma.ordinal())) {
                    solveFromHeight(Quantity.SideB, Quantity.HeightA);
                    return true;
                }
                // Using h_c = b·sin α gives b = h_c / sin α. This rule is not used for isosceles
                // or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightC.ordinal())
                        && list.contains(Quantity.Alpha.ordinal())) {
                    solveFromHeight(Quantity.SideB, Quantity.HeightC);
                    return true;
                }
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideC.ordinal())
                        && list.contains(Quantity.Beta.ordinal())) {
                    computeLawOfCosines(quantity);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.Gamma.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Gamma);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.Alpha.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Alpha);
                    return true;
                }
                if (list.contains(Quantity.Perimeter.ordinal()) && list.contains(Quantity.Area.ordinal())
                        && (list.contains(Quantity.SideC.ordinal()) || list.contains(Quantity.SideA.ordinal()))) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        addAreaStep(quantity, Quantity.SideA);
                        list.add(Quantity.SideC.ordinal());
                        derivedQuantities.add(Quantity.SideC.ordinal());
                    } else {
                        addAreaStep(quantity, Quantity.SideC);
                        list.add(Quantity.SideA.ordinal());
                        derivedQuantities.add(Quantity.SideA.ordinal());
                    }
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightA.ordinal())) {
                    solveSideByHeight(quantity, Quantity.HeightA, Quantity.SideA, Quantity.SideC);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightC.ordinal())) {
                    solveSideByHeight(quantity, Quantity.HeightC, Quantity.SideC, Quantity.SideA);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightB.ordinal())) {
                    constrainTriangle(quantity, Quantity.HeightB, Quantity.SideA, Quantity.SideC);
                    return true;
                }
                break;
            case 2: // side c
                // For side c the equilateral branch gives up when the perimeter, the height on a
                // or the area is known, so only side a is derived from those inputs. Without them
                // the generic rules below still run.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        return false;
                    }
                } else if (triangleType == TriangleType.HalfEquilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideA);
                        return true;
                    }
                    if (list.contains(Quantity.SideB.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideB);
                        return true;
                    }
                    if (figure instanceof HalfEquilateralTriangleSolver) {
                        HalfEquilateralTriangleSolver t = (HalfEquilateralTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfEquilateral();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfEquilateral2();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfEquilateralArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            solveHalfEquilateralByInradius();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.HalfSquare) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideA);
                        return true;
                    }
                    if (list.contains(Quantity.SideB.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideB);
                        return true;
                    }
                    if (figure instanceof HalfSquareTriangleSolver) {
                        HalfSquareTriangleSolver t = (HalfSquareTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfSquare();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfSquare2();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfSquareArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            solveHalfSquareByInradius();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        if (list.contains(Quantity.SideA.ordinal()) || list.contains(Quantity.SideB.ordinal())) {
                            computeIsoscelesHeight(quantity);
                            return true;
                        }
                    }
                    if (figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.apexAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.apexAngle());
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.firstBaseAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.firstBaseAngle());
                            return true;
                        }
                        if (list.contains(t.baseHeight().ordinal()) && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()))) {
                            solveIsoscelesLength(quantity);
                            return true;
                        }
                        if ((list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.baseHeight().ordinal()) || list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))
                                && !givenQuantities.contains(t.firstSideHeight().ordinal())) {
                            applyIsoscelesHalf(quantity, list.contains(t.baseHeight().ordinal()) ? t.baseHeight() :
                                            (list.contains(t.base().ordinal()) ? t.base() :
                                                    (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.firstSideHeight().ordinal()) && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))) {
                            solveFromHeight(quantity, t.firstSideHeight());
                            return true;
                        }
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && (list.contains(t.firstSideHeight().ordinal()) || list.contains(t.secondSideHeight().ordinal()))) {
                            solveFromHeight(quantity, (list.contains(t.firstSideHeight().ordinal()) ? t.firstSideHeight() : t.secondSideHeight()));
                            return true;
                        }
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && list.contains(Quantity.Area.ordinal())) {
                            addIsoscelesStep(quantity);
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.baseMedian().ordinal()) && list.contains(t.sideMedian().ordinal())) {
                            solveIsoscelesByMedian(quantity);
                            return true;
                        }
                    }
                } else if (kind == AngleType.Right) {
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal())) {
                        computeRightSide(Quantity.SideC);
                        return true;
                    }
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (list.contains(Quantity.Circumradius.ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeRightCircumradius2();
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.legProjection(t.secondLeg()).ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeRightSide2(quantity);
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.firstLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.hypotenuseHeight(), t.legProjection(t.firstLeg()));
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.secondLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.hypotenuseHeight(), t.legProjection(t.secondLeg()));
                                return true;
                            }
                        }
                        if ((list.contains(Quantity.SideA.ordinal()) || list.contains(Quantity.SideB.ordinal()))
                                && (list.contains(t.firstAcuteAngle().ordinal()) || list.contains(t.secondAcuteAngle().ordinal())) && !givenQuantities.contains(t.hypotenuseHeight().ordinal())) {
                            solveRightTrig(Quantity.SideC,
                                    list.contains(Quantity.SideA.ordinal()) ? Quantity.SideA : Quantity.SideB,
                                    list.contains(t.firstAcuteAngle().ordinal()) ? t.firstAcuteAngle() : t.secondAcuteAngle());
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.secondAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.firstAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.firstLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.legProjection(t.firstLeg()), t.otherProjection(t.legProjection(t.firstLeg())));
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.secondLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.legProjection(t.secondLeg()), t.otherProjection(t.legProjection(t.secondLeg())));
                            return true;
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideA.ordinal())) {
                            computeRightSideFromInradius(quantity, Quantity.SideA);
                            return true;
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideB.ordinal())) {
                            computeRightSideFromInradius(quantity, Quantity.SideB);
                            return true;
                        }
                        if (list.contains(Quantity.Area.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightByHeight(quantity);
                                return true;
                            }
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightByInradius(quantity);
                                return true;
                            }
                        }
                        if (list.contains(Quantity.MedianC.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.pairedSide(quantity).ordinal())) {
                                solveByMedian(quantity, Quantity.MedianC);
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.pairedSide(quantity).ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                            solveByMedian(quantity, t.medianTo(t.pairedSide(quantity)));
                            return true;
                        }
                        if (list.contains(Quantity.MedianC.ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeRightByHeight();
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianC.ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                            deriveSideFromMedian(quantity);
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianC.ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                            applyRightMedian(quantity, Quantity.MedianC);
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                            applyRightMedian(quantity, t.medianTo(t.pairedSide(quantity)));
                            return true;
                        }
                    }
                }
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && list.contains(Quantity.Perimeter.ordinal())) {
                    computeSidePerimeter(Quantity.SideC);
                    return true;
                }
                if (triangleType != TriangleType.HalfSquare && triangleType != TriangleType.HalfEquilateral
                        && list.contains(Quantity.HeightC.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    addHeightStep(Quantity.SideC);
                    return true;
                }
                // Using h_a = c·sin β gives c = h_a / sin β. This rule is not used for isosceles
                // or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightA.ordinal())
                        && list.contains(Quantity.Beta.ordinal())) {
                    solveFromHeight(Quantity.SideC, Quantity.HeightA);
                    return true;
                }
                // Using h_b = c·sin α gives c = h_b / sin α. This rule is not used for isosceles
                // or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightB.ordinal())
                        && list.contains(Quantity.Alpha.ordinal())) {
                    solveFromHeight(Quantity.SideC, Quantity.HeightB);
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && list.contains(Quantity.Gamma.ordinal())) {
                    computeLawOfCosines(quantity);
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.Beta.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Beta);
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.Alpha.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Alpha);
                    return true;
                }
                if (list.contains(Quantity.Perimeter.ordinal()) && list.contains(Quantity.Area.ordinal())
                        && (list.contains(Quantity.SideB.ordinal()) || list.contains(Quantity.SideA.ordinal()))) {
                    addAreaStep(quantity, list.contains(Quantity.SideB.ordinal()) ? Quantity.SideB : Quantity.SideA);
                    derivedQuantities.add(list.contains(Quantity.SideB.ordinal()) ? Quantity.SideA.ordinal() : Quantity.SideB.ordinal());
                    list.add(list.contains(Quantity.SideB.ordinal()) ? Quantity.SideA.ordinal() : Quantity.SideB.ordinal());
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightA.ordinal())) {
                    solveSideByHeight(quantity, Quantity.HeightA, Quantity.SideA, Quantity.SideB);
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightB.ordinal())) {
                    solveSideByHeight(quantity, Quantity.HeightB, Quantity.SideB, Quantity.SideA);
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightC.ordinal())) {
                    constrainTriangle(quantity, Quantity.HeightC, Quantity.SideB, Quantity.SideA);
                    return true;
                }
                break;
            case 3: // perimeter
                // An equilateral perimeter needs only side a. The isosceles and generic rules need
                // all three sides, and the isosceles helper takes precedence when the type
                // matches.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        computeEquilateralDetails();
                        return true;
                    }
                } else if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                        computeIsoscelesDetails();
                        return true;
                    }
                }
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                    computeScaleneDetails();
                    return true;
                }
                // These right-triangle perimeter rules are reached only when the three sides are
                // not all known, because the three-side rule above fires first.
                if (kind == AngleType.Right) {
                    if (list.contains(Quantity.Area.ordinal()) && list.contains(Quantity.Inradius.ordinal())) {
                        // Area = r·P / 2, so P = 2·Area / r. For example, Area 6 and r = 1 give
                        // 12.
                        deriveInradius();
                        return true;
                    }
                    // In a right triangle P = 4R + 2r. For example, R = 2.5 and r = 1 give 12.
                    if (list.contains(Quantity.Circumradius.ordinal()) && list.contains(Quantity.Inradius.ordinal())) {
                        computeRightDetails();
                        return true;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        if (figure instanceof RightTriangle) {
                            RightTriangle d = (RightTriangle) figure;
                            if (list.contains(d.hypotenuse().ordinal())) {
                                // The legs satisfy x² + y² = c² and x·y = 2·Area, so x + y = √(c²
                                // + 4·Area). For example, c = 5 and Area 6 give 7, so P = 12.
                                derivePerimeter();
                                return true;
                            }
                        }
                    }
                }
                break;
            case 4: // area
                // Only side a or the height on a is used for an equilateral area. Every other type
                // goes to the else branch.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        // The equilateral area is a²·√3/4. For example, a = 4 gives about 6.93.
                        computeEquilateralArea();
                        return true;
                    }
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        addAreaFormulas();
                        return true;
                    }
                } else {
                    // The area is side times its height over two. For example, a = 6 and h_a = 4
                    // give 12. Each side is paired only with its own height.
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.HeightA.ordinal())) {
                        computeAreaFromSides(Quantity.SideA);
                        return true;
                    }
                    if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.HeightB.ordinal())) {
                        computeAreaFromSides(Quantity.SideB);
                        return true;
                    }
                    if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.HeightC.ordinal())) {
                        computeAreaFromSides(Quantity.SideC);
                        return true;
                    }
                    // The area is ½·a·b·sin γ. For example, a = 4, b = 5 and γ = 30° give 5. Each
                    // of the three rules pairs an angle with the two sides that enclose it.
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal())
                            && list.contains(Quantity.Gamma.ordinal())) {
                        solveAreaBySidesAndAngle(Quantity.Gamma);
                        return true;
                    }
                    if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                            && list.contains(Quantity.Alpha.ordinal())) {
                        solveAreaBySidesAndAngle(Quantity.Alpha);
                        return true;
                    }
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideC.ordinal())
                            && list.contains(Quantity.Beta.ordinal())) {
                        solveAreaBySidesAndAngle(Quantity.Beta);
                        return true;
                    }
                    // Area = r·P / 2. For example, r = 1 and P = 12 give 6.
                    if (kind == AngleType.Right && list.contains(Quantity.Perimeter.ordinal())
                            && list.contains(Quantity.Inradius.ordinal())) {
                        computeRightAreaFromPerimeter();
                        return true;
                    }
                    // In a right triangle Area = r·(2R + r). For example, r = 1 and R = 2.5 give
                    // 6.
                    if (kind == AngleType.Right && list.contains(Quantity.Circumradius.ordinal())
                            && list.contains(Quantity.Inradius.ordinal())) {
                        computeRightAreaFromInradius();
                        return true;
                    }
                    // Heron's formula needs all three sides. Isosceles triangles skip it.
                    if (triangleType != TriangleType.Isosceles && list.contains(Quantity.SideA.ordinal())
                            && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                        solveAreaByHeron();
                        return true;
                    }
                }
                break;
            case 5: // height on side a
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        // The equilateral height is a·√3/2. For example, a = 4 gives about 3.46.
                        computeEquilateralSide2();
                        return true;
                    }
                    // The centres coincide in an equilateral triangle, so the inradius is a third
                    // of the height and the circumradius two thirds of it. For example, r = 2
                    // gives h = 6.
                    if (list.contains(Quantity.Inradius.ordinal())) {
                        computeEquilateralHeight(Quantity.Inradius);
                        return true;
                    }
                    if (list.contains(Quantity.Circumradius.ordinal())) {
                        computeEquilateralHeight(Quantity.Circumradius);
                        return true;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        computeEquilateralHeight2();
                        return true;
                    }
                } else {
                    // in a right triangle only the height on the hypotenuse is a separate quantity
                    if (kind == AngleType.Right && figure instanceof RightTriangle
                            && quantity != ((RightTriangle) figure).hypotenuseHeight()) {
                        // Returning false here also skips the generic area and sine-rule rules
                        // below, so in a right triangle only the hypotenuse height can be deduced
                        // in this case.
                        return false;
                    }
                    if (triangleType == TriangleType.Isosceles && figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        // The base height comes from the base and the first equal side.
                        if (quantity == t.baseHeight() && list.contains(t.base().ordinal())
                                && list.contains(t.firstEqualSide().ordinal())) {
                            solveIsoscelesLength(quantity);
                            return true;
                        }
                        // The base height uses the base when known, otherwise an equal side, and
                        // the first known angle in the order apex, first base, second base.
                        if (quantity == t.baseHeight() && (list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            applyIsoscelesHalf(quantity, (list.contains(t.base().ordinal()) ? t.base() :
                                            (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        // This rule is skipped when the first equal side is in givenQuantities.
                        if (quantity == t.firstSideHeight() && list.contains(t.base().ordinal())
                                && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal())) && !givenQuantities.contains(t.firstEqualSide().ordinal())) {
                            solveBySineRule(quantity, t.base());
                            return true;
                        }
                        if (quantity == t.firstSideHeight() && list.contains(t.apexAngle().ordinal())
                                && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            solveBySineRule(quantity, (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                            return true;
                        }
                        // In an isosceles triangle the base height and the base median lie on the
                        // same line, so one gives the other.
                        if (quantity == t.baseHeight() && list.contains(t.baseMedian().ordinal())) {
                            applyIsoscelesSymmetry(quantity);
                            return true;
                        }
                    } else if (kind == AngleType.Right && figure instanceof RightTriangle) {
                        // When the right-triangle helper reports false, control continues to the
                        // generic rules after this block.
                        if (tryGeneralRules(quantity, list))
                            return true;
                    }
                }
                // The height is twice the area over its side: h_a = 2·Area / a. For example, Area
                // 12 and a = 6 give 4.
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    computeHeight(Quantity.HeightA);
                    return true;
                }
                // The height on a is h_a = b·sin γ. For example, b = 10 and γ = 30° give 5.
                // Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.Gamma.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideB);
                    return true;
                }
                // The height on a is h_a = c·sin β. Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.Beta.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideC);
                    return true;
                }
                break;
            case 6: // height on side b
                // For an equilateral triangle the height on b is not derived when side a or the
                // area is known. Otherwise the generic rules below still apply.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        return false;
                    }
                } else {
                    // in a right triangle only the height on the hypotenuse is a separate quantity
                    if (kind == AngleType.Right && figure instanceof RightTriangle
                            && quantity != ((RightTriangle) figure).hypotenuseHeight()) {
                        return false;
                    }
                    if (triangleType == TriangleType.Isosceles && figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        if (quantity == t.baseHeight() && list.contains(t.base().ordinal())
                                && list.contains(t.firstEqualSide().ordinal())) {
                            solveIsoscelesLength(quantity);
                            return true;
                        }
                        if (quantity == t.baseHeight() && (list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            applyIsoscelesHalf(quantity, (list.contains(t.base().ordinal()) ? t.base() :
                                            (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        if (quantity == t.firstSideHeight() && list.contains(t.base().ordinal())
                                && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal())) && !givenQuantities.contains(t.firstEqualSide().ordinal())) {
                            solveBySineRule(quantity, t.base());
                            return true;
                        }
                        if (quantity == t.firstSideHeight() && list.contains(t.apexAngle().ordinal())
                                && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            solveBySineRule(quantity, (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                            return true;
                        }
                        if (quantity == t.baseHeight() && list.contains(t.baseMedian().ordinal())) {
                            applyIsoscelesSymmetry(quantity);
                            return true;
                        }
                    } else if (kind == AngleType.Right && figure instanceof RightTriangle) {
                        // When the right-triangle helper reports false, control continues to the
                        // generic rules after this block.
                        if (tryGeneralRules(quantity, list))
                            return true;
                    }
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    computeHeight(Quantity.HeightB);
                    return true;
                }
                // The height on b is h_b = a·sin γ. Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.Gamma.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideA);
                    return true;
                }
                // The height on b is h_b = c·sin α. Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.Alpha.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideC);
                    return true;
                }
                break;
            case 7: // height on side c
                // For an equilateral triangle the height on c is not derived when side a or the
                // area is known. Otherwise the generic rules below still apply.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        return false;
                    }
                } else {
                    // in a right triangle only the height on the hypotenuse is a separate quantity
                    if (kind == AngleType.Right && figure instanceof RightTriangle
                            && quantity != ((RightTriangle) figure).hypotenuseHeight()) {
                        return false;
                    }
                    if (triangleType == TriangleType.Isosceles && figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        if (quantity == t.baseHeight() && list.contains(t.base().ordinal())
                                && list.contains(t.firstEqualSide().ordinal())) {
                            solveIsoscelesLength(quantity);
                            return true;
                        }
                        if (quantity == t.baseHeight() && (list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            applyIsoscelesHalf(quantity, (list.contains(t.base().ordinal()) ? t.base() :
                                            (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        if (quantity == t.firstSideHeight() && list.contains(t.base().ordinal())
                                && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal())) && !givenQuantities.contains(t.firstEqualSide().ordinal())) {
                            solveBySineRule(quantity, t.base());
                            return true;
                        }
                        if (quantity == t.firstSideHeight() && list.contains(t.apexAngle().ordinal())
                                && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            solveBySineRule(quantity, (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                            return true;
                        }
                        if (quantity == t.baseHeight() && list.contains(t.baseMedian().ordinal())) {
                            applyIsoscelesSymmetry(quantity);
                            return true;
                        }
                    } else if (kind == AngleType.Right && figure instanceof RightTriangle) {
                        // When the right-triangle helper reports false, control continues to the
                        // generic rules after this block.
                        if (tryGeneralRules(quantity, list))
                            return true;
                    }
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    computeHeight(Quantity.HeightC);
                    return true;
                }
                // The height on c is h_c = b·sin α. Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.Alpha.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideB);
                    return true;
                }
                // The height on c is h_c = a·sin β. Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.Beta.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideA);
                    return true;
                }
                break;
            case 8: // angle alpha
                // For an isosceles triangle, one other angle in list is enough to call
                // solveIsoscelesAngle. This rule runs before the angle-sum rule.
                if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.Beta.ordinal()) || list.contains(Quantity.Gamma.ordinal())) {
                        solveIsoscelesAngle(Quantity.Alpha);
                        return true;
                    }
                }
                // The angle sum of 180° needs both other angles in list, and isAngleKnown has to
                // report false for each of them. For example, beta 50° and gamma 60° leave alpha
                // 70°.
                if (list.contains(Quantity.Beta.ordinal()) && !isAngleKnown(Quantity.Beta)) {
                    if (list.contains(Quantity.Gamma.ordinal()) && !isAngleKnown(Quantity.Gamma)) {
                        solveSupplementaryAngle(Quantity.Alpha);
                        return true;
                    }
                }
                // The two-leg rule runs before the leg-and-hypotenuse rule, so when all three
                // sides are known the angle comes from the legs. With legs 3 and 4, one acute
                // angle has tangent 3/4, about 36.87°.
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        // The right angle itself is never derived by the rules in this block.
                        if (quantity != t.rightAngle()) {
                            if (list.contains(t.firstLeg().ordinal()) && list.contains(t.secondLeg().ordinal())) {
                                solveRightTangent(quantity);
                                return true;
                            }
                        }
                    }
                }
                // One leg and the hypotenuse fix an acute angle through its sine or cosine. Legs 3
                // and hypotenuse 5 give a ratio of 0.6. The first leg is preferred when both legs
                // are known.
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (quantity != t.rightAngle()) {
                            if ((list.contains(t.firstLeg().ordinal()) || list.contains(t.secondLeg().ordinal())) && list.contains(t.hypotenuse().ordinal())) {
                                solveRightAngleRatio(quantity,
                                        (list.contains(t.firstLeg().ordinal()) ? t.firstLeg() : t.secondLeg()));
                                return true;
                            }
                        }
                    }
                }
                // The cast is unchecked. Whenever triangleType is Isosceles, figure has to be an
                // IsoscelesFigure, or the cast throws ClassCastException. A null figure passes the
                // cast and fails at t.base().
                if (triangleType == TriangleType.Isosceles) {
                    IsoscelesFigure t = (IsoscelesFigure) figure;
                    if (list.contains(t.base().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.base(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.baseHeight(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal()) && list.contains(t.base().ordinal())) {
                        applyIsoscelesHalf(quantity, t.baseHeight(), t.base());
                        return true;
                    }
                }
                // Because h_c = b·sin α, sin α = h_c / b. For example, h_c = 5 and b = 10 give sin
                // α = 0.5.
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.HeightC.ordinal())) {
                    solveHeight(quantity, Quantity.SideB);
                    return true;
                }
                // Because h_b = c·sin α, sin α = h_b / c.
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.HeightB.ordinal())) {
                    solveHeight(quantity, Quantity.SideC);
                    return true;
                }
                // With all three sides, cos α = (b² + c² − a²) / (2bc). For a = 5, b = 3, c = 4
                // that is 0, so α = 90°. Isosceles triangles do not use this rule.
                if (triangleType != TriangleType.Isosceles && list.contains(Quantity.SideA.ordinal())
                        && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                    solveCosineTheorem(quantity);
                    return true;
                }
                break;
            case 9: // angle beta
                if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.Alpha.ordinal()) || list.contains(Quantity.Gamma.ordinal())) {
                        solveIsoscelesAngle(Quantity.Beta);
                        return true;
                    }
                }
                // The angle sum of 180° needs alpha and gamma in list, and isAngleKnown has to
                // report false for each of them.
                if (list.contains(Quantity.Alpha.ordinal()) && !isAngleKnown(Quantity.Alpha)) {
                    if (list.contains(Quantity.Gamma.ordinal()) && !isAngleKnown(Quantity.Gamma)) {
                        solveSupplementaryAngle(Quantity.Beta);
                        return true;
                    }
                }
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (quantity != t.rightAngle()) {
                            if (list.contains(t.firstLeg().ordinal()) && list.contains(t.secondLeg().ordinal())) {
                                solveRightTangent(quantity);
                                return true;
                            }
                        }
                    }
                }
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (quantity != t.rightAngle()) {
                            if ((list.contains(t.firstLeg().ordinal()) || list.contains(t.secondLeg().ordinal())) && list.contains(t.hypotenuse().ordinal())) {
                                solveRightAngleRatio(quantity,
                                        (list.contains(t.firstLeg().ordinal()) ? t.firstLeg() : t.secondLeg()));
                                return true;
                            }
                        }
                    }
                }
                // Same precondition as for alpha: figure has to be an IsoscelesFigure whenever
                // triangleType is Isosceles.
                if (triangleType == TriangleType.Isosceles) {
                    IsoscelesFigure t = (IsoscelesFigure) figure;
                    if (list.contains(t.base().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.base(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.baseHeight(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal()) && list.contains(t.base().ordinal())) {
                        applyIsoscelesHalf(quantity, t.baseHeight(), t.base());
                        return true;
                    }
                }
                // Because h_c = a·sin β, sin β = h_c / a.
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.HeightC.ordinal())) {
                    solveHeight(quantity, Quantity.SideA);
                    return true;
                }
                // Because h_a = c·sin β, sin β = h_a / c.
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.HeightA.ordinal())) {
                    solveHeight(quantity, Quantity.SideC);
                    return true;
                }
                if (triangleType != TriangleType.Isosceles && list.contains(Quantity.SideA.ordinal())
                        && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                    solveCosineTheorem(quantity);
                    return true;
                }
                break;
            case 10: // angle gamma
                if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.Beta.ordinal()) || list.contains(Quantity.Alpha.ordinal())) {
                        solveIsoscelesAngle(Quantity.Gamma);
                        return true;
                    }
                }
                // The angle sum of 180° needs alpha and beta in list, and isAngleKnown has to
                // report false for each of them.
                if (list.contains(Quantity.Beta.ordinal()) && !isAngleKnown(Quantity.Beta)) {
                    if (list.contains(Quantity.Alpha.ordinal()) && !isAngleKnown(Quantity.Alpha)) {
                        solveSupplementaryAngle(Quantity.Gamma);
                        return true;
                    }
                }
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (quantity != t.rightAngle()) {
                            if (list.contains(t.firstLeg().ordinal()) && list.contains(t.secondLeg().ordinal())) {
                                solveRightTangent(quantity);
                                return true;
                            }
                        }
                    }
                }
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (quantity != t.rightAngle()) {
                            if ((list.contains(t.firstLeg().ordinal()) || list.contains(t.secondLeg().ordinal()))
                                    && list.contains(t.hypotenuse().ordinal())) {
                                solveRightAngleRatio(quantity,
                                        (list.contains(t.firstLeg().ordinal()) ? t.firstLeg() : t.secondLeg()));
                                return true;
                            }
                        }
                    }
                }
                // Same precondition as for alpha: figure has to be an IsoscelesFigure whenever
                // triangleType is Isosceles.
                if (triangleType == TriangleType.Isosceles) {
                    IsoscelesFigure t = (IsoscelesFigure) figure;
                    if (list.contains(t.base().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.base(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.baseHeight(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal()) && list.contains(t.base().ordinal())) {
                        applyIsoscelesHalf(quantity, t.baseHeight(), t.base());
                        return true;
                    }
                }
                // Because h_b = a·sin γ, sin γ = h_b / a.
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.HeightB.ordinal())) {
                    solveHeight(quantity, Quantity.SideA);
                    return true;
                }
                // Because h_a = b·sin γ, sin γ = h_a / b.
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.HeightA.ordinal())) {
                    solveHeight(quantity, Quantity.SideB);
                    return true;
                }
                if (triangleType != TriangleType.Isosceles && list.contains(Quantity.SideA.ordinal())
                        && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                    solveCosineTheorem(quantity);
                    return true;
                }
                break;
            case 12: // inradius
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        solveEquilateralRadius(Quantity.Inradius);
                        return true;
                    }
                    // The inradius is a third of the height. For example, h = 6 gives r = 2.
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        applyCentroidRatio(Quantity.Inradius);
                        return true;
                    }
                } else if (kind == AngleType.Right) {
                    // The three-side rule is tried before the area-and-perimeter rule.
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal())
                            && list.contains(Quantity.SideC.ordinal())) {
                        buildCircumradius();
                        return true;
                    }
                    if (list.contains(Quantity.Area.ordinal()) && list.contains(Quantity.Perimeter.ordinal())) {
                        // The inradius is r = 2·Area / P. For example, Area 6 and P = 12 give 1.
                        buildInradius();
                        return true;
                    }
                    // In a right triangle r = P/2 − 2R and R = (P/2 − r)/2. The same helper
                    // therefore serves this case and the circumradius case. For example, P = 12
                    // and R = 2.5 give r = 1.
                    if (list.contains(Quantity.Perimeter.ordinal()) && list.contains(Quantity.Circumradius.ordinal())) {
                        solveRightRadius(quantity);
                        return true;
                    }
                }
                // For triangles that are neither equilateral nor right, the inradius has no rule
                // in this case.
                break;
            case 13: // circumradius
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        solveEquilateralRadius(Quantity.Circumradius);
                        return true;
                    }
                    // The circumradius is two thirds of the height. For example, h = 6 gives R =
                    // 4.
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        applyCentroidRatio(Quantity.Circumradius);
                        return true;
                    }
                } else if (kind == AngleType.Right) {
                    // The circumradius is half the hypotenuse. For example, hypotenuse 5 gives
                    // 2.5.
                    if (figure instanceof RightTriangle && list.contains(((RightTriangle) figure).hypotenuse().ordinal())) {
                        solveRightHypotenuse();
                        return true;
                    }
                    // From Area = r·(2R + r), R = (Area/r − r)/2. For example, Area 6 and r = 1
                    // give 2.5.
                    if (list.contains(Quantity.Area.ordinal()) && list.contains(Quantity.Inradius.ordinal())) {
                        computeRightCircumradius();
                        return true;
                    }
                    // Passing quantity lets the shared helper solve for the circumradius from the
                    // perimeter and inradius.
                    if (list.contains(Quantity.Perimeter.ordinal()) && list.contains(Quantity.Inradius.ordinal())) {
                        solveRightRadius(quantity);
                        return true;
                    }
                }
                break;
            // Quantities with these ordinals are handled entirely by the segment helpers, and
            // their result is returned unchanged.
            case 20:
            case 21:
            case 22:
                return tryRightOrIsoscelesRules(quantity, list);
            // Quantities with these ordinals are handled entirely by the half-segment helper, and
            // its result is returned unchanged.
            case 23:
            case 24:
                return tryRightTriangleRules(quantity, list);
        }
        // Any ordinal without a case, and every case that ends in break, lands here with no
        // deduction.
        return false;
    }

    /*
     * Works out which relation yields each unknown triangle quantity from the given and derived ones
     * and records it. Quantities are held as Quantity ordinals in integer lists.
     */

	private boolean isSineOrCosine(Quantity q) {
		return q == Quantity.SineAlpha || q == Quantity.SineBeta
				|| q == Quantity.SineGamma || q == Quantity.CosineAlpha
				|| q == Quantity.CosineBeta || q == Quantity.CosineGamma;
	}

	/**
	 * Works on a merged copy so the lookup leaves known and derived untouched. Sides are tried in
	 * the order A, B, C, and at most one side is derived per call. If none can be solved, nothing
	 * is added.
	 */
	private void deduceSide() {
		ArrayList<Integer> _g = (ArrayList<Integer>) known.clone();
		_g.addAll((ArrayList<Integer>) derived.clone());
		if (canSolveForSide(Quantity.SideA, _g)) {
			addDerived(Quantity.SideA.ordinal());
		} else if (canSolveForSide(Quantity.SideB, _g)) {
			addDerived(Quantity.SideB.ordinal());
		} else if (canSolveForSide(Quantity.SideC, _g)) {
			addDerived(Quantity.SideC.ordinal());
		}
	}

	// Looks for a sine-based relation that yields q from the quantities in _g;
	// returns true if one was applied
	private boolean tryDeduceAngle(Quantity q, ArrayList<Integer> _g) {
		// A quantity already present is never derived again, so every call either applies one new
		// relation or returns false.
		if (_g.contains(q.ordinal()))
			return false;
		switch (q) {
		// The first matching branch wins, so the order matters. Two sines mark both Beta and Gamma
		// as derived. A sine plus one angle marks only the remaining angle.
		case Alpha: {
			Quantity s = Quantity.SineAlpha;
			if (_g.contains(s.ordinal())
					&& _g.contains(Quantity.SineBeta.ordinal())) {
				solveAnglesFromSines(s, Quantity.SineBeta);
				addDerived(Quantity.Beta.ordinal());
				addDerived(Quantity.Gamma.ordinal());
				return true;
			}
			if (_g.contains(s.ordinal())
					&& _g.contains(Quantity.SineGamma.ordinal())) {
				solveAnglesFromSines(s, Quantity.SineGamma);
				addDerived(Quantity.Beta.ordinal());
				addDerived(Quantity.Gamma.ordinal());
				return true;
			}
			if (_g.contains(Quantity.SineBeta.ordinal())
					&& _g.contains(Quantity.SineGamma.ordinal())) {
				solveAnglesFromSines(Quantity.SineBeta, Quantity.SineGamma);
				addDerived(Quantity.Beta.ordinal());
				addDerived(Quantity.Gamma.ordinal());
				return true;
			}
			if (_g.contains(s.ordinal()) && _g.contains(Quantity.Beta.ordinal())) {
				applySineRule2(s, Quantity.Beta);
				addDerived(Quantity.Gamma.ordinal());
				return true;
			}
			if (_g.contains(Quantity.SineGamma.ordinal())
					&& _g.contains(Quantity.Beta.ordinal())) {
				applySineRule2(Quantity.SineGamma, Quantity.Beta);
				addDerived(Quantity.Gamma.ordinal());
				return true;
			}
			if (_g.contains(s.ordinal())
					&& _g.contains(Quantity.Gamma.ordinal())) {
				applySineRule2(s, Quantity.Gamma);
				addDerived(Quantity.Beta.ordinal());
				return true;
			}
			if (_g.contains(Quantity.SineBeta.ordinal())
					&& _g.contains(Quantity.Gamma.ordinal())) {
				applySineRule2(Quantity.SineBeta, Quantity.Gamma);
				addDerived(Quantity.Beta.ordinal());
				return true;
			}
			// This is reached only when no pair matched, and it uses the sine of alpha alone.
			if (_g.contains(s.ordinal())) {
				solveSine(q);
				return true;
			}
			break;
		}
		case Beta:
			// α counts by its value: worked out from its sine it is postponed, not in _g, and the
			// angle sum still decides which β is left.
			if (_g.contains(Quantity.SineBeta.ordinal()) && valueAt(Quantity.Alpha.ordinal()) == null) {
				solveSine(q);
				return true;
			} else if (_g.contains(Quantity.SineBeta.ordinal())
					&& valueAt(Quantity.Alpha.ordinal()) != null) {
				applySineRule2(Quantity.SineBeta, Quantity.Alpha);
				addDerived(Quantity.Gamma.ordinal());
				return true;
			} else if (_g.contains(Quantity.SineGamma.ordinal())
					&& _g.contains(Quantity.Alpha.ordinal())) {
				applySineRule2(Quantity.SineGamma, Quantity.Alpha);
				addDerived(Quantity.Gamma.ordinal());
				return true;
			}
			break;
		case Gamma:
			if (_g.contains(Quantity.SineGamma.ordinal())) {
				solveSine(q);
				return true;
			}
			break;
		// The sine comes from its own angle first. Failing that, it comes from a sine ratio with
		// two sides, and last from its side and the circumradius.
		case SineAlpha:
			if (_g.contains(Quantity.Alpha.ordinal())) {
				buildSineRule(q);
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SineBeta.ordinal())) {
				applySineRule(q, Quantity.SineBeta);
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.SineGamma.ordinal())) {
				applySineRule(q, Quantity.SineGamma);
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.Circumradius.ordinal())) {
				buildCircumradiusSine(q);
				return true;
			}
			break;
		case SineBeta:
			if (_g.contains(Quantity.Beta.ordinal())) {
				buildSineRule(q);
				return true;
			} else if (_g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SineAlpha.ordinal())) {
				applySineRule(q, Quantity.SineAlpha);
				return true;
			} else if (_g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.SineGamma.ordinal())) {
				applySineRule(q, Quantity.SineGamma);
				return true;
			} else if (_g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.Circumradius.ordinal())) {
				buildCircumradiusSine(q);
				return true;
			}
			break;
		case SineGamma:
			if (_g.contains(Quantity.Gamma.ordinal())) {
				buildSineRule(q);
				return true;
			} else if (_g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SineAlpha.ordinal())) {
				applySineRule(q, Quantity.SineAlpha);
				return true;
			} else if (_g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SineBeta.ordinal())) {
				applySineRule(q, Quantity.SineBeta);
				return true;
			} else if (_g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.Circumradius.ordinal())) {
				buildCircumradiusSine(q);
				return true;
			}
			break;
		// Circumradius relations are tried first, then law-of-sines ratios with sines, then ratios
		// with angles.
		case SideA:
			if (_g.contains(Quantity.SineAlpha.ordinal())
					&& _g.contains(Quantity.Circumradius.ordinal())) {
				addSineStep(q);
				return true;
			} else if (_g.contains(Quantity.Alpha.ordinal())
					&& _g.contains(Quantity.Circumradius.ordinal())) {
				solveSideAndCircumradius(q);
				return true;
			}
			// Those are for Law Of Sine
			else if (_g.contains(Quantity.SineAlpha.ordinal())) {
				if (_g.contains(Quantity.SideB.ordinal())
						&& _g.contains(Quantity.SineBeta.ordinal())) {
					solveFromSines(q, Quantity.SideB);
					return true;
				} else if (_g.contains(Quantity.SideC.ordinal())
						&& _g.contains(Quantity.SineGamma.ordinal())) {
					solveFromSines(q, Quantity.SideC);
					return true;
				}
			}
			// This is a separate if, so the angle route is still tried when the sine is present
			// but no sine pair matched.
			if (_g.contains(Quantity.Alpha.ordinal())) {
				if (_g.contains(Quantity.SideB.ordinal())
						&& _g.contains(Quantity.Beta.ordinal())) {
					solveFromSides(q, Quantity.SideB);
					return true;
				} else if (_g.contains(Quantity.SideC.ordinal())
						&& _g.contains(Quantity.Gamma.ordinal())) {
					solveFromSides(q, Quantity.SideC);
					return true;
				}
			}
			break;
		case SideB:
			if (_g.contains(Quantity.SineBeta.ordinal())
					&& _g.contains(Quantity.Circumradius.ordinal())) {
				addSineStep(q);
				return true;
			} else if (_g.contains(Quantity.Beta.ordinal())
					&& _g.contains(Quantity.Circumradius.ordinal())) {
				solveSideAndCircumradius(q);
				return true;
			}
			// Those are for Law Of Sine
			else if (_g.contains(Quantity.SineBeta.ordinal())) {
				if (_g.contains(Quantity.SideA.ordinal())
						&& _g.contains(Quantity.SineAlpha.ordinal())) {
					solveFromSines(q, Quantity.SideA);
					return true;
				} else if (_g.contains(Quantity.SideC.ordinal())
						&& _g.contains(Quantity.SineGamma.ordinal())) {
					solveFromSines(q, Quantity.SideC);
					return true;
				}
			}
			if (_g.contains(Quantity.Beta.ordinal())) {
				if (_g.contains(Quantity.SideA.ordinal())
						&& _g.contains(Quantity.Alpha.ordinal())) {
					solveFromSides(q, Quantity.SideA);
					return true;
				} else if (_g.contains(Quantity.SideC.ordinal())
						&& _g.contains(Quantity.Gamma.ordinal())) {
					solveFromSides(q, Quantity.SideC);
					return true;
				}
			}
			break;
		case SideC:
			if (_g.contains(Quantity.SineGamma.ordinal())
					&& _g.contains(Quantity.Circumradius.ordinal())) {
				addSineStep(q);
				return true;
			} else if (_g.contains(Quantity.Gamma.ordinal())
					&& _g.contains(Quantity.Circumradius.ordinal())) {
				solveSideAndCircumradius(q);
				return true;
			}
			// Those are for Law Of Sine
			else if (_g.contains(Quantity.SineGamma.ordinal())) {
				if (_g.contains(Quantity.SideA.ordinal())
						&& _g.contains(Quantity.SineAlpha.ordinal())) {
					solveFromSines(q, Quantity.SideA);
					return true;
				} else if (_g.contains(Quantity.SideB.ordinal())
						&& _g.contains(Quantity.SineBeta.ordinal())) {
					solveFromSines(q, Quantity.SideB);
					return true;
				}
			}
			if (_g.contains(Quantity.Gamma.ordinal())) {
				if (_g.contains(Quantity.SideA.ordinal())
						&& _g.contains(Quantity.Alpha.ordinal())) {
					solveFromSides(q, Quantity.SideA);
					return true;
				} else if (_g.contains(Quantity.SideB.ordinal())
						&& _g.contains(Quantity.Beta.ordinal())) {
					solveFromSides(q, Quantity.SideB);
					return true;
				}
			}
			break;
		// Sides are checked in the order A, B, C, and for each side the sine form is preferred
		// over the angle form. The first side with a usable pair decides.
		case Circumradius:
			if (_g.contains(Quantity.SineAlpha.ordinal())
					&& _g.contains(Quantity.SideA.ordinal())) {
				computeCircumradiusFromSine(Quantity.SideA);
				return true;
			} else if (_g.contains(Quantity.Alpha.ordinal())
					&& _g.contains(Quantity.SideA.ordinal())) {
				solveFromAngle(Quantity.SideA);
				return true;
			} else if (_g.contains(Quantity.SineBeta.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())) {
				computeCircumradiusFromSine(Quantity.SideB);
				return true;
			} else if (_g.contains(Quantity.Beta.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())) {
				solveFromAngle(Quantity.SideB);
				return true;
			} else if (_g.contains(Quantity.SineGamma.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())) {
				computeCircumradiusFromSine(Quantity.SideC);
				return true;
			} else if (_g.contains(Quantity.Gamma.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())) {
				solveFromAngle(Quantity.SideC);
				return true;
			}
			break;
		// All three sides with the circumradius are preferred. Otherwise two sides with the angle
		// between them are used: gamma between a and b, alpha between b and c, beta between a and
		// c.
		case Area:
			if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.Circumradius.ordinal())) {
				solveAreaBySidesAndCircumradius();
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.Gamma.ordinal())) {
				solveAreaBySidesAndAngle(Quantity.Gamma);
				return true;
			} else if (_g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.Alpha.ordinal())) {
				solveAreaBySidesAndAngle(Quantity.Alpha);
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.Beta.ordinal())) {
				solveAreaBySidesAndAngle(Quantity.Beta);
				return true;
			}
		// Area falls through here when nothing matched, giving false like any unhandled quantity.
		default:
			return false;
		}
		return false;
	}

	// Looks for a cosine-based relation that yields q from the quantities in _g;
	// returns true if one was applied
	private boolean tryDeduce2(Quantity q, ArrayList<Integer> _g) {
		if (_g.contains(q.ordinal()))
			return false;
		switch (q) {
		case Alpha:
			if (_g.contains(Quantity.CosineAlpha.ordinal())) {
				computeCosine2(q);
				return true;
			} else if (triangleType != TriangleType.Isosceles) {
				if (_g.contains(Quantity.SideA.ordinal())
						&& _g.contains(Quantity.SideB.ordinal())
						&& _g.contains(Quantity.SideC.ordinal())) {
					solveCosineTheorem(q);
					return true;
				}
			}
			break;
		case Beta:
			if (_g.contains(Quantity.CosineBeta.ordinal())) {
				computeCosine2(q);
				return true;
			} else if (triangleType != TriangleType.Isosceles) {
				if (_g.contains(Quantity.SideA.ordinal())
						&& _g.contains(Quantity.SideB.ordinal())
						&& _g.contains(Quantity.SideC.ordinal())) {
					solveCosineTheorem(q);
					return true;
				}
			}
			break;
		case Gamma:
			if (_g.contains(Quantity.CosineGamma.ordinal())) {
				computeCosine2(q);
				return true;
			} else if (triangleType != TriangleType.Isosceles) {
				if (_g.contains(Quantity.SideA.ordinal())
						&& _g.contains(Quantity.SideB.ordinal())
						&& _g.contains(Quantity.SideC.ordinal())) {
					solveCosineTheorem(q);
					return true;
				}
			}
			break;
		case SideA:
			if (_g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.Alpha.ordinal())) {
				computeLawOfCosines(q);
				return true;
			} else if (_g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.CosineAlpha.ordinal())) {
				computeCosineSide(q);
				return true;
			} else if (_g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& known.contains(Quantity.Gamma.ordinal())) {
				computeAngleEquation(q, Quantity.Gamma);
				return true;
			} else if (_g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& known.contains(Quantity.Beta.ordinal())) {
				computeAngleEquation(q, Quantity.Beta);
				return true;
			}
			break;
		case SideB:
			if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.Beta.ordinal())) {
				computeLawOfCosines(q);
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.CosineBeta.ordinal())) {
				computeCosineSide(q);
				return true;
			} else if (_g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.SideA.ordinal())
					&& known.contains(Quantity.Gamma.ordinal())) {
				computeAngleEquation(q, Quantity.Gamma);
				return true;
			} else if (_g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.SideA.ordinal())
					&& known.contains(Quantity.Alpha.ordinal())) {
				computeAngleEquation(q, Quantity.Alpha);
				return true;
			}
			break;
		case SideC:
			if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.Gamma.ordinal())) {
				computeLawOfCosines(q);
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.CosineGamma.ordinal())) {
				computeCosineSide(q);
				return true;
			} else if (_g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SideA.ordinal())
					&& known.contains(Quantity.Beta.ordinal())) {
				computeAngleEquation(q, Quantity.Beta);
				return true;
			} else if (_g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SideA.ordinal())
					&& known.contains(Quantity.Alpha.ordinal())) {
				computeAngleEquation(q, Quantity.Alpha);
				return true;
			}
			break;
		// Cosine cases return directly. They use the angle when available, otherwise all three
		// sides.
		case CosineAlpha:
			if (_g.contains(Quantity.Alpha.ordinal())) {
				computeCosine(q);
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())) {
				computeCosineFromSides(q);
				return true;
			} else {
				return false;
			}
		case CosineBeta:
			if (_g.contains(Quantity.Beta.ordinal())) {
				computeCosine(q);
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())) {
				computeCosineFromSides(q);
				return true;
			} else {
				return false;
			}
		case CosineGamma:
			if (_g.contains(Quantity.Gamma.ordinal())) {
				computeCosine(q);
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())) {
				computeCosineFromSides(q);
				return true;
			} else {
				return false;
			}
		default:
			return false;
		}
		return false;
	}

	// Adds the index unless it is excluded
	private void addKnown(ArrayList<Integer> _g, int i) {
		if (!isExcluded(i))
			_g.add(i);
	}

	/**
	 * The formulas come in a fixed order: the general form, one form per side (A, B, C), then one
	 * form per angle (alpha, beta, gamma).
	 */
	private Solution buildCosineTheoremSolution() {
		Solution solution = new Solution();
		// The literal is the lookup key passed to Messages. NON-NLS keeps it from being extracted
		// again.
		solution.setTitle(Messages.get("Twierdzenie cosinusów")); //$NON-NLS-1$
		solution.addFormula(new Step(alternateShape.lawOfCosines(), 1));
		solution.addFormula(new Step(alternateShape.lawOfCosinesForSide(Quantity.SideA.ordinal())));
		solution.addFormula(new Step(alternateShape.lawOfCosinesForSide(Quantity.SideB.ordinal())));
		solution.addFormula(new Step(alternateShape.lawOfCosinesForSide(Quantity.SideC.ordinal()), 1));
		solution.addFormula(new Step(alternateShape.lawOfCosinesForAngle(Quantity.Alpha.ordinal())));
		solution.addFormula(new Step(alternateShape.lawOfCosinesForAngle(Quantity.Beta.ordinal())));
		solution.addFormula(new Step(alternateShape.lawOfCosinesForAngle(Quantity.Gamma.ordinal())));
		return solution;
	}

	private Solution buildSineTheoremSolution() {
		Solution solution = new Solution();
		solution.setTitle(Messages.get("Twierdzenie sinusów")); //$NON-NLS-1$
		solution.addFormula(new Step(alternateShape.lawOfSines()));
		return solution;
	}

	/**
	 * Runs only for a right angle on a RightTriangle; otherwise the solution is left unchanged.
	 * The local figure shadows the field, and this.figure is used to build the equations.
	 */
	private void addRightTriangleSteps(Solution solution) {
		if (kind == AngleType.Right && figure instanceof RightTriangle) {
			RightTriangle figure = (RightTriangle) this.figure;
			int perimeterType = Quantity.Perimeter.ordinal();
			// Each value is the formatted ordinal of the figure's side quantity, so the labels
			// follow whichever sides the figure assigns to a, b and c.
			Variable a = new Variable("a");
			a.setValue(ElementLabel.of(figure.sideA().ordinal()));
			Variable b = new Variable("b");
			b.setValue(ElementLabel.of(figure.sideB().ordinal()));
			Variable c = new Variable("c");
			c.setValue(ElementLabel.of(figure.sideC().ordinal()));

			Expression sum = Operation.add(a, b);
			// The perimeter is built as (a+b)+c with a+b as operand 0. Later steps replace only
			// that operand, so c stays in every step.
			Operation perimeter = new Operation(sum, Operator.Addition);
			perimeter.addOperand(c);
			Step step1 = new Step(this.figure.equation(perimeterType, perimeter));
			solution.addStep(step1);
			// This changes the sum object itself to carry the power 2.
			sum.setPower(new Fraction(2L));
			// Operand 0 becomes the squared sum wrapped with the fraction 1/2. For a=3, b=4,
			// (a+b)² is 49.
			perimeter.getOperands().set(0, new Operation(sum, new Fraction(1L, 2L)));
			Step step2 = new Step(this.figure.equation(perimeterType, perimeter));
			solution.addStep(step2);
			// This is (a+b)² written out: a²+b²+2ba. For a=3, b=4 it gives 9+16+24=49, the same
			// value as the previous step.
			Expression expanded = Operation.sum(Operation.power(a,
					new Fraction(2L)), Operation.power(b, new Fraction(2L)),
					Operation.product(new Constant(2L), b, a));
			perimeter.getOperands().set(0, new Operation(expanded, new Fraction(1L, 2L)));
			Step step3 = new Step(this.figure.equation(perimeterType, perimeter));
			solution.addStep(step3);
			Step resultStep = new Step(figure.perimeterFormula(), null,
					true);
			solution.addStep(resultStep);
		}
	}

    /*
     * Solves triangle problems for one ProblemType. Values are indexed by Quantity ordinal
     * throughout.
     */

    // Doplní hodnoty plynoucí z tvaru trojúhelníku, vrací nově známé prvky
    private ArrayList<Integer> inferFromShape(ArrayList<Integer> known) {
        // The caller's known list is also updated in place, so a later pass skips what this pass
        // filled. Each index is added at most once because every copy is guarded by a contains
        // check. The result is empty when the shape adds nothing new.
        ArrayList<Integer> solvedParts = new ArrayList<Integer>();

        // Pravoúhlý trojúhelník
        if ((kind == AngleType.Right) && (figure instanceof RightTriangle)) {

            RightTriangle rt = (RightTriangle)figure;

            Quantity first = rt.firstSide();
            Quantity second = rt.secondSide();

            // If either leg is missing, the leg and height copies are skipped, but the hypotenuse
            // handling below still runs.
            if ((first != null) && (second != null)) {
                Quantity firstHeight, secondHeight;

                // Each leg is paired with its own height. Any leg that is neither SideA nor SideB
                // is treated as SideC.
                if (first == Quantity.SideA) {
                        firstHeight = Quantity.HeightA;
                } else if (first == Quantity.SideB) {
                        firstHeight = Quantity.HeightB;
                } else {
                        firstHeight = Quantity.HeightC;
                }

                if (second == Quantity.SideA) {
                        secondHeight = Quantity.HeightA;
                } else if (second == Quantity.SideB) {
                        secondHeight = Quantity.HeightB;
                } else {
                         secondHeight = Quantity.HeightC;
                }

                if (known.contains(first.ordinal()) && !known.contains(secondHeight.ordinal())) { // výška k nohe je kolmá na druhou nohu
                        // The value must be set before the steps are built, because the second
                        // step reads it back through valueAt.
                        setProperty(secondHeight.ordinal(), valueAt(first.ordinal()));
                        known.add(secondHeight.ordinal());
                        solvedParts.add(secondHeight.ordinal());
                        markKnown(secondHeight.ordinal());
                        beginStep(secondHeight.ordinal());
                        stepsFor(secondHeight.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(secondHeight.ordinal()), ElementLabel.of(first.ordinal())), 0, 1));
                        stepsFor(secondHeight.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(secondHeight.ordinal()), valueAt(secondHeight.ordinal())), 0, 1));
                        endStep(secondHeight.ordinal());
                }


                if (known.contains(second.ordinal()) && !known.contains(firstHeight.ordinal())) {
                        setProperty(firstHeight.ordinal(), valueAt(second.ordinal()));
                        known.add(firstHeight.ordinal());
                        solvedParts.add(firstHeight.ordinal());
                        markKnown(firstHeight.ordinal());
                        beginStep(firstHeight.ordinal());
                        stepsFor(firstHeight.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(firstHeight.ordinal()), ElementLabel.of(second.ordinal())), 0, 1));
                        stepsFor(firstHeight.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(firstHeight.ordinal()), valueAt(firstHeight.ordinal())), 0, 1));
                        endStep(firstHeight.ordinal());
                }

                // The four copies run in order against the growing known list. Example: if only
                // first is known, the block above fills secondHeight, and this block then finds
                // first known and does nothing.
                if (!known.contains(first.ordinal()) && known.contains(secondHeight.ordinal())) {
                        setProperty(first.ordinal(), valueAt(secondHeight.ordinal()));
                        known.add(first.ordinal());
                        solvedParts.add(first.ordinal());
                        markKnown(first.ordinal());
                        beginStep(first.ordinal());
                        stepsFor(first.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(first.ordinal()), ElementLabel.of(secondHeight.ordinal())), 0, 1));
                        stepsFor(first.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(first.ordinal()), valueAt(first.ordinal())), 0, 1));
                        endStep(first.ordinal());
                }

                if (!known.contains(second.ordinal()) && known.contains(firstHeight.ordinal())) {
                        setProperty(second.ordinal(), valueAt(firstHeight.ordinal()));
                        known.add(second.ordinal());
                        solvedParts.add(second.ordinal());
                        markKnown(second.ordinal());
                        beginStep(second.ordinal());
                        stepsFor(second.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(second.ordinal()), ElementLabel.of(firstHeight.ordinal())), 0, 1));
                        stepsFor(second.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(second.ordinal()), valueAt(second.ordinal())), 0, 1));
                        endStep(second.ordinal());
                }
            }

            // This runs only when the right angle is not yet in known. It is added to known
            // and solvedParts for every problem type, so it is never reported twice.
            if ((rt.rightAngle() != null) && !known.contains(rt.rightAngle().ordinal())) {
                   known.add(rt.rightAngle().ordinal());
                   solvedParts.add(rt.rightAngle().ordinal());

                   // For these problem types the element counts as known and solved, but it is not
                   // marked, gets no value and records no step.
                   if ((problemType == ProblemType.RightTriangle) || (problemType == ProblemType.HalfEquilateralTriangle)
                        || (problemType ==  ProblemType.HalfSquareTriangle) || (problemType == ProblemType.PythagoreanTheorem)) {
                } else {
                    markKnown(rt.rightAngle().ordinal());
                    // 90 is only a default. A value already set on the element is kept and shown
                    // in the step.
                    if (valueAt(rt.rightAngle().ordinal()) == null) {
                        setProperty(rt.rightAngle().ordinal(), new Constant(90L));
                   }

                   beginStep(rt.rightAngle().ordinal());
                   stepsFor(rt.rightAngle().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(rt.rightAngle().ordinal()), valueAt(rt.rightAngle().ordinal())), 0, 1));
                   endStep(rt.rightAngle().ordinal());
                }

            }
            }


        // Trojúhelník rovnoramenný
        if ((triangleType == TriangleType.Isosceles) && (figure instanceof IsoscelesFigure)) {
            // Each pair holds equal elements, and a known one is copied to its unknown partner.
            // With else-if, each pair copies at most one way per call. Nothing happens when both
            // or neither are known.
            IsoscelesFigure iso = (IsoscelesFigure)figure;

            if (known.contains(iso.pairOneFirst().ordinal()) && !known.contains(iso.pairOneSecond().ordinal())) {
                setProperty(iso.pairOneSecond().ordinal(), valueAt(iso.pairOneFirst().ordinal()));
                known.add(iso.pairOneSecond().ordinal());
                solvedParts.add(iso.pairOneSecond().ordinal());
                markKnown(iso.pairOneSecond().ordinal());
                beginStep(iso.pairOneSecond().ordinal());
                stepsFor(iso.pairOneSecond().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairOneSecond().ordinal()), ElementLabel.of(iso.pairOneFirst().ordinal())), 0, 1));
                stepsFor(iso.pairOneSecond().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairOneSecond().ordinal()), valueAt(iso.pairOneSecond().ordinal())), 0, 1));
                endStep(iso.pairOneSecond().ordinal());
            }
            else if (known.contains(iso.pairOneSecond().ordinal()) && !known.contains(iso.pairOneFirst().ordinal()))
            {
                setProperty(iso.pairOneFirst().ordinal(), valueAt(iso.pairOneSecond().ordinal()));
                known.add(iso.pairOneFirst().ordinal());
                solvedParts.add(iso.pairOneFirst().ordinal());
                markKnown(iso.pairOneFirst().ordinal());
                beginStep(iso.pairOneFirst().ordinal());
                stepsFor(iso.pairOneFirst().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairOneFirst().ordinal()), ElementLabel.of(iso.pairOneSecond().ordinal())), 0, 1));
                stepsFor(iso.pairOneFirst().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairOneFirst().ordinal()), valueAt(iso.pairOneFirst().ordinal())), 0, 1));
                endStep(iso.pairOneFirst().ordinal());
            }

            if (known.contains(iso.pairTwoFirst().ordinal()) && !known.contains(iso.pairTwoSecond().ordinal())) {
                setProperty(iso.pairTwoSecond().ordinal(), valueAt(iso.pairTwoFirst().ordinal()));
                known.add(iso.pairTwoSecond().ordinal());
                solvedParts.add(iso.pairTwoSecond().ordinal());
                markKnown(iso.pairTwoSecond().ordinal());
                beginStep(iso.pairTwoSecond().ordinal());
                stepsFor(iso.pairTwoSecond().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairTwoSecond().ordinal()), ElementLabel.of(iso.pairTwoFirst().ordinal())), 0, 1));
                stepsFor(iso.pairTwoSecond().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairTwoSecond().ordinal()), valueAt(iso.pairTwoSecond().ordinal())), 0, 1));
                endStep(iso.pairTwoSecond().ordinal());
            }
            else if (known.contains(iso.pairTwoSecond().ordinal()) && !known.contains(iso.pairTwoFirst().ordinal()))
            {
                setProperty(iso.pairTwoFirst().ordinal(), valueAt(iso.pairTwoSecond().ordinal()));
                known.add(iso.pairTwoFirst().ordinal());
                solvedParts.add(iso.pairTwoFirst().ordinal());
                markKnown(iso.pairTwoFirst().ordinal());
                beginStep(iso.pairTwoFirst().ordinal());
                stepsFor(iso.pairTwoFirst().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairTwoFirst().ordinal()), ElementLabel.of(iso.pairTwoSecond().ordinal())), 0, 1));
                stepsFor(iso.pairTwoFirst().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairTwoFirst().ordinal()), valueAt(iso.pairTwoFirst().ordinal())), 0, 1));
                endStep(iso.pairTwoFirst().ordinal());
            }

            if (known.contains(iso.pairThreeFirst().ordinal()) && !known.contains(iso.pairThreeSecond().ordinal())) {
                setProperty(iso.pairThreeSecond().ordinal(), valueAt(iso.pairThreeFirst().ordinal()));
                known.add(iso.pairThreeSecond().ordinal());
                solvedParts.add(iso.pairThreeSecond().ordinal());
                markKnown(iso.pairThreeSecond().ordinal());
                beginStep(iso.pairThreeSecond().ordinal());
                stepsFor(iso.pairThreeSecond().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairThreeSecond().ordinal()), ElementLabel.of(iso.pairThreeFirst().ordinal())), 0, 1));
                stepsFor(iso.pairThreeSecond().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairThreeSecond().ordinal()), valueAt(iso.pairThreeSecond().ordinal())), 0, 1));
                endStep(iso.pairThreeSecond().ordinal());
            }
            else if (known.contains(iso.pairThreeSecond().ordinal()) && !known.contains(iso.pairThreeFirst().ordinal()))
            {
                setProperty(iso.pairThreeFirst().ordinal(), valueAt(iso.pairThreeSecond().ordinal()));
                known.add(iso.pairThreeFirst().ordinal());
                solvedParts.add(iso.pairThreeFirst().ordinal());
                markKnown(iso.pairThreeFirst().ordinal());
                beginStep(iso.pairThreeFirst().ordinal());
                stepsFor(iso.pairThreeFirst().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairThreeFirst().ordinal()), ElementLabel.of(iso.pairThreeSecond().ordinal())), 0, 1));
                stepsFor(iso.pairThreeFirst().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairThreeFirst().ordinal()), valueAt(iso.pairThreeFirst().ordinal())), 0, 1));
                endStep(iso.pairThreeFirst().ordinal());
            }
        }

        // Rovnostranný trojúhelník
        if (((problemType == ProblemType.Triangle) || (problemType == ProblemType.SineTheorem) || (problemType == ProblemType.CosineTheorem)) && (triangleType == TriangleType.Equilateral)) {
            // Strany
            if (known.contains(Quantity.SideA.ordinal()) || known.contains(Quantity.SideB.ordinal()) || known.contains(Quantity.SideC.ordinal())) {
                // The initial SideA is always overwritten. The source is the first known side in
                // the order A, B, C.
                Quantity se = Quantity.SideA;

                if (known.contains(Quantity.SideA.ordinal()))
                    se = Quantity.SideA;
                else if (known.contains(Quantity.SideB.ordinal()))
                    se = Quantity.SideB;
                else
                    se = Quantity.SideC;

                // Only unknown sides are filled. Sides that are already known keep their values,
                // even if they differ from the source.
                if (!known.contains(Quantity.SideA.ordinal())) {
                    setProperty(Quantity.SideA.ordinal(), valueAt(se.ordinal()));
                    known.add(Quantity.SideA.ordinal());
                    solvedParts.add(Quantity.SideA.ordinal());
                    markKnown(Quantity.SideA.ordinal());
                    beginStep(Quantity.SideA.ordinal());
                    stepsFor(Quantity.SideA.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(Quantity.SideA.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(Quantity.SideA.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.SideA.ordinal()), valueAt(Quantity.SideA.ordinal())), 0, 1));
                    endStep(Quantity.SideA.ordinal());
                }

                if (!known.contains(Quantity.SideB.ordinal())) {
                    setProperty(Quantity.SideB.ordinal(), valueAt(se.ordinal()));
                    known.add(Quantity.SideB.ordinal());
                    solvedParts.add(Quantity.SideB.ordinal());
                    markKnown(Quantity.SideB.ordinal());
                    beginStep(Quantity.SideB.ordinal());
                    stepsFor(Quantity.SideB.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(Quantity.SideB.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(Quantity.SideB.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.SideB.ordinal()), valueAt(Quantity.SideB.ordinal())), 0, 1));
                    endStep(Quantity.SideB.ordinal());
                }

                if (!known.contains(Quantity.SideC.ordinal())) {
                    setProperty(Quantity.SideC.ordinal(), valueAt(se.ordinal()));
                    known.add(Quantity.SideC.ordinal());
                    solvedParts.add(Quantity.SideC.ordinal());
                    markKnown(Quantity.SideC.ordinal());
                    beginStep(Quantity.SideC.ordinal());
                    stepsFor(Quantity.SideC.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(Quantity.SideC.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(Quantity.SideC.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.SideC.ordinal()), valueAt(Quantity.SideC.ordinal())), 0, 1));
                    endStep(Quantity.SideC.ordinal());
                }
            }

            // Výšky
            if (known.contains(Quantity.HeightA.ordinal()) || known.contains(Quantity.HeightB.ordinal()) || known.contains(Quantity.HeightC.ordinal())) {

                // This uses the same rule as for the sides: the first known height in the order A,
                // B, C becomes the source for the other two.
                Quantity se = Quantity.HeightA;

                if (known.contains(Quantity.HeightA.ordinal()))
                    se = Quantity.HeightA;
                else if (known.contains(Quantity.HeightB.ordinal()))
                    se = Quantity.HeightB;
                else
                    se = Quantity.HeightC;


                if (!known.contains(Quantity.HeightA.ordinal())) {
                    setProperty(Quantity.HeightA.ordinal(), valueAt(se.ordinal()));
                    known.add(Quantity.HeightA.ordinal());
                    solvedParts.add(Quantity.HeightA.ordinal());
                    markKnown(Quantity.HeightA.ordinal());
                    beginStep(Quantity.HeightA.ordinal());
                    stepsFor(Quantity.HeightA.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(Quantity.HeightA.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(Quantity.HeightA.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.HeightA.ordinal()), valueAt(Quantity.HeightA.ordinal())), 0, 1));
                    endStep(Quantity.HeightA.ordinal());
                }

                if (!known.contains(Quantity.HeightB.ordinal())) {
                    setProperty(Quantity.HeightB.ordinal(), valueAt(se.ordinal()));
                    known.add(Quantity.HeightB.ordinal());
                    solvedParts.add(Quantity.HeightB.ordinal());
                    markKnown(Quantity.HeightB.ordinal());
                    beginStep(Quantity.HeightB.ordinal());
                    stepsFor(Quantity.HeightB.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(Quantity.HeightB.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(Quantity.HeightB.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.HeightB.ordinal()), valueAt(Quantity.HeightB.ordinal())), 0, 1));
                    endStep(Quantity.HeightB.ordinal());
                }

                if (!known.contains(Quantity.HeightC.ordinal())) {
                    setProperty(Quantity.HeightC.ordinal(), valueAt(se.ordinal()));
                    known.add(Quantity.HeightC.ordinal());
                    solvedParts.add(Quantity.HeightC.ordinal());
                    markKnown(Quantity.HeightC.ordinal());
                    beginStep(Quantity.HeightC.ordinal());
                    stepsFor(Quantity.HeightC.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(Quantity.HeightC.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(Quantity.HeightC.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.HeightC.ordinal()), valueAt(Quantity.HeightC.ordinal())), 0, 1));
                    endStep(Quantity.HeightC.ordinal());
                }
            }

            // Úhly
            if (!known.contains(Quantity.Alpha.ordinal())) {
                // The angles are filled whenever the triangle is equilateral, even if no side or
                // height is known.
                setProperty(Quantity.Alpha.ordinal(), new Constant(60L));
                known.add(Quantity.Alpha.ordinal());
                solvedParts.add(Quantity.Alpha.ordinal());
                markKnown(Quantity.Alpha.ordinal());
                beginStep(Quantity.Alpha.ordinal());
                stepsFor(Quantity.Alpha.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.Alpha.ordinal()), valueAt(Quantity.Alpha.ordinal())), 0, 1));
                endStep(Quantity.Alpha.ordinal());
            }

            if (!known.contains(Quantity.Beta.ordinal())) {
                setProperty(Quantity.Beta.ordinal(), new Constant(60L));
                known.add(Quantity.Beta.ordinal());
                solvedParts.add(Quantity.Beta.ordinal());
                markKnown(Quantity.Beta.ordinal());
                beginStep(Quantity.Beta.ordinal());
                stepsFor(Quantity.Beta.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.Beta.ordinal()), valueAt(Quantity.Beta.ordinal())), 0, 1));
                endStep(Quantity.Beta.ordinal());
            }

            if (!known.contains(Quantity.Gamma.ordinal())) {
                setProperty(Quantity.Gamma.ordinal(), new Constant(60L));
                known.add(Quantity.Gamma.ordinal());
                solvedParts.add(Quantity.Gamma.ordinal());
                markKnown(Quantity.Gamma.ordinal());
                beginStep(Quantity.Gamma.ordinal());
                stepsFor(Quantity.Gamma.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.Gamma.ordinal()), valueAt(Quantity.Gamma.ordinal())), 0, 1));
                endStep(Quantity.Gamma.ordinal());
            }

            // Funkce
            if (!known.contains(Quantity.CosineAlpha.ordinal())) {
                // Constant(1L, 2L) is read as 1/2, as Constant(1L, 3L) is read as 1/3 in the area
                // formula. This matches cos 60° = 1/2.
                setProperty(Quantity.CosineAlpha.ordinal(), new Constant(1L, 2L));
                known.add(Quantity.CosineAlpha.ordinal());
                solvedParts.add(Quantity.CosineAlpha.ordinal());
                markKnown(Quantity.CosineAlpha.ordinal());
                beginStep(Quantity.CosineAlpha.ordinal());
                stepsFor(Quantity.CosineAlpha.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.CosineAlpha.ordinal()), valueAt(Quantity.CosineAlpha.ordinal())), 0, 1));
                endStep(Quantity.CosineAlpha.ordinal());
            }

            if (!known.contains(Quantity.CosineBeta.ordinal())) {
                setProperty(Quantity.CosineBeta.ordinal(), new Constant(1L, 2L));
                known.add(Quantity.CosineBeta.ordinal());
                solvedParts.add(Quantity.CosineBeta.ordinal());
                markKnown(Quantity.CosineBeta.ordinal());
                beginStep(Quantity.CosineBeta.ordinal());
                stepsFor(Quantity.CosineBeta.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.CosineBeta.ordinal()), valueAt(Quantity.CosineBeta.ordinal())), 0, 1));
                endStep(Quantity.CosineBeta.ordinal());
            }

            if (!known.contains(Quantity.CosineGamma.ordinal())) {
                setProperty(Quantity.CosineGamma.ordinal(), new Constant(1L, 2L));
                known.add(Quantity.CosineGamma.ordinal());
                solvedParts.add(Quantity.CosineGamma.ordinal());
                markKnown(Quantity.CosineGamma.ordinal());
                beginStep(Quantity.CosineGamma.ordinal());
                stepsFor(Quantity.CosineGamma.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(Quantity.CosineGamma.ordinal()), valueAt(Quantity.CosineGamma.ordinal())), 0, 1));
                endStep(Quantity.CosineGamma.ordinal());
            }
        }

        // Only the indices filled during this call are returned, not the ones known on entry.
        return solvedParts;
    }

    /**
     * Any ProblemType without a case returns null, so callers must handle that. A null argument
     * throws a NullPointerException at the switch.
     */
    private static LinkedHashMap<Integer, String> labelsFor(ProblemType problem) {
        LinkedHashMap<Integer, String> result = null;
        switch (problem) {
        case Triangle:
            result = Figure.defaultLabels();
            break;
        case RightTriangle:
            result = RightTriangle.labelsFor(Quantity.Gamma);
            break;
        case PythagoreanTheorem:
            result = RightTriangle.pythagoreanLabels();
            break;
        case EquilateralTriangle:
            result = EquilateralTriangle.defaultLabels();
            break;
        case IsoscelesTriangle:
            result = IsoscelesFigure.labelsFor(Quantity.Alpha);
            break;
        case HalfEquilateralTriangle:
            result = HalfEquilateralTriangleSolver.labelsFor(Quantity.Gamma);
            break;
        case HalfSquareTriangle:
            result = HalfSquareTriangleSolver.labelsFor(Quantity.Gamma);
            break;
        case SineTheorem:
            result = Figure.sineLabels();
            break;
        case CosineTheorem:
            result = Figure.cosineLabels();
            break;
        }

        return result;
    }

    /**
     * Triangle, null and any type not listed all get the plain title. Only the Polish text goes
     * through translate.
     */
    public static String titleFor(ProblemType problem) {
        if (problem == ProblemType.RightTriangle)
            return Messages.translate("Trójkąt prostokątny");
        else if (problem ==  ProblemType.PythagoreanTheorem)
            return Messages.translate("Twierdzenie Pitagorasa");
        else if (problem == ProblemType.EquilateralTriangle)
            return Messages.translate("Trójkąt równoboczny");
        else if (problem == ProblemType.IsoscelesTriangle)
            return Messages.translate("Trójkąt równoramienny");
        else if (problem == ProblemType.HalfEquilateralTriangle)
            return Messages.translate("Trójkąt") + " 30-60-90";
        else if (problem == ProblemType.HalfSquareTriangle)
            return Messages.translate("Trójkąt") + " 45-45-90";
        else if (problem == ProblemType.SineTheorem)
            return Messages.translate("Twierdzenie sinusów");
        else if (problem == ProblemType.CosineTheorem)
            return Messages.translate("Twierdzenie cosinusów");
        else {
            return Messages.translate("Trójkąt");
        }
    }

    @Override
    public String getTitle() {
            return titleFor(problemType);
    }

    /**
     * This does nothing unless the triangle is equilateral, the figure is an EquilateralTriangle
     * and heightA is set. No area step is opened otherwise.
     */
    public void addAreaFormulas() {
        if ((triangleType == TriangleType.Equilateral) && (figure instanceof EquilateralTriangle)) {

                EquilateralTriangle rt = (EquilateralTriangle)figure;

                if (heightA != null) {
                        int areaIndex = Quantity.Area.ordinal();
                        beginStep(areaIndex);

                        Solution s = stepsFor(areaIndex);

                        s.add(new Step(rt.areaByBase()));
                        // The area is recorded as depending on HeightA, because the formula below
                        // uses only heightA.
                        addDependencies(areaIndex,
                                        new int[] { Quantity.HeightA.ordinal() });

                        // Example: h = 3 gives 3^2 · √3 · 1/3 = 3√3 ≈ 5.196. Check: the side is
                        // then 2√3, and √3/4 · 12 = 3√3.
                        s.add(new Step(rt.areaByHeight(heightA)));
                        // P = h^2 * sqrt(3) * 1/3
                        Expression areaFormula = area = Operation.multiply(
                                        Operation.power(heightA, new Fraction(2L)),
                                        Operation.multiply(new Constant(new Fraction(3L), new Fraction(1L, 2L)),
                                                        new Constant(1L, 3L)));
                        // The same expression was also assigned to the field area above, so it
                        // remains available after this call.
                        s.add(new Step(figure.expressionFor(areaIndex, areaFormula)));

                        endStep(areaIndex);
                }
        }
    }

    /*
     * Solves triangle quantities keyed by Quantity ordinal. Each compute method follows one order:
     * resetSolution, formula steps, setPrerequisites, value steps, then markComputed. It returns
     * without touching anything when a required input is still null.
     */

	/**
	 * Computes a side split by a height into two segments: each segment is found
	 * from the height and a neighbouring side, then the segments are added or subtracted.
	 */
	public void constrainTriangle (Quantity f, Quantity g, Quantity h, Quantity e) {

		Expression a = valueAt(g.ordinal() );
		Expression b = valueAt(h.ordinal() );
		Expression c = valueAt(e.ordinal() );

		if ( a == null || b == null || c == null)
			return;

		int target = f.ordinal();
		resetSolution( target );

		Solution dd = getSolution( target );

		int firstMode;
		boolean subtract;

		// With a focus angle that is not opposite f, the segments are subtracted (ax − x).
		// firstMode is 2 when h is the side opposite the focus angle.
		if (focus != null
				&& !( focus == Quantity.Alpha && f == Quantity.SideA)
				&& !( focus == Quantity.Beta && f == Quantity.SideB)
				&& !( focus == Quantity.Gamma && f == Quantity.SideC)) {
			if (( f == Quantity.SideA && h == Quantity.SideB && focus == Quantity.Beta) ||
					( f == Quantity.SideA && h == Quantity.SideC && focus == Quantity.Gamma ) ||
					( f == Quantity.SideB && h == Quantity.SideA && focus == Quantity.Alpha) ||
					( f == Quantity.SideB && h == Quantity.SideC && focus == Quantity.Gamma ) ||
					( f == Quantity.SideC && h == Quantity.SideB && focus == Quantity.Beta ) ||
					( f == Quantity.SideC && h == Quantity.SideA && focus == Quantity.Alpha))
				firstMode = 2;
			else
				firstMode = 0;
			subtract = true;
		} else {
			// Without such a focus, the segments are added. firstMode is 1 when h follows f in the
			// cycle A→B→C→A.
			if (( f == Quantity.SideB && h == Quantity.SideC) ||
					( f == Quantity.SideA && h == Quantity.SideB) ||
					( f == Quantity.SideC && h == Quantity.SideA))
				firstMode = 1;
			else
				firstMode = 0;
			subtract = false;
		}

		ConstructionType cm;
		ConstructionType cs;

		// cm is the construction for the (g, h) segment and cs for the (g, e) segment. Any g other
		// than a height leaves both null.
		if (g == Quantity.HeightA) {
			if (h == Quantity.SideC) {
				cm = ConstructionType.TriangleByHeightASideCAndBeta;
				cs = ConstructionType.TriangleByHeightASideBAndGamma;
			} else {
				cm = ConstructionType.TriangleByHeightASideBAndGamma;
				cs = ConstructionType.TriangleByHeightASideCAndBeta;
			}
		} else if (g == Quantity.HeightB) {
			if (h == Quantity.SideC) {
				cm = ConstructionType.TriangleByHeightBSideCAndAlpha;
				cs = ConstructionType.TriangleByHeightBSideAAndGamma;
			} else {
				cm = ConstructionType.TriangleByHeightBSideAAndGamma;
				cs = ConstructionType.TriangleByHeightBSideCAndAlpha;
			}
		} else if (g == Quantity.HeightC) {
			if ( h == Quantity.SideB) {
				cm = ConstructionType.TriangleByHeightCSideBAndAlpha;
				cs = ConstructionType.TriangleByHeightCSideAAndBeta;
			} else {
				cm = ConstructionType.TriangleByHeightCSideAAndBeta;
				cs = ConstructionType.TriangleByHeightCSideBAndAlpha;
			}
		} else {
			cm = null;
			cs = null;
		}

		RightTriangle rt = createSegmentProblem(g, h, firstMode);

		Integer y = applyPrimaryMethod(cm).ordinal();

		ArrayList<Integer> l0 = new ArrayList<>(Arrays.asList(resolveSideIndex(g
				.ordinal()), resolveSideIndex(h.ordinal())));
		ArrayList<Integer> l1 = new ArrayList<>(Arrays.asList(resolveSideIndex(f
				.ordinal())));
		RuleKind[] rules = new RuleKind[1];
		RuleKind rule = rules[0] = RuleKind.PythagoreanTheorem;
		Equation eq = EquationFactory.create(y, l0, l1, rules);

		// Inserted at index 0 so the Pythagorean equation for the first segment heads the
		// solution.
		dd.insertStep(0, new Step(eq));

		setPrerequisites(target, new int[] {g.ordinal(), h.ordinal(), e.ordinal()});

		// Both segment triangles are read and written through SideA's ordinal, whichever side f
		// is.
		Quantity side = Quantity.SideA;
		dd.addStep(new Step(equation( rt.formulaLeft(side.ordinal() ), rt.formulaRight())));
		getStepMarkers(target).add(dd.lastIndex());

		dd.addStep(new Step(rt.formulaWithValues(side.ordinal(), a, b)));

		Expression axValue = LawOfCosines.apply(b, a);

		dd.addStep(new Step(rt.assignment(side.ordinal(), axValue)));

		Expression xSymbol;
		Variable axSymbol;
		Expression xValue;
		if (firstMode > 0) {
			axSymbol = new Variable("ax", rt.getExpression(side.ordinal()).simplify());
			xValue = null;
			xSymbol = null;
		}
		else {
			Variable symbol = new Variable( "x", rt.getExpression(side.ordinal()).simplify());
			xValue = axValue;
			xSymbol = symbol;
			axValue = null;
			axSymbol = null;
		}

		// Exactly one of firstMode and secondMode is positive. That puts one segment under the
		// symbol "ax" and the other under "x", so neither symbol is null when combined is built.
		int secondMode;
		if ( firstMode == 0)
			secondMode = subtract ? 2 : 1;
		else
			secondMode = 0;

		Equation lw = EquationFactory.create(
				applyAlternativeMethod(cs).ordinal(),
				new ArrayList<>( Arrays.asList(resolveSideIndex(g.ordinal() )
						, resolveSideIndex(e.ordinal() ))),
				new ArrayList<>( Arrays.asList(resolveSideIndex(f.ordinal() ))), rule
		);

		dd.insertStep(dd.size(), new Step(lw));

		RightTriangle o = createSegmentProblem(g, e, secondMode);

		dd.addStep(new Step(equation( o.formulaLeft(side.ordinal() ), o.formulaRight())));
		getStepMarkers(target).add(dd.lastIndex());

		dd.addStep(new Step(o.formulaWithValues(side.ordinal(), a, c)));

		Expression secondSegment = LawOfCosines.apply(c, a);

		dd.addStep(new Step(o.assignment(side.ordinal(), secondSegment)));

		if ( secondMode > 0) {
			axSymbol = new Variable("ax", o.getExpression(side.ordinal()).simplify());
			axValue = secondSegment;
		} else {
			Variable symbol = new Variable("x", o.getExpression(side.ordinal()).simplify());
			xValue = secondSegment;
			xSymbol = symbol;
		}

		Operation combined = new Operation(axSymbol, Operator.Addition);
		combined.addOperand( subtract ? Operation.negate(xSymbol) : xSymbol );

		// Symbolic form first, with "ax" and "x". The substitution that follows puts in the
		// segment values for the next step.
		dd.addStep(new Step(figure.assignment(f.ordinal(), combined)));
		getStepMarkers(target).add(dd.lastIndex());

		combined.substitute("ax", axValue);
		combined.substitute("x", xValue);

		dd.addStep(new Step(figure.assignment(f.ordinal(), combined)));

		// The stored value is built from the segment values directly, not from combined.
		Expression result;
		if (subtract)
			result = Operation.sum(axValue, Operation.negate(xValue));
		else
			result = Operation.sum(axValue, xValue);

		dd.addStep(new Step(figure.assignment(target, result)));

		setProperty(target, result);

		markComputed(target);

	}

	public Figure getFigure() {
		return figure;
	}

	public void setHeightB (Expression heightB) {

		// The old value is kept so onValueChanged receives both the new and the previous value.
		// The other setters follow the same pattern.
		Expression old = this.heightB;
		this.heightB = heightB;
		onValueChanged(Quantity.HeightB.ordinal(), this.heightB, old);

	}

	public void computeRightAreaFromInradius( ) {

		if (kind != AngleType.Right )
			return;

		if ( ! (this.figure instanceof RightTriangle )) {
			return;
		}

		RightTriangle t = (RightTriangle) figure;

		if (inradius != null && circumradius != null ) {
			resetSolution( Quantity.Area.ordinal());

			Solution dd = getSolution( Quantity.Area.ordinal());

			dd.addStep(new Step( t.areaFromInradiusAndCircumradiusFormula() ));

			setPrerequisites(Quantity.Area.ordinal(), new int[] {Quantity.Inradius.ordinal(), Quantity.Circumradius.ordinal()});

			dd.addStep(new Step(t.areaFromInradiusAndCircumradius(inradius, circumradius) ));

			Expression a = Operation.product(inradius, Operation.sum(
					Operation.product(circumradius, new Constant(2)), inradius) );

			dd.addStep(new Step(this.figure.assignment(Quantity.Area.ordinal(), a)));

			setProperty( Quantity.Area.ordinal(), a);
			markComputed(  Quantity.Area.ordinal());
		}
	}

	public void computeEquilateralHeight () {

		if (triangleType != TriangleType.Equilateral)
			return;

		if ( !(this.figure instanceof EquilateralTriangle))
			return;

		EquilateralTriangle e = (EquilateralTriangle) this.figure;

		if (heightA == null) {
			return;
		}

		resetSolution( Quantity.SideA.ordinal() );

		Solution dd = getSolution(Quantity.SideA.ordinal() );

		dd.addStep(new Step( e.sideFromHeightFormula( ) ));

		setPrerequisites(Quantity.SideA.ordinal(), new int[] { Quantity.HeightA.ordinal() });

		dd.addStep(new Step(e.sideFromHeight(heightA) ));

		Expression a = Operation
				.product(heightA , Operation.product(new Constant(new Fraction(3), new Fraction(1,2)), new Constant(2, 3) ));

		// The field is written directly, so onValueChanged is not called for SideA here.
		sideA = a;

		dd.addStep(new Step(this.figure.assignment(Quantity.SideA.ordinal(), a)));

		markComputed(  Quantity.SideA.ordinal() );

	}

	public Expression getGamma () {
		return gammaAngle2;
	}

	public void setHeightC( Expression heightC) {
		Expression old = this.heightC;
		this.heightC = heightC;
		onValueChanged(Quantity.HeightC.ordinal(), this.heightC, old);
	}

	@Override
	public Expression valueAt(int i) {
		// An ordinal outside Quantity's range throws ArrayIndexOutOfBoundsException. Quantities
		// not listed below return null.
		Quantity q = Quantity.values()[i];
		switch ( q ) {
			case SideA:
				return getSideA();
			case SideC: return getSideC();
			case SideB: return getSideB();
			case Perimeter: return getPerimeter();
			case Area: return getArea();
			case HeightA: return getHeightA();
			case HeightB: return getHeightB();
			case HeightC: return getHeightC();
			case Alpha: return getAlpha();
			case Circumradius: return getCircumradius();
			case Beta: return getBeta();
			case SineBeta: return getSineBeta();
			case SineGamma: return getSineGamma();
			case Inradius: return getInradius();
			case Gamma: return getGamma();
			case SineAlpha: return getSineAlpha();
			case CosineAlpha: return getCosineAlpha();
			case CosineBeta: return getCosineBeta();
			case CosineGamma:return getCosineGamma();
			case MedianA: return getMedianA();
			case MedianB: return getMedianB();
			case MedianC: return getMedianC();
			case SideCSegmentToSideA: return getSideCSegmentToSideA();
			case SideCSegmentToSideB: return getSideCSegmentToSideB();
			default: return null;
		}
	}

	public void computeRightAreaFromPerimeter( ) {

		if (kind != AngleType.Right)
			return;

		if ( ! (this.figure instanceof  RightTriangle))
			return;

		RightTriangle t = (RightTriangle) figure;

		if ( inradius != null && perimeter != null ) {

			resetSolution( Quantity.Area.ordinal());

			Solution dd = getSolution( Quantity.Area.ordinal() );

			dd.addStep(new Step( t.areaFromInradiusAndPerimeterFormula() ));

			setPrerequisites( Quantity.Area.ordinal(), new int[] {Quantity.Inradius.ordinal(), Quantity.Perimeter.ordinal() } );

			dd.addStep(new Step(t.areaFromInradiusAndPerimeter(inradius, perimeter)));

			Expression a = Operation
					.productOfThree(inradius, perimeter, new Constant(1, 2));

			dd.addStep(new Step(this.figure.assignment( Quantity.Area.ordinal(), a)));

			setProperty(  Quantity.Area.ordinal(), a);

			markComputed(  Quantity.Area.ordinal() );

		}

	}

	public void computeHalfEquilateral (  ) {

		if ( triangleType != TriangleType.HalfEquilateral )
			return;

		if (! ( this.figure instanceof HalfEquilateralTriangleSolver  )  )
			return;

		HalfEquilateralTriangleSolver e = (HalfEquilateralTriangleSolver) this.figure;

		Quantity r = e.getPrimaryQuantity();

		Expression r0 = valueAt(r.ordinal() );

		if (r0 == null)
			return;

		int target = e.getTargetQuantity().ordinal();
		resetSolution( target );
		Solution dd = getSolution( target );

		dd.addStep(new Step(e.ratioFormula() ));
		dd.addStep(new Step( e.targetFormula() ));
		setPrerequisites( target, new int[]{r.ordinal()});
		dd.addStep(new Step( e.targetFormulaWith(r0) ));

		Expression eq = Operation
				.productOfThree(r0,
						new Constant(new Fraction(3), new Fraction(1,2) ),
						new Constant( 2, 3 ) );

		dd.addStep(new Step(this.figure.assignment(target, eq)));

		setProperty( target, eq);

		markComputed( target );

	}

	public RightTriangle getHeightRightTriangle () {
		// The height triangle is built on demand. The result is null when none could be built.
		buildIsoscelesSplit();
		TriangleSolver heightTriangle = this.heightTriangle;
		if (heightTriangle != null)
			return (RightTriangle) heightTriangle.getFigure();
		return null;
	}

	public void setInradius( Expression inradius) {
		Expression old = this.inradius;
		this.inradius = inradius;
		onValueChanged(Quantity.Inradius.ordinal(), this.inradius, old);
	}

	public void computeAreaFromSides( Quantity t ) {

		Quantity g;
		Quantity c;

		// Any t other than SideA or SideB is treated as SideC, and its height as HeightC.
		if (t == Quantity.SideA) {
			g = Quantity.SideA;
		} else {
			g = Quantity.SideB;
			if (t != g)
				g = Quantity.SideC;
		}

		if (t == Quantity.SideA) {
			c = Quantity.HeightA;
		} else if ( t == Quantity.SideB) {
			c = Quantity.HeightB;
		} else {
			c = Quantity.HeightC;
		}

		Expression b = valueAt( g.ordinal() );
		Expression e = valueAt( c.ordinal());

		if (b == null || e == null)
			return;

		resetSolution( Quantity.Area.ordinal());
		final Solution dd = getSolution( Quantity.Area.ordinal());

		dd.addStep(new Step(this.figure.areaFormula(t.ordinal() ))) ;

		// For a right triangle, a height that is not the primary quantity is swapped for its
		// equivalent. Only the prerequisite changes; e still holds the value read for the original
		// height.
		if (kind == AngleType.Right) {
			if ( this.figure instanceof RightTriangle ) {
				if (c != ((RightTriangle) this.figure).getPrimaryQuantity()
						) {
					c =  ( (RightTriangle ) this.figure).equivalentHeight( c );
				}
			}
		}

		setPrerequisites( Quantity.Area.ordinal(), new int[] {g.ordinal(), c.ordinal() });

		// A side with a second value (two triangles) gives the second area.
		if (hasTerm(g.ordinal()))
			dd.addStep(new Step(builder.toFormula()));
		dd.addStep(new Step(this.figure.areaFormulaWith(t.ordinal(), b, e)));

		// Area is base·height/2. With side 6 and height 4 this gives 12.
		area = ( Operation.product( Operation.product(b,e),  new Constant(new Fraction(1,2) ) )   );

		dd.addStep(new Step(this.figure.assignment(Quantity.Area.ordinal(), area)));

		if (hasTerm(g.ordinal())) {
			dd.addStep(new Step(this.figure.areaFormulaWith(t.ordinal(), valueAt2(g.ordinal()), e)));
			Expression area2 = Operation.product(Operation.product(valueAt2(g.ordinal()), e), new Constant(new Fraction(1, 2)));
			dd.addStep(new Step(this.figure.assignment(Quantity.Area.ordinal(), area2)));
			setValueFor(Quantity.Area.ordinal(), area2);
		}

		markComputed( Quantity.Area.ordinal() );

	}

	public void computeHalfSquare () {

		if ( triangleType != TriangleType.HalfSquare )
			return;

		if ( !(this.figure instanceof HalfSquareTriangleSolver) )
			return;

		HalfSquareTriangleSolver e = (HalfSquareTriangleSolver) this.figure;


		Quantity r = e.getPrimaryQuantity();

		Expression r0 = valueAt(r.ordinal() );

		if (r0 == null)
			return;

		int target = e.getTargetQuantity().ordinal();
		resetSolution( target );
		Solution dd = getSolution( target );

		dd.addStep(new Step(e.ratioFormula() ));
		dd.addStep(new Step( e.targetFormula() ));
		setPrerequisites( target, new int[]{r.ordinal()});
		dd.addStep(new Step( e.targetFormulaWith(r0) ));

		Expression eq = Operation
				.product(r0,
						new Constant(new Fraction(2), new Fraction(1,2) ) );

		dd.addStep(new Step(this.figure.assignment(target, eq)));

		setProperty( target, eq);

		markComputed( target );

	}

	public Expression getHeightA() {
		return heightA;
	}

	public void setMedianA( Expression medianA) {
		Expression old = this.medianA;
		this.medianA = medianA;
		onValueChanged(Quantity.MedianA.ordinal(), this.medianA, old);
	}

	public void computeEquilateralArea () {

		if (triangleType != TriangleType.Equilateral)
			return;

		if ( !(this.figure instanceof EquilateralTriangle))
			return;

		EquilateralTriangle e = (EquilateralTriangle) this.figure;

		if (sideA == null) {
			return;
		}

		resetSolution( Quantity.Area.ordinal() );

		Solution dd = getSolution( Quantity.Area.ordinal() );

		dd.addStep(new Step( e.areaFromSideFormula() ));

		setPrerequisites( Quantity.Area.ordinal(), new int[] { Quantity.SideA.ordinal() });

		dd.addStep(new Step( e.areaFromSide(sideA) ));

		Expression a = Operation
				.product(Operation.power(sideA, new Fraction(2)),
						Operation.product(new Constant(new Fraction(3), new Fraction(1,2)), new Constant(1, 4) ));

		// Area is written directly, not through setProperty.
		area = a;

		dd.addStep(new Step(this.figure.assignment(Quantity.Area.ordinal(), a)));

		markComputed( Quantity.Area.ordinal() );

	}

	public void computeRightSideFromInradius( Quantity target, Quantity known ) {

		if (kind != AngleType.Right)
			return;

		if ( ! (this.figure instanceof RightTriangle))
			return;

		RightTriangle t = (RightTriangle) this.figure;

		Expression k = valueAt( known.ordinal() );

		if ( k == null || inradius == null )
			return;

		int ordinal = target.ordinal();
		resetSolution( ordinal );

		Solution dd = getSolution( ordinal );

		dd.addStep(new Step( t.sideFromInradiusFormula(ordinal, known.ordinal()) ));

		setPrerequisites( ordinal, new int[] { Quantity.Inradius.ordinal(), known.ordinal() });

		dd.addStep(new Step( t.sideFromInradius(ordinal, known.ordinal(), inradius, k) ));

		Expression result;
		Operation quotient;

		if (target == t.getHypotenuse()) {
			quotient = new Operation(Operation.sumOfThree(Operation.power(k, new Fraction(2)),
					Operation.productOfThree(new Constant(-2), k, inradius),
					Operation.product(new Constant(2), Operation.power(inradius, new Fraction(2)))),
					Operator.Division);
			result = quotient;
			// Hypotenuse from a leg k and inradius r is (k² − 2kr + 2r²)/(k − 2r). For legs 3, 4
			// and r = 1: (9 − 6 + 2)/(3 − 2) = 5. The divisor is zero when k equals 2r.
			quotient.addOperand(Operation.sum(k, Operation.product(new Constant(-2), inradius)));
			result.simplify();
		} else if (known == t.getHypotenuse()) {
			// square root of the discriminant
			Expression root = new Operation(Operation.sumOfThree(Operation.power(k, new Fraction(2)),
					Operation.productOfThree(new Constant(-4), k, inradius),
					Operation.product(new Constant(-4), Operation.power(inradius, new Fraction(2)))),
					new Fraction(1, 2));
			root.simplify();
			// From hypotenuse k, the legs are (2r + k ± √(k² − 4kr − 4r²))/2. For k = 5, r = 1 the
			// root is 1, giving 4 and 3. The second leg always takes the minus sign, so it gets
			// the smaller root. A negative radicand has no real triangle.
			Expression signedRoot = target == t.getSecondLeg() ? Operation.negate(root) : root;
			result = Operation.product(Operation.sumOfThree(Operation.product(new Constant(2), inradius), k, signedRoot),
					new Constant(1, 2));
		} else {
			quotient = new Operation(Operation.sum(Operation.productOfThree(new Constant(2), k, inradius),
					Operation.product(new Constant(-2), Operation.power(inradius, new Fraction(2)))),
					Operator.Division);
			result = quotient;
			// Other leg from leg k is (2kr − 2r²)/(k − 2r). For k = 3, r = 1: (6 − 2)/1 = 4. The
			// divisor is zero when k equals 2r.
			quotient.addOperand(Operation.sum(k, Operation.product(new Constant(-2), inradius)));
			result.simplify();
		}

		dd.addStep(new Step(this.figure.assignment(ordinal, result)));

		setProperty( ordinal, result );

		markComputed( ordinal );

	}

	public Expression getHeightB () {
		return heightB;
	}

	public void setMedianB ( Expression medianB) {
		Expression old = this.medianB;
		this.medianB = medianB;
		onValueChanged(Quantity.MedianB.ordinal(), this.medianB, old);
	}

	// Heron's formula: area = sqrt(s) * sqrt(s - a) * sqrt(s - b) * sqrt(s - c)
	public void solveAreaByHeron() {
		// All three sides must be known; otherwise the area solution is left untouched.
		if (this.sideA == null || this.sideB == null || this.sideC == null) {
			return;
		}
		final int ordinal = Quantity.Area.ordinal();
		this.clearSolution(ordinal);
		final Solution solution = this.getSolution(ordinal);
		solution.add(new Step(this.figure.heronHeader()));
		solution.add(new Step(this.figure.heronFormula()));
		this.setSources(ordinal, new int[] { Quantity.SideA.ordinal(), Quantity.SideB.ordinal(), Quantity.SideC.ordinal() });
		solution.add(new Step(this.figure.sidesStep(this.sideA, this.sideB, this.sideC)));
		// Example: sides 3, 4 and 5 give s = 6, so the area is sqrt(6) * sqrt(3) * sqrt(2) *
		// sqrt(1) = 6.
		final Expression sum = Operation.add(Operation.add(this.sideA, this.sideB), this.sideC);
		final Expression halfPerimeter = Operation.multiply(sum, new Constant(1L, 2L));
		solution.add(new Step(this.figure.resultStep(Quantity.HalfPerimeter.ordinal(), halfPerimeter)));
		solution.add(new Step(this.figure.heronSubstitution(this.sideA, this.sideB, this.sideC, halfPerimeter)));
		final Expression negatedA = Operation.multiply(this.sideA, new Constant(-1L));
		final Expression negatedB = Operation.multiply(this.sideB, new Constant(-1L));
		final Expression negatedC = Operation.multiply(this.sideC, new Constant(-1L));
		final Expression rootS = Operation.power(halfPerimeter, new Fraction(1L, 2L));
		final Expression rootSA = Operation.power(Operation.add(halfPerimeter, negatedA), new Fraction(1L, 2L));
		final Expression rootSB = Operation.power(Operation.add(halfPerimeter, negatedB), new Fraction(1L, 2L));
		final Expression rootSC = Operation.power(Operation.add(halfPerimeter, negatedC), new Fraction(1L, 2L));
		this.area = Operation.multiply(Operation.multiply(Operation.multiply(rootS, rootSA), rootSB), rootSC);
		// When the symbolic product evaluates to about zero, the area is recomputed as a plain
		// double from the four root factors. The numeric result replaces it only if it is finite
		// and not NaN, and it is then marked approximate.
		if (MathUtil.approxEquals(this.area.getValue(), 0.0)) {
			// fall back to the numeric product when the symbolic one evaluates to zero
			final double numericArea = rootS.getValue() * rootSA.getValue() * rootSB.getValue() * rootSC.getValue();
			if (!Double.isNaN(numericArea) && !Double.isInfinite(numericArea)) {
				this.area = Constant.fromDouble(numericArea);
				this.area.setApproximate(true);
			}
		}
		solution.add(new Step(this.figure.resultStep(ordinal, this.area)));
		this.completeSolution(ordinal);
	}

	public void solveHalfEquilateralByInradius() {
		// Runs only for a half-equilateral triangle whose figure is the matching solver and whose
		// inradius is known. The target element comes from that figure.
		if (this.triangleType != TriangleType.HalfEquilateral) {
			return;
		}
		final Figure figure = this.figure;
		if (!(figure instanceof HalfEquilateralTriangleSolver)) {
			return;
		}
		final HalfEquilateralTriangleSolver halfEquilateralTriangleSolver = (HalfEquilateralTriangleSolver)figure;
		final int ordinal = Quantity.Inradius.ordinal();
		final Expression value = this.valueAt(ordinal);
		if (value == null) {
			return;
		}
		final int ordinal2 = halfEquilateralTriangleSolver.targetElement().ordinal();
		this.clearSolution(ordinal2);
		final Solution solution = this.getSolution(ordinal2);
		solution.add(new Step(halfEquilateralTriangleSolver.header()));
		solution.add(new Step(halfEquilateralTriangleSolver.formula()));
		this.setSources(ordinal2, new int[] { ordinal });
		solution.add(new Step(halfEquilateralTriangleSolver.substitution(value)));
		// The result is the inradius times a fixed factor: the constant built from 3 and 1/2, plus
		// 1.
		final Expression result = Operation.multiply(value, Operation.add(new Constant(new Fraction(3L), new Fraction(1L, 2L)), new Constant(1L)));
		solution.add(new Step(this.figure.resultStep(ordinal2, result)));
		this.setProperty(ordinal2, result);
		this.completeSolution(ordinal2);
	}

	public void solveHalfSquareByInradius() {
		// Runs only for a half-square triangle whose figure is the matching solver and whose
		// inradius is known. The target element comes from that figure.
		if (this.triangleType != TriangleType.HalfSquare) {
			return;
		}
		final Figure figure = this.figure;
		if (!(figure instanceof HalfSquareTriangleSolver)) {
			return;
		}
		final HalfSquareTriangleSolver halfSquareTriangleSolver = (HalfSquareTriangleSolver)figure;
		final int ordinal = Quantity.Inradius.ordinal();
		final Expression value = this.valueAt(ordinal);
		if (value == null) {
			return;
		}
		final int ordinal2 = halfSquareTriangleSolver.targetElement().ordinal();
		this.clearSolution(ordinal2);
		final Solution solution = this.getSolution(ordinal2);
		solution.add(new Step(halfSquareTriangleSolver.header()));
		solution.add(new Step(halfSquareTriangleSolver.formula()));
		this.setSources(ordinal2, new int[] { ordinal });
		solution.add(new Step(halfSquareTriangleSolver.substitution(value)));
		// The result is the inradius times a fixed factor: the constant built from 2 and 1/2, plus
		// 2.
		final Expression result = Operation.multiply(value, Operation.add(new Constant(new Fraction(2L), new Fraction(1L, 2L)), new Constant(2L)));
		solution.add(new Step(this.figure.resultStep(ordinal2, result)));
		this.setProperty(ordinal2, result);
		this.completeSolution(ordinal2);
	}

	public Expression getHeightC() {
		return this.heightC;
	}

	public void setMedianC(final Expression medianC) {
		final Expression previous = this.medianC;
		this.medianC = medianC;
		final Quantity element = Quantity.MedianC;
		// Passes the previous value along so the change handler can compare the old and new
		// medians.
		this.onValueChanged(element.ordinal(), this.medianC, previous);
	}

	@Override
	public Assignment computeProperty(final int n, final Expression newValue) {
		final Quantity triangleElement = Quantity.values()[n];
		// The direct assignment is tried only when no element is pending and the value is defined.
		// A complete assignment returns at once and skips the setters below.
		if (this.pendingElement == null && this.isDefined(newValue)) {
			this.resetElement(n);
			final Assignment assignment = this.tryAssign(n, newValue);
			if (assignment.isComplete()) {
				return assignment;
			}
		}
		switch (triangleElement) {
			default: {
				return null;
			}
			case SideA: {
				this.setSideA(newValue);
				break;
			}
			case SideB: {
				this.setSideB(newValue);
				break;
			}
			case SideC: {
				this.setSideC(newValue);
				break;
			}
			case Alpha: {
				// A right angle resets the whole triangle before the angle is stored, so values
				// derived under earlier assumptions do not survive.
				if (newValue != null && MathUtil.approxEquals(newValue.getValue(), 90.0)) {
					this.reset();
				}
				this.setAlpha(newValue);
				break;
			}
			case SineAlpha: {
				this.setSineAlpha(newValue);
				break;
			}
			case SineBeta: {
				this.setSineBeta(newValue);
				break;
			}
			case SineGamma: {
				this.setSineGamma(newValue);
				break;
			}
			case CosineAlpha: {
				this.setCosineAlphaValue(newValue);
				break;
			}
			case CosineBeta: {
				this.setCosineBetaValue(newValue);
				break;
			}
			case CosineGamma: {
				this.setCosineGamma(newValue);
				break;
			}
			case Beta: {
				if (newValue != null && MathUtil.approxEquals(newValue.getValue(), 90.0)) {
					this.reset();
				}
				this.setBeta(newValue);
				break;
			}
			case Gamma: {
				if (newValue != null && MathUtil.approxEquals(newValue.getValue(), 90.0)) {
					this.reset();
				}
				this.setGamma(newValue);
				break;
			}
			case Circumradius: {
				this.setCircumradius(newValue);
				break;
			}
			case Perimeter: {
				this.setValue(newValue);
				break;
			}
			case Inradius: {
				this.setInradius(newValue);
				break;
			}
			case Area: {
				this.setArea(newValue);
				break;
			}
			case HeightA: {
				this.setHeightA(newValue);
				break;
			}
			case HeightB: {
				this.setHeightB(newValue);
				break;
			}
			case HeightC: {
				this.setHeightC(newValue);
				break;
			}
			case MedianA: {
				this.setMedianA(newValue);
				break;
			}
			case MedianB: {
				this.setMedianB(newValue);
				break;
			}
			case MedianC: {
				this.setMedianC(newValue);
				break;
			}
			case SideCSegmentToSideA: {
				this.setSideCSegmentToSideA(newValue);
				break;
			}
			case SideCSegmentToSideB: {
				this.setSideCSegmentToSideB(newValue);
				break;
			}
		}
		// Every path through the setters returns null; only a complete assignment from tryAssign
		// is returned.
		return null;
	}

	/**
	 * An entry that passes its range but leaves no triangle (a value it leads to lies outside the
	 * range of its quantity) is refused like an invalid entry. A refused entry leaves its slot
	 * empty, so nothing worked out from the value before it (a half-typed one) stands. The
	 * solvers of the auxiliary triangles take their values through computeProperty, unchecked by
	 * this.
	 */
	@Override
	public Assignment assign(final int n, final Expression newValue) {
		Assignment assignment = this.computeProperty(n, newValue);
		if (assignment == null && newValue != null && this.leavesNoTriangle()) {
			assignment = new Assignment(n, ElementLabel.labelOf(n));
			assignment.add(new ErrorMessage(MessageLevel.Error, Messages.translate("Niepoprawna wartość")));
		}
		if (assignment != null)
			this.computeProperty(n, null);
		return assignment;
	}

	/**
	 * True when a value or second value is not a number, a length or angle is negative, or a sine
	 * or cosine lies beyond 1: the ranges applyConstraint gives every entry.
	 */
	private boolean leavesNoTriangle() {
		for (Quantity q : Quantity.values()) {
			for (Expression value : new Expression[]{this.valueAt(q.ordinal()), this.valueAt2(q.ordinal())}) {
				if (value != null && (MathUtil.isInvalid(value.getValue()) || (this.isSineOrCosine(q)
						? MathUtil.isGreater(Math.abs(value.getValue()), 1.0) : MathUtil.isLess(value.getValue(), 0.0))))
					return true;
			}
		}
		return false;
	}

	/**
	 * Area = 1/2 * x * y * sin(angle), where x and y are the two sides enclosing the given angle:
	 * b and c for Alpha, a and c for Beta, a and b for Gamma. The argument must be Alpha, Beta or
	 * Gamma. With any other element no side pair is chosen, and the valueAt calls fail.
	 */
	public void solveAreaBySidesAndAngle(final Quantity triangleElement) {
		Expression expression;
		if (triangleElement == Quantity.Beta) {
			expression = this.betaAngle2;
		}
		else if (triangleElement == Quantity.Alpha) {
			expression = this.alphaAngle;
		}
		else {
			expression = this.gammaAngle2;
		}
		Quantity triangleElement2 = null;
		Quantity triangleElement3;
		if (triangleElement == Quantity.Alpha) {
			triangleElement3 = Quantity.SideB;
			triangleElement2 = Quantity.SideC;
		}
		else if (triangleElement == Quantity.Beta) {
			triangleElement3 = Quantity.SideA;
			triangleElement2 = Quantity.SideC;
		}
		else if (triangleElement == Quantity.Gamma) {
			triangleElement3 = Quantity.SideA;
			triangleElement2 = Quantity.SideB;
		}
		else {
			triangleElement3 = null;
		}
		final Expression value = this.valueAt(triangleElement3.ordinal());
		final Expression value2 = this.valueAt(triangleElement2.ordinal());
		// If either enclosing side or the angle is unknown, nothing is cleared or written.
		if (value != null && value2 != null && expression != null) {
			final int ordinal = Quantity.Area.ordinal();
			this.clearSolution(ordinal);
			final Solution solution = this.getSolution(ordinal);
			solution.add(new Step(this.figure.sidesAngleFormula(triangleElement.ordinal())));
			this.setSources(ordinal, new int[] { triangleElement3.ordinal(), triangleElement2.ordinal(), triangleElement.ordinal() });
			final Expression valueAt = this.valueAt2(triangleElement3.ordinal());
			final Expression valueAt2 = this.valueAt2(triangleElement2.ordinal());
			final Expression valueAt3 = this.getSecondAngle(triangleElement.ordinal());
			boolean hasAlternate = false;
			// A second area exists if either side has an alternate value, or if the alternate
			// angle is not the supplement of the primary one. Angles summing to 180, such as 30
			// and 150, have the same sine, so they give the same area and need no second line.
			if (valueAt != null || valueAt2 != null || (valueAt3 != null && !MathUtil.approxEquals(expression.getValue() + valueAt3.getValue(), 180.0))) {
				hasAlternate = true;
			}
			if (hasAlternate) {
				solution.add(new Step(this.builder.ambiguityNote()));
			}
			solution.add(new Step(this.figure.sidesAngleSubstitution(triangleElement.ordinal(), value, value2, expression)));
			final Operation angleArgument = Trig.toArgument(expression);
			final Trig trig = new Trig(Trig.TrigKind.Sin, angleArgument);
			final Operation operation = new Operation(value.clone(), Operation.Operator.Multiplication);
			operation.addOperand(value2.clone());
			operation.addOperand(trig);
			operation.addOperand(new Constant(1L, 2L));
			operation.simplify();
			this.area = operation;
			solution.add(new Step(this.figure.resultStep(ordinal, this.area), 0, 0, FontStyle.NormalBold));
			if (hasAlternate) {
				// Each alternate value is used where it exists; otherwise the primary value stands
				// in, so only the ambiguous inputs differ between the two results.
				final Expression firstAlternate = valueAt;
				Expression firstSideValue = value;
				if (firstAlternate != null) {
					firstSideValue = firstAlternate;
				}
				Expression secondSideValue = value2;
				if (valueAt2 != null) {
					secondSideValue = valueAt2;
				}
				Expression angleValue = expression;
				if (valueAt3 != null) {
					angleValue = valueAt3;
				}
				solution.add(new Step(this.figure.sidesAngleSubstitution(triangleElement.ordinal(), firstSideValue, secondSideValue, angleValue)));
				final Operation angleArgument2 = Trig.toArgument(angleValue);
				final Trig trig2 = new Trig(Trig.TrigKind.Sin, angleArgument2);
				final Operation operation2 = new Operation(firstSideValue.clone(), Operation.Operator.Multiplication);
				operation2.addOperand(secondSideValue.clone());
				operation2.addOperand(trig2);
				operation2.addOperand(new Constant(1L, 2L));
				operation2.simplify();
				solution.add(new Step(this.figure.resultStep(ordinal, operation2), 0, 0, FontStyle.NormalBold));
				this.setAlternateValue(ordinal, operation2);
			}
			this.completeSolution(ordinal);
		}
	}

	public Expression getInradius() {
		return this.inradius;
	}

	public void setFocus(final Quantity focus) {
		this.focus = focus;
	}

	/**
	 * Stores the value directly, without the change notification the setters send. Elements not
	 * listed are ignored.
	 */
	@Override
	public void setProperty(final int n, final Expression expression) {
		final Quantity triangleElement = Quantity.values()[n];
		switch (triangleElement) {
			default: {
				return;
			}
			case SideA: {
				this.sideA = expression;
				return;
			}
			case SideB: {
				this.sideB = expression;
				return;
			}
			case SideC: {
				this.sideC = expression;
				return;
			}
			case Alpha: {
				this.alphaAngle = expression;
				return;
			}
			case Beta: {
				this.betaAngle2 = expression;
				return;
			}
			case Gamma: {
				this.gammaAngle2 = expression;
				return;
			}
			case Circumradius: {
				this.circumradius = expression;
				return;
			}
			case Perimeter: {
				this.perimeter = expression;
				return;
			}
			case Inradius: {
				this.inradius = expression;
				return;
			}
			case Area: {
				this.area = expression;
				return;
			}
			case HeightA: {
				this.heightA = expression;
				return;
			}
			case HeightB: {
				this.heightB = expression;
				return;
			}
			case HeightC: {
				this.heightC = expression;
				return;
			}
			case SineAlpha: {
				this.sineAlpha = expression;
				return;
			}
			case SineBeta: {
				this.sineBeta = expression;
				return;
			}
			case SineGamma: {
				this.sineGamma = expression;
				return;
			}
			case CosineAlpha: {
				this.cosineAlpha = expression;
				return;
			}
			case CosineBeta: {
				this.cosineBeta = expression;
				return;
			}
			case CosineGamma: {
				this.cosineGamma = expression;
				return;
			}
			case MedianA: {
				this.medianA = expression;
				return;
			}
			case MedianB: {
				this.medianB = expression;
				return;
			}
			case MedianC: {
				this.medianC = expression;
				return;
			}
			case SideCSegmentToSideA: {
				this.sideCSegmentToSideA = expression;
				return;
			}
			case SideCSegmentToSideB: {
				this.sideCSegmentToSideB = expression;
				return;
			}
		}
	}

	// area = a * b * c / (4 * R), repeated for the second solution when one exists
	public void solveAreaBySidesAndCircumradius() {
		if (this.sideA == null || this.sideB == null || this.sideC == null || this.circumradius == null) {
			return;
		}
		final int ordinal = Quantity.Area.ordinal();
		this.clearSolution(ordinal);
		final Solution solution = this.getSolution(ordinal);
		solution.add(new Step(this.figure.circumradiusFormula()));
		final int[] sources = new int[4];
		sources[0] = Quantity.SideA.ordinal();
		sources[1] = Quantity.SideB.ordinal();
		sources[2] = Quantity.SideC.ordinal();
		sources[3] = Quantity.Circumradius.ordinal();
		this.setSources(ordinal, sources);
		boolean hasAlternate = true;
		// The second area is computed only if at least one of the three sides or the circumradius
		// has an alternate value.
		if (this.sideA2 == null && this.sideB2 == null && this.sideC2 == null && this.circumradius2 == null) {
			hasAlternate = false;
		}
		if (hasAlternate) {
			solution.add(new Step(this.builder.ambiguityNote()));
		}
		solution.add(new Step(this.figure.circumradiusSubstitution(this.sideA, this.sideB, this.sideC, this.circumradius)));
		// Example: sides 3, 4, 5 and R = 2.5 give 60 / 10 = 6.
		final Expression area = Operation.divide(Operation.product(this.sideA, this.sideB, this.sideC), Operation.multiply(new Constant(4L), this.circumradius));
		area.simplify();
		solution.add(new Step(this.figure.resultStep(ordinal, area), 0, 0, FontStyle.NormalBold));
		this.setProperty(ordinal, area);
		if (hasAlternate) {
			// Missing alternates fall back to the primary values, so only the ambiguous inputs
			// change.
			Expression firstSide = this.sideA2;
			if (firstSide == null) {
				firstSide = this.sideA;
			}
			Expression secondSide = this.sideB2;
			if (secondSide == null) {
				secondSide = this.sideB;
			}
			Expression thirdSide = this.sideC2;
			if (thirdSide == null) {
				thirdSide = this.sideC;
			}
			Expression radius = this.circumradius2;
			if (radius == null) {
				radius = this.circumradius;
			}
			solution.add(new Step(this.figure.circumradiusSubstitution(firstSide, secondSide, thirdSide, radius)));
			final Expression alternateArea = Operation.divide(Operation.product(firstSide, secondSide, thirdSide), Operation.multiply(new Constant(4L), radius));
			alternateArea.simplify();
			solution.add(new Step(this.figure.resultStep(ordinal, alternateArea), 0, 0, FontStyle.NormalBold));
			this.setAlternateValue(ordinal, alternateArea);
		}
		this.completeSolution(ordinal);
	}

	// Finds a side from a height: first the foot segment in one right sub-triangle,
	// then the side as the hypotenuse of the other.
	public void solveSideByHeight(final Quantity target, final Quantity height, final Quantity baseSide, final Quantity knownSide) {
		final Expression heightValue = this.valueAt(height.ordinal());
		final Expression baseValue = this.valueAt(baseSide.ordinal());
		final Expression knownValue = this.valueAt(knownSide.ordinal());
		if (heightValue == null || baseValue == null || knownValue == null) {
			return;
		}
		final int ordinal = target.ordinal();
		this.clearSolution(ordinal);
		final Solution solution = this.getSolution(ordinal);
		final Quantity focus = this.focus;
		int mode;
		boolean hasFocus;
		// Mode picks the orientation of the first sub-triangle. Without a focus, mode 1 applies
		// only to the three height/target pairs listed. With a focus, mode 2 applies only when the
		// focus angle sits at the vertex shared by the target and the known side.
		if (focus == null) {
			if (target == Quantity.SideB && height == Quantity.HeightC
					|| target == Quantity.SideC && height == Quantity.HeightA
					|| target == Quantity.SideA && height == Quantity.HeightB) {
				mode = 1;
			}
			else {
				mode = 0;
			}
			hasFocus = false;
		}
		else {
			if (target == Quantity.SideA && knownSide == Quantity.SideB && focus == Quantity.Beta
					|| target == Quantity.SideA && knownSide == Quantity.SideC && focus == Quantity.Gamma
					|| target == Quantity.SideB && knownSide == Quantity.SideA && focus == Quantity.Alpha
					|| target == Quantity.SideB && knownSide == Quantity.SideC && focus == Quantity.Gamma
					|| target == Quantity.SideC && knownSide == Quantity.SideB && focus == Quantity.Beta
					|| target == Quantity.SideC && knownSide == Quantity.SideA && focus == Quantity.Alpha) {
				mode = 2;
			}
			else {
				mode = 0;
			}
			hasFocus = true;
		}
		ConstructionType firstProblem = null;
		ConstructionType secondProblem;
		// The height must be HeightA, HeightB or HeightC; otherwise both problems stay null and
		// the mapping below fails.
		if (height == Quantity.HeightA) {
			if (target == Quantity.SideB) {
				firstProblem = ConstructionType.TriangleByHeightASideCAndBeta;
				secondProblem = ConstructionType.TriangleByHeightASideBAndGamma;
			}
			else {
				firstProblem = ConstructionType.TriangleByHeightASideBAndGamma;
				secondProblem = ConstructionType.TriangleByHeightASideCAndBeta;
			}
		}
		else if (height == Quantity.HeightB) {
			if (target == Quantity.SideA) {
				firstProblem = ConstructionType.TriangleByHeightBSideCAndAlpha;
				secondProblem = ConstructionType.TriangleByHeightBSideAAndGamma;
			}
			else {
				firstProblem = ConstructionType.TriangleByHeightBSideAAndGamma;
				secondProblem = ConstructionType.TriangleByHeightBSideCAndAlpha;
			}
		}
		else if (height == Quantity.HeightC) {
			if (target == Quantity.SideA) {
				firstProblem = ConstructionType.TriangleByHeightCSideBAndAlpha;
				secondProblem = ConstructionType.TriangleByHeightCSideAAndBeta;
			}
			else {
				firstProblem = ConstructionType.TriangleByHeightCSideAAndBeta;
				secondProblem = ConstructionType.TriangleByHeightCSideBAndAlpha;
			}
		}
		else {
			secondProblem = null;
		}
		final RightTriangle firstTriangle = this.createSegmentProblem(height, knownSide, mode);
		final Integer firstProblemIndex = this.applyPrimaryMethod(firstProblem).ordinal();
		final ArrayList<Integer> firstGiven = new ArrayList<>(Arrays.asList(new Integer[] { Integer.valueOf(this.resolveSideIndex(height.ordinal())),
				Integer.valueOf(this.resolveSideIndex(knownSide.ordinal())) }));
		final ArrayList<Integer> firstWanted = new ArrayList<>(Arrays.asList(new Integer[] { Integer.valueOf(this.resolveSideIndex(baseSide.ordinal())) }));
		final RuleKind[] rules = new RuleKind[1];
		final RuleKind rule = rules[0] = RuleKind.PythagoreanTheorem;
		final Equation firstEquation = EquationFactory.create(firstProblemIndex, firstGiven, firstWanted, rules);
		// The first equation goes to index 0 so it heads the solution, ahead of every later step.
		solution.insert(0, new Step(firstEquation));
		this.setSources(ordinal, new int[] { height.ordinal(), baseSide.ordinal(), knownSide.ordinal() });
		final Quantity legElement = Quantity.SideA;
		solution.add(new Step(this.withDrawing(firstTriangle.sideFormula(legElement.ordinal()), firstTriangle.getDrawing())));
		// Records the formula step's index so it can be highlighted; this must run right after the
		// add, while lastIndex still points at it.
		this.getHighlightedSteps(ordinal).add(solution.lastIndex());
		solution.add(new Step(firstTriangle.sideSubstitution(legElement.ordinal(), heightValue, knownValue)));
		// Leg of the right sub-triangle whose hypotenuse is the known side. Example: known side 5
		// and height 4 give 3; with base 7 and no focus the segment is 4, and the target is
		// hypot(4, 4), about 5.66.
		final Expression projection = Pythagoras.leg(knownValue, heightValue);
		solution.add(new Step(firstTriangle.resultStep(legElement.ordinal(), projection)));
		Expression segment;
		// Where the foot of the height lies decides the other segment. Without a focus it is base
		// minus projection. With a focus in mode 0 the projection extends past the base (base +
		// projection); in mode 2 the base is inside it (projection - base).
		if (hasFocus) {
			if (mode == 0) {
				segment = Operation.add(baseValue, projection);
			}
			else {
				segment = Operation.subtract(projection, baseValue);
			}
		}
		else {
			segment = Operation.subtract(baseValue, projection);
		}
		// The second sub-triangle uses the opposite orientation: mode 0 maps to 2 with a focus and
		// to 1 without, and modes 1 and 2 map to 0.
		final int secondMode = mode == 0 ? hasFocus ? 2 : 1 : 0;
		final Equation secondEquation = EquationFactory.create(this.applyAlternativeMethod(secondProblem).ordinal(),
				new ArrayList<>(Arrays.asList(new Integer[] { Integer.valueOf(this.resolveSideIndex(height.ordinal())),
				Integer.valueOf(this.resolveSideIndex(baseSide.ordinal())) })),
				new ArrayList<>(Arrays.asList(new Integer[] { Integer.valueOf(this.resolveSideIndex(target.ordinal())) })), rule);
		// The second equation is appended, so it introduces the second sub-triangle's steps.
		solution.insert(solution.size(), new Step(secondEquation));
		final RightTriangle secondTriangle = this.createSegmentProblem(height, target, secondMode);
		solution.add(new Step(this.withDrawing(secondTriangle.hypotenuseFormula(), secondTriangle.getDrawing())));
		this.getHighlightedSteps(ordinal).add(solution.lastIndex());
		solution.add(new Step(secondTriangle.resultStep(legElement.ordinal(), segment)));
		solution.add(new Step(secondTriangle.hypotenuseSubstitution(segment, heightValue)));
		final Expression result = Pythagoras.hypotenuse(segment, heightValue);
		solution.add(new Step(this.figure.resultStep(ordinal, result)));
		this.setProperty(ordinal, result);
		this.completeSolution(ordinal);
	}

	/**
	 * Only Alpha, Beta and Gamma have alternate slots; any other element is ignored.
	 */
	public void setAlternateAngle(final int n, final Expression expression) {
		switch (Quantity.values()[n]) {
			default: {
				return;
			}
			case Alpha: {
				this.alphaAngle2 = expression;
				return;
			}
			case Beta: {
				this.betaAngle = expression;
				return;
			}
			case Gamma: {
				this.gammaAngle = expression;
				return;
			}
		}
	}

	@Override
	public boolean isSpecialTriangle() {
		final ProblemType problemType = this.problemType;
		return problemType == ProblemType.EquilateralTriangle || problemType == ProblemType.HalfEquilateralTriangle || problemType == ProblemType.HalfSquareTriangle;
	}

    /*
     * Solves single triangle quantities, each addressed by its Quantity ordinal. Every solve method
     * runs only when its inputs have values, and wraps its steps in prepareSolution and finishSolution
     * for the target ordinal.
     */

    /**
     * Finds the first median of an isosceles triangle from the second median and the leg. It sets
     * up two Pythagorean equations in m1 squared and the base squared, then eliminates the base.
     */
    public void solveIsosceles() {
        if(triangleType == TriangleType.Isosceles) {
            if(figure instanceof IsoscelesFigure) {
                IsoscelesFigure iF = (IsoscelesFigure) figure;
                app.core.math.Expression value1 = valueAt(iF.getSecondMedian().ordinal());
                app.core.math.Expression value2 = valueAt(iF.getLeg().ordinal());
                // The base is never needed as input because it cancels when the two equations are
                // combined.
                if(value1 != null && value2 != null) {
                    int m = iF.getFirstMedian().ordinal();
                    prepareSolution(m);
                    app.core.math.Solution solution = getSolution(m);
                    Buffer buffer = new Buffer();
                    buffer.put(0, ElementLabel.symbol(m));
                    Equations eq = new Equations(buffer);
                    String[] str = eq.render(null, new app.core.math.Constant(2l));
                    Buffer buffer2 = new Buffer();
                    buffer2.put(0, ElementLabel.symbol(iF.getLeg().ordinal()));
                    Equations eq2 = new Equations(buffer2);
                    String[] str2 = eq2.render(null, new app.core.math.Constant(2l));
                    Buffer buffer3 = new Buffer();
                    buffer3.put(0, ElementLabel.symbol(iF.getBase().ordinal()));
                    Equations eq3 = new Equations(buffer3);
                    String[] str3 = eq3.render(null, new app.core.math.Constant(2l));
                    Buffer buffer4 = new Buffer();
                    buffer4.put(0, ElementLabel.symbol(iF.getSecondMedian().ordinal()));
                    Equations eq4 = new Equations(buffer4);
                    String[] str4 = eq4.render(null, new app.core.math.Constant(2l));
                    LinearSystemSolver solver = new LinearSystemSolver(false);
                    app.core.math.Variable x = new app.core.math.Variable("m1", ElementLabel.labels(m));
                    app.core.math.Operation left1 = new app.core.math.Operation(new app.core.math.Constant(1l, 3l), app.core.math.Operation.Operator.Multiplication, new app.core.math.Fraction(2l));
                    // x is cloned before its exponent is set, so left1 keeps the plain m1 while x
                    // itself becomes m1 squared. Swapping these two lines would square m1 twice in
                    // left1.
                    app.core.math.Expression x2 = x.clone();
                    left1.addOperand(x2);
                    x.setExponent(new app.core.math.Fraction(2l));
                    app.core.math.Operation right = new app.core.math.Operation(new app.core.math.Constant(2l, 3l), app.core.math.Operation.Operator.Multiplication, new app.core.math.Fraction(2l));
                    x2 = new app.core.math.Variable("m2", ElementLabel.labels(iF.getSecondMedian().ordinal()));
                    right.addOperand(x2);
                    app.core.math.Operation temp2 = new app.core.math.Operation(new app.core.math.Constant(1l, 2l), app.core.math.Operation.Operator.Multiplication, new app.core.math.Fraction(2l));
                    x2 = new app.core.math.Variable("a", ElementLabel.labels(iF.getBase().ordinal()));
                    temp2.addOperand(x2);
                    app.core.math.Expression temp3 = new app.core.math.Variable("b", ElementLabel.labels(iF.getLeg().ordinal()), new app.core.math.Fraction(2l));
                    // left2 = b squared is the half-triangle equation m1² + (a/2)² = b². left3 =
                    // right is the median-division equation (m1/3)² + (a/2)² = (2·m2/3)².
                    app.core.math.Operation left2 = new app.core.math.Operation(x, app.core.math.Operation.Operator.Addition);
                    x2 = temp2.clone();
                    // left2 gets a clone of the half-base term and left3 gets temp2 itself, so the
                    // two equations never share one node.
                    left2.addOperand(x2);
                    app.core.math.Operation left3 = new app.core.math.Operation(left1, app.core.math.Operation.Operator.Addition);
                    left3.addOperand(temp2);
                    // The combined system is added first. The insertions at indexes 0 to 3 below
                    // then place the derivation steps ahead of it, so those indexes assume exactly
                    // one step exists at this point.
                    solution.addStep(new Step(solver.getSolver().combine(figure.equation(left2.toFormula(),
                            temp3.toFormula()), figure.equation(left3.toFormula(),
                            right.toFormula()))));
                    setDependencies(m, new int[]{iF.getSecondMedian().ordinal(), iF.getLeg().ordinal()});
                    solution.setLevel(0);
                    Step halfTriangleStep = new Step(figure.equation(left2.toFormula(), temp3.toFormula()));
                    app.core.rules.Equation eq6 = app.core.rules.EquationFactory.create(ConstructionType.IsoscelesByHalfTriangle.ordinal(),
                            new ArrayList<Integer>(Arrays.asList(iF.getLeg().ordinal())),
                            new ArrayList<Integer>(Arrays.asList(m,iF.getBase().ordinal())), app.text.Messages.translate("otrzymujemy r\u00f3wnanie"),
                            app.core.rules.RuleKind.PythagoreanTheorem);
                    solution.insertStep(0, new Step(eq6));
                    solution.insertStep(1, halfTriangleStep);
                    Step medianStep = new Step(figure.equation(left3.toFormula(), right.toFormula()));
                    solution.insertStep(2, new Step(app.core.rules.EquationFactory.create(ConstructionType.IsoscelesByMediaAndHeight.ordinal(),
                            new ArrayList<Integer>(Arrays.asList(iF.getSecondMedian().ordinal())),
                            new ArrayList<Integer>(Arrays.asList(m,iF.getBase().ordinal())), app.text.Messages.translate("otrzymujemy r\u00f3wnanie"),
                            app.core.rules.RuleKind.PythagoreanTheorem,
                            app.core.rules.RuleKind.MediansInTriangleDivisionProperty)));
                    solution.insertStep(3, medianStep);
                    Step systemStep = new Step(solver.getSolver().combine(figure.equation(left2.toFormula(),
                            temp3.toFormula()), figure.equation(left3.toFormula(),
                            right.toFormula())));
                    systemStep.setDescription(app.text.Messages.translate("Rozwi\u0105zujemy uk\u0142ad r\u00f3wna\u0144"));
                    solution.addStep(systemStep);
                    // The coefficients describe the system in the unknowns m1² and a²: 1·m1² +
                    // 1/4·a² = b² and 1/9·m1² + 1/4·a² = 4/9·m2².
                    solver.setSolverNames(str, str3, null);
                    solver.setSymbolic(true);
                    solver.setSwapped(false);
                    solver.setA1(new app.core.math.Constant(1l));
                    solver.setB1(new app.core.math.Constant(1l, 4l));
                    solver.setC1(new app.core.math.Variable("c1", str2));
                    solver.setA2(new app.core.math.Constant(1l, 9l));
                    solver.setB2(new app.core.math.Constant(1l, 4l));
                    // The swapped flag changes between setting B2 and C2, so these setter calls
                    // must keep this order.
                    solver.setSwapped(true);
                    solver.setC2(app.core.math.Operation.multiply(new app.core.math.Constant(4l, 9l), new app.core.math.Variable("c2", str4)));
                    app.core.math.Solution sol = solver.solutionFor(LinearSystemSolver.Method.ByOpposite.getIndex());
                    sol.setLevel(0);
                    solution.appendSolution(solver.solutionFor(LinearSystemSolver.Method.ByOpposite.getIndex()));
                    temp3 = new app.core.math.Variable("b", ElementLabel.labels(iF.getLeg().ordinal()), new app.core.math.Fraction(2l));
                    app.core.math.Variable temp4 = new app.core.math.Variable("m2", ElementLabel.labels(iF.getSecondMedian().ordinal()), new app.core.math.Fraction(2l));
                    // Subtracting the second equation from the first removes a²: 8/9·m1² = b² −
                    // 4/9·m2², so m1² = 9/8·b² − 1/2·m2². For b = 4 and m2 = 2 this gives 18 − 2 =
                    // 16, so m1 = 4.
                    app.core.math.Operation h = new app.core.math.Operation(
                            app.core.math.Operation.multiply(
                                    new app.core.math.Constant(9l, 8l),
                                    temp3),
                            app.core.math.Operation.Operator.Addition);
                    h.addOperand(
                        app.core.math.Operation.negate(
                            app.core.math.Operation.multiply(
                                    new app.core.math.Constant(1l, 2l),
                                    temp4)));
                    // Values are substituted before simplify so the unsimplified substitution can
                    // be shown as its own step.
                    h.substitute("b", value2);
                    h.substitute("m2", value1);
                    solution.addStep(new Step(figure.substitution(str, h, null, false)));
                    h.simplify();
                    solution.addStep(new Step(figure.simplified(str, h)));
                    // The median is the square root of h, taken as the power 1/2.
                    app.core.math.Expression right2 = app.core.math.Operation.power(h, new app.core.math.Fraction(1l, 2l));
                    solution.addStep(new Step(figure.result(m, right2)));
                    setProperty(m, right2);
                    finishSolution(m);
                }
            }
            
        }
    }

    /**
     * Finds a side of a right triangle from side a and angle b. It picks the trigonometric
     * function by whether the known or wanted side is the hypotenuse and whether a lies opposite
     * b.
     */
    public void solveRightTrig(Quantity what, Quantity a, Quantity b) {
        if(kind == app.core.math.AngleType.Right) {
            if(figure instanceof RightTriangle) {
                RightTriangle rt = (RightTriangle) figure;
                Quantity side = rt.getHypotenuse();
                app.core.math.Expression angle = valueAt(b.ordinal());
                app.core.math.Expression a2 = valueAt(a.ordinal());
                // In a right triangle the largest angle is the right angle, whose functions give
                // no usable relation, so that angle is rejected as b.
                if(findLargestAngle() == b) return;
                // This local shadows the AngleType field kind. The checks above this line still
                // read the field.
                app.core.math.Trig.TrigKind kind;
                // A side opposite b is the hypotenuse times sin b, and an adjacent side is the
                // hypotenuse times cos b. Both cases here follow from that.
                if(what == side) {
                    if (
                        (a == Quantity.SideA && b == Quantity.Alpha)
                        ||  (a == Quantity.SideB && b == Quantity.Beta)
                        ||  (a == Quantity.SideC && b == Quantity.Gamma)) {
                        kind = app.core.math.Trig.TrigKind.Sin;
                    } else  {
                        kind = app.core.math.Trig.TrigKind.Cos;
                    }
                } else if(a == side) {
                    if (
                        (what == Quantity.SideA && b == Quantity.Alpha)
                        ||  (what == Quantity.SideB && b == Quantity.Beta)
                        ||  (what == Quantity.SideC && b == Quantity.Gamma)) {
                        kind = app.core.math.Trig.TrigKind.Sin;
                    } else  {
                        kind = app.core.math.Trig.TrigKind.Cos;
                    }
                } else {
                    // With two legs, the leg adjacent to b is the leg opposite b times ctg b, and
                    // the leg opposite b is the other leg times tg b.
                    if (
                        (a == Quantity.SideA && b == Quantity.Alpha)
                        ||  (a == Quantity.SideB && b == Quantity.Beta)
                        ||  (a == Quantity.SideC && b == Quantity.Gamma)) {
                        kind = app.core.math.Trig.TrigKind.Ctg;
                    } else  {
                        kind = app.core.math.Trig.TrigKind.Tg;
                    }
                }
                if(a2 != null && angle != null) {
                    int m = what.ordinal();
                    prepareSolution(m);
                    app.core.math.Solution solution = getSolution(m);
                    app.core.math.Expression right;
                    if(what == side) {
                        solution.addStep(new Step(rt.hypotenuseFormula(a.ordinal(), b.ordinal())));
                        setDependencies(m, new int[]{a.ordinal(), b.ordinal()});
                        solution.addStep(new Step(rt.hypotenuseSubstituted(a.ordinal(), b.ordinal(), a2, angle)));
                        solution.addStep(new Step(rt.hypotenuseComputed(a.ordinal(), b.ordinal(), a2, angle, true)));
                        right = app.core.math.LawOfCosines.hypotenuseFromLeg(a2, angle, kind);
                    } else {
                        solution.addStep(new Step(rt.legFormula(what.ordinal(), kind)));
                        setDependencies(m, new int[]{a.ordinal(), b.ordinal()});
                        solution.addStep(new Step(rt.legSubstituted(what.ordinal(), kind, a2, angle)));
                        solution.addStep(new Step(rt.legComputed(what.ordinal(), kind, a2, angle, true)));
                        if(a == side) {
                           right = app.core.math.LawOfCosines.legFromHypotenuse(a2, angle, kind);
                        } else {
                           right = app.core.math.LawOfCosines.legFromLeg(a2, angle, kind);
                        }
                    }
                    // The rule label on the first step is set only when no construction method was
                    // preferred.
                    if(primaryMethod == null) {
                        solution.getStep(0).setDescription(app.core.rules.RuleFactory.describe(app.core.rules.RuleKind.TrigonometricFunction));
                    }
                    solution.addStep(new Step(figure.result(m, right)));
                    setProperty(m, right);
                    finishSolution(m);
                }
            }
        }
    }

    public app.core.math.Expression getSideTerm() {
        return sideTerm;
    }

    public void setSelectedMethod(ConstructionType type) {
        selectedMethod = type;
    }

    /**
     * Computes the circumradius from a side and its opposite angle, R = side / (2·sin angle). Any
     * index other than SideA or SideB is paired with Gamma.
     */
    public void solveFromAngle(Quantity one) {
        Quantity two;
        if (one == Quantity.SideA) {
            two = Quantity.Alpha;
        } else if(one == Quantity.SideB) {
            two =Quantity.Beta;
        } else {
            two =Quantity.Gamma;
        }
        app.core.math.Expression angle = valueAt(two.ordinal());
        app.core.math.Expression ex = valueAt(one.ordinal());
        if(angle != null && ex != null) {
            int m = Quantity.Circumradius.ordinal();
            prepareSolution(m);
            app.core.math.Solution solution = getSolution(m);
            solution.addStep(new Step(figure.circumradiusLaw(one.ordinal())));
            solution.addStep(new Step(figure.circumradiusFormula(one.ordinal())));
            setDependencies(m, new int[]{two.ordinal(), one.ordinal()});
            app.core.math.Expression nAngle = getSecondAngle(two.ordinal());
            // a second angle that is not supplementary to the first gives a second solution
            boolean danger = nAngle != null && !app.core.math.MathUtil.equal(angle.getValue() + nAngle.getValue(), 180.0);
            if(danger) {
                solution.addStep(new Step(builder.toFormula()));
            }
            solution.addStep(new Step(figure.circumradiusSubstituted(one.ordinal(), ex, angle)));
            solution.addStep(new Step(figure.circumradiusComputed(one.ordinal(), ex, angle, true)));
            app.core.math.Expression right = app.core.math.LawOfCosines.circumradius(ex, angle);
            solution.addStep(new Step(figure.result(m, right), 0, 0, FontStyle.NormalBold));
            setProperty(m, right);
            if(danger) {
                solution.addStep(new Step(figure.circumradiusSubstituted(one.ordinal(), ex, nAngle)));
                solution.addStep(new Step(figure.circumradiusComputed(one.ordinal(), ex, nAngle, true)));
                right = app.core.math.LawOfCosines.circumradius(ex, nAngle);
                solution.addStep(new Step(figure.result(m, right), 0, 0, FontStyle.NormalBold));
                // The second radius goes through setValueFor, which keeps it in circumradius2. The
                // first radius stays where setProperty put it.
                setValueFor(m, right);
            }
            finishSolution(m);
        }
    }

    /**
     * Computes side one from side two and the angles opposite both sides. Indexes other than SideA
     * or SideB map to Gamma.
     */
    public void solveFromSides(Quantity one, Quantity two) {
        Quantity three;
        if (one == Quantity.SideA) {
            three = Quantity.Alpha;
        } else if(one == Quantity.SideB) {
            three =Quantity.Beta;
        } else {
            three =Quantity.Gamma;
        }
        Quantity four;
        if (two == Quantity.SideA) {
            four = Quantity.Alpha;
        } else if(two == Quantity.SideB) {
            four =Quantity.Beta;
        } else {
            four =Quantity.Gamma;
        }
        app.core.math.Expression angle1 = valueAt(three.ordinal());
        app.core.math.Expression angle2 = valueAt(four.ordinal());
        app.core.math.Expression ex = valueAt(two.ordinal());
        if(ex != null && angle1 != null && angle2 != null) {
            int m = one.ordinal();
            prepareSolution(m);
            app.core.math.Solution solution = getSolution(m);
            solution.addStep(new Step(figure.sideLaw(one.ordinal(), two.ordinal())));
            solution.addStep(new Step(figure.sideFormula(one.ordinal(), two.ordinal())));
            setDependencies(m, new int[]{two.ordinal(), four.ordinal(), three.ordinal()});
            app.core.math.Expression nAngle1 = getSecondAngle(three.ordinal());
            app.core.math.Expression nAngle2 = getSecondAngle(four.ordinal());
            // Either angle having a non-supplementary alternative is enough to produce a second
            // triangle.
            boolean danger = (nAngle1 != null && !app.core.math.MathUtil.equal(angle1.getValue() + nAngle1.getValue(), 180.0))
                    || (nAngle2 != null && !app.core.math.MathUtil.equal(angle2.getValue() + nAngle2.getValue(), 180.0));
            if(danger) {
                solution.addStep(new Step(builder.toFormula()));
            }
            solution.addStep(new Step(figure.sideSubstituted(one.ordinal(), two.ordinal(), ex, angle1, angle2)));
            solution.addStep(new Step(figure.sideComputed(one.ordinal(), two.ordinal(), ex, angle1, angle2, true)));
            app.core.math.Expression right = app.core.math.LawOfCosines.sideFromAngles(ex, angle1, angle2);
            solution.addStep(new Step(figure.result(m, right), 0, 0, FontStyle.NormalBold));
            setProperty(m, right);
            if(danger) {
                // Only the angles that have an alternative are replaced. The other angle keeps its
                // first value for the second result.
                if(nAngle1 != null) {
                    angle1 = nAngle1;
                }
                if(nAngle2 != null) {
                    angle2 = nAngle2;
                }
                solution.addStep(new Step(figure.sideSubstituted(one.ordinal(), two.ordinal(), ex, angle1, angle2)));
                solution.addStep(new Step(figure.sideComputed(one.ordinal(), two.ordinal(), ex, angle1, angle2, true)));
                right = app.core.math.LawOfCosines.sideFromAngles(ex, angle1, angle2);
                solution.addStep(new Step(figure.result(m, right), 0, 0, FontStyle.NormalBold));
                setValueFor(m, right);
            }
            finishSolution(m);
        }
    }

    public app.core.math.Expression getHeightTerm() {
        return heightTerm;
    }

    /**
     * Only the three sine quantities are stored. Other valid ordinals are ignored, and an index
     * outside Quantity.values() throws ArrayIndexOutOfBoundsException.
     */
    public void setSineTerm(int i, app.core.math.Expression expr) {
        switch(Quantity.values()[i]) {
            case SineAlpha:
                sineAlpha2 = expr;
                break;
            case SineBeta:
                sineBeta2 = expr;
                break;
            case SineGamma:
                sineGamma2 = expr;
                break;
        }
    }

    @Override
    public boolean hasTerm(int i) {
        // Reports a term as present when valueAt2 returns a non-null expression for that index.
        return valueAt2(i) != null;
    }

    /**
     * In a right triangle the circumradius is half the hypotenuse. For a hypotenuse of 10 this
     * gives 5.
     */
    public void solveRightHypotenuse() {
        if(kind == app.core.math.AngleType.Right) {
            if(figure instanceof RightTriangle) {
                RightTriangle rt = (RightTriangle) figure;
                app.core.math.Expression a2 = valueAt(rt.getHypotenuse().ordinal());
                if(a2 != null) {
                    int m = Quantity.Circumradius.ordinal();
                    prepareSolution(m);
                    app.core.math.Solution solution = getSolution(m);
                    solution.addStep(new Step(rt.halfHypotenuseFormula()));
                    setDependencies(m, new int[]{rt.getHypotenuse().ordinal()});
                    solution.addStep(new Step(rt.halfHypotenuseSubstituted(a2)));
                    app.core.math.Expression expr = app.core.math.Operation.multiply(a2, new app.core.math.Constant(1l, 2l));
                    // The result is assigned to the circumradius field directly rather than
                    // through setProperty.
                    circumradius = expr;
                    solution.addStep(new Step(figure.result(m, expr)));
                    finishSolution(m);
                }
            }
        }
    }

   /**
    * Same as solveFromSides but works on sine values instead of angles: side one = side two ·
    * sin(opposite one) / sin(opposite two). For side two = 6, sines 1/2 and 3/4 this gives
    * 6·(1/2)/(3/4) = 4.
    */
   public void solveFromSines(Quantity one, Quantity two) {
        Quantity three;
        if (one == Quantity.SideA) {
            three = Quantity.SineAlpha;
        } else if(one == Quantity.SideB) {
            three =Quantity.SineBeta;
        } else {
            three =Quantity.SineGamma;
        }
        Quantity four;
        if (two == Quantity.SideA) {
            four = Quantity.SineAlpha;
        } else if(two == Quantity.SideB) {
            four = Quantity.SineBeta;
        } else {
            four = Quantity.SineGamma;
        }
        app.core.math.Expression angle1 = valueAt(three.ordinal());
        app.core.math.Expression angle2 = valueAt(four.ordinal());
        app.core.math.Expression ex = valueAt(two.ordinal());
        if(ex != null && angle1 != null && angle2 != null) {
            int m = one.ordinal();
            prepareSolution(m);
            app.core.math.Solution solution = getSolution(m);
            solution.addStep(new Step(figure.sideLaw(one.ordinal(), two.ordinal())));
            solution.addStep(new Step(figure.sideFormula(one.ordinal(), two.ordinal())));
            setDependencies(m, new int[]{two.ordinal(), four.ordinal(), three.ordinal()});
            app.core.math.Expression nAngle1 = getSecondSine(three.ordinal());
            app.core.math.Expression nAngle2 = getSecondSine(four.ordinal());
            // Unlike the angle-based version, there is no supplementary check here. Any
            // alternative sine value triggers the second result.
            boolean danger = (nAngle1 != null)
                    || (nAngle2 != null);
            if(danger) {
                solution.addStep(new Step(builder.toFormula()));
            }
            solution.addStep(new Step(figure.sideBySinesSubstituted(one.ordinal(), two.ordinal(), ex, angle1, angle2)));
            app.core.math.Expression expr = app.core.math.Operation.multiply(ex, angle1);
            expr = app.core.math.Operation.divide(expr, angle2.clone());
            expr.simplify();
            solution.addStep(new Step(figure.result(m, expr), 0, 0, FontStyle.NormalBold));
            setProperty(m, expr);
            if(danger) {
                if(nAngle1 != null) {
                    angle1 = nAngle1;
                }
                if(nAngle2 != null) {
                    angle2 = nAngle2;
                }
                solution.addStep(new Step(figure.sideBySinesSubstituted(one.ordinal(), two.ordinal(), ex, angle1, angle2)));
                expr = app.core.math.Operation.multiply(ex, angle1);
                expr = app.core.math.Operation.divide(expr, angle2.clone());
                expr.simplify();
                solution.addStep(new Step(figure.result(m, expr), 0, 0, FontStyle.NormalBold));
                setValueFor(m, expr);
            }
            finishSolution(m);
        }
    }

    public app.core.math.Expression getMedianTerm() {
        return medianTerm;
    }

    // Stores the second possible value of a quantity when the data allow two triangles
    public void setValueFor(int i, app.core.math.Expression expr) {
        switch(Quantity.values()[i]) {
            case Alpha:
                alphaAngle2 = expr;
                break;
            case Beta:
                betaAngle = expr;
                break;
            case Gamma:
                gammaAngle = expr;
                break;
            case SineAlpha:
                sineAlpha2 = expr;
                break;
            case SineBeta:
                sineBeta2 = expr;
                break;
            case SineGamma:
                sineGamma2 = expr;
                break;
            case SideA:
                sideA2 = expr;
                break;
            case SideB:
                sideB2 = expr;
                break;
            case SideC:
                sideC2 = expr;
                break;
            case Circumradius:
                circumradius2 = expr;
                break;
            case Area:
                area2 = expr;
                break;
        }
    }

    /*
     * Each compute method reads its inputs through valueAt and acts only when all are present. It then
     * follows the same order: beginSolution, the formula step, setDependencies, substitution, the
     * result, setProperty, endSolution.
     */

	/**
	 * Side from the two other sides and the cosine of the angle between them. The cosine falls
	 * back to CosineGamma, but s1 and s2 stay null unless element is a side, so other elements
	 * throw NullPointerException.
	 */
	public void computeCosineSide(Quantity element) {
		Quantity s1, s2, s3;

		if (element == Quantity.SideA)
			s3 = Quantity.CosineAlpha;
		else if (element == Quantity.SideB)
			s3 = Quantity.CosineBeta;
		else
			s3 = Quantity.CosineGamma;

		s1 = s2 = null;

		if (element == Quantity.SideA) {
			s1 = Quantity.SideB;
			s2 = Quantity.SideC;
		} else if (element == Quantity.SideB) {
			s1 = Quantity.SideA;
			s2 = Quantity.SideC;
		} else if (element == Quantity.SideC) {
			s1 = Quantity.SideA;
			s2 = Quantity.SideB;
		}

		Expression a, b, gamma;

		a = valueAt(s1.ordinal());
		b = valueAt(s2.ordinal());
		gamma = valueAt(s3.ordinal());

		if (gamma != null && a != null && b != null) {
			int sln = element.ordinal();
			beginSolution(sln);
			Solution solution = getSolution(sln);

			solution.addStep(new Step(figure.sideFromCosineFormula(element.ordinal())));
			setDependencies(sln, new int[]{s1.ordinal(), s2.ordinal(), s3.ordinal()});
			solution.addStep(new Step(figure.sideFromCosineSubstitution(element.ordinal(), a, b, gamma)));

			// The theorem hint goes on the first step only, and only when no primaryMethod is set
			// and problemType is not CosineTheorem.
			if (primaryMethod == null && problemType != ProblemType.CosineTheorem)
				solution.getStep(0).setHint(TheoremHint.forTheorem(RuleKind.CosineTheorem));

			Expression nolo = LawOfCosines.sideFromCosine(a, b, gamma);
			solution.addStep(new Step(figure.resultFormula(sln, nolo)));
			this.setProperty(sln, nolo);
			endSolution(sln);
		}
	}

	/**
	 * Any element other than CosineAlpha or CosineBeta is treated as CosineGamma.
	 */
	public void computeCosine(Quantity element) {
		Quantity ae;
		if (element == Quantity.CosineAlpha)
			ae = Quantity.Alpha;
		else if (element == Quantity.CosineBeta)
			ae = Quantity.Beta;
		else
			ae = Quantity.Gamma;
		Expression ang = this.valueAt(ae.ordinal());
		if (ang != null) {
			int solutionIndex = element.ordinal();

			beginSolution(solutionIndex);
			setDependencies(solutionIndex, new int[]{ae.ordinal()});
			setSineForAngle(ae);
			calculator.setFunction(AngleUnit.Cosine);
			calculator.setAngle(ang.clone());

			// With no calculator result, the solution is still begun and ended but no value is
			// stored.
			if (calculator.getResult() != null) {
				this.setProperty(solutionIndex, calculator.getResult());
				setSolution(solutionIndex, calculator.getSolution(AngleUnit.Cosine.ordinal()));
			}
			endSolution(solutionIndex);
		}
	}

	/**
	 * R = side / (2·sin) from a side and the sine of its opposite angle. Side 6 with sine 1/2 gives R = 6. The solution is stored under
	 * Circumradius, not under the given element.
	 */
	public void computeCircumradiusFromSine(Quantity element) {
		Quantity angleElement, sideElement;

		sideElement = element;

		if (sideElement == Quantity.SideA)
			angleElement = Quantity.SineAlpha;
		else if (sideElement == Quantity.SideB)
			angleElement = Quantity.SineBeta;
		else
			angleElement = Quantity.SineGamma;

		Expression sin, side;

		sin = valueAt(angleElement.ordinal());
		side = valueAt(element.ordinal());

		if (sin != null && side != null) {
			int sln = Quantity.Circumradius.ordinal();
			beginSolution(sln);
			Solution solution = getSolution(sln);
			solution.addStep(new Step(figure.circumradiusFormula(element.ordinal())));
			solution.addStep(new Step(figure.circumradiusFormulaTransformed(element.ordinal())));
			setDependencies(sln, new int[]{angleElement.ordinal(), element.ordinal()});

			// a second sine value leads to a second circumradius
			Expression sin2 = getSecondSine(angleElement.ordinal());
			boolean a = sin2 != null;
			// The builder's description is added only when a second sine exists, and it comes
			// before both substitutions.
			if (a)
				solution.addStep(new Step(builder.describe()));
			solution.addStep(new Step(figure.circumradiusSubstitution(element.ordinal(), side, sin)));
			Expression circumradius = Operation.divide(side.clone(), Operation.multiply(new Constant(2L), sin));
			circumradius.simplify();
			solution.addStep(new Step(figure.resultFormula(sln, circumradius), 0, 0, FontStyle.NormalBold));
			setProperty(sln, circumradius);

			if (a) {
				solution.addStep(new Step(figure.circumradiusSubstitution(element.ordinal(), side, sin2)));
				Expression circumradius2 = Operation.divide(side.clone(), Operation.multiply(new Constant(2L), sin2));
				circumradius2.simplify();
				solution.addStep(new Step(figure.resultFormula(sln, circumradius2), 0, 0, FontStyle.NormalBold));
				// The second radius is passed to setValueFor, while the first went to setProperty;
				// both use the Circumradius index.
				setValueFor(sln, circumradius2);
			}

			endSolution(sln);
		}
	}

	/**
	 * The old value is read before assigning, so onValueChanged receives both the new and the
	 * previous value.
	 */
	public void setSideCSegmentToSideA(Expression r) {
		Expression ddd;
		ddd = sideCSegmentToSideA;
		sideCSegmentToSideA = r;

		onValueChanged(Quantity.SideCSegmentToSideA.ordinal(), sideCSegmentToSideA, ddd);
	}

	/**
	 * Any element other than HeightA or HeightB uses SideC.
	 */
	public void computeHeight(Quantity element) {
		Quantity sideElement;
		if (element == Quantity.HeightA)
			sideElement = Quantity.SideA;
		else if (element == Quantity.HeightB)
			sideElement = Quantity.SideB;
		else
			sideElement = Quantity.SideC;
		Expression side = valueAt(sideElement.ordinal());
		if (area != null && side != null) {
			int sln = element.ordinal();
			beginSolution(sln);

			Solution solution = getSolution(sln);
			solution.addStep(new Step(figure.heightFormula(sln)));
			setDependencies(sln, new int[]{Quantity.Area.ordinal(), sideElement.ordinal()});
			solution.addStep(new Step(figure.heightSubstitution(sln, area, side)));

			Expression n = side.clone();
			// h = 2·area / side, so area 12 over side 6 gives 4.
			Operation height = new Operation(Operation.multiply(area, new Constant(2L)), Operation.Operator.Division);
			height.addOperand(n);
			height.simplify();
			solution.addStep(new Step(figure.resultFormula(sln, height)));
			this.setProperty(sln, height);
			endSolution(sln);
		}
	}

	/**
	 * element must be SideA, SideB or SideC. For any other value s2 stays null and s2.ordinal()
	 * throws NullPointerException.
	 */
	public void computeSidePerimeter(Quantity element) {
		Expression perimeterValue = perimeter;
		Expression side1, side2;
		Quantity s2, s3;

		s2 = s3 = null;

		if (element == Quantity.SideA) {
			s2 = Quantity.SideB;
			s3 = Quantity.SideC;
		} else if (element == Quantity.SideB) {
			s2 = Quantity.SideA;
			s3 = Quantity.SideC;
		} else if (element == Quantity.SideC) {
			s2 = Quantity.SideA;
			s3 = Quantity.SideB;
		}

		int sln;

		side1 = valueAt(s2.ordinal());
		side2 = valueAt(s3.ordinal());

		if (perimeterValue != null && side1 != null && side2 != null) {
			sln = element.ordinal();

			beginSolution(sln);
			Solution solution = getSolution(sln);

			solution.addStep(new Step(figure.sideFromPerimeterFormula(sln)));
			setDependencies(sln, new int[]{Quantity.Perimeter.ordinal(), s2.ordinal(), s3.ordinal()});
			solution.addStep(new Step(figure.sideFromPerimeterSubstitution(sln, perimeterValue, side1, side2)));

			Operation operation;
			// a = P − b − c, built as a sum with negated sides. P 12, b 4 and c 5 give 3.
			operation = new Operation(perimeterValue.clone(), Operation.Operator.Addition);
			operation.addOperand(Operation.multiply(side1, new Constant(-1L)));
			operation.addOperand(Operation.multiply(side2, new Constant(-1L)));
			operation.simplify();
			solution.addStep(new Step(figure.resultFormula(sln, operation)));
			this.setProperty(sln, operation);
			endSolution(sln);
		}
	}

	/**
	 * Does nothing unless kind is Right and figure is a RightTriangle.
	 */
	public void computeRightSide(Quantity element) {
		if (kind == AngleType.Right && figure instanceof RightTriangle) {
			RightTriangle rightFigure = (RightTriangle) figure;
			Quantity hypotenuseSide = rightFigure.getHypotenuse();
			Quantity s1, s2;

			s1 = s2 = null;

			// When element is a leg, s1 is always the hypotenuse and s2 the other leg. When
			// element is the hypotenuse, s1 and s2 are the two legs.
			if (element == Quantity.SideA) {
				if (hypotenuseSide == Quantity.SideC) {
					s1 = Quantity.SideC;
					s2 = Quantity.SideB;
				} else {
					s1 = Quantity.SideB;
					s2 = Quantity.SideC;
				}
			} else if (element == Quantity.SideB) {
				if (hypotenuseSide == Quantity.SideC) {
					s1 = Quantity.SideC;
					s2 = Quantity.SideA;
				} else {
					s1 = Quantity.SideA;
					s2 = Quantity.SideC;
				}
			} else if (element == Quantity.SideC) {
				if (hypotenuseSide == Quantity.SideB) {
					s1 = Quantity.SideB;
					s2 = Quantity.SideA;
				} else {
					s1 = Quantity.SideA;
					s2 = Quantity.SideB;
				}
			}

			int sln;

			Expression side1, side2;

			side1 = valueAt(s1.ordinal());
			side2 = valueAt(s2.ordinal());

			if (side1 != null && side2 != null) {
				sln = element.ordinal();
				beginSolution(sln);
				Solution solution = getSolution(sln);
				Expression side3;

				if (hypotenuseSide != element) {
					solution.addStep(new Step(rightFigure.legFormula(element.ordinal())));
					setDependencies(sln, new int[]{s1.ordinal(), s2.ordinal()});
					// The substitution takes the other leg first and the hypotenuse second, the
					// reverse of s1/s2. By the Pythagorean theorem, hypotenuse 5 and leg 3 give 4.
					solution.addStep(new Step(rightFigure.legSubstitution(element.ordinal(), side2, side1)));
					side3 = LawOfCosines.leg(side1, side2);
				} else {
					solution.addStep(new Step(rightFigure.hypotenuseFormula()));
					setDependencies(sln, new int[]{s1.ordinal(), s2.ordinal()});
					solution.addStep(new Step(rightFigure.hypotenuseSubstitution(side1, side2)));
					side3 = LawOfCosines.hypotenuse(side1, side2);
				}

				// Unlike the cosine-theorem methods, this hint does not depend on problemType.
				if (primaryMethod == null)
					solution.getStep(0).setHint(TheoremHint.forTheorem(RuleKind.PythagoreanTheorem));

				solution.addStep(new Step(figure.resultFormula(sln, side3)));
				this.setProperty(sln, side3);
				endSolution(sln);
			}
		}
	}

	public void setSideCSegmentToSideB(Expression r) {
		Expression ba;
		ba = sideCSegmentToSideB;
		sideCSegmentToSideB = r;

		onValueChanged(Quantity.SideCSegmentToSideB.ordinal(), sideCSegmentToSideB, ba);
	}

	public void computeEquilateralHeight2() {
		Solution solution;
		int sln;
		if (triangleType != TriangleType.Equilateral || !(figure instanceof EquilateralTriangle))
			return;
		EquilateralTriangle equilateralFigure = (EquilateralTriangle) figure;

		if (area != null) {
			sln = Quantity.HeightA.ordinal();

			beginSolution(sln);

			solution = getSolution(sln);

			solution.addStep(new Step(equilateralFigure.equilateralHeightFormula()));
			setDependencies(sln, new int[]{Quantity.Area.ordinal()});
			solution.addStep(new Step(equilateralFigure.equilateralHeightSubstitution(area)));

			// h = sqrt(area * sqrt(3))
			heightA = Operation.multiply(area, MathUtil.root(3L, 1L));
			// The power 1/2 takes the outer root. Side 2 gives area √3, so area·√3 = 3 and h = √3.
			// The result is kept in heightA; setProperty is not called here.
			heightA = Operation.power(heightA, new Fraction(1L, 2L));

			solution.addStep(new Step(figure.resultFormula(sln, heightA)));

			endSolution(sln);
		}
	}

	/**
	 * Solves the cosine-theorem equation for an unknown side. elementIndex picks the angle, and s1
	 * is the side opposite it.
	 */
	public void computeAngleEquation(Quantity elementToSolve, Quantity elementIndex) {
		Expression side1, side2, side3, angle;
		Quantity s1, s2, s3;
		s1 = s2 = s3 = null;

		if (elementIndex == Quantity.Alpha) {
			s1 = Quantity.SideA;
			s2 = Quantity.SideB;
			s3 = Quantity.SideC;
		} else if (elementIndex == Quantity.Beta) {
			s1 = Quantity.SideB;
			s2 = Quantity.SideA;
			s3 = Quantity.SideC;
		} else if (elementIndex == Quantity.Gamma) {
			s1 = Quantity.SideC;
			s2 = Quantity.SideA;
			s3 = Quantity.SideB;
		}

		Solution solution;
		Expression s;
		int sln;

		side1 = valueAt(s1.ordinal());
		side2 = valueAt(s2.ordinal());
		side3 = valueAt(s3.ordinal());
		angle = valueAt(elementIndex.ordinal());

		// Returns when the angle is unknown or fewer than two of the three sides are known; the
		// equation needs the angle and at least two sides.
		if (angle == null || (side1 == null || side2 == null)
				&& (side1 == null || side3 == null) && (side2 == null || side3 == null))
			return;

		sln = elementToSolve.ordinal();
		beginSolution(sln);

		solution = getSolution(sln);

		solution.addStep(new Step(figure.angleEquationFormula(elementIndex.ordinal())));
		setDependencies(sln, new int[]{s1.ordinal(), s2.ordinal(), s3.ordinal(), elementIndex.ordinal()});
		solution.addStep(new Step(figure.angleEquationSubstitution(elementIndex.ordinal(), side1, side2, side3, angle, false)));

		if (primaryMethod == null && problemType != ProblemType.CosineTheorem)
			solution.getStep(0).setHint(TheoremHint.withText(Messages.translate("otrzymujemy r\u00f3wnanie"),
					RuleKind.CosineTheorem));

		EquationSolver solver = EquationSolver.create(
				figure.angleEquationSubstitution(elementIndex.ordinal(), side1, side2, side3, angle, true),
				figure);

		solver.setVariable(ElementLabel.of(elementToSolve.ordinal()));

		Expression a1, k1;

		// The bounds use the two sides other than the unknown. An elementToSolve that is neither
		// s1 nor s2 is treated as s3.
		if (elementToSolve == s1)
			a1 = Operation.sum(side2, side3);
		else if (elementToSolve == s2)
			a1 = Operation.sum(side1, side3);
		else
			a1 = Operation.sum(side1, side2);

		if (elementToSolve == s1)
			k1 = Operation.subtract(side2, side3);
		else if (elementToSolve == s2)
			k1 = Operation.subtract(side1, side3);
		else
			k1 = Operation.subtract(side1, side2);

		// Takes the absolute difference, judged numerically through getValue, so the interval runs
		// from low to high. Sides 3 and 5 give -2, which becomes 2.
		if (MathUtil.isLess(k1.getValue(), 0.0))
			k1 = Operation.negate(k1);

		// the unknown side lies between the difference and the sum of the other two sides
		if (altitudeFactor == null)
			solver.setDomain(Interval.between(k1, a1));
		else {
			solver.setDomain(Interval.between(
					Operation.multiply(k1, altitudeFactor),
					Operation.multiply(a1, altitudeFactor)));
		}

		// Only the solver's solution at index 1 is appended to the shown steps.
		solution.appendSolution(solver.getSolutions().get(1));

		if (solver.hasSingleSolution())
			s = solver.getSingleSolution();
		else if (solver.hasSolutionSet() && solver.getSolutionSet().isSingle()) {
			s = solver.getSolutionSet().getElements().get(0);
		} else if (solver.hasSolutionSet() && solver.getSolutionSet().getElements().size() == 2) {
			// Two triangles: the longer side is the value, the shorter one the second value.
			solution.addStep(new Step(builder.toFormula()));
			s = solver.getSolutionSet().getElements().get(1);
			setValueFor(sln, solver.getSolutionSet().getElements().get(0));
		} else {
			// When the solver gives neither one value nor a one-element set (two triangles), the side
			// stays without a value for the sine rules to find. Only here is a result step added.
			s = null;
			solution.addStep(new Step(figure.resultFormula(sln, s)));
		}

		this.setProperty(sln, s);

		endSolution(sln);
	}

	/**
	 * Side opposite the s3 angle from the two sides enclosing it. Shows formula, substitution and
	 * evaluation before the result.
	 */
	public void computeLawOfCosines(Quantity element) {
		Quantity s1, s2, s3;

		s1 = s2 = s3 = null;

		if (element == Quantity.SideA) {
			s1 = Quantity.SideB;
			s2 = Quantity.SideC;
			s3 = Quantity.Alpha;
		} else if (element == Quantity.SideB) {
			s1 = Quantity.SideA;
			s2 = Quantity.SideC;
			s3 = Quantity.Beta;
		} else if (element == Quantity.SideC) {
			s1 = Quantity.SideA;
			s2 = Quantity.SideB;
			s3 = Quantity.Gamma;
		}

		int sln;
		Expression side1, side2;

		side1 = valueAt(s1.ordinal());
		side2 = valueAt(s2.ordinal());
		Expression angle = valueAt(s3.ordinal());

		if (angle != null && side1 != null
				&& side2 != null) {
			sln = element.ordinal();

			beginSolution(sln);
			Solution solution = getSolution(sln);
			solution.addStep(new Step(figure.lawOfCosinesSideFormula(element.ordinal())));
			setDependencies(sln, new int[]{s1.ordinal(), s2.ordinal(), s3.ordinal()});
			solution.addStep(new Step(figure.lawOfCosinesSideSubstitution(element.ordinal(), side1, side2, angle)));
			solution.addStep(new Step(figure
					.lawOfCosinesSideEvaluation(element.ordinal(), side1, side2, angle, true)));

			if (primaryMethod == null && problemType != ProblemType.CosineTheorem)
				solution.getStep(0).setHint(TheoremHint.forTheorem(RuleKind.CosineTheorem));

			Expression nolo = LawOfCosines.side(side1, side2, angle);
			solution.addStep(new Step(figure.resultFormula(sln, nolo)));
			this.setProperty(sln, nolo);
			endSolution(sln);
		}
	}

	public void computeEquilateralSide() {
		Expression perimeterValue = perimeter;
		if (triangleType == TriangleType.Equilateral && (figure instanceof EquilateralTriangle)) {
			EquilateralTriangle equilateralFigure = (EquilateralTriangle) figure;
			if (perimeterValue != null) {
				Solution solution;
				int sln;

				sln = Quantity.SideA.ordinal();
				beginSolution(sln);
				solution = getSolution(sln);
				solution.addStep(new Step(equilateralFigure.equilateralSideFormula()));
				setDependencies(sln, new int[]{Quantity.Perimeter.ordinal()});
				solution.addStep(new Step(equilateralFigure.equilateralSideSubstitution(perimeterValue)));

				// Perimeter 15 gives side 5. The field is assigned directly, so unlike setSideA no
				// onValueChanged is raised.
				sideA = Operation.multiply(perimeterValue, new Constant(1L, 3L));

				solution.addStep(new Step(figure.resultFormula(sln, sideA)));

				endSolution(sln);
			}
		}
	}

	public Expression getSideA() {
		return sideA;
	}

	public void setSineAlpha(Expression r2) {
		Expression previous;
		previous = sineAlpha;
		sineAlpha = r2;

		onValueChanged(Quantity.SineAlpha.ordinal(), sineAlpha, previous);
	}

	public void computeRightCircumradius() {
		if (kind == AngleType.Right && figure instanceof RightTriangle) {
			RightTriangle rightFigure = (RightTriangle) figure;
			// Needs both inradius and area; otherwise nothing is written.
			if (inradius != null && area != null) {
				int sln = Quantity.Circumradius.ordinal();
				beginSolution(sln);
				Solution solution = getSolution(sln);
				solution.addStep(new Step(rightFigure.rightCircumradiusFormula()));
				setDependencies(sln, new int[]{Quantity.Inradius.ordinal(), Quantity.Area.ordinal()});
				solution.addStep(new Step(rightFigure.rightCircumradiusSubstitution(inradius, area)));

				// R = (area - r^2) / (2r)
				Operation circumradius = new Operation(
						Operation.sum(area, Operation.negate(Operation.power(inradius, new Fraction(2L)))),
						Operation.Operator.Division);
				// For a 3-4-5 triangle, area 6 and r = 1 give (6 − 1) / 2 = 2.5, half the
				// hypotenuse.
				circumradius.addOperand(Operation.multiply(inradius, new Constant(2L)));
				circumradius.simplify();
				solution.addStep(new Step(figure.resultFormula(sln, circumradius)));
				setProperty(sln, circumradius);
				endSolution(sln);
			}
		}
	}

	/**
	 * Returns null for any element other than Alpha, Beta or Gamma, and when no second value is
	 * held. elementIndex must be a valid Quantity ordinal, or values()[elementIndex] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Expression getSecondAngle(int elementIndex) {
		Quantity e = Quantity.values()[elementIndex];
		switch (e) {
		case Alpha:
			return alphaAngle2;

		case Beta:
			return betaAngle;

		case Gamma:
			return gammaAngle;

		default:
			return null;
		}
	}

	public void setSideA(Expression sideA) {
		Expression previous = this.sideA;
		this.sideA = sideA;
		onValueChanged(Quantity.SideA.ordinal(), this.sideA, previous);
	}

	public void setSideB(Expression sideB) {
		Expression previous = this.sideB;
		this.sideB = sideB;
		onValueChanged(Quantity.SideB.ordinal(), this.sideB, previous);
	}

	/**
	 * Returns null for any element other than the three sines, and when no second sine is held.
	 */
	public Expression getSecondSine(int elementIndex) {
		Quantity e = Quantity.values()[elementIndex];
		switch (e) {
		case SineAlpha:
			return sineAlpha2;

		case SineBeta:
			return sineBeta2;

		case SineGamma:
			return sineGamma2;

		default:
			return null;
		}
	}

	public void setSideC(Expression sideC) {
		Expression previous = this.sideC;
		this.sideC = sideC;
		onValueChanged(Quantity.SideC.ordinal(), this.sideC, previous);
	}

	/**
	 * Cosine of an angle from all three sides, where s3 is the side opposite that angle. Any
	 * element other than the three cosines leaves s1 null, and s1.ordinal() throws
	 * NullPointerException.
	 */
	public void computeCosineFromSides(Quantity element) {
		Quantity s1, s2, s3;

		s1 = null;

		if (element == Quantity.CosineAlpha) {
			s1 = Quantity.SideB;
			s2 = Quantity.SideC;
			s3 = Quantity.SideA;
		} else if (element == Quantity.CosineBeta) {
			s1 = Quantity.SideA;
			s2 = Quantity.SideC;
			s3 = Quantity.SideB;
		} else if (element == Quantity.CosineGamma) {
			s1 = Quantity.SideA;
			s2 = Quantity.SideB;
			s3 = Quantity.SideC;
		} else {
			s2 = null;
			s3 = null;
		}

		Expression side1, side2, opposite;

		side1 = valueAt(s1.ordinal());
		side2 = valueAt(s2.ordinal());
		opposite = valueAt(s3.ordinal());

		if (opposite != null && side1 != null && side2 != null) {
			int sln = element.ordinal();
			beginSolution(sln);
			Solution solution = getSolution(sln);
			solution.addStep(new Step(figure.cosineFromSidesFormula(element.ordinal())));
			setDependencies(sln, new int[]{s1.ordinal(), s2.ordinal(), s3.ordinal()});
			solution.addStep(new Step(figure.cosineFromSidesSubstitution(element.ordinal(), side1, side2, opposite)));

			if (primaryMethod == null && problemType != ProblemType.CosineTheorem)
				solution.getStep(0).setHint(TheoremHint.forTheorem(RuleKind.CosineTheorem));

			Expression cosine = LawOfCosines.cosine(side1, side2, opposite);
			solution.addStep(new Step(figure.resultFormula(sln, cosine)));
			this.setProperty(sln, cosine);
			endSolution(sln);
		}
	}

    public void computeEquilateralHeight(Quantity size){
    	// Each compute method checks both the triangle type and the figure class before casting. A
    	// mismatch returns before resetSolution, so stored results are kept.
    	if(!(triangleType==TriangleType.Equilateral && figure instanceof EquilateralTriangle))
    		return;
    	EquilateralTriangle angleTri = (EquilateralTriangle) figure;
        Expression value = this.valueAt(size.ordinal());
        if (value == null) return;
        
        int resultIndex = Quantity.HeightA.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);

        solution.add(new Step(angleTri.describeRadius(size.ordinal())));
        
        recordDependencies(resultIndex, new int[] { size.ordinal() });
        solution.add(new Step(angleTri.applyRadius(size.ordinal(), value)));
      //h=3r,h=(3/2)*R
    		if(size==Quantity.Inradius) {
    			heightA=Operation.multiply(value,new Constant(3L));    			
    		}else {
    			heightA=Operation.multiply(value,new Constant(3L,2L));
    		}
      
        solution.add(new Step(figure.assign(resultIndex, heightA)));
        finishStep(resultIndex);

    }

    public void computeHalfEquilateral2() {
        if (triangleType != TriangleType.HalfEquilateral || !(figure instanceof HalfEquilateralTriangleSolver)) return;
        HalfEquilateralTriangleSolver angleTri = (HalfEquilateralTriangleSolver) figure;
        // The base side is derived only from the perimeter, so a null perimeter exits before the
        // solution is reset.
        if (perimeter == null) return;

        int resultIndex = angleTri.baseSide().ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describePerimeter()));
        solution.add(new Step(angleTri.describeSegment()));

        // Dependencies are recorded before the value steps so that the result is tied to the
        // perimeter.
        recordDependencies(resultIndex, new int[] { Quantity.Perimeter.ordinal() });
        solution.add(new Step(angleTri.describeHeight(this.perimeter)));

        //短边=p/(3+sqrt(3))
        Expression heightA = Operation.product(
                this.perimeter, 
                Operation.add(
                        new Constant(3L), 
                        Operation.negate(
                                new Constant(new Fraction(3L), new Fraction(1L, 2L))
                        )
                ),
                new Constant(1L,6L)
        );
        solution.add(new Step(figure.assign(resultIndex, heightA)));
        this.setProperty(resultIndex, heightA);
        finishStep(resultIndex);
    }

    public Expression getSideB() {
    	return sideB;
    }

    public void setSineBeta(Expression heightB) {
        // The old value is captured before the field is overwritten, so notifyChange receives both
        // the new and the previous value.
        Expression oldSineBeta = this.sineBeta;
        this.sineBeta = heightB;
        notifyChange(Quantity.SineBeta.ordinal(), this.sineBeta, oldSineBeta);
    }

    /**
     * Computes a height as side times the sine of the included angle. The recorded steps are the
     * rule equation (when an entry type exists), the definition, the substitution, and the
     * assigned value.
     */
    public void solveBySineRule(Quantity height, Quantity side) {
        
        Expression angle = null;
        Quantity angleSide = null;
        
        // Each side/height pair picks the angle between that side and the side the altitude drops
        // onto. For example, height on B from side A uses Gamma, giving h_b = a·sin γ. Pairs that
        // match none of these leave angleSide and angle null.
        if (side == Quantity.SideA && height == Quantity.HeightB
                || side == Quantity.SideB && height == Quantity.HeightA) {
            angleSide = Quantity.Gamma;
            angle = gammaAngle2;
        }
        else if (side == Quantity.SideA && height == Quantity.HeightC
                || side == Quantity.SideC && height == Quantity.HeightA) {
            angleSide = Quantity.Beta;
            angle = betaAngle2;
        }
        else if (side == Quantity.SideC && height == Quantity.HeightB
                || side == Quantity.SideB && height == Quantity.HeightC) {
            angleSide = Quantity.Alpha;
            angle = alphaAngle;
        }
        
        ConstructionType entryId = null;
        
        //如果是等腰三角形，需要做调整
        if (figure instanceof IsoscelesFigure){
            IsoscelesFigure angleTri = (IsoscelesFigure) figure;
            if (side == angleTri.apexSide())
                side = angleTri.mainLeg();
            if (angleSide == null) {
                if (height == angleTri.baseVertex()) {
                    if (side == angleTri.mainLeg()) {
                        angleSide = angleTri.alphaSide();
                        angle = this.valueAt(angleSide.ordinal());
                    }
                    else {
                        angleSide = angleTri.baseAngle();
                        angle = this.valueAt(angleSide.ordinal());
                    }
                }
            }
            else if (angleSide == angleTri.alphaMirror()) {
            	 angleSide = angleTri.baseAngle();
            }
            
        }else if(this.figure instanceof RightTriangle) {
        	  RightTriangle rightFigure = (RightTriangle) this.figure;
        	  // In a right figure, the altitude on altitudeSide is paired with betaSide when the
        	  // side is baseSide, otherwise with alphaSide.
        	  if (angleSide == null && height == rightFigure.altitudeSide()) {
                  if (side == rightFigure.baseSide()) {
                      angleSide = rightFigure.betaSide();
                      angle = this.valueAt(angleSide.ordinal());
                  } else {
                      angleSide = rightFigure.alphaSide();
                      angle = this.valueAt(angleSide.ordinal());
                  }
              }
        }
        
      //用顶点的高来解等腰三角形，使用轴对称的方式
        if (problemType == ProblemType.IsoscelesTriangle && figure instanceof IsoscelesFigure) {
            if (height == ((IsoscelesFigure)this.figure).medianSide())
                entryId = ConstructionType.IsoscelesByHalfTriangle;
            else if (angleSide == ((IsoscelesFigure)this.figure).alphaSide())
                entryId = ConstructionType.IsoscelesTriangleByHeightBAndAlpha;
            else
                entryId = ConstructionType.IsoscelesTriangleByHeightBAndBeta;
        }

        else if(problemType==ProblemType.RightTriangle&&figure instanceof RightTriangle){
            if(height == ((RightTriangle) this.figure).altitudeSide()) {
            		if( angleSide == ((RightTriangle) this.figure).alphaSide())
            		entryId = ConstructionType.RightTriangleByHeightAndAlpha;
            		else if(angleSide == ((RightTriangle) this.figure).betaSide())
            			entryId = ConstructionType.RightTriangleByHeightAndBeta;
            }
        } 
        else {
            entryId = findHeightMethod(side, angleSide);
        }

        TrigKind trigFunction = TrigKind.Sin;

        Expression sideExpr = 
                side == Quantity.SideA ? this.sideA : side == Quantity.SideB ? this.sideB : this.sideC;
        
        // This return comes before resetSolution, so missing inputs leave any earlier solution for
        // this height untouched.
        if (sideExpr == null || angle == null) return;

        int resultIndex = height.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);

        RightTriangle rtRightTri = this.createHeightProblem(side, height);
        Expression heightDefinition = rtRightTri.trigOf(mapSideToAlternate(height), trigFunction);
        solution.add(new Step(multiply(heightDefinition, rtRightTri.lengthOf())));
        recordDependencies(resultIndex, new int[] { side.ordinal(), angleSide.ordinal() });
        if (entryId != null) {
            ConstructionType displayType = applyPrimaryMethod(entryId);
            Equation entry = EquationFactory.create(
            		displayType.ordinal(), 
                    new ArrayList<Integer>(Arrays.asList(resolveSideIndex(side.ordinal()), resolveSideIndex(angleSide.ordinal()))), 
                    new ArrayList<Integer>(Arrays.asList(resolveSideIndex(resultIndex))),
                    RuleKind.TrigonometricFunction
            );
            // Inserted at index 0 so the rule equation is listed before the definition step added
            // above.
            solution.insert(0, new Step(entry));
        }
        if (kind == AngleType.Obtuse && angleSide == this.findLargestAngle()) {
            Expression neg = Operation.multiply(angle, new Constant(-1L));
            angle = Operation.add(new Constant(180L), neg);
        }
        // The obtuse case swaps in 180 minus the angle before the sine steps are built. When the
        // included angle is the obtuse one, the altitude's foot falls outside the triangle. The
        // supplement has the same sine, so the height value is unchanged, but the displayed steps
        // use the supplement.
        solution.add(new Step(rtRightTri.sineRuleStep(mapSideToAlternate(height), trigFunction, sideExpr, angle)));
        solution.add(new Step(rtRightTri.sineRuleAlt(mapSideToAlternate(height), trigFunction, sideExpr, angle, true)));
        // The angle is cloned before wrapping, so the angle expression stays separate from the
        // Trig term.
        Operation angleInRad = Trig.angleOf(angle.clone());
        angleInRad.setReduced(true);
        Expression heightValue = Operation.multiply(sideExpr, new Trig(trigFunction, angleInRad));
        solution.add(new Step(this.figure.assign(resultIndex, heightValue)));
        this.setProperty(resultIndex, heightValue);
        finishStep(resultIndex);
    }

    public void computeHalfSquare2() {
    	if(!(triangleType==TriangleType.HalfSquare && figure instanceof HalfSquareTriangleSolver))
    		return;
    	HalfSquareTriangleSolver angleTri = (HalfSquareTriangleSolver) figure;
    	// The base side is derived only from the perimeter, so a null perimeter exits before the
    	// solution is reset.
    	if (perimeter == null) return;

    	int resultIndex = angleTri.baseSide().ordinal();
    	resetSolution(resultIndex);
    	Solution solution = solutionAt(resultIndex);
    	solution.add(new Step(angleTri.describePerimeter()));
    	solution.add(new Step(angleTri.describeSegment()));
        
    	recordDependencies(resultIndex, new int[] { Quantity.Perimeter.ordinal() });
    	solution.add(new Step(angleTri.describeHeight(this.perimeter)));

     //直角边=p/(2+sqrt(2))
     Expression heightA = Operation.product(
    		 this.perimeter,
    		 Operation.add(
    				 new Constant(2L), 
    				 Operation.negate(
    						 new Constant(new Fraction(2L), new Fraction(1L, 2L))
    						 )
    			),
    		 new Constant(1L,2L)
    			 );
    		solution.add(new Step(figure.assign(resultIndex, heightA)));
    		this.setProperty(resultIndex, heightA);
    		finishStep(resultIndex);
    }

    public Expression getSideC() {
        return sideC;
    }

    public void setSineGamma(Expression heightC) {
        // The old value is captured before the field is overwritten, so notifyChange receives both
        // the new and the previous value.
        Expression oldSineGamma = this.sineGamma;
        this.sineGamma =  heightC;
        notifyChange(Quantity.SineGamma.ordinal(), this.sineGamma, oldSineGamma);
    }

    public void computeEquilateralSide2() {
        if(!(triangleType==TriangleType.Equilateral && figure instanceof EquilateralTriangle))
            return;
        EquilateralTriangle angleTri = (EquilateralTriangle) figure;
        // The height is derived only from sideA. Without it, nothing is reset or recorded.
        if (sideA == null) return;

        int heightSectionIndex = Quantity.HeightA.ordinal();
        resetSolution(heightSectionIndex);
        Solution solution = solutionAt(heightSectionIndex);
        solution.add(new Step(angleTri.describeHeight()));

        recordDependencies(heightSectionIndex, new int[] { Quantity.SideA.ordinal() });
        solution.add(new Step(angleTri.applyHeight(this.sideA)));
    //h=(sqrt(3)/2)*a
        this.heightA = Operation.multiply(
        		this.sideA, 
        		Operation.multiply(
        				MathUtil.ratio(3L, 1L), 
        				new Constant(1L,2L)
        				)
        		);   
        solution.add(new Step(this.figure.assign(heightSectionIndex, this.heightA)));
        finishStep(heightSectionIndex);
        
    }

    /**
     * Derives one isosceles side from the perimeter and the other side.
     */
    public void computeIsoscelesHeight(Quantity targetValue){
    	if (!(triangleType==TriangleType.Isosceles && figure instanceof IsoscelesFigure))
            return;
    	IsoscelesFigure angleTri = (IsoscelesFigure) figure;
    	
    	Quantity sourceValue;
        
        if (targetValue == angleTri.rightLeg())
            sourceValue = angleTri.mainLeg();
        else
            sourceValue = angleTri.rightLeg();

        Expression value = this.valueAt(sourceValue.ordinal());
        
        // Both the perimeter and the other side must be known. Otherwise nothing is reset.
        if (perimeter == null || value == null) return;

        int resultIndex = targetValue.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describeSide(resultIndex)));

        recordDependencies(resultIndex, new int[] { Quantity.Perimeter.ordinal(), sourceValue.ordinal() });
        solution.add(new Step(angleTri.applyLeg(resultIndex, this.perimeter, value)));
        Expression valueA;
        // The triangle has two equal legs. rightLeg is found as perimeter minus twice the other
        // value, and mainLeg as half of perimeter minus the other. Example: perimeter 16 with
        // mainLeg 5 gives rightLeg 6, and rightLeg 6 gives mainLeg 5.
        if (targetValue == angleTri.rightLeg()) {
            valueA = Operation.add(perimeter, Operation.multiply(value, new Constant(-2L)));
        }
        else {
            valueA = Operation.multiply(Operation.add(perimeter, Operation.multiply(value, new Constant(-1L))), new Constant(1L, 2L));
        }
        solution.add(new Step(figure.assign(resultIndex, valueA)));
        this.setProperty(resultIndex, valueA);
        finishStep(resultIndex);
    	
    	
    }

    public Expression getSideCSegmentToSideA() {
        return sideCSegmentToSideA;
    }

    /**
     * Stores the element that later steps treat as the main angle.
     */
    public void markTarget(Quantity gamma){
    	this.mainAngle = gamma;
    }

    public void computeRightByAngle(Quantity triangleElement){
    	if(!(kind==AngleType.Right && figure instanceof RightTriangle))
    		return;  	
    	RightTriangle angleTri=(RightTriangle) figure;
    	
    	// alphaMapping is the element opposite baseSide, and betaMapping is its complement. Both
    	// must be known before anything is reset.
    	Quantity alphaMapping = angleTri.oppositeOf(angleTri.baseSide());
        Quantity betaMapping = angleTri.complementOf(alphaMapping);
        Expression betaValue = this.valueAt(betaMapping.ordinal());
        Expression alphaValue = this.valueAt(alphaMapping.ordinal());
        if(alphaValue==null || betaValue==null) return;
        
        int resultIndex=triangleElement.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describeSideAt(alphaMapping.ordinal())));

        recordDependencies(resultIndex, new int[] { alphaMapping.ordinal(), betaMapping.ordinal() });
        solution.add(new Step(angleTri.applySideAt(alphaMapping.ordinal(), alphaValue, betaValue)));
        Expression areaValue = Operation.power(Operation.multiply(alphaValue, betaValue),new Fraction(1L, 2L));
        areaValue.simplify();
        this.setProperty(resultIndex, areaValue);
        solution.add(new Step(figure.assign(resultIndex, areaValue)));
        finishStep(resultIndex);
    }

    public void computeEquilateralSideFromHeight(Quantity height){
    	if(!(triangleType==TriangleType.Equilateral && figure instanceof EquilateralTriangle))
    		return;
    	EquilateralTriangle equiTriangle=(EquilateralTriangle) figure;
        Expression value = this.valueAt(height.ordinal());
        if (value == null) return;
        
        int resultIndex = Quantity.SideA.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);

        solution.add(new Step(equiTriangle.describeSide(height.ordinal())));
        
        recordDependencies(resultIndex, new int[] { height.ordinal() });
        solution.add(new Step(equiTriangle.applySide(height.ordinal(), value)));
      //a=2*sqrt(3)*r,a=sqrt(3)*R
    		if(height==Quantity.Inradius) {
    			this.sideA = Operation.multiply(
    					value, 
    					Operation.multiply(
    							new Constant(new Fraction(3L), new Fraction(1L, 2L)),
    							new Constant(2L)
    							)
    					);    			
    		}else {
    			this.sideA = Operation.multiply(
    					value, 
    					new Constant(new Fraction(3L), new Fraction(1L, 2L))
    					);
    		}
   
      
        solution.add(new Step(this.figure.assign(resultIndex, this.sideA)));
        finishStep(resultIndex);
    }

    public Expression getSideCSegmentToSideB() {
        return sideCSegmentToSideB;
    }

    public void computeRightCircumradius2(){
    	if(!(kind==AngleType.Right&& figure instanceof RightTriangle))
    		return;
    	 RightTriangle angleTri=(RightTriangle) figure;
    	 
    	 if(circumradius==null)
    		 return;
    	 
      int resultIndex=angleTri.hypotenuseSide().ordinal();
      resetSolution(resultIndex);
      Solution solution=solutionAt(resultIndex);
      solution.add(new Step(angleTri.describeCircumradius()));
      
      recordDependencies(resultIndex,new int[]{Quantity.Circumradius.ordinal()});
      solution.add(new Step(angleTri.applyCircumradius(this.circumradius)));
      // The hypotenuse of a right triangle is a diameter of its circumcircle. Example:
      // circumradius 2.5 gives hypotenuse 5.
      Expression radiusValue=Operation.multiply(this.circumradius,new Constant(2L));
      solution.add(new Step(this.figure.assign(resultIndex,radiusValue)));
      this.setProperty(resultIndex,radiusValue);
      finishStep(resultIndex);
    }

    /**
     * Derives one side of a half-equilateral triangle from another known side.
     */
    public void computeHalfEquilateralSide(Quantity size0, Quantity option) {
        if (triangleType != TriangleType.HalfEquilateral || !(figure instanceof HalfEquilateralTriangleSolver)) return;
        HalfEquilateralTriangleSolver angleTri = (HalfEquilateralTriangleSolver) figure;

        Expression value = this.valueAt(option.ordinal());
        if (value == null) return;

        int resultIndex = size0.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describeRatio(resultIndex, option.ordinal())));

        recordDependencies(resultIndex, new int[] { option.ordinal() });
        // The half-equilateral rule is attached to the first step only when no primary method has
        // been set.
        if (this.primaryMethod == null) solution.stepAt(0).setRule(RuleFactory.create(RuleKind.HalfEquilateralTriangle));
        solution.add(new Step(angleTri.applyRatio(resultIndex, option.ordinal(), value)));
        // The branches follow the 1 : √3 : 2 side ratio, with baseSide as the short side. Example:
        // baseSide 2 gives secondarySide 2√3 and hypotenuse 4. A size0 that matches no branch
        // leaves sideValue null.
        Expression sideValue = null;
        if (size0 == angleTri.baseSide()) {
            if (option == angleTri.secondarySide()) {
                sideValue = Operation.product(value, MathUtil.ratio(3L, 1L), new Constant(1L,3L));
            }
            else {
                sideValue = Operation.multiply(value, new Constant(1L,2L));
            }
        }
        else if (size0 == angleTri.secondarySide()) {
            if (option == angleTri.baseSide()) {
                sideValue = Operation.multiply(value, MathUtil.ratio(3L, 1L));
            }
            else {
                sideValue = Operation.product(value, MathUtil.ratio(3L, 1L), new Constant(1L,2L));
            }
        }
        else if (size0 == angleTri.hypotenuseSide()) {
            if (option == angleTri.baseSide()) {
                sideValue = Operation.multiply(value, new Constant(2L));
            }
            else {
                sideValue = Operation.product(value, MathUtil.ratio(3L, 1L), new Constant(2L,3L));
            }
        }
        solution.add(new Step(figure.assign(resultIndex, sideValue)));
        this.setProperty(resultIndex, sideValue);
        finishStep(resultIndex);
    }

    public Expression getSineAlpha() {
        return sineAlpha;
    }

    public void computeRightByHeight(){
    	if(!(kind==AngleType.Right&& figure instanceof RightTriangle))
    		return;
    	RightTriangle rightTri=(RightTriangle) figure;
    	int legSize=rightTri.legSide().ordinal();
    	
    	Expression value = this.valueAt(legSize);
        if(value==null) return;
        
        int resultIndex=rightTri.hypotenuseSide().ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(rightTri.describeArea()));
        
        recordDependencies(resultIndex, new int[] { legSize });
        solution.add(new Step(rightTri.applyArea(value)));
        // The hypotenuse is stored as twice the legSide value. Example: 2.5 gives 5.
        Expression value2 = Operation.multiply(
        		value, 
        		new Constant(2L)
        		); 
        solution.add(new Step(this.figure.assign(resultIndex, value2)));
        this.setProperty(resultIndex, value2);
        finishStep(resultIndex);
    }

    /**
     * Derives one side of a half-square triangle from another known side.
     */
    public void computeHalfSquareSide(Quantity size0, Quantity option) {
        if (triangleType != TriangleType.HalfSquare || !(figure instanceof HalfSquareTriangleSolver)) return;
        HalfSquareTriangleSolver angleTri = (HalfSquareTriangleSolver) figure;

        Expression value = this.valueAt(option.ordinal());
        if (value == null) return;

        int resultIndex = size0.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describeRatio(resultIndex, option.ordinal())));

        recordDependencies(resultIndex, new int[] { option.ordinal() });
        // The half-square rule is attached to the first step only when no primary method has been
        // set.
        if (this.primaryMethod == null) solution.stepAt(0).setRule(RuleFactory.create(RuleKind.HalfSquareTriangle));
        solution.add(new Step(angleTri.applyRatio(resultIndex, option.ordinal(), value)));
        // The two legs are equal and the hypotenuse is leg times √2. Example: leg 3 gives
        // hypotenuse 3√2 ≈ 4.24. A size0 that matches no branch leaves sideValue null.
        Expression sideValue = null;
        if (size0 == angleTri.baseSide()) {
            if (option == angleTri.secondarySide()) {
                sideValue = value.clone();
            }
            else {
                sideValue = Operation.product(value, MathUtil.ratio(2L, 1L), new Constant(1L,2L));
            }
        }
        else if (size0 == angleTri.secondarySide()) {
            if (option == angleTri.baseSide()) {
                sideValue = value.clone();
            }
            else {
                sideValue = Operation.product(value, MathUtil.ratio(2L, 1L), new Constant(1L,2L));
            }
        }
        else if (size0 == angleTri.hypotenuseSide()) {
            sideValue = Operation.multiply(value, MathUtil.ratio(2L, 1L));
        }
        solution.add(new Step(figure.assign(resultIndex, sideValue)));
        this.setProperty(resultIndex, sideValue);
        finishStep(resultIndex);
    }

    public Expression getSineBeta() {
        return sineBeta;
    }

    public void computeRightSide2(Quantity alpha){
    	if(!(kind==AngleType.Right&& figure instanceof RightTriangle))
    		return;
    	RightTriangle angleTri=(RightTriangle) figure;
    	
    	// Same pairing as in computeRightByAngle. Both values must be non-null.
    	Quantity alphaMapping = angleTri.oppositeOf(angleTri.baseSide());
        Quantity betaMapping = angleTri.complementOf(alphaMapping);
        Expression betaValue = this.valueAt(betaMapping.ordinal());
        Expression alphaValue = this.valueAt(alphaMapping.ordinal());
        if(alphaValue==null || betaValue==null) return;
      
        int resultIndex=alpha.ordinal();
        resetSolution(resultIndex);
        Solution solution = solutionAt(resultIndex);
        solution.add(new Step(angleTri.describeProjection(alphaMapping.ordinal())));

        recordDependencies(resultIndex, new int[] { alphaMapping.ordinal(), betaMapping.ordinal() });
        solution.add(new Step(angleTri.applyProjection(alphaMapping.ordinal(), alphaValue, betaValue)));
        // The result is the sum of the two values read above. Example: 1.8 + 3.2 gives 5.
        Expression sizeValue=Operation.add(alphaValue, betaValue);
        sizeValue.simplify();
        this.setProperty(resultIndex, sizeValue);
        solution.add(new Step(figure.assign(resultIndex, sizeValue)));
        finishStep(resultIndex);
    }

    /*
     * Builds step-by-step solutions for single triangle elements. Each add*Step method returns without
     * recording anything when one of its inputs is null. Otherwise it files the steps under the
     * ordinal of the element being solved, between beginSolution and endSolution.
     */

    /**
     * side = 2 · sin(angle) · circumradius. For example, sin = 1/2 and R = 5 give 5. Any side
     * other than A or B uses the gamma sine.
     */
    public void addSineStep(Quantity side) {
        
        Quantity alpha;
        if (side == Quantity.SideA) {
            alpha = Quantity.SineAlpha;
        }
        else if (side == Quantity.SideB) {
            alpha = Quantity.SineBeta;
        }
        else {
            alpha = Quantity.SineGamma;
        }

        Expression sinAlpha = valueAt(alpha.ordinal());
        if ((sinAlpha == null) || (circumradius == null)) {
            return;
        }
        
        int stepNo = side.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(figure.lawOfSinesTitle(side.ordinal())));
        solution.addStep(new Step(figure.lawOfSinesFormula(side.ordinal())));
        setDependencies(stepNo, new int[]{alpha.ordinal(), Quantity.Circumradius.ordinal()});
        Expression sinBeta = getSecondSine(alpha.ordinal());
        boolean hasBeta = (sinBeta != null);
        // When getSineValue gives a second sine, a second product follows. It goes to setValueFor
        // after the first product was stored with setProperty.
        if (hasBeta) {
            solution.addStep(new Step(builder.getDefinition()));
        }
        solution.addStep(new Step(figure.lawOfSinesSubstitution(side.ordinal(), sinAlpha, circumradius)));
        Expression sideExpr = Operation.multiplyAll(new Constant(2L), sinAlpha, circumradius);
        solution.addStep(new Step(figure.resultLines(stepNo, sideExpr), 0, 0, FontStyle.NormalBold));
        setProperty(stepNo, sideExpr);
        if (hasBeta) {
            solution.addStep(new Step(figure.lawOfSinesSubstitution(side.ordinal(), sinBeta, circumradius)));
            sideExpr = Operation.multiplyAll(new Constant(2L), sinBeta, circumradius);
            solution.addStep(new Step(figure.resultLines(stepNo, sideExpr), 0, 0, FontStyle.NormalBold));
            setValueFor(stepNo, sideExpr);
        }
        endSolution(stepNo);
    }

    /**
     * Only for a right triangle whose figure is a RightTriangle. The median element gets half the
     * hypotenuse, e.g. 10 gives 5.
     */
    public void addRightTriangleStep() {

        if (kind != AngleType.Right) {
            return;
        }
        if (!(figure instanceof RightTriangle)) {
            return;
        }
        RightTriangle rightTriangle = (RightTriangle)figure;
        Expression sideA = valueAt(rightTriangle.getHypotenuse().ordinal());
        if (sideA == null) {
            return;
        }
        
        int stepNo = rightTriangle.getMedianElement().ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(rightTriangle.medianTitle()));
        setDependencies(stepNo, new int[]{rightTriangle.getHypotenuse().ordinal()});
        solution.addStep(new Step(rightTriangle.medianSubstitution(sideA)));
        Expression expr = Operation.multiply(sideA, new Constant(1L, 2L));
        setProperty(stepNo, expr);
        solution.addStep(new Step(figure.resultLines(stepNo, expr)));
        endSolution(stepNo);
    }

    /**
     * Only for an isosceles triangle whose figure is an IsoscelesFigure. Needs both the
     * apex angle and the area.
     */
    public void addIsoscelesStep(Quantity side) {
        
        if (triangleType != TriangleType.Isosceles) {
            return;
        }
        if (!(figure instanceof IsoscelesFigure)) {
            return;
        }
        IsoscelesFigure isoscelesTriangle = (IsoscelesFigure)figure;
        Expression a = valueAt(isoscelesTriangle.getApexAngle().ordinal());
        if ((a == null) || (area == null)) {
            return;
        }
        
        int stepNo = side.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(isoscelesTriangle.legFromAreaTitle(isoscelesTriangle.getApexAngle().ordinal())));
        setDependencies(stepNo, new int[]{Quantity.Area.ordinal(), isoscelesTriangle.getApexAngle().ordinal()});
        solution.addStep(new Step(isoscelesTriangle.areaFormula()));
        solution.addStep(new Step(isoscelesTriangle.areaSubstitution(area, a)));
        // The apex angle goes through Trig.toAngle before the sine is taken.
        Operation trig = Trig.toAngle(a);
        Trig sin2 = new Trig(Trig.TrigKind.Sin, trig);
        Expression pValue = Operation.multiply(area, new Constant(2L));
        Operation heightExpr = new Operation(pValue, Operation.Operator.Division, new Fraction(1L, 2L));
        heightExpr.addOperand(sin2);
        // Simplified before it is shown and stored, so the result line and the stored value match.
        heightExpr.simplify();
        solution.addStep(new Step(figure.resultLines(stepNo, heightExpr)));
        setProperty(stepNo, heightExpr);
        endSolution(stepNo);
    }

    /**
     * Narrows the range of a cosine value. An element other than the three cosines leaves both
     * angles null, so only the reset to (-1, 1) applies.
     */
    protected void limitCosineRange(Quantity cosine, Expression q, Bounds bounds) {
    
        Expression leftAngle = null;
        Expression rightAngle = null;
        if (cosine == Quantity.CosineAlpha) {
            leftAngle = betaAngle2;
            rightAngle = gammaAngle2;
        }
        else if (cosine == Quantity.CosineBeta) {
            leftAngle = alphaAngle;
            rightAngle = gammaAngle2;
        }
        else if (cosine == Quantity.CosineGamma) {
            leftAngle = alphaAngle;
            rightAngle = betaAngle2;
        }        

        // przywroc pelny zakres [-1, 1], gdy wartosc wychodzi poza niego
        if (MathUtil.lessOrEqual(bounds.getCurrent(), -1.0) || (MathUtil.greaterOrEqual(bounds.getCurrent(), 1.0))) {
            bounds.setLower(-1.0);
            bounds.setLowerClosed(true);
            bounds.setUpper(1);
            bounds.setUpperClosed(true);
        }
        
        // dolne ograniczenie z sumy katow trojkata (katy w stopniach)
        if ((leftAngle != null) || (rightAngle != null)) {
            double leftAngleValue = (leftAngle != null) ? leftAngle.getValue() : 0;
            double rightAngleValue = (rightAngle != null) ? rightAngle.getValue() : 0;
                double cosineValue = Math.cos(Math.toRadians(180.0 - leftAngleValue - rightAngleValue));
        
                bounds.setLower(cosineValue);
                bounds.setLowerClosed(true);
        }
    }

    /**
     * The value of getHeightElement() squared, divided by the counterpart of this side. For
     * example, 6 and 9 give 36 / 9 = 4.
     */
    public void addRightSideStep(Quantity side) {
        
        if (kind != AngleType.Right) {
            return;
        }
        if (!(figure instanceof RightTriangle)) {
            return;
        }
        RightTriangle rightTriangle = (RightTriangle)figure;
        Quantity cathetus = rightTriangle.getCounterpart(side);
        Quantity hypotenuse = rightTriangle.getHeightElement();
        Expression cathetusValue = valueAt(cathetus.ordinal());
        Expression hypotenuseValue = valueAt(hypotenuse.ordinal());
        if ((hypotenuseValue == null) || (cathetusValue == null)) {
            return;
        }
        
        int stepNo = side.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(rightTriangle.squareRatioTitle(side.ordinal())));
        setDependencies(stepNo, new int[]{hypotenuse.ordinal(), cathetus.ordinal()});
        solution.addStep(new Step(rightTriangle.squareRatioSubstitution(side.ordinal(), hypotenuseValue, cathetusValue)));
        Expression c = Operation.power(hypotenuseValue, new Fraction(2L));
        Expression b = cathetusValue.clone();
        Expression expr = Operation.divide(c, b);
        expr.simplify();
        setProperty(stepNo, expr);
        solution.addStep(new Step(figure.resultLines(stepNo, expr)));
        endSolution(stepNo);
    }

    /**
     * side = 2 · area / height. For example, area 12 and height 4 give 6. Any side other than A or
     * B uses HeightC.
     */
    public void addHeightStep(Quantity side) {
    
        Quantity height;
        if (side == Quantity.SideA) {
            height = Quantity.HeightA;
        }
        else if (side == Quantity.SideB) {
            height = Quantity.HeightB;
        }
        else {
            height = Quantity.HeightC;
        }

        Expression heightValue = valueAt(height.ordinal());
        if ((area == null) || (heightValue == null)) {
            return;
        }
        
        int stepNo = side.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(figure.sideFromHeightTitle(side.ordinal())));
        setDependencies(stepNo, new int[]{Quantity.Area.ordinal(), height.ordinal()});
        solution.addStep(new Step(figure.sideFromHeightSubstitution(side.ordinal(), area, heightValue)));
        Expression c = heightValue.clone();
        Operation b = new Operation(Operation.multiply(area, new Constant(2L)), Operation.Operator.Division);
        b.addOperand(c);
        b.simplify();
        solution.addStep(new Step(figure.resultLines(stepNo, b)));
        setProperty(stepNo, b);
        endSolution(stepNo);
    }

    /**
     * Only tightens bounds: a limit is applied when the current value passes it and the existing
     * bound is looser. a is the side matching the height; b and c are the other two sides.
     */
    protected void limitHeightRange(Quantity side, Expression q, Bounds bounds) {
        
        Expression a = null;
        Expression b = null;
        Expression c = null;
        Quantity cathetus = null;
        if (side == Quantity.HeightA) {
            a = sideA;
            b = sideB;
            c = sideC;
            cathetus = Quantity.SideA;
        }
        else if (side == Quantity.HeightB) {
            a = sideB;
            b = sideA;
            c = sideC;
            cathetus = Quantity.SideB;
        }
        else if (side == Quantity.HeightC) {
            a = sideC;
            b = sideA;
            c = sideB;
            cathetus = Quantity.SideC;
        }

        // A height is shorter than either of the other two sides, so the upper bound is open.
        if (b != null) {
            double upperLimit = b.getValue();
            if ((bounds.getCurrent() > upperLimit) && (bounds.getUpper() > upperLimit)) {
                bounds.setUpper(upperLimit);
                bounds.setUpperClosed(false);
            }
        }
        if (c != null) {
            double upperLimit = c.getValue();
            if ((bounds.getCurrent() > upperLimit) && (bounds.getUpper() > upperLimit)) {
                bounds.setUpper(upperLimit);
                bounds.setUpperClosed(false);
            }
        }

        if (kind == AngleType.Right) {
            if (figure instanceof RightTriangle) {
                RightTriangle rightTriangle = (RightTriangle)figure;
                // Applies only when the height belongs to the side returned by getHypotenuse().
                // For example, a value of 10 limits the height to below 5. An area of 16 limits it
                // to below 4, and an inradius of 1 gives a closed lower bound of 2.
                if (rightTriangle.getHypotenuse() == cathetus) {
                    if (a != null) {
                        double upperLimit = a.getValue() / 2.0;
                        if ((bounds.getCurrent() > upperLimit) && (bounds.getUpper() > upperLimit)) {
                            bounds.setUpper(upperLimit);
                            bounds.setUpperClosed(false);
                        }
                    }
                    if (area != null) {
                        double upperLimit = MathUtil.power(area.getValue(), 0.5);
                        if ((bounds.getCurrent() > upperLimit) && (bounds.getUpper() > upperLimit)) {
                            bounds.setUpper(upperLimit);
                            bounds.setUpperClosed(false);
                        }
                    }
                    if (inradius != null) {
                        double lowerLimit = inradius.getValue() * 2;
                        if ((bounds.getCurrent() <= lowerLimit) && (bounds.getLower() <= lowerLimit)) {
                            bounds.setLower(lowerLimit);
                            bounds.setLowerClosed(true);
                        }
                    }
                    Expression altitudeExpr = valueAt(rightTriangle.getMedianElement().ordinal());
                    if (altitudeExpr != null) {
                        double altitude = altitudeExpr.getValue();
                        if (MathUtil.greater(bounds.getCurrent(), altitude) && (MathUtil.greater(bounds.getUpper(), altitude))) {
                            bounds.setUpper(altitude);
                            bounds.setUpperClosed(false);
                        }
                    }
                }
            }
        }

        if (triangleType == TriangleType.Isosceles) {
            if (figure instanceof IsoscelesFigure) {
                IsoscelesFigure ist = (IsoscelesFigure)figure;
                // For the base height, the leg value and twice the circumradius are closed upper
                // bounds. For the other heights, the base value is an open upper bound.
                if (ist.getBaseHeight() == side) {
                    Expression altitudeExpr = valueAt(ist.getLeg().ordinal());
                    if (altitudeExpr != null) {
                        double altitude = altitudeExpr.getValue();
                        if ((MathUtil.greaterOrEqual(bounds.getCurrent(), altitude) && (MathUtil.greaterOrEqual(bounds.getUpper(), altitude)))) {
                            bounds.setUpper(altitude);
                            bounds.setUpperClosed(true);
                        }
                    }
                    Expression circRadiusExpr = valueAt(Quantity.Circumradius.ordinal());
                    if (circRadiusExpr != null) {
                        double circRadius = circRadiusExpr.getValue() * 2.0;
                        if ((MathUtil.greaterOrEqual(bounds.getCurrent(), circRadius)) && (MathUtil.greaterOrEqual(bounds.getUpper(), circRadius))) {
                            bounds.setUpper(circRadius);
                            bounds.setUpperClosed(true);
                        }
                    }
                }
                else {
                    Expression circRadiusExpr = valueAt(ist.getBase().ordinal());
                    if (circRadiusExpr != null) {
                        double circRadius = circRadiusExpr.getValue();
                        if (MathUtil.greater(bounds.getCurrent(), circRadius) && (MathUtil.greater(bounds.getUpper(), circRadius))) {
                            bounds.setUpper(circRadius);
                            bounds.setUpperClosed(false);
                        }
                    }
                }
            
            }
        }
    }

    /**
     * The value of getHypotenuse() minus the counterpart of this side. For example, 13 and 12 give
     * 1.
     */
    public void addRightAltStep(Quantity side) {
        
        if (kind != AngleType.Right) {
            return;
        }
        if (!(figure instanceof RightTriangle)) {
            return;
        }
        RightTriangle rightTriangle = (RightTriangle)figure;
        Quantity cathetus = rightTriangle.getCounterpart(side);
        Quantity hypotenuse = rightTriangle.getHypotenuse();
        Expression cathetusValue = valueAt(cathetus.ordinal());
        Expression hypotenuseValue = valueAt(hypotenuse.ordinal());
        if ((hypotenuseValue == null) || (cathetusValue == null)) {
            return;
        }

        int stepNo = side.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        solution.addStep(new Step(rightTriangle.differenceTitle(side.ordinal())));
        setDependencies(stepNo, new int[]{hypotenuse.ordinal(), cathetus.ordinal()});
        solution.addStep(new Step(rightTriangle.differenceSubstitution(side.ordinal(), hypotenuseValue, cathetusValue)));
        Expression expr = Operation.subtract(hypotenuseValue, cathetusValue);
        setProperty(stepNo, expr);
        solution.addStep(new Step(figure.resultLines(stepNo, expr)));
        endSolution(stepNo);
    }

    /**
     * Finds two unknown sides from the perimeter, the area and one known side (side2). a, h and q
     * stand for sides A, B and C. The known one holds its value and the other two are Variables.
     * For example, perimeter 12, area 6 and known side 3 give half perimeter 6 and third side 9 −
     * s. Heron then gives (6 − s)(s − 3) = 2, so s is 4 or 5.
     */
    public void addAreaStep(Quantity side1, Quantity side2) {
        
        Expression h;
        Expression a;
        Expression q;
        Quantity side3;
        // This holds the value of side2, the known side, not of side1.
        Expression side1Value = valueAt(side2.ordinal());
        
        if (side1 == Quantity.SideA) {
            a = new Variable(names.getSymbols(side1.ordinal())[0], names.getDescriptions(side1.ordinal()));
            if (side2 == Quantity.SideB) {
                side3 = Quantity.SideC;
                h = side1Value;
                q = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));
            }
            else {
                side3 = Quantity.SideB;
                q = side1Value;
                h = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));                
            }
        }
        else if (side1 == Quantity.SideB) {
            h = new Variable(names.getSymbols(side1.ordinal())[0], names.getDescriptions(side1.ordinal()));
            if (side2 == Quantity.SideA) {
                side3 = Quantity.SideC;
                a = side1Value;
                q = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));
            }
            else {
                side3 = Quantity.SideA;
                q = side1Value;
                a = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));
            }
        }
        else if (side1 == Quantity.SideC) {
            q = new Variable(names.getSymbols(side1.ordinal())[0], names.getDescriptions(side1.ordinal()));
            if (side2 == Quantity.SideA) {
                side3 = Quantity.SideB;
                a = side1Value;
                h = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));
            }            
            else {
                side3 = Quantity.SideA;
                h = side1Value;
                a = new Variable(names.getSymbols(side3.ordinal())[0], names.getDescriptions(side3.ordinal()));                
            }
        }
        else {
            a = null;
            h = null;
            q = null;
            side3 = null;
        }

        // Nothing is recorded unless perimeter, area and the known side are all present.
        if ((perimeter == null) || (area == null) || (side1Value == null)) {
            return;
        }
        
        // Krok 1: z obwodu i wzoru Herona wyznaczamy oba nieznane boki
        int stepNo = side1.ordinal();
        beginSolution(stepNo);
        Solution solution = getSolution(stepNo);
        setDependencies(stepNo, new int[]{Quantity.Area.ordinal(), Quantity.Perimeter.ordinal(), side2.ordinal()});
        getPreamble(stepNo).addStep(new Step(figure.perimeterFormula()));
        getPreamble(stepNo).addStep(new Step(figure.heronFormula()));
        Expression half = Operation.multiply(perimeter, new Constant(1L, 2L));
        String msg = String.format(Messages.translate("Obliczamy %s"), names.getSymbols(Quantity.HalfPerimeter.ordinal())[0]) +
                String.format(" (%s)", getElementLabel(Quantity.HalfPerimeter.ordinal()));
        solution.addStep(new Step(figure.halfPerimeterFormula(), msg));
        solution.addStep(new Step(figure.resultLines(Quantity.HalfPerimeter.ordinal(), half)));
        msg = Messages.translate("Korzystając z ") + Messages.translate("'Wzór na obwód trójkąta' ") +
                String.format(Messages.translate("wyznaczamy %s"), names.getSymbols(side3.ordinal())[0]);
        solution.addStep(new Step(figure.perimeterFormula(), msg));
        EquationSolver es4 = EquationSolver.create(figure.perimeterEquation(a, h, q, perimeter).toLines(), figure);
        es4.setUnknown(names.getVariableName(side3.ordinal()));
        es4.addParameter(names.getVariableName(side1.ordinal()));
        solution.appendSteps(es4.solve().get(1));
        if (side3 == Quantity.SideA) {
            a = es4.getResult();
        }
        else if (side3 == Quantity.SideB) {
            h = es4.getResult();
        }
        else {
            q = es4.getResult();
        }
        // Kept before Heron is solved, so the side3 equation can be solved again once side1 has a
        // value.
        String[] labels = es4.getResultEquation();
        msg = Messages.translate("Korzystając z ") + Messages.translate("'Wzór Herona' ");
        msg += String.format(Messages.translate("obliczamy %s"), names.getSymbols(side1.ordinal())[0]);
        solution.addStep(new Step(figure.heronFormula(), msg));
        solution.addStep(new Step(figure.heronWithHalfPerimeterFormula()));
        EquationSolver es2 = EquationSolver.create(figure.heronEquation(a, h, q, half, area).toLines(), figure);
        es2.setUnknown(names.getVariableName(side1.ordinal()));
        solution.appendSteps(es2.solve().get(1));

        if (es2.hasResult()) {
            setProperty(side1.ordinal(), es2.getResult());
            EquationSolver expr3 = EquationSolver.create(labels, figure);
            // Puts the side1 value just stored into the perimeter equation and solves it for
            // side3.
            expr3.setEquation(expr3.getEquation().substitute(names.getSymbols(side1.ordinal())[0], valueAt(side1.ordinal()).clone()));
            expr3.setUnknown(names.getVariableName(side3.ordinal()));
            ArrayList<Solution> solutions = expr3.solve();
            msg = String.format(Messages.translate("Obliczamy %s"), names.getSymbols(side3.ordinal())[0]);
            // Relabels the last step already in the solution before the side3 steps are appended.
            solution.lastStep().setDescription(msg);
            solution.appendSteps(solutions.get(1));
            setProperty(side3.ordinal(), expr3.getResult());
        }
        else if (es2.hasSolutionSet()) {
            // When Heron yields several values, only the first one is used. In the example above,
            // that is whichever of 4 and 5 comes first, and side3 becomes the other.
            if (es2.getSolutionSet().hasValues()) {
                ArrayList<Expression> values = es2.getSolutionSet().getValues();
                setProperty(side1.ordinal(), values.get(0));
                EquationSolver expr3 = EquationSolver.create(labels, figure);
                expr3.setEquation(expr3.getEquation().substitute(names.getSymbols(side1.ordinal())[0], valueAt(side1.ordinal()).clone()));
                expr3.setUnknown(names.getVariableName(side3.ordinal()));
                ArrayList<Solution> solutions = expr3.solve();
                msg = String.format(Messages.translate("Obliczamy %s"), names.getSymbols(side3.ordinal())[0]);
                solution.lastStep().setDescription(msg);
                solution.appendSteps(solutions.get(1));
                setProperty(side3.ordinal(), expr3.getResult());
            }
            else {
                // When no value is found, both sides get an empty Constant, so the result lines
                // below still have something to show.
                Expression value = new Constant();
                setProperty(side1.ordinal(), value);
                setProperty(side3.ordinal(), new Constant());
            }
        }
        else {
            Expression value = new Constant();
            setProperty(side1.ordinal(), value);
            setProperty(side3.ordinal(), new Constant());
        }   
        // Both sides are shown as results in side1's solution.
        solution.addStep(new Step(figure.resultLines(side1.ordinal(), valueAt(side1.ordinal())), 0, 0, FontStyle.NormalBold, -1, null, null, true));
        solution.addStep(new Step(figure.resultLines(side3.ordinal(), valueAt(side3.ordinal())), 0, 0, FontStyle.NormalBold, -1, null, null, true));
        endSolution(stepNo);

        // Krok 2: drugi bok korzysta z tego samego rozwiazania
        stepNo = side3.ordinal();
        beginSolution(stepNo);
        setDependencies(stepNo, new int[]{Quantity.Area.ordinal(), Quantity.Perimeter.ordinal(), side2.ordinal()});
        getPreamble(stepNo).appendSteps(getPreamble(side1.ordinal()));
        copySolution(stepNo, side1.ordinal(), 0);
        linkSolution(side3.ordinal(), side1.ordinal());
        endSolution(stepNo);
    }

    public Expression getAngleGamma() {
        return angleGamma;
    }

    public TriangleType getTriangleKind() {
        return triangleType;
    }

    /*
     * Derives triangle quantities and narrows the allowed range of an unknown side or other length
     * from whatever values are already known. Right-triangle rules apply only when kind is Right and
     * the figure is a RightTriangle. Isosceles rules apply only when triangleType is Isosceles and the
     * figure is an IsoscelesFigure.
     */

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
        Expression ang = getSecondAngle(angle.ordinal());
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
            // This is the triangle inequality: the side lies within (|b - c|, b + c). With other
            // sides 3 and 4 the range is (1, 7).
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

    /**
     * Narrows the bounds of one sine from the other two angles and sines. A quantity other than
     * the three sines leaves every reference null, so only the reset to (0, 1] can apply.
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
            secondSine = this.sineGamma;
        } else if (quantity == Quantity.SineBeta) {
            firstAngle = this.alphaAngle;
            secondAngle = this.gammaAngle2;
            firstSine = this.sineAlpha;
            secondSine = this.sineGamma;
        } else if (quantity == Quantity.SineGamma) {
            firstAngle = this.alphaAngle;
            secondAngle = this.betaAngle2;
            firstSine = this.sineAlpha;
            secondSine = this.sineBeta;
        }

        // An upper end of 0 or above 1 is no usable sine range, so it is replaced by (0, 1].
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
        this.area = null;
        this.area2 = null;
        // Equilateral, half-equilateral and half-square rule sets keep alpha and this beta across
        // a clear.
        if (this.problemType != ProblemType.EquilateralTriangle && this.problemType != ProblemType.HalfEquilateralTriangle && this.problemType != ProblemType.HalfSquareTriangle) {
            this.alphaAngle = null;
        }

        if (this.problemType != ProblemType.EquilateralTriangle && this.problemType != ProblemType.HalfEquilateralTriangle && this.problemType != ProblemType.HalfSquareTriangle) {
            this.betaAngle2 = null;
        }

        // The third angle is reset only for these four rule sets and survives a clear under any
        // other.
        if (this.problemType == ProblemType.Triangle || this.problemType == ProblemType.IsoscelesTriangle || this.problemType == ProblemType.SineTheorem || this.problemType == ProblemType.CosineTheorem) {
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
        this.sineGamma = null;
        this.cosineAlpha = null;
        this.cosineBeta = null;
        this.cosineGamma = null;
        this.alphaAngle2 = null;
        this.betaAngle = null;
        this.gammaAngle = null;
        this.sineAlpha2 = null;
        this.sineBeta2 = null;
        this.sineGamma2 = null;
        this.sideA2 = null;
        this.sideB2 = null;
        this.sideC2 = null;
        this.circumradius2 = null;
        this.area2 = null;
        this.medianA = null;
        this.medianB = null;
        this.medianC = null;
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
            if (this.area != null && angleValue != null) {
                int index = quantity.ordinal();
                this.startSolution(index);
                Solution solution = this.solutionFor(index);
                solution.add(new Step(rightTriangle.describeTarget(index)));
                solution.add(new Step(rightTriangle.describeAreaFormula(index)));
                // The target is recorded as depending on the area and the paired angle.
                this.setDependencies(index, new int[]{Quantity.Area.ordinal(), angle.ordinal()});
                solution.add(new Step(rightTriangle.describeAreaSubstitution(index, this.area, angleValue)));
                solution.add(new Step(rightTriangle.describeAreaSolution(index, this.area, angleValue, true)));
                Operation argument = Trig.angleArgument(angleValue);
                Trig tangent = new Trig(Trig.TrigKind.Tg, argument);
                // The result is built from twice the area, the 1/2 divisor and the tangent of the
                // angle, and it is simplified before it is stored.
                Operation result = new Operation(Operation.multiply(this.area, new Constant(2L)), Operation.Operator.Division, new Fraction(1L, 2L));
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
            // A second value of a side or of the other sine (two triangles) gives a second sine.
            boolean twoTriangles = hasTerm(side.ordinal()) || hasTerm(otherSide.ordinal()) || hasTerm(otherSine.ordinal());
            if (twoTriangles)
                solution.add(new Step(builder.toFormula()));
            solution.add(new Step(this.figure.describeSineSubstitution(sine.ordinal(), otherSine.ordinal(), sideValue, otherSideValue, otherSineValue)));
            Expression result = Operation.divide(Operation.multiply(sideValue, otherSineValue), otherSideValue.clone());
            result.simplify();
            solution.add(new Step(this.figure.describeResult(index, result)));
            this.setProperty(index, result);
            if (twoTriangles) {
                // The values without a second value are those of both triangles.
                sideValue = hasTerm(side.ordinal()) ? valueAt2(side.ordinal()) : sideValue;
                otherSideValue = hasTerm(otherSide.ordinal()) ? valueAt2(otherSide.ordinal()) : otherSideValue;
                otherSineValue = hasTerm(otherSine.ordinal()) ? valueAt2(otherSine.ordinal()) : otherSineValue;
                solution.add(new Step(this.figure.describeSineSubstitution(sine.ordinal(), otherSine.ordinal(), sideValue, otherSideValue, otherSineValue)));
                result = Operation.divide(Operation.multiply(sideValue, otherSineValue), otherSideValue.clone());
                result.simplify();
                solution.add(new Step(this.figure.describeResult(index, result)));
                setValueFor(index, result);
            }
            this.finishSolution(index);
        }

    }

    /**
     * Builds an assignment labelled by its index and lets the constraint logic fill in the value
     * and bounds.
     */
    protected Assignment createComponent(int index, Expression value, Bounds bounds) {
        Assignment assignment = new Assignment(index, ElementLabel.labelOf(index));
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
            ConstructionType construction;
            // Leg A pairs with beta and any other leg pairs with alpha, because a leg ends at the
            // vertex of that angle.
            if (leg == rightTriangle.legA()) {
                angle = rightTriangle.angleBeta();
                construction = ConstructionType.RightTriangleByInradiusAndBeta;
            } else {
                angle = rightTriangle.angleAlpha();
                construction = ConstructionType.RightTriangleByInradiusAndAlpha;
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
                        Equation equation = EquationFactory.create(ConstructionType.IsoscelesByMediaAndHeight.ordinal(), new ArrayList(Arrays.asList(firstKnown.ordinal(), secondKnown.ordinal())), new ArrayList(Arrays.asList(index)), RuleKind.PythagoreanTheorem, RuleKind.MediansInTriangleDivisionProperty);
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

    /*
     * Rozwiązuje dowolne trójkąty
     *
     */

    // Narrows the allowed range of the given element using the values already known for the triangle.
    protected Assignment applyConstraint(int i, Expression v, Bounds b, Assignment ret) {
        Expression triangleArea = area, trianglePerimeter = perimeter;
        // i must be a valid Quantity ordinal, otherwise values()[i] throws
        // ArrayIndexOutOfBoundsException.
        Quantity id = Quantity.values()[i];

        // A null value leaves ret unchanged and reports no bounds.
        if (v != null) {
            // Symbolic values are only checked for validity and return early, so they get no
            // numeric bounds and no bound report.
            if (Operation.isSymbolic(v)) {
                if (!Equations.isValid(v)) {
                    ret.add(new ErrorMessage(MessageLevel.Error, Messages.translate("Niepoprawna wartość")));
                }

                return ret;
            }

            if (MathUtil.isInvalid(b.getValue())) {
                ret.add(new ErrorMessage(MessageLevel.Error, Messages.translate("Niepoprawna wartość")));
                return ret;
            }

            // A non-positive entry for anything but a sine or cosine fixes the lower bound at 0
            // inclusive; sines and cosines keep their own lower bound.
            if (b.getValue() <= 0 && !isSineOrCosine(id)) {
                b.setLower(0);
                b.setLowerInclusive(true);
            }

            checkRightAngleError(i, v, b, ret);

            // An equilateral triangle skips all narrowing below, but its bounds are still reported
            // at the end.
            if (triangleType != TriangleType.Equilateral) {
                // Used in place of an unknown side when taking the circumradius minimum, so only
                // known sides decide it.
                double max = Double.MAX_VALUE;

                switch (id) {
                    case Alpha:
                    case Beta:
                    case Gamma:
                        // Each limit is applied only when both the entered value and the current
                        // bound reach it, so a bound already tighter than the limit is never
                        // widened.
                        if (b.getValue() >= 180 && b.getUpper() >= 180) {
                            b.setUpper(180);
                            b.setUpperInclusive(true);
                        }

                        // The two other angles of the triangle
                        Expression first = (id == Quantity.Alpha) ? betaAngle2 : alphaAngle;
                        Expression second = (id == Quantity.Gamma) ? betaAngle2 : gammaAngle2;

                        if (first != null || second != null) {
                            // The angle is capped at 180 minus the known others; for example, 50
                            // and 60 known leave at most 70.
                            double value = 180;

                            if (first != null) {
                                value -= first.getValue();
                            }

                            if (second != null) {
                                value -= second.getValue();
                            }

                            if (MathUtil.isGreaterOrEqual(b.getValue(), value) && MathUtil.isGreaterOrEqual(b.getUpper(), value)) {
                                b.setUpper(value);
                                b.setUpperInclusive(true);
                            }
                        }

                        // The base angles of an isosceles triangle are acute
                        if (triangleType == TriangleType.Isosceles && (figure instanceof IsoscelesFigure)
                                && ((IsoscelesFigure) figure).getApexAngle() != id) {
                            if (b.getValue() >= 90 && b.getUpper() >= 90) {
                                b.setUpper(90);
                                b.setUpperInclusive(true);
                            }
                        }
                        break;

                    case SideA:
                    case SideB:
                    case SideC:

                        constrainSideValues(id, v, b);

                        break;

                    case SineAlpha:
                    case SineBeta:
                    case SineGamma:
                        propagateSineLaw(id, v, b);
                        break;

                    case CosineAlpha:
                    case CosineBeta:
                    case CosineGamma:
                        limitCosineRange(id, v, b);
                        break;

                    case Perimeter:
                        // Only one side known: the perimeter is at least twice its length

                        if ((this.sideA != null && sideB == null && sideC == null)
                                || (sideA == null && sideB != null && sideC == null)
                                || (sideA == null && sideB == null && sideC != null)) {
                            double by = 0;

                            if (sideA != null) {
                                by = sideA.getValue();
                            } else if (sideB != null) {
                                by = sideB.getValue();
                            } else if (sideC != null) {
                                by = sideC.getValue();
                            }

                            // For example, a single known side 5 gives a perimeter of at least 10.
                            double l = by * 2;

                            if (MathUtil.isLessOrEqual(b.getValue(), l) && MathUtil.isLessOrEqual(b.getLower(), l)) {
                                b.setLower(l);
                                b.setLowerInclusive(true);
                            }
                        }

                        // Two sides known: bounds from the triangle inequality

                        if ((this.sideA != null && sideB != null) || (this.sideA != null && sideC != null)
                                || (sideB != null && sideC != null)) {
                            // With known sides x and y the third side lies between |x−y| and x+y.
                            // So the lower bound is x+y+|x−y| and the upper bound is 2(x+y); for
                            // example, 3 and 5 give 10 and 16.
                            double by = 0;
                            double a = 0;
                            double sum = 0;

                            if (sideA != null && sideB != null) {
                                a = sideA.getValue();
                                by = sideB.getValue();

                                a += by;
                                sum = a;
                                by = Math.abs(sideA.getValue() - sideB.getValue());

                                a = by + a;
                            } else if (sideA != null && sideC != null) {
                                a = sideA.getValue();
                                by = sideC.getValue();

                                a += by;
                                sum = a;
                                by = Math.abs(sideA.getValue() - sideC.getValue());

                                a = by + a;
                            } else if (sideB != null && sideC != null) {
                                a = sideB.getValue();
                                by = sideC.getValue();

                                a += by;
                                sum = a;
                                by = Math.abs(sideB.getValue() - sideC.getValue());

                                a = by + a;
                            }

                            if (MathUtil.isLessOrEqual(b.getValue(), a) && MathUtil.isLessOrEqual(b.getLower(), a)) {
                                b.setLower(a);
                                b.setLowerInclusive(true);
                            }

                            double val = 2 * sum;

                            if (MathUtil.isGreaterOrEqual(b.getValue(), val) && MathUtil.isGreaterOrEqual(b.getUpper(), val)) {
                                b.setUpper(val);
                                b.setUpperInclusive(true);
                            }
                        }

                        // For a given area the equilateral triangle has the smallest perimeter
                        if (this.area != null) {
                            // Solves S = √3·P²/36 for P, giving P = √(36S/√3); for example, area
                            // √3 gives perimeter 6.
                            double e1 = triangleArea.getValue() * 36;
                            e1 /= MathUtil.pow(3, 0.5);

                            double aa = MathUtil.pow(e1, 0.5);

                            if (MathUtil.isLess(b.getValue(), aa) && MathUtil.isLess(b.getLower(), aa)) {
                                b.setLower(aa);
                                b.setLowerInclusive(false);
                            }
                        }

                        // When an inradius is known it sets the bound at six times r. Only without
                        // one does the area S give √(12S); for example, area 3 gives 6.
                        if (kind == AngleType.Right && figure instanceof RightTriangle) {

                            if (this.inradius != null) {
                                double dxd = inradius.getValue();

                                dxd *= 6;

                                if (b.getValue() <= dxd && b.getLower() <= dxd) {

                                    b.setLower(dxd);
                                    b.setLowerInclusive(true);
                                }
                            } else if (triangleArea != null) {
                                double e = triangleArea.getValue();

                                e *= 12;

                                double dxd = MathUtil.pow(e, 0.5);

                                if (b.getValue() <= dxd && b.getLower() <= dxd) {

                                    b.setLower(dxd);
                                    b.setLowerInclusive(true);
                                }
                            }
                        }
                        break;

                    case Area:
                        if (kind == AngleType.Right && (figure instanceof RightTriangle)) {
                            RightTriangle f = (RightTriangle) figure;
                            // A known hypotenuse c caps the area strictly below c²/4; for example,
                            // 10 gives below 25.
                            Expression vv = valueAt(f.getHypotenuse().ordinal());

                            if (vv != null) {
                                double dxd = vv.getValue();

                                dxd = MathUtil.pow(dxd, 2);
                                dxd /= 4;

                                if (b.getValue() > dxd && b.getUpper() > dxd) {
                                    b.setUpper(dxd);
                                    b.setUpperInclusive(false);
                                }
                            }

                            // A known hypotenuse height h gives a strict lower bound of h²; for
                            // example, 3 gives above 9.
                            vv = valueAt(f.getHypotenuseHeight().ordinal());

                            if (vv != null) {
                                double dxd = vv.getValue();

                                dxd = MathUtil.pow(dxd, 2);

                                if (b.getValue() < dxd && b.getLower() < dxd) {
                                    b.setLower(dxd);
                                    b.setLowerInclusive(false);
                                }
                            }

                            // A known inradius r gives an area of at least 2r². Only without one
                            // does the perimeter P cap the area at P²/12; for example, 12 gives
                            // 12.
                            if (inradius != null) {
                                double dxd = inradius.getValue();

                                dxd = MathUtil.pow(dxd, 2);

                                dxd *= 2;

                                if (b.getValue() <= dxd && b.getLower() <= dxd) {

                                    b.setLower(dxd);
                                    b.setLowerInclusive(true);
                                }
                            } else if (trianglePerimeter != null) {
                                double dxd = trianglePerimeter.getValue();

                                dxd = MathUtil.pow(dxd, 2);

                                dxd /= 12;

                                if (b.getValue() >= dxd && b.getUpper() >= dxd) {
                                    b.setUpper(dxd);
                                    b.setUpperInclusive(true);
                                }

                            }
                        }

                        // Isosceles triangle

                        if (triangleType == TriangleType.Isosceles && (figure instanceof IsoscelesFigure)) {
                            IsoscelesFigure f = (IsoscelesFigure) figure;
                            // The legs l cap the area strictly below l²/2, since the area is half
                            // the product of the legs times the sine of the apex angle. For
                            // example, 4 gives below 8.
                            Expression vv = valueAt(f.getLegSide().ordinal());

                            if (vv != null) {
                                double dxd = vv.getValue();

                                dxd = MathUtil.pow(dxd, 2);
                                dxd *= 0.5;

                                if (b.getValue() > dxd && b.getUpper() > dxd) {
                                    b.setUpper(dxd);
                                    b.setUpperInclusive(false);
                                }
                            }
                        }

                        // The area is at most half the product of two sides

                        if ((this.sideA != null && sideB != null) || (this.sideA != null && sideC != null)
                                || (sideB != null && sideC != null)) {
                            // Only the first known pair in the order AB, AC, BC is used; for
                            // example, 4 and 6 cap the area strictly below 12.
                            double from = 0;

                            if (sideA != null && sideB != null) {
                                double dx1 = sideA.getValue();
                                double dx2 = sideB.getValue();

                                dx1 *= 0.5;
                                from = dx2 * dx1;
                            } else if (sideA != null && sideC != null) {
                                double dx1 = sideA.getValue();
                                double dx2 = sideC.getValue();

                                dx1 *= 0.5;
                                from = dx2 * dx1;
                            } else if (sideB != null && sideC != null) {
                                double dx1 = sideB.getValue();
                                double dx2 = sideC.getValue();

                                dx1 *= 0.5;
                                from = dx2 * dx1;
                            }

                            if (b.getValue() > from && b.getUpper() > from) {
                                b.setUpper(from);
                                b.setUpperInclusive(false);
                            }
                        }

                        // For a given perimeter the equilateral triangle has the largest area

                        if (this.perimeter != null) {
                            // For example, perimeter 6 caps the area strictly below √3.
                            double dxd = trianglePerimeter.getValue();
                            dxd = MathUtil.pow(dxd, 2);

                            dxd *= MathUtil.pow(3, 0.5);
                            dxd /= 36;

                            if (MathUtil.isGreater(b.getValue(), dxd) && MathUtil.isGreater(b.getUpper(), dxd)) {
                                b.setUpper(dxd);
                                b.setUpperInclusive(false);
                            }
                        }
                        break;

                    case MedianA:
                    case MedianB:
                    case MedianC:
                        constrainAngleValues(id, v, b);
                        break;

                    case HeightA:
                    case HeightB:
                    case HeightC:
                        limitHeightRange(id, v, b);
                        break;

                    case Circumradius:

                        // In a right triangle the circumradius lies strictly above r/(√2−1); for
                        // example, r = 1 gives about 2.414.
                        if (kind == AngleType.Right && (figure instanceof RightTriangle)) {
                            if (this.inradius != null) {
                                double dxd = this.inradius.getValue();

                                dxd /= (MathUtil.pow(2, 0.5) - 1);

                                if (b.getValue() < dxd && b.getLower() < dxd) {

                                    b.setLower(dxd);
                                    b.setLowerInclusive(false);
                                }
                            }
                        }

                        if (this.sideA != null || sideB != null || sideC != null) {
                            double dx1, dx2, dx3;

                            dx1 = sideA != null ? sideA.getValue() : max;
                            dx2 = sideB != null ? sideB.getValue() : max;
                            dx3 = sideC != null ? sideC.getValue() : max;

                            // Half the shortest known side is a strict lower bound; for example,
                            // sides 4 and 6 give above 2.
                            double dxd = Math.min(dx1, Math.min(dx2, dx3));
                            dxd /= 2;

                            if (MathUtil.isLess(b.getValue(), dxd) && MathUtil.isLess(b.getLower(), dxd)) {
                                b.setLower(dxd);
                                b.setLowerInclusive(false);
                            }
                        }
                        break;

                    case Inradius:

                        if (kind == AngleType.Right && (figure instanceof RightTriangle)) {
                            RightTriangle f = (RightTriangle) figure;

                            boolean use_max = true;

                            // Only the first known source in the order SideA, SideB, SideC,
                            // perimeter, area sets the cap. Double.MAX_VALUE remaining means none
                            // did.
                            double dxd = Double.MAX_VALUE;

                            if (this.sideA != null) {
                                // A leg caps the inradius at half its length, inclusive. The
                                // hypotenuse c gives the strict cap c(√2−1)/2; for example, 10
                                // gives about 2.07.
                                if (f.getHypotenuse() != Quantity.SideA) {
                                    dxd = sideA.getValue();
                                    dxd /= 2;
                                } else {
                                    use_max = false;
                                    dxd = sideA.getValue();
                                    dxd *= MathUtil.pow(2, 0.5) - 1;
                                    dxd /= 2;
                                }

                            } else if (sideB != null) {
                                if (f.getHypotenuse() != Quantity.SideB) {
                                    dxd = sideB.getValue();
                                    dxd /= 2;

                                } else {
                                    use_max = false;
                                    dxd = sideB.getValue();
                                    dxd *= MathUtil.pow(2, 0.5) - 1;
                                    dxd /= 2;
                                }

                            } else if (sideC != null) {
                                if (f.getHypotenuse() != Quantity.SideC) {
                                    dxd = sideC.getValue();
                                    dxd /= 2;
                                } else {
                                    use_max = false;
                                    dxd = sideC.getValue();
                                    dxd *= MathUtil.pow(2, 0.5) - 1;
                                    dxd /= 2;
                                }
                            } else if (this.perimeter != null) {
                                // For example, perimeter 12 caps the inradius at 2, and area 8
                                // gives √(8/2) = 2.
                                dxd = trianglePerimeter.getValue();
                                dxd /= 6;
                            } else if (this.area != null) {
                                dxd = this.area.getValue();
                                dxd /= 2;

                                dxd = MathUtil.pow(dxd, 0.5);
                            }

                            if (dxd < Double.MAX_VALUE) {
                                if (use_max) {
                                    if (b.getValue() >= dxd && b.getUpper() >= dxd) {
                                        b.setUpper(dxd);
                                        b.setUpperInclusive(true);
                                    }
                                } else {
                                    if (b.getValue() > dxd && b.getUpper() > dxd) {
                                        b.setUpper(dxd);
                                        b.setUpperInclusive(false);
                                    }
                                }
                            }

                            // A known hypotenuse height h caps the inradius at h/2, independently
                            // of the cap above.
                            if (valueAt(f.getHypotenuseHeight().ordinal()) != null) {
                                dxd = valueAt(f.getHypotenuseHeight().ordinal()).getValue();
                                dxd /= 2;

                                if (b.getValue() >= dxd && b.getUpper() >= dxd) {
                                    b.setUpper(dxd);
                                    b.setUpperInclusive(true);
                                }
                            }
                        }
                }
            }

            // Reached for every non-symbolic valid value, including equilateral triangles and
            // elements with no case above. An end marked inclusive above is a value that is itself
            // refused (a side equal to b + c), so it goes to the base as an end not allowed.
            reportBounds(ret, b.getLower(), !b.isLowerInclusive(), b.getUpper(), !b.isUpperInclusive());
        }

        return ret;
    }

    public void solveByMedian(Quantity id, Quantity parentId) {
        // Only a right triangle solved as RightTriangle is handled here; anything else returns
        // without changes.
        if (!(kind == AngleType.Right && figure instanceof RightTriangle)) {
            return;
        }

        RightTriangle f = (RightTriangle) figure;
        Quantity k = Quantity.MedianA;

        // Maps the median to the side it bisects: MedianA to SideA, MedianB to SideB, and any
        // other parent to SideC.
        Quantity h = (parentId == k) ? Quantity.SideA
                : (parentId == Quantity.MedianB) ? Quantity.SideB : Quantity.SideC;
        Quantity k1, k2;

        // k2 is the leg other than h; when h is not the first leg, k2 is the first leg. k1 is the
        // one known side: that other leg when h is sought, otherwise h itself.
        k2 = (h == f.getFirstLeg()) ? f.getSecondLeg() : f.getFirstLeg();
        k1 = (id == h) ? k2 : h;

        // Only medians A and B have a construction type; for any other parent no Pythagorean step
        // is prepended.
        ConstructionType by = (parentId == k) ? ConstructionType.RightTriangleByMedianA
                : (parentId == Quantity.MedianB) ? ConstructionType.RightTriangleByMedianB : null;

        Expression v = valueAt(parentId.ordinal());
        Expression v2 = valueAt(k1.ordinal());

        // Both the median and the known side k1 are required; otherwise nothing is computed and
        // the element stays unsolved.
        if (v2 == null || v == null) {
            return;
        }

        TriangleSolver ts = rightFromMedian(parentId);

        // A null auxiliary solver leaves this triangle unchanged.
        if (ts == null) {
            return;
        }

        int i = id.ordinal();
        Quantity found = (h == id) ? Quantity.SideA : Quantity.SideB;

        Quantity s = (h == id) ? Quantity.SideB : Quantity.SideA;
        // When the sought element is not side h, the known value is side h itself. The median cuts
        // that side in half, so only half of it is a leg of the auxiliary right triangle whose
        // hypotenuse is the median. For example, side 6 gives a leg of 3.
        Expression vxd = (k1 == h) ? Operation.multiply(v2, new Constant(1L, 2L)) : v2;

        ts.markTarget(found);

        // The median is entered as the auxiliary hypotenuse with step recording off, so only the
        // derivation of the sought leg from s records steps.
        ts.setStepsEnabled(false);
        ts.computeProperty(Quantity.SideC.ordinal(), v);
        ts.setStepsEnabled(true);

        ts.computeProperty(s.ordinal(), vxd);

        // Results, dependencies and steps are copied only when the auxiliary solver produced the
        // target.
        if (ts.valueAt(found.ordinal()) != null) {
            resetSteps(i);

            Solution steps = getSteps(i);

            ts.markSolved(found.ordinal());
            setDescription(i, ts.getDescription(found.ordinal()));

            // The result depends on exactly the two inputs read above: the known side k1 and the
            // median.
            setDependencies(i, new int[]{k1.ordinal(), parentId.ordinal()});

            if (by != null) {
                Equation plik = EquationFactory.create(by.ordinal(),
                        new ArrayList<>(Arrays.asList(k1.ordinal(), parentId.ordinal())),
                        new ArrayList<>(Arrays.asList(i)), RuleKind.PythagoreanTheorem);

                Step step = new Step(plik);
                steps.insert(0, step);
            }

            Expression v3 = ts.valueAt(found.ordinal()); // aby powstał wynik główny

            if (id == h) {
                // When the sought element is side h, the auxiliary triangle yields only the half
                // of h between the vertex and the median's foot, so it is doubled. For example,
                // other leg 8 and median √73 give 3, hence 6.
                v3 = Operation.multiply(v3, new Constant(2L));
            }

            insertSteps(i, ts.getSteps(found.ordinal()), 0); // informacje o etapach trójkąta prostokątnego
            setResult(i, v3); // opis wyniku

            // The figure for the computed value is appended after the copied steps, and only then
            // is the element marked computed.
            steps.add(new Step(this.figure.createFigure(i, valueAt(i))));

            markComputed(i);
        }
    }

    /*
     * Solves unknown triangle elements one at a time and records, for each one, a step-by-step
     * solution built from the rules it applied.
     */

    /**
     * Solves an element of an isosceles triangle through the right triangle
     * cut off by its height, halving the base and the apex angle.
     */
    public void applyIsoscelesHalf(Quantity alpha, Quantity betaSide, Quantity gammaSide) {
        // Does nothing unless the triangle is classified as isosceles and the figure can name its
        // base, apex angle and equal elements.
        if (triangleType != TriangleType.Isosceles || !(this.figure instanceof IsoscelesFigure))
            return;
        IsoscelesFigure itp = (IsoscelesFigure) this.figure;

        Expression beta = valueAt(betaSide.ordinal());
        Expression gamma = valueAt(gammaSide.ordinal());
        // Both inputs must already be known; otherwise no solution is started for the target.
        if (beta == null || gamma == null)
            return;

        buildIsoscelesSplit();
        // buildIsoscelesSplit may fail to produce the height triangle, and then nothing is
        // recorded.
        if (heightTriangle == null)
            return;

        int targetIndex = alpha.ordinal();
        Quantity newBetaSide = mapToIsoscelesSide(betaSide);
        Quantity newGammaSide = mapToIsoscelesSide(gammaSide);
        Quantity newAlpha = mapToIsoscelesSide(alpha);

        // The height bisects the base, so a base of 10 enters the half triangle as a leg of 5.
        // Only one input can be the base, hence else-if.
        if (betaSide == itp.getBase())
            beta = Operation.multiply(beta, new Constant(1L, 2L));
        else if (gammaSide == itp.getBase())
            gamma = Operation.multiply(gamma, new Constant(1L, 2L));

        // The height also bisects the apex angle, so 80° enters as 40°. The product is flagged as
        // an angle so the half triangle treats it as one.
        if (betaSide == itp.getApexAngle()) {
            beta = Operation.multiply(beta, new Constant(1L, 2L));
            beta.setAngle(true);
        } else if (gammaSide == itp.getApexAngle()) {
            gamma = Operation.multiply(gamma, new Constant(1L, 2L));
            gamma.setAngle(true);
        }

        // The target is marked first so the half triangle knows what to derive. Automatic
        // computation is off while the first input goes in and on for the second, so the half
        // triangle solves once, with both inputs present.
        heightTriangle.markTarget(newAlpha);
        heightTriangle.setAutoCompute(false);
        heightTriangle.computeProperty(newBetaSide.ordinal(), beta);
        heightTriangle.setAutoCompute(true);
        heightTriangle.computeProperty(newGammaSide.ordinal(), gamma);

        // The half triangle could not reach the target, so no solution is begun here.
        if (heightTriangle.valueAt(newAlpha.ordinal()) == null) {
            return;
        }

        beginSolution(targetIndex);
        Solution solution = getSolution(targetIndex);
        heightTriangle.collectRules(newAlpha.ordinal());
        // The rules come from the half triangle, but the recorded inputs are the original
        // elements, not the halved values.
        setRules(targetIndex, heightTriangle.getRules(newAlpha.ordinal()));
        setInputs(targetIndex, new int[]{betaSide.ordinal(), gammaSide.ordinal()});

        // The special right triangles get their own rule kinds; any other half triangle is solved
        // with trigonometric functions.
        RuleKind ruleType = RuleKind.TrigonometricFunction;
        if (heightTriangle.getTriangleKind() == TriangleType.HalfEquilateral)
            ruleType = RuleKind.HalfEquilateralTriangle;
        else if (heightTriangle.getTriangleKind() == TriangleType.HalfSquare)
            ruleType = RuleKind.HalfSquareTriangle;

        // With the apex at Alpha, the first step loses its comment and a construction step naming
        // the inputs and target is put in front. Otherwise a combined isosceles and trigonometry
        // comment is added, but only when there is no construction and the problem is not itself
        // an isosceles one.
        if (itp.getApexAngle() == Quantity.Alpha) {
            solution.getStep(0).setComment(null);
            Equation eq = EquationFactory.create(
                    applyPrimaryMethod(ConstructionType.IsoscelesByHalfTriangle).ordinal(),
                    new ArrayList<>(Arrays.asList(betaSide.ordinal(), gammaSide.ordinal())),
                    new ArrayList<>(Arrays.asList(targetIndex)),
                    ruleType);
            solution.insertStep(0, new Step(eq));
        } else {
            if (getConstruction() == null && problemType != ProblemType.IsoscelesTriangle)
                solution.getStep(0).setComment(RuleFactory.combine(RuleKind.IsoscelesTriangle, RuleKind.TrigonometricFunction));
        }

        // the base and the apex angle were halved above, so they are doubled back here
        if (alpha == itp.getBase()) {
            // A half base of 5 gives back the base 10.
            Expression res = Operation.multiply(heightTriangle.valueAt(newAlpha.ordinal()), new Constant(2L));
            setProperty(targetIndex, res);
        } else if (alpha == itp.getApexAngle()) {
            // A half apex angle of 40° gives back 80°, flagged as an angle again.
            Expression res = Operation.multiply(heightTriangle.valueAt(newAlpha.ordinal()), new Constant(2L));
            res.setAngle(true);
            setProperty(targetIndex, res);
        } else {
            // Legs, the height and the base angles are the same in both triangles and are taken as
            // they are.
            setProperty(targetIndex, heightTriangle.valueAt(newAlpha.ordinal()));
        }

        mergeSolution(targetIndex, heightTriangle.getSolution(newAlpha.ordinal()), 0);
        solution.addStep(new Step(figure.describe(targetIndex, valueAt(targetIndex))));
        endSolution(targetIndex);
    }

    /**
     * Finds both legs of a right triangle from its hypotenuse and a median
     * drawn to one of the legs, by solving a system of two equations.
     */
    public void applyRightMedian(Quantity alpha, Quantity krs) {
        // Works only for a right triangle whose figure knows its legs, hypotenuse and medians.
        if (kind != AngleType.Right)
            return;
        if (!(this.figure instanceof RightTriangle))
            return;

        RightTriangle rt = (RightTriangle) this.figure;
        // betaElm is the median drawn to the target leg, and gammaElm is the other leg.
        Quantity betaElm = rt.medianTo(alpha);
        Quantity gammaElm = alpha == rt.getFirstLeg() ? rt.getSecondLeg() : rt.getFirstLeg();
        rt.medianTo(gammaElm);

        // A construction step is only possible for MedianA or MedianB; for any other median it
        // stays null and that step is skipped.
        ConstructionType medianConstruction = null;
        if (krs == Quantity.MedianA)
            medianConstruction = ConstructionType.RightTriangleByMedianA;
        else if (krs == Quantity.MedianB)
            medianConstruction = ConstructionType.RightTriangleByMedianB;

        Expression median = valueAt(krs.ordinal());
        Expression c = valueAt(rt.getHypotenuse().ordinal());

        // Needs both the median and the hypotenuse; otherwise nothing is recorded.
        if (median == null || c == null)
            return;

        int targetIndex = alpha.ordinal();

        beginSolution(targetIndex);
        Solution solution = getSolution(targetIndex);

        // Each buffer holds one element symbol, rendered with exponent 2. The unknowns are the
        // squares of the legs, and the right-hand sides are the squares of the hypotenuse and the
        // median.
        Buffer a = new Buffer();
        a.set(0, ElementLabel.symbolOf(alpha.ordinal()));

        Equations equations = new Equations(a);
        String[] xx = equations.render(null, new Constant(2L));

        Buffer b = new Buffer();
        b.set(0, ElementLabel.symbolOf(gammaElm.ordinal()));

        equations = new Equations(b);
        String[] yy = equations.render(null, new Constant(2L));

        Buffer c2 = new Buffer();
        c2.set(0, ElementLabel.symbolOf(rt.getHypotenuse().ordinal()));

        equations = new Equations(c2);
        String[] cc = equations.render(null, new Constant(2L));

        Buffer d = new Buffer();
        d.set(0, ElementLabel.symbolOf(krs.ordinal()));

        equations = new Equations(d);
        String[] dd = equations.render(null, new Constant(2L));

        LinearSystemSolver ls = new LinearSystemSolver(false);
        ls.setUnknowns(xx, yy, null);

        // Automatic solving stays off while the right-hand sides are symbolic, so the displayed
        // system shows c² and m² rather than numbers.
        ls.setAutoSolve(false);

        ls.setA1(new Constant(1L));
        ls.setA2(new Constant(1L));
        ls.setC1(new Variable("c1", cc));

        // The second equation comes from the half triangle cut by the median: m² = (a/2)² + b² =
        // ¼a² + b². The ¼ goes on the square of the leg the median bisects. For legs 6 and 8 with
        // the median to 6: a² + b² = 100 and ¼a² + b² = 73.
        if (betaElm == krs) {
            ls.setB1(new Constant(1L));
            ls.setA2(new Constant(1L, 4L));
            ls.setB2(new Constant(1L));
        } else {
            ls.setB1(new Constant(1L));
            ls.setB2(new Constant(1L, 4L));
        }

        ls.setC2(new Variable("c2", dd));

        Operation sum;
        if (betaElm == krs) {
            // Builds the displayed left side (½a)² + b², again halving the leg the median reaches.
            Operation first = new Operation(new Constant(1L, 2L), Operation.Operator.Multiplication, new Fraction(2L));
            first.addOperand(new Variable("a", ElementLabel.nameOf(alpha.ordinal())));
            Variable second = new Variable("b", ElementLabel.nameOf(gammaElm.ordinal()), new Fraction(2L));
            sum = new Operation(first, Operation.Operator.Addition);
            sum.addOperand(second);
        } else {
            Operation first = new Operation(new Constant(1L, 2L), Operation.Operator.Multiplication, new Fraction(2L));
            first.addOperand(new Variable("b", ElementLabel.nameOf(gammaElm.ordinal())));
            Variable second = new Variable("a", ElementLabel.nameOf(alpha.ordinal()), new Fraction(2L));
            sum = new Operation(second, Operation.Operator.Addition);
            sum.addOperand(first);
        }

        // This step shows the system with its second equation written in the (½a)² + b² form.
        Step step = new Step(ls.getSystem().replace(ls.getEquation(1), figure.describeEquation(sum.toFormula(),
                dd)));
        solution.addStep(step);

        setInputs(targetIndex, new int[]{krs.ordinal(), rt.getHypotenuse().ordinal()});

        solution.removeStep(0);

        Step step2 = new Step(ls.getEquation(1));
        step2.setComment(Messages.translate("Korzystając z ")
                + Messages.translate("Twierdzenie Pitagorasa")
                + Messages.translate(" otrzymujemy równanie"));
        // The Pythagorean equation becomes the first step. When a construction step exists it goes
        // second and pushes the median equation to index 2.
        solution.insertStep(0, step2);

        Step step3 = new Step(figure.describeEquation(sum.toFormula(), dd));

        int n = 1;
        if (medianConstruction != null) {
            Equation eq = EquationFactory.createWithText(medianConstruction.ordinal(), new ArrayList<>(Arrays.asList(
                    krs.ordinal())), new ArrayList<>(Arrays.asList(
                    alpha.ordinal(),
                    gammaElm.ordinal())), Messages.translate("otrzymujemy równanie"), RuleKind.PythagoreanTheorem);
            solution.insertStep(1, new Step(eq));
            n = 2;
        }
        solution.insertStep(n, step3);

        Step step4 = new Step(ls.getSystem().replace(ls.getEquation(1), figure.describeEquation(sum.toFormula(), dd)));

        step4.setComment(Messages.translate("Rozwiązujemy układ równań"));
        solution.addStep(step4);

        // The numbers now replace the symbolic right-hand sides before solving.
        ls.setC1(Operation.power(c, new Fraction(2L)));
        ls.setAutoSolve(true);

        ls.setC2(Operation.power(median, new Fraction(2L)));

        // the system is solved for the squares of the legs
        if (ls.solve()) {

            // The solution gives the squares of the legs, so roots are taken. From ¾a² = 27 we get
            // a² = 36, so a = 6, and b² = 64, so b = 8.
            setProperty(alpha.ordinal(),
                    Operation.power(ls.getX(),
                            new Fraction(1L, 2L)));
            setProperty(gammaElm.ordinal(),
                    Operation.power(ls.getY(),
                            new Fraction(1L, 2L)));
        }

        solution.addSteps(ls.getSteps(LinearSystemSolver.Method.BySubstitution.getCode()));

        solution.addStep(new Step(figure.describe(alpha.ordinal(), valueAt(alpha.ordinal()))));
        solution.addStep(new Step(figure.describe(gammaElm.ordinal(), valueAt(gammaElm.ordinal()))));

        endSolution(targetIndex);

        // The second leg gets its own solution that reuses the first step and a copy of the first
        // leg's steps, and the two solutions are linked.
        targetIndex = gammaElm.ordinal();

        beginSolution(targetIndex);
        solution = getSolution(targetIndex);
        solution.addStep(step);

        setInputs(targetIndex, new int[]{krs.ordinal(), rt.getHypotenuse().ordinal()});
        solution.removeStep(0);

        copySolution(targetIndex, alpha.ordinal(), 0);
        linkSolutions(gammaElm.ordinal(), alpha.ordinal());

        endSolution(targetIndex);
    }

    /**
     * Gives an equal element of an isosceles triangle the value of its counterpart, with an
     * equality step. Does nothing if the counterpart is still unknown.
     */
    public void applyIsoscelesSymmetry(Quantity a) {
        if (triangleType != TriangleType.Isosceles || !(figure instanceof IsoscelesFigure))
            return;
        IsoscelesFigure itp = (IsoscelesFigure) figure;

        Quantity beta;
        if (a == itp.getFirstEqual())
            beta = itp.getSecondEqual();
        else
            beta = itp.getFirstEqual();

        Expression betaVal = valueAt(beta.ordinal());
        if (betaVal == null)
            return;

        int n = a.ordinal();
        beginSolution(n);
        Solution s = getSolution(n);
        s.addStep(new Step(itp.equalityStep(a.ordinal(), beta.ordinal())));
        setInputs(n, new int[]{beta.ordinal()});
        Expression b = betaVal.clone();
        setProperty(n, b);
        s.addStep(new Step(figure.describe(n, b)));

        endSolution(n);
    }

    protected void solve() {

        // Pythagorean problems follow their own path; everything else goes through the iterative
        // search below.
        if (problemType == ProblemType.PythagoreanTheorem) {
            solvePythagorean();
        } else {
            prepare();

            ArrayList<Integer> solved = (ArrayList<Integer>) givenIds.clone();

            boolean found = false;
            if (mainAngle != null) {
                // When a main angle is set, classification happens first. If the main angle can be
                // solved at once, it is the only element computed.
                found = classify();
                if (canSolveForSide(mainAngle, solved)) {
                    calculate(mainAngle.ordinal());
                    return;
                }
            }

            ArrayList<Integer> others = (ArrayList<Integer>) derivedIds.clone();
            ArrayList<Integer> tryLater = new ArrayList<>();
            solved.addAll(others);

            boolean change;
            boolean mainSolved = false;
            ArrayList<Integer> previous = (ArrayList<Integer>) solved.clone();

            // repeat until a pass finds nothing new; angles that cannot be found exactly are postponed
            do {

                change = false;

                if (!found)
                    found = classify();

                if (found)
                    solved.addAll(inferFromShape(previous));

                // Alpha is computed only when it is a standard angle or the problem is isosceles
                // or right, and even then not when the main angle is Beta. In every other case it
                // is postponed.
                if (!tryLater.contains(Quantity.Alpha.ordinal()) && !derivedIds.contains(Quantity.Alpha.ordinal()) && canSolveForSide(Quantity.Alpha, solved)) {
                    int j = Quantity.Alpha.ordinal();

                    if (isStandardAngle(valueAt(j).getValue()) || problemType == ProblemType.IsoscelesTriangle || problemType == ProblemType.RightTriangle) {
                        int nn = mainAngle == Quantity.Beta ? 0 : 1;
                        if (nn == 1) {
                            calculate(j);
                            change = true;
                            addKnown(previous, j);
                        } else {
                            tryLater.add(j);
                        }
                    } else {
                        tryLater.add(j);
                    }

                    // In sine theorem problems, angles are added to the known list even when
                    // postponed, so the sine rules can count on them.
                    if (problemType == ProblemType.SineTheorem) {
                        if (!previous.contains(Quantity.Alpha.ordinal()))
                            addKnown(previous, Quantity.Alpha.ordinal());
                        if (derivedIds.contains(Quantity.Beta.ordinal()) && !previous.contains(Quantity.Beta.ordinal()))
                            addKnown(previous, Quantity.Beta.ordinal());
                        if (derivedIds.contains(Quantity.Gamma.ordinal()) && !previous.contains(Quantity.Gamma.ordinal()))
                            addKnown(previous, Quantity.Gamma.ordinal());
                    }
                }

                if (!found)
                    found = classify();

                if (found)
                    solved.addAll(inferFromShape(previous));

                if (!tryLater.contains(Quantity.Beta.ordinal()) && !derivedIds.contains(Quantity.Beta.ordinal()) && canSolveForSide(Quantity.Beta, solved)) {
                    int j = Quantity.Beta.ordinal();
                    // Same rule as for Alpha, but without the main angle check.
                    if (isStandardAngle(valueAt(j).getValue()) || problemType == ProblemType.IsoscelesTriangle || problemType == ProblemType.RightTriangle) {
                        calculate(j);
                        change = true;
                        addKnown(previous, j);
                    } else {
                        tryLater.add(j);
                    }

                    if (problemType == ProblemType.SineTheorem) {
                        if (!previous.contains(Quantity.Beta.ordinal()))
                            addKnown(previous, Quantity.Beta.ordinal());
                        if (derivedIds.contains(Quantity.Alpha.ordinal()) && !previous.contains(Quantity.Alpha.ordinal()))
                            addKnown(previous, Quantity.Alpha.ordinal());
                        if (derivedIds.contains(Quantity.Gamma.ordinal()) && !previous.contains(Quantity.Gamma.ordinal()))
                            addKnown(previous, Quantity.Gamma.ordinal());
                    }
                }

                if (!found)
                    found = classify();

                if (found)
                    solved.addAll(inferFromShape(previous));

                if (!tryLater.contains(Quantity.Gamma.ordinal()) && !derivedIds.contains(Quantity.Gamma.ordinal()) && canSolveForSide(Quantity.Gamma, solved)) {
                    int j = Quantity.Gamma.ordinal();
                    // Gamma is computed only when it is a standard angle, whatever the problem
                    // type.
                    if (isStandardAngle(valueAt(j).getValue())) {
                        calculate(j);
                        change = true;
                        addKnown(previous, j);
                    } else {
                        tryLater.add(Quantity.Gamma.ordinal());
                    }
                }

                // Classification is retried before each element because every new value may make
                // it possible. Once it succeeds, dependent vertices are derived from what is known
                // so far.
                if (!found)
                    found = classify();

                if (found)
                    solved.addAll(inferFromShape(previous));

                // Once the main angle is computed, mainSolved skips the rest of this pass and
                // change is cleared, so the loop ends.
                if (mainAngle != null) {
                    if (canSolveForSide(mainAngle, solved)) {
                        calculate(mainAngle.ordinal());
                        mainSolved = true;
                        change = false;
                    }
                }

                if (!mainSolved) {

                    // Sides come first, then area and perimeter, heights, medians, radii and the
                    // segments of side c, because later elements can depend on earlier ones.
                    if (canSolveForSide(Quantity.SideA, solved)) {
                        calculate(Quantity.SideA.ordinal());
                        change = true;
                        addKnown(previous, Quantity.SideA.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));

                    if (canSolveForSide(Quantity.SideB, solved)) {
                        calculate(Quantity.SideB.ordinal());
                        change = true;
                        addKnown(previous, Quantity.SideB.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));

                    if (canSolveForSide(Quantity.SideC, solved)) {
                        calculate(Quantity.SideC.ordinal());
                        change = true;
                        addKnown(previous, Quantity.SideC.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));

                    if (canSolveForSide(Quantity.Area, solved)) {
                        calculate(Quantity.Area.ordinal());
                        change = true;
                        addKnown(previous, Quantity.Area.ordinal());
                    }

                    if (canSolveForSide(Quantity.Perimeter, solved)) {
                        calculate(Quantity.Perimeter.ordinal());
                        change = true;
                        addKnown(previous, Quantity.Perimeter.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));
                    if (canSolveForSide(Quantity.HeightA, solved)) {
                        calculate(Quantity.HeightA.ordinal());
                        change = true;
                        addKnown(previous, Quantity.HeightA.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));
                    if (canSolveForSide(Quantity.HeightB, solved)) {
                        calculate(Quantity.HeightB.ordinal());
                        change = true;
                        addKnown(previous, Quantity.HeightB.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));

                    if (canSolveForSide(Quantity.HeightC, solved)) {
                        calculate(Quantity.HeightC.ordinal());
                        change = true;
                        addKnown(previous, Quantity.HeightC.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));
                    if (canSolveForSide(Quantity.MedianA, solved)) {
                        calculate(Quantity.MedianA.ordinal());
                        change = true;
                        addKnown(previous, Quantity.MedianA.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));
                    if (canSolveForSide(Quantity.MedianB, solved)) {
                        calculate(Quantity.MedianB.ordinal());
                        change = true;
                        addKnown(previous, Quantity.MedianB.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));

                    if (canSolveForSide(Quantity.MedianC, solved)) {
                        calculate(Quantity.MedianC.ordinal());
                        change = true;
                        addKnown(previous, Quantity.MedianC.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));
                    if (canSolveForSide(Quantity.Inradius, solved)) {
                        calculate(Quantity.Inradius.ordinal());
                        change = true;
                        addKnown(previous, Quantity.Inradius.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));

                    if (canSolveForSide(Quantity.Circumradius, solved)) {
                        calculate(Quantity.Circumradius.ordinal());
                        change = true;
                        addKnown(previous, Quantity.Circumradius.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));
                    if (canSolveForSide(Quantity.SideCSegmentToSideA, solved)) {
                        calculate(Quantity.SideCSegmentToSideA.ordinal());
                        change = true;
                        addKnown(previous, Quantity.SideCSegmentToSideA.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));
                    if (canSolveForSide(Quantity.SideCSegmentToSideB, solved)) {
                        calculate(Quantity.SideCSegmentToSideB.ordinal());
                        change = true;
                        addKnown(previous, Quantity.SideCSegmentToSideB.ordinal());
                    }

                    if (!found)
                        found = classify();

                    if (found)
                        solved.addAll(inferFromShape(previous));

                    // Sines are sought only in sine theorem problems, and cosines only in cosine
                    // theorem problems.
                    if (problemType == ProblemType.SineTheorem) {
                        if (canSolveForSide(Quantity.SineAlpha, solved)) {
                            calculate(Quantity.SineAlpha.ordinal());
                            change = true;
                            addKnown(previous, Quantity.SineAlpha.ordinal());
                        }
                        if (canSolveForSide(Quantity.SineBeta, solved)) {
                            calculate(Quantity.SineBeta.ordinal());
                            change = true;
                            addKnown(previous, Quantity.SineBeta.ordinal());
                        }
                        if (canSolveForSide(Quantity.SineGamma, solved)) {
                            calculate(Quantity.SineGamma.ordinal());
                            change = true;
                            addKnown(previous, Quantity.SineGamma.ordinal());
                        }
                    } else if (problemType == ProblemType.CosineTheorem) {
                        if (canSolveForSide(Quantity.CosineAlpha, solved)) {
                            calculate(Quantity.CosineAlpha.ordinal());
                            change = true;
                            addKnown(previous, Quantity.CosineAlpha.ordinal());
                        }
                        if (canSolveForSide(Quantity.CosineBeta, solved)) {
                            calculate(Quantity.CosineBeta.ordinal());
                            change = true;
                            addKnown(previous, Quantity.CosineBeta.ordinal());
                        }
                        if (canSolveForSide(Quantity.CosineGamma, solved)) {
                            calculate(Quantity.CosineGamma.ordinal());
                            change = true;
                            addKnown(previous, Quantity.CosineGamma.ordinal());
                        }
                    }

                    // nothing new was found: accept the postponed angles and try again
                    if (!change && tryLater.size() > 0) {
                        // Postponed angles moved into derivedIds are excluded from the angle
                        // checks from then on and count as solved. That can happen at most once
                        // per angle, so the loop can only restart a bounded number of times this
                        // way.
                        derivedIds.addAll((ArrayList<Integer>) tryLater.clone());
                        tryLater.clear();
                        change = true;
                    }

                    solved.addAll((ArrayList<Integer>) derivedIds.clone());
                }
            } while (change);

        }
    }

   /**
    * Works only for a right triangle: given the medians to both legs it derives both legs, then
    * records the second leg as following from the first.
    */
   public void deriveSideFromMedian( Quantity x ) {
      if ( kind != AngleType.Right ) return;
      if ( !(figure instanceof RightTriangle) ) return;

      RightTriangle rt = (RightTriangle) figure;
      Quantity p1 = rt.medianOf( x );
      Quantity x2 = x == rt.firstLeg() ? rt.secondLeg() : rt.firstLeg();
      Quantity p2 = rt.medianOf( x2 );

      Expression v1 = valueAt( p1.ordinal() );
      Expression v2 = valueAt( p2.ordinal() );

      if ( v1 == null || v2 == null ) return;

      // Worked example: legs 3 and 4 give p1² = 9/4 + 16 = 18.25 and p2² = 9 + 4/4 = 10.
      int derived = x.ordinal();
      beginDerivation( derived );
      Solution solution = solutionFor( derived );

      Buffer buffer = new Buffer();
      buffer.put( 0, ElementLabel.labelOf( x.ordinal() ) );
      Equations equations = new Equations( buffer );
      String[] exp_x = equations.format( null, new Constant( 2L ) );

      Buffer buffer2 = new Buffer();
      buffer2.put( 0, ElementLabel.labelOf( x2.ordinal() ) );
      equations = new Equations( buffer2 );
      String[] exp_x2 = equations.format( null, new Constant( 2L ) );

      Buffer buffer3 = new Buffer();
      buffer3.put( 0, ElementLabel.labelOf( p1.ordinal() ) );
      equations = new Equations( buffer3 );
      String[] exp_p1 = equations.format( null, new Constant( 2L ) );

      Buffer buffer4 = new Buffer();
      buffer4.put( 0, ElementLabel.labelOf( p2.ordinal() ) );
      equations = new Equations( buffer4 );
      String[] exp_p2 = equations.format( null, new Constant( 2L ) );

      // Each median gives one linear equation in the squares of both legs:
      // 1/4 x^2 + x2^2 = p1^2 and x^2 + 1/4 x2^2 = p2^2
      LinearSystemSolver solver = new LinearSystemSolver( false );
      solver.setUnknowns( exp_x, exp_x2, null );
      solver.setAutoSolve( false );
      solver.setA11( new Constant( 1L, 4L ) );
      solver.setA12( new Constant( 1L ) );
      solver.setC1( new Variable( "c1", exp_p1 ) );
      solver.setA21( new Constant( 1L ) );
      solver.setA22( new Constant( 1L, 4L ) );
      solver.setC2( new Variable( "c2", exp_p2 ) );

      Operation ei0 = new Operation( new Constant( 1L, 2L ),
                                     Operator.Multiplication, new Fraction( 2L ));
      ei0.addOperand( new Variable( "a", ElementLabel.symbolOf( x.ordinal() ) ) );
      Variable eix = new Variable( "b", ElementLabel.symbolOf( x2.ordinal() ), new Fraction( 2L ) );

      Operation i0 = new Operation( ei0, Operator.Addition );
      i0.addOperand(eix);

      Operation ef0 = new Operation( new Constant( 1L, 2L ), Operator.Multiplication,  new Fraction( 2L ) );
      ef0.addOperand( new Variable( "b", ElementLabel.symbolOf( x2.ordinal() ) ) );

      Variable erx = new Variable( "a", ElementLabel.symbolOf( x.ordinal() ), new Fraction( 2L ) );

      Operation r0 = new Operation( erx, Operator.Addition );
      r0.addOperand( ef0 );

      Step step = new Step( solver.getPrinter().formatSystem( figure.buildEquation( i0.render(), exp_p1 ), figure.buildEquation( r0.render(), exp_p2 ) ) );
      solution.add(step);

      setDependencies( derived, new int[] {p1.ordinal(), p2.ordinal() } );
      Equation equation;
      Step step2;
      // The four steps inserted below go ahead of the system step already in the solution, so each
      // median equation is shown before the system that combines them.
      solution.markStep( 0 );
      step2 = new Step( figure.buildEquation( i0.render(), exp_p1 ) );
      equation = EquationFactory.createWithComment( ConstructionType.RightTriangleByMedianA.ordinal(), new ArrayList<>( Arrays.asList( p1.ordinal() ) ),
                          new ArrayList<>( Arrays.asList( x.ordinal(), x2.ordinal() ) ), Messages.get( "otrzymujemy równanie" ), RuleKind.PythagoreanTheorem );
      solution.insert( 0,  new Step( equation ) );
      solution.insert( 1,  step2 );
      step2 = new Step( figure.buildEquation( r0.render(), exp_p2 ) );
      equation = EquationFactory.createWithComment( ConstructionType.RightTriangleByMedianB.ordinal(), new ArrayList<>( Arrays.asList( p2.ordinal() ) ),
                          new ArrayList<>( Arrays.asList( x.ordinal(), x2.ordinal() ) ), Messages.get( "otrzymujemy równanie" ), RuleKind.PythagoreanTheorem );
      solution.insert( 2,  new Step( equation ) );
      solution.insert( 3,  step2 );

      Step step3 = new Step( solver.getPrinter().formatSystem( figure.buildEquation( i0.render(), exp_p1 ), figure.buildEquation( r0.render(), exp_p2 ) ) );
      step3.setComment( Messages.get( "Rozwiązujemy układ równań" ) );
      solution.add( step3 );
      Expression f;
      Expression e;

      // Only now are the symbolic right-hand sides swapped for the squared median values and
      // auto-solve turned on; solving earlier would see the symbols.
      f = Operation.power( v1, new Fraction( 2L ) );
      solver.setC1( f );
      solver.setAutoSolve( true );
      f = Operation.power( v2, new Fraction( 2L ) );
      solver.setC2( f );
      if ( solver.solve() ) {
         // The unknowns are the squares of the legs, so each leg is the square root of its
         // unknown. When solve() returns false, neither leg is set.
         e = Operation.power( solver.firstUnknown(), new Fraction( 1L, 2L ) );
         setProperty( x.ordinal(), e );

         e = Operation.power( solver.secondUnknown(), new Fraction( 1L, 2L ) );
         setProperty( x2.ordinal(), e );
      }
      Solution S1 = solver.buildSolution( LinearSystemSolver.Method.BySubstitution.code() );
      solution.append( S1 );

      step2 = new Step( figure.formatResult( x.ordinal(), valueAt( x.ordinal() ) ) );
      solution.add( step2 );
      step2 = new Step( figure.formatResult( x2.ordinal(), valueAt(x2.ordinal()) ) );
      solution.add( step2 );

      endDerivation( derived );

      // Wyliczenie razem wartości x2
      derived = x2.ordinal();
      beginDerivation( derived );
      solution = solutionFor( derived );
      solution.add( step );

      setDependencies( derived, new int[] {p1.ordinal(), p2.ordinal() } );
      solution.markStep( 0 );

      insertSolutionOf( derived, x.ordinal(), 0 );
      addRelation( x2.ordinal(), x.ordinal() );
      endDerivation( derived );
   }

   @Override
   public void setValue( Expression x ) {
      // The old value is read before super.setValue replaces it, so propertyChanged gets both the
      // new and the old value.
      Expression o = this.perimeter;
      super.setValue( x );
      propertyChanged( Quantity.Perimeter.ordinal(), this.perimeter, o );
   }

   /**
    * The median to side x2 runs to its midpoint, so it is the hypotenuse of a right triangle with
    * legs x2/2 and the other leg x3. For example, x2 = 6 and x3 = 4 give legs 3 and 4 and a median
    * of 5.
    */
   public void deriveMedianCase( Quantity x ) {
      if ( kind != AngleType.Right ) return;
      if ( !( figure instanceof RightTriangle ) ) return;

      RightTriangle rt = (RightTriangle) figure;
      Quantity x2;
      if ( x == Quantity.MedianA ) {
         x2 = Quantity.SideA;
      } else if ( x == Quantity.MedianB )
         x2 = Quantity.SideB;
      else
         x2 = Quantity.SideC;

      Quantity x3 = x2 == rt.firstLeg() ? rt.secondLeg() : rt.firstLeg();

      // For any other median, medCase stays null and no theorem step is inserted below.
      ConstructionType medCase = null;
      if ( x == Quantity.MedianA )
         medCase = ConstructionType.RightTriangleByMedianA;
      else if ( x == Quantity.MedianB )
         medCase = ConstructionType.RightTriangleByMedianB;

      Expression value = valueAt( x2.ordinal() );
      Expression value2 = valueAt( x3.ordinal() );
      if ( value == null || value2 == null )
         return;

      TriangleSolver figure = rightFromMedian( x );
      if ( figure == null )
         return;

      figure.setConstruction( medCase );

      int derived = x.ordinal();
      // The median is the hypotenuse of a right triangle with legs x2/2 and x3
      Quantity q = Quantity.SideC;
      Expression v = Operation.multiply( value, new Constant( 1L, 2L ) );
      figure.markTarget( q );
      // Auto-compute is off while the first leg is set, so the hypotenuse is computed only once
      // both legs are present.
      figure.setAutoCompute( false );
      figure.computeProperty( Quantity.SideA.ordinal(), v );
      figure.setAutoCompute( true );
      figure.computeProperty( Quantity.SideB.ordinal(), value2 );

      Expression result = figure.valueAt( q.ordinal() );

      if ( result == null )
         return;

      beginDerivation( derived );
      Solution solution = solutionFor( derived );

      figure.resolve( q.ordinal() );
      addDependencies( derived, figure.dependenciesOf( q.ordinal() ) );
      setDependencies( derived, new int[] {x2.ordinal(), x3.ordinal() } );

      if ( medCase != null ) {
         Equation equation;
         equation = EquationFactory.create( medCase.ordinal(), new ArrayList<>( Arrays.asList( x2.ordinal(), x3.ordinal() ) ), new ArrayList<>( Arrays.asList( derived ) ), RuleKind.PythagoreanTheorem );
         solution.insert( 0,  new Step( equation ) );
      }

      Expression w = figure.valueAt( q.ordinal() );
      insertSolution( derived, figure.solutionFor( q.ordinal() ), 0 );

      setProperty( derived, w );

      Step step = new Step( this.figure.formatResult( derived, valueAt( derived ) ) );
      solution.add( step );

      endDerivation( derived );
   }

   public void derivePerimeter() {
      Expression p = area;
      if ( kind != AngleType.Right )
         return;
      if ( ! (figure instanceof RightTriangle) )
         return;

      RightTriangle rt = (RightTriangle) figure;

      Quantity q = rt.hypotenuse();
      // Despite its name, this variable holds the hypotenuse c.
      Expression area = valueAt( q.ordinal() );
      if ( area == null || p == null ) return;

      int derived = Quantity.Perimeter.ordinal();
      beginDerivation( derived );
      Solution solution = solutionFor( derived );

      Step step = new Step( rt.perimeterByAreaFormula() );
      solution.add(step);

      setDependencies( derived, new int[] {Quantity.Area.ordinal(), q.ordinal() } );

      addRightTriangleSteps( solution );

      step = new Step( rt.perimeterByArea( area, p ) );
      solution.add(step);

      // c + sqrt(c^2 + 4 * p)
      Expression perimeter = Operation.sum( area, Operation.power( Operation.sum( Operation.power( area, new Fraction( 2L ) ),
            Operation.multiply( new Constant( 4L ), p ) ), new Fraction( 1L, 2L ) ) );

      setProperty( derived, perimeter );

      step = new Step( figure.formatResult( Quantity.Perimeter.ordinal(), perimeter ) );
      solution.add( step );

      endDerivation( derived );
   }

   @Override
   public ProblemType getRuleSet() {
      return problemType;
   }

   public void deriveInradius() {
      Expression p = area;
      if ( kind != AngleType.Right )
         return;
      if ( ! (figure instanceof RightTriangle) )
         return;

      RightTriangle rt = (RightTriangle) figure;

      if ( p == null || inradius == null ) return;

      int derived = Quantity.Perimeter.ordinal();
      beginDerivation( derived );
      Solution solution = solutionFor( derived );

      Step step = new Step( rt.perimeterByInradiusFormula() );
      solution.add(step);

      setDependencies( derived, new int[] {Quantity.Area.ordinal(), Quantity.Inradius.ordinal() } );

      step = new Step( rt.perimeterByInradius( inradius, p ) );
      solution.add(step);

      // 2 * p / r
      Operation q = new Operation( Operation.multiply( p, new Constant( 2L ) ), Operator.Division );
      // Cloned so the division does not hold the field's own expression instance.
      q.addOperand( inradius.clone() );
      q.simplify();

      step = new Step( figure.formatResult( Quantity.Perimeter.ordinal(), q ) );
      solution.add( step );

      setProperty( derived, q );

      endDerivation( derived );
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
        if (this.problemType == ProblemType.RightTriangle) {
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
        if (this.problemType == ProblemType.PythagoreanTheorem) {
            return true;
        }
        if (this.problemType == ProblemType.HalfEquilateralTriangle) {
            return true;
        }
        if (this.problemType == ProblemType.HalfSquareTriangle) {
            return true;
        }
        if (this.problemType == ProblemType.IsoscelesTriangle) {
            return true;
        }
        // Only the general, sine and cosine rule sets go on to the detection below.
        if (this.problemType != ProblemType.Triangle && this.problemType != ProblemType.SineTheorem && this.problemType != ProblemType.CosineTheorem) {
            return false;
        }
        // Both classifications are cleared before detection, so no result from an earlier call
        // survives. A plain right triangle leaves triangleType null, because only the special
        // shapes below assign it.
        this.kind = null;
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
            this.kind = AngleType.Right;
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
            this.kind = AngleType.Right;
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
            this.kind = AngleType.Right;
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
                    this.figure = new IsoscelesFigure(Quantity.Alpha, IsoscelesFigure.createLayout(Quantity.Alpha, true, this.format));
                    return true;
                }
                if ((this.alphaAngle != null && this.gammaAngle2 != null && MathUtil.approxEquals(this.alphaAngle.getValue(), this.gammaAngle2.getValue())) || (this.sideA != null && this.sideC != null && MathUtil.approxEquals(this.sideA.getValue(), this.sideC.getValue())) || (this.heightA != null && this.heightC != null && MathUtil.approxEquals(this.heightA.getValue(), this.heightC.getValue()))) {
                    this.triangleType = TriangleType.Isosceles;
                    this.figure = new IsoscelesFigure(Quantity.Beta, IsoscelesFigure.createLayout(Quantity.Beta, true, this.format));
                    return true;
                }
                if ((this.alphaAngle != null && this.betaAngle2 != null && MathUtil.approxEquals(this.alphaAngle.getValue(), this.betaAngle2.getValue())) || (this.sideA != null && this.sideB != null && MathUtil.approxEquals(this.sideA.getValue(), this.sideB.getValue())) || (this.heightA != null && this.heightB != null && MathUtil.approxEquals(this.heightA.getValue(), this.heightB.getValue()))) {
                    this.triangleType = TriangleType.Isosceles;
                    this.figure = new IsoscelesFigure(Quantity.Gamma, IsoscelesFigure.createLayout(Quantity.Gamma, true, this.format));
                    return true;
                }
                // The obtuse test is a strict comparison with no tolerance. It only records
                // angleType and then falls through, so the method still returns false with
                // angleType set to Obtuse.
                Expression expression3 = this.alphaAngle;
                if (expression3 != null && expression3.getValue() > 90.0d) {
                    this.kind = AngleType.Obtuse;
                } else {
                    Expression expression4 = this.betaAngle2;
                    if (expression4 != null && expression4.getValue() > 90.0d) {
                        this.kind = AngleType.Obtuse;
                    } else {
                        Expression expression5 = this.gammaAngle2;
                        if (expression5 != null && expression5.getValue() > 90.0d) {
                            this.kind = AngleType.Obtuse;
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
            this.kind = LawOfCosines.angleTypeOf(expression2.getValue(), this.sideB.getValue(), this.sideC.getValue());
            if (this.kind == AngleType.Right) {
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
                    this.figure = new IsoscelesFigure(quantity, IsoscelesFigure.createOrientedLayout(quantity, true, this.format, this.mainAngle));
                    return true;
                }
            }
        }
        // The method reaches this point only when nothing was classified. A specialized figure
        // from an earlier call is swapped back for alternateShape; any other figure is kept.
        Figure figure2 = this.figure;
        if (figure2 instanceof RightTriangle || (figure2 instanceof EquilateralTriangle) || (figure2 instanceof IsoscelesFigure)) {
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
        if (this.kind == AngleType.Right && (this.figure instanceof RightTriangle)) {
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
        if (this.triangleType == TriangleType.Isosceles && (this.figure instanceof IsoscelesFigure)) {
            IsoscelesFigure isoscelesTriangleSolver = (IsoscelesFigure) this.figure;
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

    /*
     * Solves triangle.
     */

  public void setTitle(String string) {
    label = string;
  }

  @Override
  public ArrayList<Solution> buildPages() {
    ArrayList<Solution> pages = new ArrayList<Solution>();
    // Each special branch needs both the problem type and the matching figure class. If the class
    // does not match, control falls through to the later checks and, in the end, to the general
    // pages.
    if (problemType == ProblemType.RightTriangle && figure instanceof RightTriangle) {
      // The order of the pages added here is the order they are returned in.
      RightTriangle triangle = (RightTriangle) figure;
      Solution field = new Solution();
      field.setTitle(Messages.get("Obwód"));
      field.addFormula(new Step(figure.perimeterFormula()));
      pages.add(field);

      Solution build = new Solution();
      build.setTitle(Messages.get("Twierdzenie Pitagorasa"));
      build.addFormula(new Step(triangle.pythagoreanTheorem(), 1));
      build.addFormula(new Step(triangle.hypotenuseFormula()));
      build.addFormula(new Step(triangle.legFormula(triangle.firstLeg().ordinal())));
      build.addFormula(new Step(triangle.legFormula(triangle.secondLeg().ordinal())));
      pages.add(build);

      Solution solution = new Solution();
      solution.setTitle(Messages.get("Pole"));
      // Area pages use the first leg and the hypotenuse as bases and both acute angles.
      solution.addFormula(new Step(figure.areaFormulaForSide(triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(figure.areaFormulaForSide(triangle.hypotenuse().ordinal()), 1));
      solution.addFormula(new Step(figure.areaFormulaForAngle(triangle.firstAcuteAngle().ordinal())));
      solution.addFormula(new Step(figure.areaFormulaForAngle(triangle.secondAcuteAngle().ordinal()), 1));
      solution.addFormula(new Step(triangle.legFromAreaFormula(triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(triangle.legFromAreaFormula(triangle.secondLeg().ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Funkcje trygonometryczne"));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.firstAcuteAngle().ordinal(), Trig.TrigKind.Sin)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.firstAcuteAngle().ordinal(), Trig.TrigKind.Cos)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.firstAcuteAngle().ordinal(), Trig.TrigKind.Tg)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.firstAcuteAngle().ordinal(), Trig.TrigKind.Ctg), 1));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.secondAcuteAngle().ordinal(), Trig.TrigKind.Sin)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.secondAcuteAngle().ordinal(), Trig.TrigKind.Cos)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.secondAcuteAngle().ordinal(), Trig.TrigKind.Tg)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.secondAcuteAngle().ordinal(), Trig.TrigKind.Ctg)));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg opisany"));
      solution.addFormula(new Step(triangle.circumcircleFormula()));
      solution.addFormula(new Step(triangle.circumcenterFormula()));
      solution.addFormula(new Step(triangle.radiusFormula(Quantity.Circumradius.ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg wpisany"));
      solution.addFormula(new Step(triangle.incircleFormula()));
      solution.addFormula(new Step(triangle.radiusFormula(Quantity.Inradius.ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentsFormula(), 1));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.hypotenuse().ordinal(), triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.hypotenuse().ordinal(), triangle.secondLeg().ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.firstLeg().ordinal(), triangle.secondLeg().ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.firstLeg().ordinal(), triangle.hypotenuse().ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.secondLeg().ordinal(), triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.secondLeg().ordinal(), triangle.hypotenuse().ordinal()), 1));
      solution.addFormula(new Step(triangle.inradiusFormula()));
      solution.addFormula(new Step(triangle.inradiusFromAreaFormula(), 1));
      solution.addFormula(new Step(triangle.inradiusFromLegsFormula()));
      solution.addFormula(new Step(triangle.inradiusFromPerimeterFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Środkowe boków"));
      solution.addFormula(new Step(triangle.medianToHypotenuseFormula()));
      // Each median gives its own sub-solver. Its context is cast to RightTriangle and its
      // hypotenuse formula is shown under the sub-solver's name.
      TriangleSolver s = rightFromMedian(Quantity.MedianA);
      solution.addFormula(new Step(withName(((RightTriangle) s.getContext()).hypotenuseFormula(), s.getName())));
      s = rightFromMedian(Quantity.MedianB);
      solution.addFormula(new Step(withName(((RightTriangle) s.getContext()).hypotenuseFormula(), s.getName())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory uzupełniające"));
      // Only the first leg's opposite angle gets a complementary-angle formula. The
      // angle-from-sides formula is shown for both.
      solution.addFormula(new Step(triangle.complementaryAngleFormula(triangle.oppositeAngle(triangle.firstLeg()).ordinal())));
      solution.addFormula(new Step(triangle.angleFromSidesFormula(triangle.oppositeAngle(triangle.firstLeg()).ordinal())));
      solution.addFormula(new Step(triangle.angleFromSidesFormula(triangle.oppositeAngle(triangle.secondLeg()).ordinal())));
      pages.add(solution);
      return pages;
    }

    if (problemType == ProblemType.PythagoreanTheorem && figure instanceof RightTriangle) {
      RightTriangle triangle = (RightTriangle) figure;
      Solution build = new Solution();
      build.setTitle(Messages.get("Twierdzenie Pitagorasa"));
      String text = Messages.get("W dowolnym trójkącie prostokątnym suma kwadratów długości przyprostokątnych jest równa kwadratowi długości przeciwprostokątnej tego trójkąta.");

      build.addFormula(new Step(triangle.pythagoreanTheorem(), 1, text));
      build.addFormula(new Step(triangle.hypotenuseFormula()));
      build.addFormula(new Step(triangle.legFormula(triangle.firstLeg().ordinal())));
      build.addFormula(new Step(triangle.legFormula(triangle.secondLeg().ordinal())));
      pages.add(build);
      return pages;
    }

    if (problemType == ProblemType.HalfEquilateralTriangle &&
        figure instanceof HalfEquilateralTriangleSolver) {
      HalfEquilateralTriangleSolver triangle = (HalfEquilateralTriangleSolver) figure;
      Solution solution;

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory podstawowe"));
      solution.addFormula(new Step(triangle.sideRatioFormula(triangle.secondLeg().ordinal(), triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(triangle.sideRatioFormula(triangle.hypotenuse().ordinal(), triangle.firstLeg().ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory uzupełniające"));
      solution.addFormula(new Step(triangle.areaFormula()));
      solution.addFormula(new Step(triangle.areaFromHypotenuseFormula(), 1));
      solution.addFormula(new Step(triangle.perimeterFormula()));
      solution.addFormula(new Step(triangle.perimeterFromHypotenuseFormula(), 1));
      solution.addFormula(new Step(triangle.heightFormula()));
      solution.addFormula(new Step(triangle.heightFromHypotenuseFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg opisany"));
      solution.addFormula(new Step(triangle.circumcircleFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg wpisany"));
      solution.addFormula(new Step(triangle.incircleFormula()));
      solution.addFormula(new Step(triangle.inradiusFormula()));
      pages.add(solution);
      return pages;
    }

    if (problemType == ProblemType.HalfSquareTriangle &&
        figure instanceof HalfSquareTriangleSolver) {
      HalfSquareTriangleSolver triangle = (HalfSquareTriangleSolver) figure;
      Solution solution;

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory podstawowe"));
      solution.addFormula(new Step(triangle.sideRatioFormula(triangle.secondLeg().ordinal(), triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(triangle.sideRatioFormula(triangle.hypotenuse().ordinal(), triangle.firstLeg().ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory uzupełniające"));
      solution.addFormula(new Step(triangle.areaFormula()));
      solution.addFormula(new Step(triangle.areaFromHypotenuseFormula(), 1));
      solution.addFormula(new Step(triangle.perimeterFormula()));
      solution.addFormula(new Step(triangle.perimeterFromHypotenuseFormula(), 1));
      solution.addFormula(new Step(triangle.heightFormula()));
      solution.addFormula(new Step(triangle.heightFromHypotenuseFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg opisany"));
      solution.addFormula(new Step(triangle.circumcircleFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg wpisany"));
      solution.addFormula(new Step(triangle.incircleFormula()));
      solution.addFormula(new Step(triangle.inradiusFormula()));
      pages.add(solution);
      return pages;
    }

    if (problemType == ProblemType.EquilateralTriangle && figure instanceof EquilateralTriangle) {
      EquilateralTriangle triangle = (EquilateralTriangle) figure;
      Solution solution;

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory podstawowe"));
      solution.addFormula(new Step(triangle.heightFormula()));
      solution.addFormula(new Step(triangle.areaFormula()));
      solution.addFormula(new Step(triangle.perimeterFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg wpisany"));
      solution.addFormula(new Step(triangle.radiusFormula(Quantity.Inradius.ordinal())));
      solution.addFormula(new Step(triangle.radiusFromHeightFormula(Quantity.Inradius.ordinal()), 1));
      solution.addFormula(new Step(triangle.radiusFromSideFormula(Quantity.Inradius.ordinal())));
      solution.addFormula(new Step(triangle.circleAreaFormula(Quantity.Inradius.ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg opisany"));
      solution.addFormula(new Step(triangle.radiusFormula(Quantity.Circumradius.ordinal())));
      solution.addFormula(new Step(triangle.radiusFromHeightFormula(Quantity.Circumradius.ordinal()), 1));
      solution.addFormula(new Step(triangle.radiusFromSideFormula(Quantity.Circumradius.ordinal())));
      solution.addFormula(new Step(triangle.circleAreaFormula(Quantity.Circumradius.ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory uzupełniające"));
      solution.addFormula(new Step(triangle.sideFromHeightFormula()));
      solution.addFormula(new Step(triangle.sideFromAreaFormula()));
      solution.addFormula(new Step(triangle.heightFromAreaFormula()));
      solution.addFormula(new Step(triangle.areaFromHeightFormula()));
      pages.add(solution);
      return pages;
    }

    if (problemType == ProblemType.IsoscelesTriangle && figure instanceof IsoscelesFigure) {
      IsoscelesFigure triangle = (IsoscelesFigure) figure;
      Solution solution;

      solution = new Solution();
      solution.setTitle(Messages.get("Suma kątów"));
      solution.addFormula(new Step(triangle.angleSumFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Obwód"));
      solution.addFormula(new Step(triangle.perimeterFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Pole"));
      solution.addFormula(new Step(triangle.areaFormulaForSide(triangle.baseSide().ordinal())));
      solution.addFormula(new Step(triangle.areaFormulaForSide(triangle.legSide().ordinal()), 1));
      solution.addFormula(new Step(triangle.areaFormulaForAngle(triangle.apexAngle().ordinal())));
      solution.addFormula(new Step(triangle.areaFormulaForAngle(triangle.baseAngle().ordinal())));
      pages.add(solution);
      return pages;
    }

    // The sine and cosine theorem types return a single page and do not check the figure class.
    if (problemType == ProblemType.SineTheorem) {
      pages.add(buildSineTheoremSolution());
      return pages;
    }

    if (problemType == ProblemType.CosineTheorem) {
      pages.add(buildCosineTheoremSolution());
      return pages;
    }

    // Reached for every other problem type, or when the figure is not the class its type expects.
    // These pages are built from alternateShape, not figure.
    final Solution field = new Solution();
    field.setTitle(Messages.get("Suma kątów"));
    field.addFormula(new Step(alternateShape.angleSumFormula()));
    pages.add(field);

    Solution solution = new Solution();
    solution.setTitle(Messages.get("Obwód"));
    solution.addFormula(new Step(alternateShape.perimeterFormula()));
    pages.add(solution);

    solution = new Solution();
    solution.setTitle(Messages.get("Pole"));
    solution.addFormula(new Step(alternateShape.areaFormulaForSide(Quantity.SideA.ordinal())));
    solution.addFormula(new Step(alternateShape.areaFormulaForSide(Quantity.SideB.ordinal())));
    solution.addFormula(new Step(alternateShape.areaFormulaForSide(Quantity.SideC.ordinal()), 1));
    solution.addFormula(new Step(alternateShape.areaFormulaForAngle(Quantity.Alpha.ordinal())));
    solution.addFormula(new Step(alternateShape.areaFormulaForAngle(Quantity.Beta.ordinal())));
    solution.addFormula(new Step(alternateShape.areaFormulaForAngle(Quantity.Gamma.ordinal()), 1));
    solution.addFormula(new Step(alternateShape.areaFormula()));
    solution.addFormula(new Step(alternateShape.alternativeAreaFormula()));
    pages.add(solution);

    // The cosine page comes before the sine page here.
    pages.add(buildCosineTheoremSolution());
    pages.add(buildSineTheoremSolution());
    return pages;
  }

  /**
   * Sets value of the beta angle.
   * 
   * @param angle angle value.
   */
  public void setBeta(Expression angle) {
    final Expression oldValue = betaAngle2;
    betaAngle2 = angle;
    // A null angle clears the value without marking it given. Listeners still get the old and new
    // values.
    if (betaAngle2 != null) betaAngle2.setGiven(true);
    this.onValueChanged(Quantity.Beta.ordinal(), betaAngle2, oldValue);
  }

  /**
   * Applies sine rule to the given sine and angle elements.
   * 
   * @param sineElement sine element.
   * @param angleElement angle element.
   */
  public void applySineRule2(Quantity sineElement, Quantity angleElement) {
    Quantity side;
    // Maps the sine element to the angle whose sine it holds. Anything other than SineAlpha or
    // SineBeta is treated as Gamma.
    if (sineElement == Quantity.SineAlpha) {
      side = Quantity.Alpha;
    } else if (sineElement == Quantity.SineBeta) {
      side = Quantity.Beta;
    } else {
      side = Quantity.Gamma;
    }

    // Picks the third angle, the one that is neither the known angle nor the angle solved from the
    // sine. Its value follows from the angle sum.
    Quantity invalidSide = Quantity.Alpha;
    if (angleElement == Quantity.Alpha && side == Quantity.Beta ||
        angleElement == Quantity.Beta && side == Quantity.Alpha) {
      invalidSide = Quantity.Gamma;
    } else if (angleElement == Quantity.Beta && side == Quantity.Gamma ||
        angleElement == Quantity.Gamma && side == Quantity.Beta) {
      invalidSide = Quantity.Alpha;
    } else if (angleElement == Quantity.Alpha && side == Quantity.Gamma ||
        angleElement == Quantity.Gamma && side == Quantity.Alpha) {
      invalidSide = Quantity.Beta;
    }

    // The sine of the unknown angle and the value of the known angle. If either is missing,
    // nothing is recorded and no step is started.
    Expression angleValue = valueAt(sineElement.ordinal());
    Expression oppositeSideValue = valueAt(angleElement.ordinal());
    if (angleValue == null || oppositeSideValue == null) return;

    int sideIndex = side.ordinal();
    startStep(sideIndex);
    Solution solution = solutionFor(sideIndex);

    // The solved angle is recorded as coming from the sine element and the known angle.
    setSources(sideIndex, new int[] { sineElement.ordinal(), angleElement.ordinal() });
    setSineForAngle(side);
    // Degrees are required because the third angle is taken from 180.
    calculator.setUnit(AngleUnit.AngleInDegrees);
    calculator.setSine(angleValue.clone());

    Expression actualSideValue = calculator.getAngle();
    Expression altSideValue = calculator.getSecondAngle();
    // A sine above 1 has no angle, as in solveSine: there is no triangle to go on with.
    if (actualSideValue == null) {
      endStep(sideIndex);
      return;
    }
    // A second value of the known angle (from its sine) that leaves no room for the solved angle
    // has no triangle: sin α = 1/2 with sin β = 7/10 keeps α = 30° only.
    Expression altKnown = getSecondAngle(angleElement.ordinal());
    if (altKnown != null && MathUtil.isGreaterOrEqual(altKnown.getValue() + actualSideValue.getValue(), 180.0))
      setAlternateAngle(angleElement.ordinal(), null);
    // Third angle = 180 - (solved + known). For example, known 50 and solved 60 give 70.
    Expression newAngle = Operation.add(new Constant(180l), Operation.negate(Operation.add(actualSideValue, oppositeSideValue)));

    Expression altAngle = null;

    // A sine value may also give a second, obtuse angle.
    if (altSideValue != null && //
        (MathUtil.isEqual(oppositeSideValue.getValue(), 90.0) || //
        MathUtil.isGreaterOrEqual(altSideValue.getValue() + oppositeSideValue.getValue(), 180.0) || //
        MathUtil.isClose(altSideValue.getValue(), newAngle.getValue()))) {
      altSideValue = null;
    }

    // altAngle is only ever set here, so it is non-null exactly when a second angle survived.
    if (altSideValue != null) {
      altAngle = Operation.add(new Constant(180l), Operation.negate(Operation.add(altSideValue, oppositeSideValue)));
    }

    if (altSideValue != null || altAngle != null) {
      // When two triangles are possible, the builder's step is added before any values are shown.
      solution.addStep(new Step(builder.build()));
    }

    // The first solution is stored as the main value of both angles. The steps show the solved
    // angle first, then the third angle.
    setProperty(side.ordinal(), actualSideValue);
    solution.addStep(new Step(figure.valueEquation(side.ordinal(), actualSideValue)));

    setProperty(invalidSide.ordinal(), newAngle);
    solution.addStep(new Step(figure.valueEquation(invalidSide.ordinal(), newAngle)));

    if (altSideValue != null || altAngle != null) {
      if (altSideValue != null) {
        // The second solution is kept as an alternate value. It does not replace the main one set
        // above.
        setAlternateAngle(side.ordinal(), altSideValue);
        solution.addStep(new Step(figure.valueEquation(side.ordinal(), altSideValue)));
      } else {
        solution.addStep(new Step(figure.valueEquation(side.ordinal(), actualSideValue)));
      }

      if (altAngle != null) {
        setAlternateAngle(invalidSide.ordinal(), altAngle);
        solution.addStep(new Step(figure.valueEquation(invalidSide.ordinal(), altAngle)));
      } else {
        solution.addStep(new Step(figure.valueEquation(invalidSide.ordinal(), newAngle)));
      }
    }

    // The solved angle's step is closed before the third angle's step is opened. The third angle
    // then lists the solved angle as its source.
    endStep(sideIndex);
    startStep(invalidSide.ordinal());
    addSources(invalidSide.ordinal(), new int[] { side.ordinal() }, true);
    // Its steps are those of the solved angle, which show both angles.
    linkSolution(invalidSide.ordinal(), sideIndex);
    endStep(invalidSide.ordinal());
  }

  /**
   * Applies centroid ratio rule to the given centroid element.
   * 
   * @param centroid centroid element.
   */
  public void applyCentroidRatio(Quantity centroid) {
    // Does nothing, and starts no step, unless the triangle is equilateral and the height from A
    // is known.
    if (triangleType != TriangleType.Equilateral || !(figure instanceof EquilateralTriangle)) return;

    EquilateralTriangle triangle = (EquilateralTriangle) figure;
    if (heightA == null) return;

    int index = centroid.ordinal();
    startStep(index);

    Solution solution = solutionFor(index);
    // The general radius formula is shown first, then the same formula with the height
    // substituted.
    solution.addStep(new Step(triangle.radiusFormula(centroid.ordinal())));
    setSources(index, new int[] { Quantity.HeightA.ordinal() });
    solution.addStep(new Step(triangle.radiusFromHeight(centroid.ordinal(), heightA)));

    Expression value;
    // In an equilateral triangle the centre lies two thirds of the way down the height. Inradius =
    // h/3 and any other element gets 2h/3. For example, h = 9 gives an inradius of 3 and a
    // circumradius of 6.
    if (centroid == Quantity.Inradius) {
      value = Operation.multiply(heightA, new Constant(1L, 3L));
    } else {
      value = Operation.multiply(heightA, new Constant(2L, 3L));
    }

    // The equation step is added before the value is stored.
    solution.addStep(new Step(figure.valueEquation(index, value)));
    setProperty(index, value);

    endStep(index);
  }

  public void setCircumradius(Expression circumradius2) {
    // Unlike setBeta, this does not mark the value as given. Listeners receive the previous radius
    // as the old value.
    final Expression oldValue = circumradius;
    circumradius = circumradius2;
    this.onValueChanged(Quantity.Circumradius.ordinal(), circumradius, oldValue);
  }

    /*
     * Solves the parameters of a triangle.
     */

	/**
	 * Calculates the angles of the triangle from the sines of two of them.
	 *
	 * @param angle1 the sine of the first angle
	 * @param angle2 the sine of the second angle
	 */
	public void solveAnglesFromSines(Quantity angle1, Quantity angle2) {
		// Determine the angles.
		Quantity angle = (angle1 == Quantity.SineAlpha) ? Quantity.Alpha :
				((angle1 == Quantity.SineBeta) ? Quantity.Beta : Quantity.Gamma);			// First angle
		Quantity angle2a = (angle2 == Quantity.SineAlpha) ? Quantity.Alpha :
			((angle2 == Quantity.SineBeta) ? Quantity.Beta : Quantity.Gamma);				// Second angle
		// The remaining angle is the one whose sine is in neither argument; the last branch covers
		// the pair SineBeta and SineGamma. The two arguments are expected to be different sine
		// elements.
		Quantity angle3 = (((angle1 == Quantity.SineAlpha) && (angle2 == Quantity.SineBeta)) ||
			((angle1 == Quantity.SineBeta) && (angle2 == Quantity.SineAlpha))) ? Quantity.Gamma :
			((((angle1 == Quantity.SineAlpha) && (angle2 == Quantity.SineGamma)) ||
			((angle1 == Quantity.SineGamma) && (angle2 == Quantity.SineAlpha))) ? Quantity.Beta :
			Quantity.Alpha); 																			// Remaining angle

		// Analyze the existence of the sines in the construction.
		app.core.math.Expression value1 = valueAt(angle1.ordinal());
		app.core.math.Expression value2 = valueAt(angle2.ordinal());
		// Both sines must be known; otherwise no solution is started.
		if ((value1 == null) || (value2 == null))
			return;

		// Obtain solution object.
		int angleIdx = angle.ordinal();
		startSolution(angleIdx);
		app.core.math.Solution solution = getSolution(angleIdx);								// The solution object

		// Associate basic rule type.
		setRuleInputs(angleIdx, new int[] { angle1.ordinal(), angle2.ordinal() });

		// Configure the angle calculator.
		setSineForAngle(angle);
		calculator.setUnit(AngleUnit.AngleInDegrees);
		calculator.setSine(value1.clone());
		app.core.math.Expression angleMeasure = calculator.getAngle();					// The first solution for the angle
		app.core.math.Expression altAngleMeasure1 = calculator.getSecondAngle();			// The second solution for the angle, if any

		// Calculate the second angle in degrees.
		setSineForAngle(angle2a);
		calculator.setUnit(AngleUnit.AngleInDegrees);
		calculator.setSine(value2.clone());
		app.core.math.Expression angleMeasure2 = calculator.getAngle();					// The first solution for the second angle
		app.core.math.Expression altAngleMeasure2 = calculator.getSecondAngle();			// The second solution for the second angle, if any
		// A sine above 1 has no angle, as in solveSine: there is no triangle to go on with.
		if (angleMeasure == null || angleMeasure2 == null) {
			finishSolution(angleIdx);
			return;
		}

		// Determine the third angle.
		app.core.math.Expression angleMeasure3 = app.core.math.Operation.add(new app.core.math.Constant(180L), app.core.math.Operation.negate(app.core.math.Operation.add(angleMeasure, angleMeasure2)));

		// Compose the solution for alternative triangles.
		app.core.math.Expression altAngleMeasure3 = null;
		app.core.math.Expression altSecondAngle = null;
		app.core.math.Expression altSum;
		// An alternative triangle is looked for only when both angles have a second solution and
		// their first solutions differ. With equal first solutions θ, any swap gives θ + (180 − θ)
		// = 180 and a third angle of 0. For example, sines 0.5 and 0.5 would give 30 + 150.
		if ((altAngleMeasure1 != null) && (altAngleMeasure2 != null)
				&& !app.core.math.MathUtil.equal(angleMeasure.getValue(),angleMeasure2.getValue())) {
			// First try keeping the first angle and taking the second angle's other solution.
			// Sines 0.5 and √3/2 give 30 and 60 (others 150 and 120), so the third angle is 90.
			// Since 30 + 120 = 150 < 180, the alternative triangle is 30, 120, 30.
			altSum = app.core.math.Operation.add(angleMeasure, altAngleMeasure2);
			if (app.core.math.MathUtil.less(altSum.getValue(),180.0)) {
				// If the second angle's other solution equals the third angle, the alternative is
				// the same triangle with two angles swapped, so none is recorded.
				if (!app.core.math.MathUtil.equal(altAngleMeasure2.getValue(), angleMeasure3.getValue())) {
					altAngleMeasure3 = app.core.math.Operation.add(new app.core.math.Constant(180L), app.core.math.Operation.negate(altSum));
					altSecondAngle = altAngleMeasure2;
				}
				// In this branch the first angle keeps its first solution, so it has no alternate.
				altAngleMeasure1 = null;
			}
			else {
				// This branch is reached when the first angle plus the second's other solution
				// reaches 180, that is, when the first angle is at least the second. Then (180 −
				// first) + second stays below 180, so the first angle's other solution is used
				// instead.
				altSum = app.core.math.Operation.add(altAngleMeasure1, angleMeasure2);
				// An other solution equal to the third angle would again only swap angles, so the
				// alternative is dropped.
				if (!app.core.math.MathUtil.equal(altAngleMeasure1.getValue(), angleMeasure3.getValue()))
					altAngleMeasure3 = app.core.math.Operation.add(new app.core.math.Constant(180L), app.core.math.Operation.negate(altSum));
				else
					altAngleMeasure1 = null;
			}
		}
		else
			altAngleMeasure1 = null;
		// The two-solutions note goes ahead of the steps of both triangles.
		if ((altAngleMeasure1 != null) || (altSecondAngle != null) || (altAngleMeasure3 != null))
			solution.add(new app.core.math.Step(builder.twoSolutionsStep()));

		// Compose the solution for the first triangle.
		setProperty(angle.ordinal(), angleMeasure);
		solution.add(new app.core.math.Step(figure.resultEquation(angle.ordinal(), angleMeasure)));
		setProperty(angle2a.ordinal(), angleMeasure2);
		solution.add(new app.core.math.Step(figure.resultEquation(angle2a.ordinal(), angleMeasure2)));
		setProperty(angle3.ordinal(), angleMeasure3);
		solution.add(new app.core.math.Step(figure.resultEquation(angle3.ordinal(), angleMeasure3)));

		// Compose the solution for alternative triangles.
		if ((altAngleMeasure1 != null) || (altSecondAngle != null) || (altAngleMeasure3 != null)) {
			if (altAngleMeasure1 != null) {
				setAlternateAngle(angle.ordinal(), altAngleMeasure1);
				solution.add(new app.core.math.Step(figure.resultEquation(angle.ordinal(), altAngleMeasure1)));
			}
			else
				solution.add(new app.core.math.Step(figure.resultEquation(angle.ordinal(), angleMeasure)));
			if (altSecondAngle != null) {
				setAlternateAngle(angle2a.ordinal(), altSecondAngle);
				solution.add(new app.core.math.Step(figure.resultEquation(angle2a.ordinal(), altSecondAngle)));
			}
			else
				solution.add(new app.core.math.Step(figure.resultEquation(angle2a.ordinal(), angleMeasure2)));
			if (altAngleMeasure3 != null) {
				setAlternateAngle(angle3.ordinal(), altAngleMeasure3);
				solution.add(new app.core.math.Step(figure.resultEquation(angle3.ordinal(), altAngleMeasure3)));
			}
			else
				solution.add(new app.core.math.Step(figure.resultEquation(angle3.ordinal(), angleMeasure3)));
		}
		finishSolution(angleIdx);

		// Record the other two angles as derived from the first one.
		startSolution(angle2a.ordinal());
		setDerivedInputs(angle2a.ordinal(), new int[] { angle.ordinal() }, true);
		finishSolution(angle2a.ordinal());

		startSolution(angle3.ordinal());
		setDerivedInputs(angle3.ordinal(), new int[] { angle.ordinal() }, true);
		finishSolution(angle3.ordinal());
	}

	/**
	 * Calculates the circumradius or the inradius of a right triangle from the other radius and the perimeter.
	 *
	 * @param inCircumradius the radius to compute
	 */
	public void solveRightRadius(Quantity inCircumradius) {
		// Check for a right triangle.
		if ((kind != app.core.math.AngleType.Right) || !(figure instanceof RightTriangle))
			return;
		RightTriangle right = (RightTriangle)figure;

		// Determine element other than the argumentative one.
		Quantity element2 = (inCircumradius == Quantity.Circumradius) ? Quantity.Inradius : Quantity.Circumradius;

		// Verify the applicability.
		app.core.math.Expression value2 = valueAt(element2.ordinal());
		// The perimeter and the other radius must both be known.
		if ((perimeter == null) || (value2 == null))
			return;

		// Obtain solution object.
		int idx = inCircumradius.ordinal();
		startSolution(idx);
		app.core.math.Solution solution = getSolution(idx);

		// Add the general equation definition step.
		solution.add(new app.core.math.Step(right.radiusDefinition(idx)));

		// Associate the rule type.
		setRuleInputs(idx, new int[] { element2.ordinal(), Quantity.Perimeter.ordinal() });

		// Formulate a solving step.
		solution.add(new app.core.math.Step(right.radiusFormula(idx, value2, perimeter)));

		// Produce the resulting solution equation.
		app.core.math.Expression result;
		// In a right triangle r = (a + b − c)/2 and R = c/2, so P = 2r + 4R. Hence R = (P − 2r)/4
		// and r = (P − 4R)/2. For a 3-4-5 triangle, P = 12 and r = 1 give R = 2.5.
		if (inCircumradius == Quantity.Circumradius)
			result = app.core.math.Operation.multiply(app.core.math.Operation.add(perimeter,
            app.core.math.Operation.multiply(value2, new app.core.math.Constant(-2L))),new app.core.math.Constant(1L,4L));
		else
			result = app.core.math.Operation.multiply(app.core.math.Operation.add(perimeter,
            app.core.math.Operation.multiply(value2, new app.core.math.Constant(-4L))),new app.core.math.Constant(1L,2L));
		solution.add(new app.core.math.Step(figure.resultEquation(idx, result)));

		// Set the resulting value.
		setProperty(idx, result);
		finishSolution(idx);
	}

	public app.core.math.Expression getAlpha() {
		return alphaAngle;
	}

	/**
	 * Sets the construction method.
	 *
	 * @param construction the construction method
	 */
	public void setConstruction(ConstructionType construction) {
		this.primaryMethod = construction;
	}

	/**
	 * Computes an angle of the triangle from its cosine.
	 *
	 * @param element the angle
	 */
	public void computeCosine2(Quantity element) {
		// Find the associated cosine.
		Quantity targetDoubleAngle = (element == Quantity.Alpha) ? Quantity.CosineAlpha :
			((element == Quantity.Beta) ? Quantity.CosineBeta : Quantity.CosineGamma);

		// Check if the cosine is defined in the request.
		app.core.math.Expression constraint = valueAt(targetDoubleAngle.ordinal());
		// Without the cosine of this angle, no solution is started.
		if (constraint == null)
			return;

		int idx = element.ordinal();
		startSolution(idx);

		// Configure the angle calculator.
		setSineForAngle(element);
		calculator.setUnit(AngleUnit.AngleInDegrees);
		calculator.setCosine(constraint.clone());

		// Set the resulting angle measure in degrees, if it exists.
		if (calculator.getAngle() != null) {
			setProperty(idx, calculator.getAngle());
			getSolution(idx).add(new app.core.math.Step(this.figure.resultEquation(idx, calculator.getAngle())));
		}
		finishSolution(idx);
	}

	/**
	 * Calculates the inradius or the circumradius for a regular triangle.
	 *
	 * @param inCircumradius the radius to compute
	 */
	public void solveEquilateralRadius(Quantity inCircumradius) {
		// Check for regular triangle type.
		if ((triangleType != TriangleType.Equilateral) || !(figure instanceof EquilateralTriangle))
			return;
		EquilateralTriangle triangle = (EquilateralTriangle)figure;

		// Ensure the input dependencies.
		if (sideA == null)
			return;

		// Obtain the solution object.
		int inidx = inCircumradius.ordinal();
		startSolution(inidx);
		app.core.math.Solution solution = getSolution(inidx);

		// Define the searched variable as a regular triangle radius.
		solution.add(new app.core.math.Step(triangle.radiusDefinition(inCircumradius.ordinal())));

		// Add the associated formal rule.
		setRuleInputs(inidx, new int[] { Quantity.SideA.ordinal() });

		// Calculate the result.
		solution.add(new app.core.math.Step(triangle.radiusFormula(inCircumradius.ordinal(), sideA)));
		app.core.math.Expression resultEq;
		// The inradius factor is half the circumradius factor (1/6 against 1/3), since the
		// inradius of a regular triangle is half its circumradius.
		if (inCircumradius == Quantity.Inradius)
			resultEq = app.core.math.Operation.multiply(sideA,app.core.math.Operation.multiply(app.core.math.MathUtil.radical(3L,1L),new app.core.math.Constant(1L,6L)));
		else
			resultEq = app.core.math.Operation.multiply(sideA,app.core.math.Operation.multiply(app.core.math.MathUtil.radical(3L,1L),new app.core.math.Constant(1L,3L)));
		solution.add(new app.core.math.Step(figure.resultEquation(inidx, resultEq)));
		setProperty(inidx, resultEq);
		finishSolution(inidx);
	}

	public app.core.math.Expression getBeta() {
		return betaAngle2;
	}

	/**
	 * Sets the current solver.
	 *
	 * @param solver the solving procedure
	 */
	public void setSolver(ProblemType solver) {
		currentType = solver;
	}

	/**
	 * Calculates an angle of the right triangle from the ratio of a given side to the hypotenuse.
	 *
	 * @param element1 the angle to solve
	 * @param element2 the given side
	 */
	public void solveRightAngleRatio(Quantity element1, Quantity element2) {
		// Check for a right triangle.
		if ((kind != app.core.math.AngleType.Right) || !(figure instanceof RightTriangle))
			return;
		RightTriangle triangle = (RightTriangle)figure;

		// Check for the given values.
		app.core.math.Expression value1 = valueAt(element2.ordinal());
		app.core.math.Expression value2 = valueAt(triangle.getHypotenuse().ordinal());
		if ((value1 == null) || (value2 == null))
			return;

		int idx = element1.ordinal();

		// Associate basic rule type.
		startSolution(idx);
		app.core.math.Solution solution = getSolution(idx);
		// This local kind shadows the AngleType field for the rest of the method. Cosine is used
		// when the sought angle is adjacent to the given side, sine when it is opposite.
		app.core.math.Trig.TrigKind kind = (element1 == triangle.getAdjacentAngle(element2)) ? app.core.math.Trig.TrigKind.Cos : app.core.math.Trig.TrigKind.Sin;
		String name = (kind == app.core.math.Trig.TrigKind.Cos) ? app.core.math.Algebra.COSINE : app.core.math.Algebra.SINE;
		solution.add(new app.core.math.Step(triangle.trigDefinition(idx, kind)));

		// Associate the rule type.
		setRuleInputs(idx, new int[] { element2.ordinal(), triangle.getHypotenuse().ordinal() });

		// Formulate a solving step.
		solution.add(new app.core.math.Step(triangle.trigFormula(idx,kind,value1,value2)));
		app.core.math.Operation solution2 = new app.core.math.Operation(value1.clone(), app.core.math.Operation.Operator.Division);
		solution2.addOperand(value2.clone());
		solution2.simplify();
		solution.add(new app.core.math.Step(triangle.ratioEquation(idx, solution2, name)));

		// Calculate the right-angle triangle parameter.
		app.core.math.Expression result = app.core.math.Constant.fromValue(app.core.math.MathUtil.inverseTrigDegrees(kind, solution2.getValue()));
		result.setDegrees(true);
		solution.add(new app.core.math.Step(figure.resultEquation(idx, result)));
		setProperty(idx, result);
		finishSolution(idx);
	}

	/**
	 * Calculates an element of the right triangle through the triangle cut off by its height.
	 *
	 * @param element the desired result
	 * @param value the segment of side C that defines the height triangle
	 * @param element1 the first given element
	 * @param element2 the second given element
	 */
	public void solveRightByHeight(Quantity element, Quantity value, Quantity element1, Quantity element2) {
		// Check for a right triangle.
		if ((kind != app.core.math.AngleType.Right) || !(figure instanceof RightTriangle))
			return;

		// Analyze the existence of needed values in the construction.
		app.core.math.Expression level = valueAt(element1.ordinal());
		app.core.math.Expression level2 = valueAt(element2.ordinal());
		if ((level == null) || (level2 == null))
			return;

		ConstructionType method = (value == Quantity.SideCSegmentToSideA) ? ConstructionType.RightTriangleByHeightAndBeta :
			ConstructionType.RightTriangleByHeightAndAlpha;

		TriangleSolver heightSolver = buildHeightTriangle(value);
		// If no sub-solver exists for this segment, nothing is solved.
		if (heightSolver == null)
			return;

		int el = element.ordinal();
		Quantity element4 = mapToRightSide(value, element);
		Quantity subtriangleLevel1 = mapToRightSide(value, element1);
		Quantity subtriangleLevel2 = mapToRightSide(value, element2);
		// Both given elements must lie in the height triangle (the other segment does not).
		if (subtriangleLevel1 == null || subtriangleLevel2 == null)
			return;

		// The target is marked before any value arrives. Solving on input is off for the first
		// value and back on for the second, so the sub-solver solves only once both values are
		// present.
		heightSolver.markTarget(element4);
		heightSolver.setSolveOnInput(false);
		heightSolver.computeProperty(subtriangleLevel1.ordinal(), level);
		heightSolver.setSolveOnInput(true);
		heightSolver.computeProperty(subtriangleLevel2.ordinal(), level2);

		// If the sub-solver cannot reach the target, this element is left unsolved and no solution
		// is started.
		if (heightSolver.valueAt(element4.ordinal()) == null)
			return;

		startSolution(el);
		app.core.math.Solution solution = getSolution(el);
		heightSolver.buildRule(element4.ordinal());
		setRule(el, heightSolver.getRule(element4.ordinal()));			// Obtain the rule for height calculation

		// Associate basic rule type.
		setRuleInputs(el, new int[] { element1.ordinal(), element2.ordinal() });

		app.core.rules.RuleKind ruleType;
		// The trigonometric rule applies whenever an angle is sought or given. Otherwise only
		// lengths are involved and the Pythagorean theorem applies.
		if ((element == Quantity.Alpha) || (element == Quantity.Beta) || (element == Quantity.Gamma) ||
			(element1 == Quantity.Alpha) || (element1 == Quantity.Beta) || (element1 == Quantity.Gamma) ||
			(element2 == Quantity.Alpha) || (element2 == Quantity.Beta) || (element2 == Quantity.Gamma))
			ruleType = app.core.rules.RuleKind.TrigonometricFunction;
		else
			ruleType = app.core.rules.RuleKind.PythagoreanTheorem;
		if (method != null) {
            app.core.rules.Equation rule = app.core.rules.EquationFactory.create(method.ordinal(),
					new ArrayList<Integer>(Arrays.asList(element1.ordinal(), element2.ordinal())),
					new ArrayList<Integer>(Arrays.asList(el)), ruleType);
			// It is inserted at position 0 so the construction rule heads the steps.
			solution.insert(0, new app.core.math.Step(rule));
		}

		// Calculate the result value and attach the solution.
		app.core.math.Expression result = heightSolver.valueAt(element4.ordinal());
		mergeSolution(el, heightSolver.getSolution(element4.ordinal()),0);
		setProperty(el, result);
		solution.add(new app.core.math.Step(figure.resultEquation(el, valueAt(el))));
		finishSolution(el);
	}

	public app.core.math.Expression getCircumradius() {
		return circumradius;
	}

	/**
	 * Sets the value of cosine alpha.
	 *
	 * @param cosinealpha the value to set
	 */
	public void setCosineAlphaValue(app.core.math.Expression cosinealpha) {
		// The old value is kept so that onValueChanged receives both the new and the previous
		// value.
		app.core.math.Expression temp = this.cosineAlpha;
		this.cosineAlpha = cosinealpha;
		onValueChanged(Quantity.CosineAlpha.ordinal(), this.cosineAlpha, temp);
	}

	/**
	 * Calculates an angle on the basis of a tangent function.
	 *
	 * @param element the angle to solve
	 */
	public void solveRightTangent(Quantity element) {
		// Check for a right triangle.
		if ((kind != app.core.math.AngleType.Right) || !(figure instanceof RightTriangle))
			return;
		RightTriangle triangle = (RightTriangle)figure;

		// Check for the given values.
		app.core.math.Expression level = valueAt(triangle.getFirstLeg().ordinal());
		app.core.math.Expression level2 = valueAt(triangle.getSecondLeg().ordinal());
		if ((level == null) || (level2 == null))
			return;

		int index = element.ordinal();

		// Calculate the value of the tangent of the sought angle.
		startSolution(index);
		app.core.math.Solution solution = getSolution(index);
		// The tangent is opposite leg over adjacent leg, so the leg opposite the sought angle goes
		// on top.
		app.core.math.Expression opposite = (element == triangle.getAngleOppositeFirstLeg()) ? level : level2;
		app.core.math.Expression adjacent = (element == triangle.getAngleOppositeFirstLeg()) ? level2 : level;
		// This local kind shadows the AngleType field, as in solveRightAngleRatio.
		app.core.math.Trig.TrigKind kind = app.core.math.Trig.TrigKind.Tg;
		solution.add(new app.core.math.Step(triangle.trigDefinition(index,kind)));

		// Without a construction method, attach the trigonometric rule to the first step.
		if (primaryMethod == null)
			solution.getStep(0).setRule(app.core.rules.RuleFactory.create(app.core.rules.RuleKind.TrigonometricFunction));

		// Associate the rule type.
		setRuleInputs(index, new int[] { triangle.getFirstLeg().ordinal(), triangle.getSecondLeg().ordinal() });

		// Formulate a solving step.
		solution.add(new app.core.math.Step(triangle.trigFormula(index,kind,opposite,adjacent)));
		app.core.math.Operation ratio = new app.core.math.Operation(opposite.clone(), app.core.math.Operation.Operator.Division);
		ratio.addOperand(adjacent.clone());
		ratio.simplify();
		solution.add(new app.core.math.Step(triangle.ratioEquation(index, ratio, app.core.math.Algebra.TANGENT)));

		// Calculate the arctangent of the value.
		app.core.math.Expression result = app.core.math.Constant.fromValue(app.core.math.MathUtil.toDegrees(Math.atan(ratio.getValue())));
		result.setDegrees(true);
		solution.add(new app.core.math.Step(figure.resultEquation(index, result)));
		setProperty(index, result);
		finishSolution(index);
	}

	/**
	 * Calculates the base, a leg or the height of an isosceles triangle from the other two, using its half triangle.
	 *
	 * @param element desired result
	 */
	public void solveIsoscelesLength(Quantity element) {
		// Check for isosceles triangle type.
		if ((triangleType != TriangleType.Isosceles) || !(figure instanceof IsoscelesFigure))
			return;
		IsoscelesFigure triangle = (IsoscelesFigure)figure;

		Quantity angle2a, angle2b;
		if (element == triangle.getBase()) {
			angle2a = triangle.getLeg();
			angle2b = triangle.getHeight();
		}
		else if (element == triangle.getLeg()) {
			angle2a = triangle.getBase();
			angle2b = triangle.getHeight();
		}
		else {
			angle2a = triangle.getBase();
			angle2b = triangle.getLeg();
		}

		// Verify the applicability.
		app.core.math.Expression value1 = valueAt(angle2a.ordinal());
		app.core.math.Expression value2 = valueAt(angle2b.ordinal());
		if ((value1 == null) || (value2 == null))
			return;

		buildIsoscelesSplit();
		// The half triangle comes from buildIsoscelesSplit; if it cannot be built, nothing is
		// solved.
		if (heightTriangle == null)
			return;

		int idx = element.ordinal();

		// Mapping of vertices to the height triangle primitives.
		Quantity tElement1 = mapToIsoscelesSide(angle2a);
		Quantity tElement2 = mapToIsoscelesSide(angle2b);
		Quantity targetResult = mapToIsoscelesSide(element);

		// Adjust input values: the half triangle holds half of the base.
		if (angle2a == triangle.getBase())
			value1 = app.core.math.Operation.multiply(value1,new app.core.math.Constant(1L,2L));
		else
			if (angle2b == triangle.getBase())
				value2 = app.core.math.Operation.multiply(value2,new app.core.math.Constant(1L,2L));

		heightTriangle.markTarget(targetResult);
		// As in solveRightByHeight, solving waits until the second value is set.
		heightTriangle.setSolveOnInput(false);
		heightTriangle.computeProperty(tElement1.ordinal(), value1);
		heightTriangle.setSolveOnInput(true);
		heightTriangle.computeProperty(tElement2.ordinal(), value2);

		if (heightTriangle.valueAt(targetResult.ordinal()) == null)
			return;

		startSolution(idx);
		app.core.math.Solution solution = getSolution(idx);
		heightTriangle.buildRule(targetResult.ordinal());
		setRule(idx, heightTriangle.getRule(targetResult.ordinal()));			// Obtain the rule for height calculation

		// Associate basic rule type.
		setRuleInputs(idx, new int[] { angle2a.ordinal(), angle2b.ordinal() });

		// Determine the rule for isosceles triangle split.
		if (triangle.getApexAngle() == Quantity.Alpha) {
			// With the apex at Alpha, the rule taken from the half triangle is removed from the
			// first step and replaced by the split rule at the front.
			solution.getStep(0).setRule(null);
			app.core.rules.Equation rule = app.core.rules.EquationFactory.create(applyPrimaryMethod ( ConstructionType.
        IsoscelesByHalfTriangle).ordinal(),
              new ArrayList<Integer>(Arrays.asList(angle2a.ordinal(), angle2b.ordinal())),
              new ArrayList<Integer>(Arrays.asList( idx)), app.core.rules.RuleKind.PythagoreanTheorem);
			solution.insert(0, new app.core.math.Step(rule));
		}

		// Obtain the correct solution.
		if (element == triangle.getBase())
			setProperty(idx, app.core.math.Operation.multiply(heightTriangle.valueAt(targetResult.ordinal()),new app.core.math.Constant(2L)));
		else
			setProperty(idx, heightTriangle.valueAt(targetResult.ordinal()));
		mergeSolution(idx, heightTriangle.getSolution(targetResult.ordinal()),0);
		solution.add(new app.core.math.Step(figure.resultEquation(idx, valueAt(idx))));
		finishSolution(idx);
	}

	/**
	 * Returns the construction method.
	 *
	 * @return the construction method
	 */
	public ConstructionType getConstruction() {
		return primaryMethod;
	}

	/**
	 * Sets the value of cosine beta.
	 *
	 * @param cosinebeta the value to set
	 */
	public void setCosineBetaValue(app.core.math.Expression cosinebeta) {
		// The old value is kept so that onValueChanged receives both the new and the previous
		// value.
		app.core.math.Expression temp = this.cosineBeta;
		this.cosineBeta = cosinebeta;
		onValueChanged(Quantity.CosineBeta.ordinal(), this.cosineBeta, temp);
	}

	/**
	 * Calculates the apex angle of an isosceles triangle from a base angle, or a base angle from the apex angle.
	 *
	 * @param element the angle to solve
	 */
	public void solveIsoscelesAngle(Quantity element) {
		// Check for isosceles triangle type.
		if ((triangleType != TriangleType.Isosceles) || !(figure instanceof IsoscelesFigure))
			return;
		IsoscelesFigure triangle = (IsoscelesFigure)figure;

		Quantity element2 = (element == triangle.getApexAngle()) ? triangle.getBaseAngle() : triangle.getApexAngle();

		// Verify the applicability.
		app.core.math.Expression value = valueAt(element2.ordinal());
		if (value == null)
			return;
		int idx = element.ordinal();

		startSolution(idx);
		app.core.math.Solution solution = getSolution(idx);

		// Add the isosceles triangle property definition.
		solution.add(new app.core.math.Step(triangle.angleSumDefinition(idx)));

		// Associate the rule type.
		setRuleInputs(idx, new int[] { element2.ordinal() });

		// Generate the solution formula.
		solution.add(new app.core.math.Step(triangle.angleSumFormula(idx,value)));
		app.core.math.Expression result;
		// The angles sum to 180 with two equal base angles, so apex = 180 − 2·base and base = (180
		// − apex)/2. A base angle of 70 gives an apex of 40, and an apex of 40 gives a base angle
		// of 70.
		if (element == triangle.getApexAngle()) {
			result = app.core.math.Operation.add(new app.core.math.Constant(180L), app.core.math.Operation.multiply(value,new app.core.math.Constant(-2L)));
		}
		else
			result = app.core.math.Operation.multiply(app.core.math.Operation.add(new app.core.math.Constant(180L), app.core.math.Operation.multiply(value,new app.core.math.Constant(-1L))),
            new app.core.math.Constant(1L,2L));
		result.setDegrees(true);
		solution.add(new app.core.math.Step(figure.resultEquation(idx, result)));
		setProperty(idx, result);
		finishSolution(idx);
	}

	/**
	 * Calculates the side of the triangle on the basis of the known circumradius and the opposite angle.
	 *
	 * @param method the side to calculate
	 */
	public void solveSideAndCircumradius(Quantity method) {
		// Determine complementary parameter.
		Quantity oppositeParameter = (method == Quantity.SideA) ? Quantity.Alpha :
				((method == Quantity.SideB) ? Quantity.Beta : Quantity.Gamma);

		// Analyze the applicability of input parameters.
		app.core.math.Expression value = valueAt(oppositeParameter.ordinal());
		// Both the opposite angle and the circumradius are needed; the side follows from the law
		// of sines.
		if ((value == null) || (circumradius == null))
			return;

		// Produce the solution.
		int idx = method.ordinal();
		startSolution(idx);
		app.core.math.Solution solution = getSolution(idx);

		// Add the definition steps.
		solution.add(new app.core.math.Step(figure.lawOfSinesDefinition(method.ordinal())));
		solution.add(new app.core.math.Step(figure.lawOfSinesForSide(method.ordinal())));

		// Associate basic rule type.
		setRuleInputs(idx, new int[] { oppositeParameter.ordinal(), Quantity.Circumradius.ordinal() });

		// Check for a second possible value of the opposite angle.
		app.core.math.Expression angle2 = getSecondAngle(oppositeParameter.ordinal());
		// Since sin θ = sin(180 − θ), an alternate that sums to 180 with the angle gives the same
		// side and needs no second result. With γ = 90 and alternate 30 the sum is 120, so two
		// different sides result.
		boolean needsImage = (angle2 != null) && !app.core.math.MathUtil.equal(value.getValue() + angle2.getValue(),180.0);

		if (needsImage)
			solution.add(new app.core.math.Step(builder.twoSolutionsStep()));

		// Calculate the result value.
		solution.add(new app.core.math.Step(figure.lawOfSinesFormula(method.ordinal(), value, circumradius)));
		solution.add(new app.core.math.Step(figure.lawOfSinesSubstitution(method.ordinal(), value, circumradius, true)));
		app.core.math.Expression result = app.core.math.LawOfCosines.side(value, circumradius);
		solution.add(new app.core.math.Step(figure.resultEquation(idx, result),0,0,app.core.FontStyle.NormalBold));
		setProperty(idx, result);

		if (needsImage) {

			// Calculate the value for the second image.
			solution.add(new app.core.math.Step(figure.lawOfSinesFormula(method.ordinal(), angle2, circumradius)));
			solution.add(new app.core.math.Step(figure.lawOfSinesSubstitution(method.ordinal(), angle2, circumradius, true)));
			app.core.math.Expression result2 = app.core.math.LawOfCosines.side(angle2, circumradius);
			solution.add(new app.core.math.Step(figure.resultEquation(idx, result2),0,0,app.core.FontStyle.NormalBold));
			setValueFor(idx, result2);
		}
		finishSolution(idx);
	}

    /**
     * Maps an element ordinal to this solver's second set of fields. stateId must be a valid
     * Quantity ordinal, or values() indexing throws. Elements without a field here return
     * null.
     */
    @Override
    public Expression valueAt2(int stateId)
    {
        switch (Quantity.values()[stateId])
        {
            case Alpha	 		    : return alphaAngle2;
            case Beta			    : return betaAngle;
            case Gamma		        : return gammaAngle;

            case SineAlpha		    : return sineAlpha2;
            case SineBeta			: return sineBeta2;
            case SineGamma		    : return sineGamma2;

            case SideA              : return sideA2;
            case SideB              : return sideB2;
            case SideC              : return sideC2;

            case Circumradius		: return circumradius2;

            case Area		        : return area2;
            default 				: return null;
        }
    }

    public Expression getCosineAlpha()
    {
        return cosineAlpha;
    }

    public Expression getCosineBeta()
    {
        return cosineBeta;
    }

    public Expression getCosineGamma()
    {
        return cosineGamma;
    }

    public void setCosineGamma(Expression value)
    {
        Expression old = this.cosineGamma;
        this.cosineGamma = value;
        notifyValueChanged(Quantity.CosineGamma.ordinal(), this.cosineGamma, old);
    }

    /**
     * The value is stored in gammaAngle2 but reported under the Gamma ordinal. Null clears it
     * without touching the angle flag.
     */
    public void setGamma(Expression value)
    {
        Expression old = this.gammaAngle2;
        this.gammaAngle2 = value;
        if (value != null)
            value.setAngle(true);
        notifyValueChanged(Quantity.Gamma.ordinal(), this.gammaAngle2, old);
    }

    public void setHeightA(Expression value)
    {
        Expression old = this.heightA;
        this.heightA = value;
        notifyValueChanged(Quantity.HeightA.ordinal(), this.heightA, old);
    }

    /**
     * Unlike the other setters, this one sends no notifyValueChanged.
     */
    public void setAltitudeFactor(Expression altitudeFactor) {
        this.altitudeFactor = altitudeFactor;
    }

    /**
     * Any non-null expression counts as defined, and its numeric value is not inspected.
     */
    @Override
    protected boolean isDefined(Expression v)
    {
        return v != null;
    }

    /**
     * e must be Alpha, Beta or Gamma; any other element leaves ta null and ta.ordinal() throws
     * NullPointerException. The method returns before beginSolution when either other angle is
     * unknown.
     */
    public void solveSupplementaryAngle(Quantity e)
    {
        Quantity ta = null;
        Quantity tb = null;
        if (e == Quantity.Alpha)
        {
            ta = Quantity.Beta; tb = Quantity.Gamma;
        }
        else if (e == Quantity.Beta)
        {
            ta = Quantity.Alpha; tb = Quantity.Gamma;
        }
        else if (e == Quantity.Gamma)
        {
            ta = Quantity.Alpha; tb = Quantity.Beta;
        }

        Expression a = valueAt(ta.ordinal());
        Expression b = valueAt(tb.ordinal());

        if (a == null || b == null)
            return;

        int index = e.ordinal();

        beginSolution(index);
        Solution solution = getSolution(index);
        solution.add(new Step(this.figure.angleSumFormula(index)));
        int[] list = { ta.ordinal(), tb.ordinal() };
        setDependencies(index, list);
        solution.add(new Step(this.figure.angleSumSubstitution(index, a, b)));
        // By the angle sum, e = 180 − (a + b), e.g. a = 50 and b = 60 give 70.
        Expression s = Operation.multiply(Operation.add(a, b), new Constant(-1));
        s = Operation.add(new Constant(180), s);
        s.setAngle(true);
        solution.add(new Step(this.figure.resultStep(index, s)));
        setProperty(index, s);
        endSolution(index);
    }

    /**
     * e must be Alpha, Beta or Gamma, otherwise ta stays null. tc is always the side opposite e,
     * and ta and tb are the sides enclosing it.
     */
    public void solveCosineTheorem(Quantity e)
    {
        Quantity ta = null;
        Quantity tb = null;
        Quantity tc = null;
        if (e == Quantity.Alpha)
        {
            ta = Quantity.SideB; tb = Quantity.SideC; tc = Quantity.SideA;
        }
        else if (e == Quantity.Beta)
        {
            ta = Quantity.SideA; tb = Quantity.SideC; tc = Quantity.SideB;
        }
        else if (e == Quantity.Gamma)
        {
            ta = Quantity.SideA; tb = Quantity.SideB; tc = Quantity.SideC;
        }

        Expression a = valueAt(ta.ordinal());
        Expression b = valueAt(tb.ordinal());
        Expression c = valueAt(tc.ordinal());

        if (a == null || b == null || c == null)
            return;

        int index = e.ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);
        solution.add(new Step(this.figure.cosineFormula(e.ordinal())));
        int[] list = { ta.ordinal(), tb.ordinal(), tc.ordinal() };
        setDependencies(index, list);
        // A side with a second value gives the angle of the second triangle as well.
        boolean twoTriangles = hasTerm(ta.ordinal()) || hasTerm(tb.ordinal()) || hasTerm(tc.ordinal());
        if (twoTriangles)
            solution.add(new Step(builder.toFormula()));
        solution.add(new Step(figure.cosineSubstitution(e.ordinal(), a, b, c)));

        // The cosine-theorem rule is attached to the first step only when no primary method is set
        // and the problem is not itself a CosineTheorem problem.
        if (this.primaryMethod == null && this.problemType != ProblemType.CosineTheorem)
            solution.getStep(0).setRule(RuleFactory.create(RuleKind.CosineTheorem));

        // This is the law of cosines, with the third argument as the side opposite e. For example,
        // sides 3 and 4 with 5 opposite give cos = (9 + 16 − 25) / 24 = 0.
        Expression cosValue = LawOfCosines.cosineFromSides(a, b, c);
        solution.add(new Step(this.figure.functionValue(index, cosValue, Algebra.COS)));

        // Math.acos returns radians in [0, π], so an obtuse angle comes out directly, e.g. cos 0
        // gives 90°. A cosine outside [−1, 1] yields NaN.
        double r = Math.acos(cosValue.getValue());
        r = MathUtil.toDegrees(r);
        Expression value = Constant.fromValue(r);
        value.setAngle(true);
        solution.add(new Step(this.figure.resultStep(index, value)));
        setProperty(index, value);
        if (twoTriangles) {
            // The sides without a second value are those of both triangles.
            a = hasTerm(ta.ordinal()) ? valueAt2(ta.ordinal()) : a;
            b = hasTerm(tb.ordinal()) ? valueAt2(tb.ordinal()) : b;
            c = hasTerm(tc.ordinal()) ? valueAt2(tc.ordinal()) : c;
            solution.add(new Step(figure.cosineSubstitution(e.ordinal(), a, b, c)));
            cosValue = LawOfCosines.cosineFromSides(a, b, c);
            solution.add(new Step(this.figure.functionValue(index, cosValue, Algebra.COS)));
            value = Constant.fromValue(MathUtil.toDegrees(Math.acos(cosValue.getValue())));
            value.setAngle(true);
            solution.add(new Step(this.figure.resultStep(index, value)));
            setAlternateAngle(index, value);
        }
        endSolution(index);
    }

    /**
     * This runs only for a HalfSquare type held by a HalfSquareTriangleSolver figure, and only
     * with a given area.
     */
    public void solveHalfSquareArea()
    {
        Expression givenArea = area;
        if (triangleType != TriangleType.HalfSquare || !(figure instanceof HalfSquareTriangleSolver))
            return;
        HalfSquareTriangleSolver sq = (HalfSquareTriangleSolver)figure;
        if (givenArea == null)
            return;

        int index = sq.getMainSide().ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);
        solution.add(new Step(sq.areaFormula()));
        solution.add(new Step(sq.legRelation()));
        int[] list = { Quantity.Area.ordinal() };
        setDependencies(index, list);
        solution.add(new Step(sq.areaSubstitution(givenArea)));
        // With area = x²/2 for the side x solved here, x = √(2·area), e.g. area 18 gives 6.
        Expression value = Operation.multiply(givenArea, new Constant(2));
        value = Operation.power(value, new Fraction(1, 2));
        solution.add(new Step(figure.resultStep(index, value)));

        setProperty(index, value);
        endSolution(index);
    }

    public void solveEquilateralArea()
    {
        Expression givenArea = area;
        if (triangleType != TriangleType.Equilateral || !(figure instanceof EquilateralTriangle))
            return;
        EquilateralTriangle eq = (EquilateralTriangle)figure;
        if (givenArea == null)
            return;

        int index = Quantity.SideA.ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);
        solution.add(new Step(eq.areaFormula()));
        int[] list = { Quantity.Area.ordinal() };
        setDependencies(index, list);
        solution.add(new Step(eq.areaSubstitution(this.area)));
        // Area = √3/4·s², so s² = 4A/√3 = (4/3)·√3·A, which is the product built here. For
        // example, A = √3 gives s² = 4 and s = 2.
        Expression value = new Constant(new Fraction(3), new Fraction(1, 2));
        value = Operation.multiply(value, new Constant(4, 3));
        value = Operation.multiply(this.area, value);
        // sideA first holds s² and is then replaced by s. setProperty is never called here, so
        // only sideA carries the result.
        this.sideA = value;
        value = Operation.power(value, new Fraction(1, 2));
        this.sideA = value;

        solution.add(new Step(this.figure.resultStep(index, value)));

        endSolution(index);
    }

    public void solveHalfEquilateralArea()
    {
        Expression givenArea = area;
        if (triangleType != TriangleType.HalfEquilateral || !(figure instanceof HalfEquilateralTriangleSolver))
            return;
        HalfEquilateralTriangleSolver he = (HalfEquilateralTriangleSolver)figure;
        if (givenArea == null)
            return;

        int index = he.getMainSide().ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);
        solution.add(new Step(he.areaFormula()));
        solution.add(new Step(he.legRelation()));
        int[] list = { Quantity.Area.ordinal() };
        setDependencies(index, list);
        solution.add(new Step(he.areaSubstitution(givenArea)));

        // With area = x²·√3/2 for the side x solved here, x² = (2/3)·√3·A. For example, A = √3/2
        // gives x² = 1.
        Expression value = Operation.multiplyAll(givenArea, new Constant(new Fraction(3), new Fraction(1, 2)), new Constant(2, 3));
        value = Operation.power(value, new Fraction(1, 2));

        solution.add(new Step(this.figure.resultStep(index, value)));
        setProperty(index, value);
        endSolution(index);
    }

    /**
     * Solves a side from a height and the angle between that side and the side the height stands
     * on, using h = side·sin(angle), e.g. h_b = a·sin γ. A pair that matches no case leaves angle
     * null unless an isosceles or right figure supplies it.
     */
    public void solveFromHeight(Quantity side, Quantity h)
    {
        Quantity angle = null;
        Expression angleV = null;

        if ((side == Quantity.SideA && h == Quantity.HeightB) || (side == Quantity.SideB && h == Quantity.HeightA))
        {
            angle = Quantity.Gamma;
            angleV = gammaAngle2;
        }
        else if ((side == Quantity.SideA && h == Quantity.HeightC) || (side == Quantity.SideC && h == Quantity.HeightA))
        {
            angle = Quantity.Beta;
            angleV = betaAngle2;
        }
        else if ((side == Quantity.SideC && h == Quantity.HeightB) || (side == Quantity.SideB && h == Quantity.HeightC))
        {
            angle = Quantity.Alpha;
            angleV = alphaAngle;
        }

        if (this.figure instanceof IsoscelesFigure)
        {
            IsoscelesFigure idf = (IsoscelesFigure)figure;
            // Both equal heights of an isosceles figure are handled as its leg height.
            if (h == idf.getEqualHeight())
                h = idf.getLegHeight();
            if (angle == null)
            {
                if (h == idf.getLegHeight())
                {
                    if (side == idf.getLegSide()) {
                        angle = idf.getAlphaAngle();
                        angleV = valueAt(angle.ordinal());
                    }
                    else {
                        angle = idf.getBaseAngle();
                        angleV = valueAt(angle.ordinal());
                    }
                }
            }
            else
            {
                // The base angles are equal, so the other base angle is replaced by the one the
                // figure reports.
                if (angle == idf.getOtherBaseAngle())
                    angle = idf.getBaseAngle();
            }
        }
        else if (this.figure instanceof RightTriangle)
        {
            RightTriangle rtf = (RightTriangle)figure;
            if (angle == null && h == rtf.getHeight())
            {
                if (side == rtf.getMainSide()) {
                    angle = rtf.getBetaAngle();
                    angleV = valueAt(angle.ordinal());
                }
                else {
                    angle = rtf.getAlphaAngle();
                    angleV = valueAt(angle.ordinal());
                }
            }
        }


        // The method is chosen before the null checks below. In an isosceles problem, any height
        // that is not the halving one and any angle that is not alpha fall back to HeightBAndBeta.
        ConstructionType method = null;
        if (this.problemType == ProblemType.IsoscelesTriangle && figure instanceof IsoscelesFigure)
        {
            if (h == ((IsoscelesFigure)figure).getHalvingHeight())
                method = ConstructionType.IsoscelesByHalfTriangle;
            else if (angle == ((IsoscelesFigure)figure).getAlphaAngle())
                method = ConstructionType.IsoscelesTriangleByHeightBAndAlpha;
            else
                method = ConstructionType.IsoscelesTriangleByHeightBAndBeta;
        }
        else if (this.problemType == ProblemType.RightTriangle && figure instanceof RightTriangle)
        {
            if (h == ((RightTriangle)figure).getHeight()) {
                if (angle == ((RightTriangle) figure).getAlphaAngle())
                    method = ConstructionType.RightTriangleByHeightAndAlpha;
                else if (angle == ((RightTriangle)figure).getBetaAngle())
                    method = ConstructionType.RightTriangleByHeightAndBeta;
            }
        }
        else
            method = findHeightMethod(side, angle);


        //Calculate-----------------------------------------------------------------
        Trig.TrigKind trigType = Trig.TrigKind.Sin;

        // This returns before beginSolution, so a missing angle or height leaves no started
        // solution.
        if (angle == null || angleV == null)
            return;

        Expression sideV = null;
        // Any h other than HeightA or HeightB reads heightC.
        if (h == Quantity.HeightA)
            sideV = heightA;
        else if (h == Quantity.HeightB)
            sideV = heightB;
        else
            sideV = heightC;

        if (sideV == null)
            return;

        int index = side.ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);

        RightTriangle f = createHeightProblem(side, h);
        solution.add(new Step(withLabels(f.heightFormula(mapSideToAlternate(h), mapSideToAlternate(angle)), f.getLabels())));

        int[] list = { h.ordinal(), angle.ordinal() };
        setDependencies(index, list);

        if (method != null)
        {
            Equation eq = EquationFactory.create(applyPrimaryMethod(method).ordinal(), new ArrayList<Integer>(
                    Arrays.asList(resolveSideIndex(h.ordinal()), resolveSideIndex(angle.ordinal()))),
                    new ArrayList<Integer>(Arrays.asList(resolveSideIndex(index))),
                    RuleKind.TrigonometricFunction);
            // The equation is inserted at position 0 so it comes before the height formula step.
            solution.insert(0, new Step(eq));
        }

        // the height sees the supplement of an obtuse largest angle
        if (this.kind == AngleType.Obtuse && angle == findLargestAngle())
        {
            // The sine is unchanged by the swap, since sin(180° − x) = sin x, so the computed side
            // is the same. Only the substitution step shows the supplement, e.g. 120° is shown as
            // 60°.
            angleV = Operation.multiply(angleV, new Constant(-1));
            angleV = Operation.add(new Constant(180), angleV);
        }

        solution.add(new Step(f.heightSubstitution(mapSideToAlternate(h), mapSideToAlternate(angle), sideV, angleV)));
        solution.add(new Step(f.solvedHeightFormula(mapSideToAlternate(h), mapSideToAlternate(angle), sideV, angleV, true)));
        // side = height / sin(angle)
        Expression value = LawOfCosines.sideFromHeight(sideV, angleV, trigType);

        solution.add(new Step(this.figure.resultStep(index, value)));
        setProperty(index, value);
        endSolution(index);
    }

    /**
     * Solves an angle from sin(angle) = height / side, where the height is the one the side and
     * angle share. A pair with no matching height leaves heightV null, and the method returns
     * before any solution is begun.
     */
    public void solveHeight(Quantity angle, Quantity side)
    {
        Quantity h = null;
        Expression heightV = null;
        if ((side == Quantity.SideB && angle == Quantity.Gamma) || (side == Quantity.SideC && angle == Quantity.Beta))
        {
            h = Quantity.HeightA;
            heightV = heightA;
        }
        else if ((side == Quantity.SideA && angle == Quantity.Beta) || (side == Quantity.SideB && angle == Quantity.Alpha))
        {
            h = Quantity.HeightC;
            heightV = heightC;
        }
        else if ((side == Quantity.SideA && angle == Quantity.Gamma) || (side == Quantity.SideC && angle == Quantity.Alpha))
        {
            h = Quantity.HeightB;
            heightV = heightB;
        }

        ConstructionType method = null;

        if (this.problemType == ProblemType.IsoscelesTriangle && figure instanceof IsoscelesFigure)
        {
            if (h == ((IsoscelesFigure)figure).getHalvingHeight())
                method = ConstructionType.IsoscelesByHalfTriangle;
            else if (angle == ((IsoscelesFigure)figure).getAlphaAngle())
                method = ConstructionType.IsoscelesTriangleByHeightBAndAlpha;
            else
                method = ConstructionType.IsoscelesTriangleByHeightBAndBeta;
        }
        else if (this.problemType == ProblemType.RightTriangle && figure instanceof RightTriangle)
        {
            if (h == ((RightTriangle)figure).getHeight()) {
                if (angle == ((RightTriangle) figure).getAlphaAngle())
                    method = ConstructionType.RightTriangleByHeightAndAlpha;
                else if (angle == ((RightTriangle)figure).getBetaAngle())
                    method = ConstructionType.RightTriangleByHeightAndBeta;
            }
        }
        else
            method = findHeightMethod(side, angle);

        //Calculate-----------------------------------------------------------------
        Trig.TrigKind trigType = Trig.TrigKind.Sin;
        Expression sideV = null;
        // Any side other than SideA or SideB reads sideC.
        if (side == Quantity.SideA)
            sideV = sideA;
        else if (side == Quantity.SideB)
            sideV = sideB;
        else
            sideV = sideC;

        String var = Algebra.SIN;

        if (sideV == null || heightV == null)
            return;

        int index = angle.ordinal();
        beginSolution(index);
        Solution solution = getSolution(index);

        RightTriangle f = createHeightProblem(side, h);
        solution.add(new Step(withLabels(f.trigFormula(mapSideToAlternate(angle), trigType), f.getLabels())));

        int[] list = { h.ordinal(), side.ordinal() };
        setDependencies(index, list);
        if (method != null)
        {
            Equation eq = EquationFactory.create(applyPrimaryMethod(method).ordinal(), new ArrayList<Integer>(
                    Arrays.asList(resolveSideIndex(h.ordinal()), resolveSideIndex(side.ordinal()))),
                    new ArrayList<Integer>(Arrays.asList(resolveSideIndex(index))),
                    RuleKind.TrigonometricFunction);
            solution.insert(0, new Step(eq));
        }

        solution.add(new Step(f.trigSubstitution(mapSideToAlternate(angle), trigType, heightV, sideV)));

        // sin(angle) = height / side
        Expression value = new Operation(heightV.clone(), Operation.Operator.Division);
        ((Operation)value).addOperand(sideV.clone());
        ((Operation)value).simplify();

        solution.add(new Step(f.functionValue(mapSideToAlternate(angle), value, var)));

        // Here sin(angle) = height / side, e.g. 3 / 6 = 0.5 gives 30°.
        double r = MathUtil.inverseTrigDegrees(trigType, value.getValue());

        // The inverse sine lies in [0°, 90°], so when this angle is the obtuse largest one its
        // supplement is taken. For example, h = 3 and side = 6 give 30° here and 150° after this
        // step.
        if (this.kind == AngleType.Obtuse && angle == findLargestAngle())
            r = 180 - r;

        value = Constant.fromValue(r);
        value.setAngle(true);
        solution.add(new Step(this.figure.resultStep(index, value)));
        setProperty(index, value);
        endSolution(index);
    }

    /**
     * Any angle other than Alpha or Beta is treated as Gamma.
     */
    public void solveSine(Quantity angle)
    {
        Expression value;
        Expression given = null;
        Quantity side;

        if (angle == Quantity.Alpha)
        {
            side = Quantity.SineAlpha;
        }
        else if (angle == Quantity.Beta)
        {
            side = Quantity.SineBeta;
        }
        else {
            side = Quantity.SineGamma;
        }

        value = valueAt(side.ordinal());
        if (value == null)
            return;

        int index = angle.ordinal();
        beginSolution(index);

        setSineForAngle(angle);
        int[] list = { side.ordinal() };
        setDependencies(index, list);

        this.calculator.setUnit(AngleUnit.AngleInDegrees);
        given = value.clone();
        this.calculator.setSineValue(given);

        if (this.calculator.getAngle() != null)
        {
            // the sine also fits the supplementary angle; keep it only where the other angles leave room for it
            if (this.calculator.getSupplementaryAngle() != null)
            {
                Quantity e2 = null;
                Quantity e3 = null;
                if (angle == Quantity.Alpha)
                {
                    e2 = Quantity.Beta;
                    e3 = Quantity.Gamma;
                }
                else if (angle == Quantity.Beta)
                {
                    e2 = Quantity.Alpha;
                    e3 = Quantity.Gamma;
                }
                else
                {
                    e2 = Quantity.Alpha;
                    e3 = Quantity.Beta;
                }
                boolean e2Known = false;
                boolean e3Known = false;

                if (isAngleKnown(e2))
                    e2Known = true;
                if (isAngleKnown(e3))
                    e3Known = true;

                // An alternate is kept whenever isAngleKnown holds for either other angle.
                // Otherwise a missing angle counts as 0. With both angles present, the supplement
                // is kept only when they sum to about 180. With fewer present, it is kept when
                // their sum is below 180.
                if (e2Known || e3Known)
                    setAlternateAngle(index, this.calculator.getSupplementaryAngle());
                else
                {
                    double a2 = 0;
                    double a3 = 0;
                    if (valueAt(e2.ordinal()) != null)
                        a2 = valueAt(e2.ordinal()).getValue();
                    if (valueAt(e3.ordinal()) != null)
                        a3 = valueAt(e3.ordinal()).getValue();
                    double anglesSum = a2 + a3;

                    if (valueAt(e2.ordinal()) != null && valueAt(e3.ordinal()) != null)
                    {
                        if (MathUtil.approxEquals(anglesSum, 180))
                            setAlternateAngle(index, this.calculator.getSupplementaryAngle());
                    }
                    else {
                        if (MathUtil.lessThan(anglesSum + this.calculator.getSupplementaryAngle().getValue(), 180))
                            setAlternateAngle(index, this.calculator.getSupplementaryAngle());
                    }
                }
            }

            setProperty(index, this.calculator.getAngle());
            // The calculator's solution is read at the degree unit's ordinal, matching the unit
            // set above.
            mergeSolution(index, this.calculator.getSolution(AngleUnit.AngleInDegrees.ordinal()));
        }
        // This is reached even when no angle was found, so every beginSolution here is paired with
        // endSolution.
        endSolution(index);
    }

    /**
     * Every element's value and alternate are cleared first, then the secondary fields, and
     * super.reset() runs last.
     */
    @Override
    public void reset()
    {
        Quantity e;

        for (int i : elementIds)
        {
            e = Quantity.values()[i];
            setProperty(i, null);
            if (getAlternateValue(i) != null)
                setAlternateValue(i, null);
        }

        this.alphaAngle2 = null;
        this.betaAngle = null;
        this.gammaAngle = null;

        this.sineAlpha2 = null;
        this.sineBeta2 = null;
        this.sineGamma2 = null;

        this.sideA2 = null;
        this.sideB2 = null;
        this.sideC2 = null;

        this.circumradius2 = null;

        this.area2 = null;
        super.reset();
    }

    // Members that the rules above call

    public Expression getPerimeter() {
        return perimeter;
    }

    public Expression getArea() {
        return area;
    }

    public Expression getSineGamma() {
        return sineGamma;
    }

    public Expression getMedianA() {
        return medianA;
    }

    public Expression getMedianB() {
        return medianB;
    }

    public Expression getMedianC() {
        return medianC;
    }

    /** The second (ambiguous-case) value of quantity i, kept by setValueFor. */
    private void setAlternateValue(int i, Expression value) { setValueFor(i, value); }

    private Expression getAlternateValue(int i) { return valueAt2(i); }

    public Figure getContext() { return getFigure(); }

    public String getName() {
        return label;
    }

    /** The title of quantity i, e.g. "Połowa obwodu". */
    private String getElementLabel(int i) {
        return ElementLabel.titleOf(i);
    }

    private String[] equation(String[] left, String[] right) {
        return figure.sideRelation(left, right);
    }

    /** The product length · factor as a row, e.g. c·sin α. */
    private String[] multiply(Expression factor, Expression length) {
        return Operation.multiply(length.clone(), factor.clone()).format();
    }

    /** The steps show formulas only; the drawing of the triangle a formula comes from is not shown. */
    private String[] withDrawing(String[] formula, Figure drawing) {
        return formula;
    }

    /** The formula's symbols are already those of the labels of its figure. */
    private String[] withLabels(String[] formula, Buffer labels) {
        return formula;
    }

    /** The formula headed by the name of the triangle it belongs to, when it has one. */
    private String[] withName(String[] formula, String name) {
        if (name == null)
            return formula;
        String[] named = new String[formula.length + 1];
        named[0] = name + ":";
        System.arraycopy(formula, 0, named, 1, formula.length);
        return named;
    }

    /**
     * The Pythagorean exercise: the right angle is at γ, so any two sides give the third by
     * a² + b² = c², with the steps of computeRightSide.
     */
    protected void solvePythagorean() {
        prepare();
        for (Quantity side : new Quantity[]{Quantity.SideA, Quantity.SideB, Quantity.SideC}) {
            if (valueAt(side.ordinal()) == null) {
                computeRightSide(side);
                if (valueAt(side.ordinal()) != null)
                    calculate(side.ordinal());
            }
        }
    }

    // The document's interface, ConstructionBase, served by the members above

    @Override
    protected void computeSolution() {
        solve();
    }

    /** The value of a slot as its cell shows it: simplified, an angle in degrees. */
    @Override
    public Expression getExpression(int index) {
        Expression value = valueAt(index);
        return value == null ? null : Figure.shown(index, value);
    }

    @Override
    public Expression getResultAt(int index) {
        Expression value = valueAt2(index);
        return value == null ? null : Figure.shown(index, value);
    }

    /** The calculated values and their second values go, and the figure and fixed angles are set anew. */
    @Override
    public void clearResults() {
        for (int i : derived) {
            setProperty(i, null);
            setAlternateValue(i, null);
        }
        super.clearResults();
        initialize(values);
    }

    /** Closes the solution of key, as endSolution does. */
    @Override
    public void completeSolution(int key) {
        finishSolution(key);
    }
}
