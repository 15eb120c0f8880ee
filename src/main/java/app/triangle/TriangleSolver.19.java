package app.triangle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Solves the parameters of a triangle.
 */
public class TriangleSolver extends TriangleBase {

	private app.core.math.Expression heightA;

	private app.core.math.Expression medianA;

	private String label;

	private app.core.math.Expression sideC;

	/**
	 * The value of the cosine of the alpha angle.
	 */
	private app.core.math.Expression cosineAlpha;

	/**
	 * The value of the cosine of the beta angle.
	 */
	private app.core.math.Expression cosineBeta;

	private app.core.math.Expression sideA2;

	private app.core.math.Expression area;

	/**
	 * The circumradius.
	 */
	private app.core.math.Expression circumradius;

	private app.core.math.Expression betaAngle2;

	/**
	 * The length of side A.
	 */
	private app.core.math.Expression sideA;

	private app.core.math.Expression altitudeFactor;

	/**
	 * The construction method.
	 */
	private ConstructionType primaryMethod;

	/**
	 * The angle type of the triangle.
	 */
	private app.core.math.AngleType kind;

	private app.core.math.Expression alphaAngle;

	private app.core.math.Expression circumradius2;

	/**
	 * Current type of the problem.
	 */
	private ProblemType currentType;

	/**
	 * Triangle type.
	 */
	protected TriangleType triangleType;

	private app.core.math.Variable builder;

	/**
	 * The geometrical figure.
	 */
	Construction figure;

	/**
	 * Half of the isosceles triangle, split along its height.
	 */
	private TriangleSolver heightTriangle;

	/**
	 * Calculates angles from their sine or cosine.
	 */
	private AngleCalculator calculator;

	public enum TriangleType { Undetermined, Equilateral, Isosceles, HalfEquilateral, HalfSquare }

	/**
	 * Calculates the angles of the triangle from the sines of two of them.
	 *
	 * @param angle1 the sine of the first angle
	 * @param angle2 the sine of the second angle
	 */
	public void solveAnglesFromSines(TriangleElement angle1, TriangleElement angle2) {
		// Determine the angles.
		TriangleElement angle = (angle1 == TriangleElement.SineAlpha) ? TriangleElement.Alpha :
				((angle1 == TriangleElement.SineBeta) ? TriangleElement.Beta : TriangleElement.Gamma);			// First angle
		TriangleElement angle2a = (angle2 == TriangleElement.SineAlpha) ? TriangleElement.Alpha :
			((angle2 == TriangleElement.SineBeta) ? TriangleElement.Beta : TriangleElement.Gamma);				// Second angle
		// The remaining angle is the one whose sine is in neither argument; the last branch covers
		// the pair SineBeta and SineGamma. The two arguments are expected to be different sine
		// elements.
		TriangleElement angle3 = (((angle1 == TriangleElement.SineAlpha) && (angle2 == TriangleElement.SineBeta)) ||
			((angle1 == TriangleElement.SineBeta) && (angle2 == TriangleElement.SineAlpha))) ? TriangleElement.Gamma :
			((((angle1 == TriangleElement.SineAlpha) && (angle2 == TriangleElement.SineGamma)) ||
			((angle1 == TriangleElement.SineGamma) && (angle2 == TriangleElement.SineAlpha))) ? TriangleElement.Beta :
			TriangleElement.Alpha); 																			// Remaining angle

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
	public void solveRightRadius(TriangleElement inCircumradius) {
		// Check for a right triangle.
		if ((kind != app.core.math.AngleType.Right) || !(figure instanceof RightTriangle))
			return;
		RightTriangle right = (RightTriangle)figure;

		// Determine element other than the argumentative one.
		TriangleElement element2 = (inCircumradius == TriangleElement.Circumradius) ? TriangleElement.Inradius : TriangleElement.Circumradius;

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
		setRuleInputs(idx, new int[] { element2.ordinal(), TriangleElement.Perimeter.ordinal() });

		// Formulate a solving step.
		solution.add(new app.core.math.Step(right.radiusFormula(idx, value2, perimeter)));

		// Produce the resulting solution equation.
		app.core.math.Expression result;
		// In a right triangle r = (a + b − c)/2 and R = c/2, so P = 2r + 4R. Hence R = (P − 2r)/4
		// and r = (P − 4R)/2. For a 3-4-5 triangle, P = 12 and r = 1 give R = 2.5.
		if (inCircumradius == TriangleElement.Circumradius)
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

	public app.core.math.Expression getCircumradiusValue() {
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
	public void computeCosine2(TriangleElement element) {
		// Find the associated cosine.
		TriangleElement targetDoubleAngle = (element == TriangleElement.Alpha) ? TriangleElement.CosineAlpha :
			((element == TriangleElement.Beta) ? TriangleElement.CosineBeta : TriangleElement.CosineGamma);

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
	public void solveEquilateralRadius(TriangleElement inCircumradius) {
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
		setRuleInputs(inidx, new int[] { TriangleElement.SideA.ordinal() });

		// Calculate the result.
		solution.add(new app.core.math.Step(triangle.radiusFormula(inCircumradius.ordinal(), sideA)));
		app.core.math.Expression resultEq;
		// The inradius factor is half the circumradius factor (1/6 against 1/3), since the
		// inradius of a regular triangle is half its circumradius.
		if (inCircumradius == TriangleElement.Inradius)
			resultEq = app.core.math.Operation.multiply(sideA,app.core.math.Operation.multiply(app.core.math.MathUtil.radical(3L,1L),new app.core.math.Constant(1L,6L)));
		else
			resultEq = app.core.math.Operation.multiply(sideA,app.core.math.Operation.multiply(app.core.math.MathUtil.radical(3L,1L),new app.core.math.Constant(1L,3L)));
		solution.add(new app.core.math.Step(figure.resultEquation(inidx, resultEq)));
		setProperty(inidx, resultEq);
		finishSolution(inidx);
	}

	public app.core.math.Expression getInradiusValue() {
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
	public void solveRightAngleRatio(TriangleElement element1, TriangleElement element2) {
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
	public void solveRightByHeight(TriangleElement element, TriangleElement value, TriangleElement element1, TriangleElement element2) {
		// Check for a right triangle.
		if ((kind != app.core.math.AngleType.Right) || !(figure instanceof RightTriangle))
			return;

		// Analyze the existence of needed values in the construction.
		app.core.math.Expression level = valueAt(element1.ordinal());
		app.core.math.Expression level2 = valueAt(element2.ordinal());
		if ((level == null) || (level2 == null))
			return;

		ConstructionType method = (value == TriangleElement.SideCSegmentToSideA) ? ConstructionType.RightTriangleByHeightAndBeta :
			ConstructionType.RightTriangleByHeightAndAlpha;

		TriangleSolver heightSolver = buildHeightTriangle(value);
		// If no sub-solver exists for this segment, nothing is solved.
		if (heightSolver == null)
			return;

		int el = element.ordinal();
		TriangleElement element4 = mapToRightSide(value, element);
		TriangleElement subtriangleLevel1 = mapToRightSide(value, element1);
		TriangleElement subtriangleLevel2 = mapToRightSide(value, element2);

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
		if ((element == TriangleElement.Alpha) || (element == TriangleElement.Beta) || (element == TriangleElement.Gamma) ||
			(element1 == TriangleElement.Alpha) || (element1 == TriangleElement.Beta) || (element1 == TriangleElement.Gamma) ||
			(element2 == TriangleElement.Alpha) || (element2 == TriangleElement.Beta) || (element2 == TriangleElement.Gamma))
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

	public app.core.math.Expression getPerimeterValue() {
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
		onValueChanged(TriangleElement.CosineAlpha.ordinal(), this.cosineAlpha, temp);
	}

	/**
	 * Calculates an angle on the basis of a tangent function.
	 *
	 * @param element the angle to solve
	 */
	public void solveRightTangent(TriangleElement element) {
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
	public void solveIsoscelesAngle(TriangleElement element) {
		// Check for isosceles triangle type.
		if ((triangleType != TriangleType.Isosceles) || !(figure instanceof IsoscelesTriangleSolver))
			return;
		IsoscelesTriangleSolver triangle = (IsoscelesTriangleSolver)figure;

		TriangleElement angle2a, angle2b;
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
		TriangleElement tElement1 = mapToIsoscelesSide(angle2a);
		TriangleElement tElement2 = mapToIsoscelesSide(angle2b);
		TriangleElement targetResult = mapToIsoscelesSide(element);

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
		if (triangle.getApexAngle() == TriangleElement.Alpha) {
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
		onValueChanged(TriangleElement.CosineBeta.ordinal(), this.cosineBeta, temp);
	}

	/**
	 * Calculates the apex angle of an isosceles triangle from a base angle, or a base angle from the apex angle.
	 *
	 * @param element the angle to solve
	 */
	public void solveIsoscelesBase(TriangleElement element) {
		// Check for isosceles triangle type.
		if ((triangleType != TriangleType.Isosceles) || !(figure instanceof IsoscelesTriangleSolver))
			return;
		IsoscelesTriangleSolver triangle = (IsoscelesTriangleSolver)figure;

		TriangleElement element2 = (element == triangle.getApexAngle()) ? triangle.getBaseAngle() : triangle.getApexAngle();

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
	public void solveSideAndCircumradius(TriangleElement method) {
		// Determine complementary parameter.
		TriangleElement oppositeParameter = (method == TriangleElement.SideA) ? TriangleElement.Alpha :
				((method == TriangleElement.SideB) ? TriangleElement.Beta : TriangleElement.Gamma);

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
		setRuleInputs(idx, new int[] { oppositeParameter.ordinal(), TriangleElement.Circumradius.ordinal() });

		// Check for a second possible value of the opposite angle.
		app.core.math.Expression angle2 = getAngle(oppositeParameter.ordinal());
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
}
