package app.triangle;

import app.core.Assignment;
import app.core.FontStyle;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Pythagoras;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Term;
import app.core.math.Trig;
import app.core.math.Variable;
import app.core.rules.Equation;
import app.core.rules.EquationFactory;
import app.core.rules.RuleKind;
import java.util.ArrayList;
import java.util.Arrays;

public class TriangleSolver extends TriangleBase {
	private Expression alternateBeta;
	private Expression alternateGamma;
	private Expression heightA;
	private Expression heightB;
	private Expression heightC;
	private Expression inradius;
	private Expression circumradius;
	private Expression alternateCircumradius;
	private Term term;
	protected TriangleType triangleType;
	private TriangleElement focus;
	private Expression sineAlpha;
	private Expression sineBeta;
	private Expression sineGamma;
	private Expression cosineAlpha;
	private Expression cosineBeta;
	private Expression cosineGamma;
	private Expression medianA;
	private Expression medianB;
	private Expression medianC;
	private Expression sideCSegmentToSideA;
	private Expression sideCSegmentToSideB;
	Construction figure;
	private TriangleElement pendingElement;
	private Variable builder;
	private Expression auxiliaryValue;
	private Expression sideA;
	private Expression sideB;
	private Expression sideC;
	private Expression alternateSideA;
	private Expression alternateSideB;
	private Expression alternateSideC;
	private Expression alpha;
	private Expression beta;
	private Expression gamma;
	private Expression alternateAlpha;
	private final ProblemType problemType;

	// Heron's formula: area = sqrt(s) * sqrt(s - a) * sqrt(s - b) * sqrt(s - c)
	public void solveAreaByHeron() {
		// All three sides must be known; otherwise the area solution is left untouched.
		if (this.sideA == null || this.sideB == null || this.sideC == null) {
			return;
		}
		final int ordinal = TriangleElement.Area.ordinal();
		this.clearSolution(ordinal);
		final Solution solution = this.getSolution(ordinal);
		solution.add(new Step(this.figure.heronHeader()));
		solution.add(new Step(this.figure.heronFormula()));
		this.setSources(ordinal, new int[] { TriangleElement.SideA.ordinal(), TriangleElement.SideB.ordinal(), TriangleElement.SideC.ordinal() });
		solution.add(new Step(this.figure.sidesStep(this.sideA, this.sideB, this.sideC)));
		// Example: sides 3, 4 and 5 give s = 6, so the area is sqrt(6) * sqrt(3) * sqrt(2) *
		// sqrt(1) = 6.
		final Expression sum = Operation.add(Operation.add(this.sideA, this.sideB), this.sideC);
		final Expression halfPerimeter = Operation.multiply(sum, new Constant(1L, 2L));
		solution.add(new Step(this.figure.resultStep(TriangleElement.HalfPerimeter.ordinal(), halfPerimeter)));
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
		final Construction figure = this.figure;
		if (!(figure instanceof HalfEquilateralTriangleSolver)) {
			return;
		}
		final HalfEquilateralTriangleSolver halfEquilateralTriangleSolver = (HalfEquilateralTriangleSolver)figure;
		final int ordinal = TriangleElement.Inradius.ordinal();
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
		final Construction figure = this.figure;
		if (!(figure instanceof HalfSquareTriangleSolver)) {
			return;
		}
		final HalfSquareTriangleSolver halfSquareTriangleSolver = (HalfSquareTriangleSolver)figure;
		final int ordinal = TriangleElement.Inradius.ordinal();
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
		final TriangleElement element = TriangleElement.MedianC;
		// Passes the previous value along so the change handler can compare the old and new
		// medians.
		this.onValueChanged(element.ordinal(), this.medianC, previous);
	}
	
	@Override
	public Assignment computeProperty(final int n, final Expression newValue) {
		final TriangleElement triangleElement = TriangleElement.values()[n];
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
				this.setPerimeter(newValue);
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
	 * Area = 1/2 * x * y * sin(angle), where x and y are the two sides enclosing the given angle:
	 * b and c for Alpha, a and c for Beta, a and b for Gamma. The argument must be Alpha, Beta or
	 * Gamma. With any other element no side pair is chosen, and the valueAt calls fail.
	 */
	public void solveAreaBySidesAndAngle(final TriangleElement triangleElement) {
		Expression expression;
		if (triangleElement == TriangleElement.Beta) {
			expression = this.beta;
		}
		else if (triangleElement == TriangleElement.Alpha) {
			expression = this.alpha;
		}
		else {
			expression = this.gamma;
		}
		TriangleElement triangleElement2 = null;
		TriangleElement triangleElement3;
		if (triangleElement == TriangleElement.Alpha) {
			triangleElement3 = TriangleElement.SideB;
			triangleElement2 = TriangleElement.SideC;
		}
		else if (triangleElement == TriangleElement.Beta) {
			triangleElement3 = TriangleElement.SideA;
			triangleElement2 = TriangleElement.SideC;
		}
		else if (triangleElement == TriangleElement.Gamma) {
			triangleElement3 = TriangleElement.SideA;
			triangleElement2 = TriangleElement.SideB;
		}
		else {
			triangleElement3 = null;
		}
		final Expression value = this.valueAt(triangleElement3.ordinal());
		final Expression value2 = this.valueAt(triangleElement2.ordinal());
		// If either enclosing side or the angle is unknown, nothing is cleared or written.
		if (value != null && value2 != null && expression != null) {
			final int ordinal = TriangleElement.Area.ordinal();
			this.clearSolution(ordinal);
			final Solution solution = this.getSolution(ordinal);
			solution.add(new Step(this.figure.sidesAngleFormula(triangleElement.ordinal())));
			this.setSources(ordinal, new int[] { triangleElement3.ordinal(), triangleElement2.ordinal(), triangleElement.ordinal() });
			final Expression valueAt = this.valueAt2(triangleElement3.ordinal());
			final Expression valueAt2 = this.valueAt2(triangleElement2.ordinal());
			final Expression valueAt3 = this.getAngle(triangleElement.ordinal());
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
	
	public enum TriangleType
	{
		Undetermined,
		Equilateral,
		Isosceles,
		HalfEquilateral,
		HalfSquare;
	}
	
	public Expression getInradius() {
		return this.inradius;
	}

	public void setFocus(final TriangleElement focus) {
		this.focus = focus;
	}
	
	/**
	 * Stores the value directly, without the change notification the setters send. Elements not
	 * listed are ignored.
	 */
	@Override
	public void setProperty(final int n, final Expression expression) {
		final TriangleElement triangleElement = TriangleElement.values()[n];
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
				this.alpha = expression;
				return;
			}
			case Beta: {
				this.beta = expression;
				return;
			}
			case Gamma: {
				this.gamma = expression;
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
		final int ordinal = TriangleElement.Area.ordinal();
		this.clearSolution(ordinal);
		final Solution solution = this.getSolution(ordinal);
		solution.add(new Step(this.figure.circumradiusFormula()));
		final int[] sources = new int[4];
		sources[0] = TriangleElement.SideA.ordinal();
		sources[1] = TriangleElement.SideB.ordinal();
		sources[2] = TriangleElement.SideC.ordinal();
		sources[3] = TriangleElement.Circumradius.ordinal();
		this.setSources(ordinal, sources);
		boolean hasAlternate = true;
		// The second area is computed only if at least one of the three sides or the circumradius
		// has an alternate value.
		if (this.alternateSideA == null && this.alternateSideB == null && this.alternateSideC == null && this.alternateCircumradius == null) {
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
			Expression firstSide = this.alternateSideA;
			if (firstSide == null) {
				firstSide = this.sideA;
			}
			Expression secondSide = this.alternateSideB;
			if (secondSide == null) {
				secondSide = this.sideB;
			}
			Expression thirdSide = this.alternateSideC;
			if (thirdSide == null) {
				thirdSide = this.sideC;
			}
			Expression radius = this.alternateCircumradius;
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
	public void solveSideByHeight(final TriangleElement target, final TriangleElement height, final TriangleElement baseSide, final TriangleElement knownSide) {
		final Expression heightValue = this.valueAt(height.ordinal());
		final Expression baseValue = this.valueAt(baseSide.ordinal());
		final Expression knownValue = this.valueAt(knownSide.ordinal());
		if (heightValue == null || baseValue == null || knownValue == null) {
			return;
		}
		final int ordinal = target.ordinal();
		this.clearSolution(ordinal);
		final Solution solution = this.getSolution(ordinal);
		final TriangleElement focus = this.focus;
		int mode;
		boolean hasFocus;
		// Mode picks the orientation of the first sub-triangle. Without a focus, mode 1 applies
		// only to the three height/target pairs listed. With a focus, mode 2 applies only when the
		// focus angle sits at the vertex shared by the target and the known side.
		if (focus == null) {
			if (target == TriangleElement.SideB && height == TriangleElement.HeightC
					|| target == TriangleElement.SideC && height == TriangleElement.HeightA
					|| target == TriangleElement.SideA && height == TriangleElement.HeightB) {
				mode = 1;
			}
			else {
				mode = 0;
			}
			hasFocus = false;
		}
		else {
			if (target == TriangleElement.SideA && knownSide == TriangleElement.SideB && focus == TriangleElement.Beta
					|| target == TriangleElement.SideA && knownSide == TriangleElement.SideC && focus == TriangleElement.Gamma
					|| target == TriangleElement.SideB && knownSide == TriangleElement.SideA && focus == TriangleElement.Alpha
					|| target == TriangleElement.SideB && knownSide == TriangleElement.SideC && focus == TriangleElement.Gamma
					|| target == TriangleElement.SideC && knownSide == TriangleElement.SideB && focus == TriangleElement.Beta
					|| target == TriangleElement.SideC && knownSide == TriangleElement.SideA && focus == TriangleElement.Alpha) {
				mode = 2;
			}
			else {
				mode = 0;
			}
			hasFocus = true;
		}
		TriangleProblem firstProblem = null;
		TriangleProblem secondProblem;
		// The height must be HeightA, HeightB or HeightC; otherwise both problems stay null and
		// the mapping below fails.
		if (height == TriangleElement.HeightA) {
			if (target == TriangleElement.SideB) {
				firstProblem = TriangleProblem.TriangleByHeightASideCAndBeta;
				secondProblem = TriangleProblem.TriangleByHeightASideBAndGamma;
			}
			else {
				firstProblem = TriangleProblem.TriangleByHeightASideBAndGamma;
				secondProblem = TriangleProblem.TriangleByHeightASideCAndBeta;
			}
		}
		else if (height == TriangleElement.HeightB) {
			if (target == TriangleElement.SideA) {
				firstProblem = TriangleProblem.TriangleByHeightBSideCAndAlpha;
				secondProblem = TriangleProblem.TriangleByHeightBSideAAndGamma;
			}
			else {
				firstProblem = TriangleProblem.TriangleByHeightBSideAAndGamma;
				secondProblem = TriangleProblem.TriangleByHeightBSideCAndAlpha;
			}
		}
		else if (height == TriangleElement.HeightC) {
			if (target == TriangleElement.SideA) {
				firstProblem = TriangleProblem.TriangleByHeightCSideBAndAlpha;
				secondProblem = TriangleProblem.TriangleByHeightCSideAAndBeta;
			}
			else {
				firstProblem = TriangleProblem.TriangleByHeightCSideAAndBeta;
				secondProblem = TriangleProblem.TriangleByHeightCSideBAndAlpha;
			}
		}
		else {
			secondProblem = null;
		}
		final SubTriangle firstTriangle = this.subTriangle(height, knownSide, mode);
		final Integer firstProblemIndex = this.mapFirstProblem(firstProblem).ordinal();
		final ArrayList<Integer> firstGiven = new ArrayList<>(Arrays.asList(new Integer[] { Integer.valueOf(this.mapElementIndex(height.ordinal())),
				Integer.valueOf(this.mapElementIndex(knownSide.ordinal())) }));
		final ArrayList<Integer> firstWanted = new ArrayList<>(Arrays.asList(new Integer[] { Integer.valueOf(this.mapElementIndex(baseSide.ordinal())) }));
		final RuleKind[] rules = new RuleKind[1];
		final RuleKind rule = rules[0] = RuleKind.PythagoreanTheorem;
		final Equation firstEquation = EquationFactory.create(firstProblemIndex, firstGiven, firstWanted, rules);
		// The first equation goes to index 0 so it heads the solution, ahead of every later step.
		solution.insert(0, new Step(firstEquation));
		this.setSources(ordinal, new int[] { height.ordinal(), baseSide.ordinal(), knownSide.ordinal() });
		final TriangleElement legElement = TriangleElement.SideA;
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
		final Equation secondEquation = EquationFactory.create(this.mapSecondProblem(secondProblem).ordinal(),
				new ArrayList<>(Arrays.asList(new Integer[] { Integer.valueOf(this.mapElementIndex(height.ordinal())),
				Integer.valueOf(this.mapElementIndex(baseSide.ordinal())) })),
				new ArrayList<>(Arrays.asList(new Integer[] { Integer.valueOf(this.mapElementIndex(target.ordinal())) })), rule);
		// The second equation is appended, so it introduces the second sub-triangle's steps.
		solution.insert(solution.size(), new Step(secondEquation));
		final SubTriangle secondTriangle = this.subTriangle(height, target, secondMode);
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
		switch (TriangleElement.values()[n]) {
			default: {
				return;
			}
			case Alpha: {
				this.alternateAlpha = expression;
				return;
			}
			case Beta: {
				this.alternateBeta = expression;
				return;
			}
			case Gamma: {
				this.alternateGamma = expression;
				return;
			}
		}
	}
	
	@Override
	public boolean isSpecialTriangle() {
		final ProblemType problemType = this.problemType;
		return problemType == ProblemType.EquilateralTriangle || problemType == ProblemType.HalfEquilateralTriangle || problemType == ProblemType.HalfSquareTriangle;
	}
}
