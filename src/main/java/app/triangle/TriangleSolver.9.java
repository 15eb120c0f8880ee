package app.triangle;

import app.text.Messages;
import app.core.FontStyle;
import app.circle.EquationSolver;
import app.core.math.AngleType;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Interval;
import app.core.math.LawOfCosines;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.core.rules.RuleKind;
import app.core.rules.TheoremHint;

/**
 * Each compute method reads its inputs through valueAt and acts only when all are present. It then
 * follows the same order: beginSolution, the formula step, setDependencies, substitution, the
 * result, setProperty, endSolution.
 */
public class TriangleSolver extends TriangleBase {

	public enum TriangleType {
		Undetermined,
		Equilateral,
		Isosceles,
		HalfEquilateral,
		HalfSquare
	}

	private Expression secondAlpha, secondBeta, secondGamma;
	private Expression heightA;
	private Expression inradius;
	private Expression auxiliaryValue, supplementaryValue;

	Construction figure;
	private Variable builder;
	private AngleCalculator calculator;
	protected TriangleType triangleType;
	private AngleType kind;
	private Expression sideA, sideB, sideC;

	private Expression altitudeFactor;

	private Expression sineAlpha;
	private Expression secondSineAlpha, secondSineBeta, secondSineGamma;
	private Expression sideCSegmentToSideA, sideCSegmentToSideB;

	private final ProblemType problemType;

	private ConstructionType primaryMethod;

	/**
	 * Side from the two other sides and the cosine of the angle between them. The cosine falls
	 * back to CosineGamma, but s1 and s2 stay null unless element is a side, so other elements
	 * throw NullPointerException.
	 */
	public void computeCosineSide(TriangleElement element) {
		TriangleElement s1, s2, s3;

		if (element == TriangleElement.SideA)
			s3 = TriangleElement.CosineAlpha;
		else if (element == TriangleElement.SideB)
			s3 = TriangleElement.CosineBeta;
		else
			s3 = TriangleElement.CosineGamma;

		s1 = s2 = null;

		if (element == TriangleElement.SideA) {
			s1 = TriangleElement.SideB;
			s2 = TriangleElement.SideC;
		} else if (element == TriangleElement.SideB) {
			s1 = TriangleElement.SideA;
			s2 = TriangleElement.SideC;
		} else if (element == TriangleElement.SideC) {
			s1 = TriangleElement.SideA;
			s2 = TriangleElement.SideB;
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
	public void computeCosine(TriangleElement element) {
		TriangleElement ae;
		if (element == TriangleElement.CosineAlpha)
			ae = TriangleElement.Alpha;
		else if (element == TriangleElement.CosineBeta)
			ae = TriangleElement.Beta;
		else
			ae = TriangleElement.Gamma;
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
	 * This derives the circumradius, not a sine: R = side / (2·sin) from a side and the sine of
	 * its opposite angle. Side 6 with sine 1/2 gives R = 6. The solution is stored under
	 * Circumradius, not under the given element.
	 */
	public void computeSine(TriangleElement element) {
		TriangleElement angleElement, sideElement;

		sideElement = element;

		if (sideElement == TriangleElement.SideA)
			angleElement = TriangleElement.SineAlpha;
		else if (sideElement == TriangleElement.SideB)
			angleElement = TriangleElement.SineBeta;
		else
			angleElement = TriangleElement.SineGamma;

		Expression sin, side;

		sin = valueAt(angleElement.ordinal());
		side = valueAt(element.ordinal());

		if (sin != null && side != null) {
			int sln = TriangleElement.Circumradius.ordinal();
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

		onValueChanged(TriangleElement.SideCSegmentToSideA.ordinal(), sideCSegmentToSideA, ddd);
	}

	/**
	 * Any element other than HeightA or HeightB uses SideC.
	 */
	public void computeHeight(TriangleElement element) {
		TriangleElement sideElement;
		if (element == TriangleElement.HeightA)
			sideElement = TriangleElement.SideA;
		else if (element == TriangleElement.HeightB)
			sideElement = TriangleElement.SideB;
		else
			sideElement = TriangleElement.SideC;
		Expression side = valueAt(sideElement.ordinal());
		if (area != null && side != null) {
			int sln = element.ordinal();
			beginSolution(sln);

			Solution solution = getSolution(sln);
			solution.addStep(new Step(figure.heightFormula(sln)));
			setDependencies(sln, new int[]{TriangleElement.Area.ordinal(), sideElement.ordinal()});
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
	public void computeSidePerimeter(TriangleElement element) {
		Expression side1, side2;
		TriangleElement s2, s3;

		s2 = s3 = null;

		if (element == TriangleElement.SideA) {
			s2 = TriangleElement.SideB;
			s3 = TriangleElement.SideC;
		} else if (element == TriangleElement.SideB) {
			s2 = TriangleElement.SideA;
			s3 = TriangleElement.SideC;
		} else if (element == TriangleElement.SideC) {
			s2 = TriangleElement.SideA;
			s3 = TriangleElement.SideB;
		}

		int sln;

		side1 = valueAt(s2.ordinal());
		side2 = valueAt(s3.ordinal());

		if (perimeterValue != null && side1 != null && side2 != null) {
			sln = element.ordinal();

			beginSolution(sln);
			Solution solution = getSolution(sln);

			solution.addStep(new Step(figure.sideFromPerimeterFormula(sln)));
			setDependencies(sln, new int[]{TriangleElement.Perimeter.ordinal(), s2.ordinal(), s3.ordinal()});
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
	public void computeRightSide(TriangleElement element) {
		if (kind == AngleType.Right && figure instanceof RightTriangle) {
			RightTriangle rightFigure = (RightTriangle) figure;
			TriangleElement hypotenuseSide = rightFigure.getHypotenuse();
			TriangleElement s1, s2;

			s1 = s2 = null;

			// When element is a leg, s1 is always the hypotenuse and s2 the other leg. When
			// element is the hypotenuse, s1 and s2 are the two legs.
			if (element == TriangleElement.SideA) {
				if (hypotenuseSide == TriangleElement.SideC) {
					s1 = TriangleElement.SideC;
					s2 = TriangleElement.SideB;
				} else {
					s1 = TriangleElement.SideB;
					s2 = TriangleElement.SideC;
				}
			} else if (element == TriangleElement.SideB) {
				if (hypotenuseSide == TriangleElement.SideC) {
					s1 = TriangleElement.SideC;
					s2 = TriangleElement.SideA;
				} else {
					s1 = TriangleElement.SideA;
					s2 = TriangleElement.SideC;
				}
			} else if (element == TriangleElement.SideC) {
				if (hypotenuseSide == TriangleElement.SideB) {
					s1 = TriangleElement.SideB;
					s2 = TriangleElement.SideA;
				} else {
					s1 = TriangleElement.SideA;
					s2 = TriangleElement.SideB;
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

		onValueChanged(TriangleElement.SideCSegmentToSideB.ordinal(), sideCSegmentToSideB, ba);
	}

	public void computeEquilateralHeight2() {
		Solution solution;
		int sln;
		if (triangleType != TriangleType.Equilateral || !(figure instanceof EquilateralTriangle))
			return;
		EquilateralTriangle equilateralFigure = (EquilateralTriangle) figure;

		if (area != null) {
			sln = TriangleElement.HeightA.ordinal();

			beginSolution(sln);

			solution = getSolution(sln);

			solution.addStep(new Step(equilateralFigure.equilateralHeightFormula()));
			setDependencies(sln, new int[]{TriangleElement.Area.ordinal()});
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
	public void computeAngleEquation(TriangleElement elementToSolve, TriangleElement elementIndex) {
		Expression side1, side2, side3, angle;
		TriangleElement s1, s2, s3;
		s1 = s2 = s3 = null;

		if (elementIndex == TriangleElement.Alpha) {
			s1 = TriangleElement.SideA;
			s2 = TriangleElement.SideB;
			s3 = TriangleElement.SideC;
		} else if (elementIndex == TriangleElement.Beta) {
			s1 = TriangleElement.SideB;
			s2 = TriangleElement.SideA;
			s3 = TriangleElement.SideC;
		} else if (elementIndex == TriangleElement.Gamma) {
			s1 = TriangleElement.SideC;
			s2 = TriangleElement.SideA;
			s3 = TriangleElement.SideB;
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
				figure.angleEquationSubstitution(elementIndex.ordinal(), side1, side2, side3, angle, true).toEquation(),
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
		solution.appendSolution((Solution) solver.getSolutions().get(1));

		if (solver.hasSingleSolution())
			s = solver.getSingleSolution();
		else if (solver.hasSolutionSet() && solver.getSolutionSet().isSingle()) {
			s = (Expression) solver.getSolutionSet().getElements().get(0);
		} else {
			// When the solver gives neither one value nor a one-element set, a no-argument
			// Constant becomes the result. Only in this case is a result step added here.
			s = new Constant();
			solution.addStep(new Step(figure.resultFormula(sln, s)));
		}

		this.setProperty(sln, s);

		endSolution(sln);
	}

	/**
	 * Side opposite the s3 angle from the two sides enclosing it. Shows formula, substitution and
	 * evaluation before the result.
	 */
	public void computeLawOfCosines(TriangleElement element) {
		TriangleElement s1, s2, s3;

		s1 = s2 = s3 = null;

		if (element == TriangleElement.SideA) {
			s1 = TriangleElement.SideB;
			s2 = TriangleElement.SideC;
			s3 = TriangleElement.Alpha;
		} else if (element == TriangleElement.SideB) {
			s1 = TriangleElement.SideA;
			s2 = TriangleElement.SideC;
			s3 = TriangleElement.Beta;
		} else if (element == TriangleElement.SideC) {
			s1 = TriangleElement.SideA;
			s2 = TriangleElement.SideB;
			s3 = TriangleElement.Gamma;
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
		if (triangleType == TriangleType.Equilateral && (figure instanceof EquilateralTriangle)) {
			EquilateralTriangle equilateralFigure = (EquilateralTriangle) figure;
			if (perimeterValue != null) {
				Solution solution;
				int sln;

				sln = TriangleElement.SideA.ordinal();
				beginSolution(sln);
				solution = getSolution(sln);
				solution.addStep(new Step(equilateralFigure.equilateralSideFormula()));
				setDependencies(sln, new int[]{TriangleElement.Perimeter.ordinal()});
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

		onValueChanged(TriangleElement.SineAlpha.ordinal(), sineAlpha, previous);
	}

	public void computeRightCircumradius() {
		if (kind == AngleType.Right && figure instanceof RightTriangle) {
			RightTriangle rightFigure = (RightTriangle) figure;
			// Needs both inradius and area; otherwise nothing is written.
			if (inradius != null && area != null) {
				int sln = TriangleElement.Circumradius.ordinal();
				beginSolution(sln);
				Solution solution = getSolution(sln);
				solution.addStep(new Step(rightFigure.rightCircumradiusFormula()));
				setDependencies(sln, new int[]{TriangleElement.Inradius.ordinal(), TriangleElement.Area.ordinal()});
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
	 * held. elementIndex must be a valid TriangleElement ordinal, or values()[elementIndex] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Expression getSecondAngle(int elementIndex) {
		TriangleElement e = TriangleElement.values()[elementIndex];
		switch (e) {
		case Alpha:
			return secondAlpha;

		case Beta:
			return secondBeta;

		case Gamma:
			return secondGamma;

		default:
			return null;
		}
	}

	public void setSideA(Expression sideA) {
		Expression previous = this.sideA;
		this.sideA = sideA;
		onValueChanged(TriangleElement.SideA.ordinal(), this.sideA, previous);
	}

	public void setSideB(Expression sideB) {
		Expression previous = this.sideB;
		this.sideB = sideB;
		onValueChanged(TriangleElement.SideB.ordinal(), this.sideB, previous);
	}

	/**
	 * Returns null for any element other than the three sines, and when no second sine is held.
	 */
	public Expression getSecondSine(int elementIndex) {
		TriangleElement e = TriangleElement.values()[elementIndex];
		switch (e) {
		case SineAlpha:
			return secondSineAlpha;

		case SineBeta:
			return secondSineBeta;

		case SineGamma:
			return secondSineGamma;

		default:
			return null;
		}
	}

	public void setSideC(Expression sideC) {
		Expression previous = this.sideC;
		this.sideC = sideC;
		onValueChanged(TriangleElement.SideC.ordinal(), this.sideC, previous);
	}

	/**
	 * Cosine of an angle from all three sides, where s3 is the side opposite that angle. Any
	 * element other than the three cosines leaves s1 null, and s1.ordinal() throws
	 * NullPointerException.
	 */
	public void computeCosineFromSides(TriangleElement element) {
		TriangleElement s1, s2, s3;

		s1 = null;

		if (element == TriangleElement.CosineAlpha) {
			s1 = TriangleElement.SideB;
			s2 = TriangleElement.SideC;
			s3 = TriangleElement.SideA;
		} else if (element == TriangleElement.CosineBeta) {
			s1 = TriangleElement.SideA;
			s2 = TriangleElement.SideC;
			s3 = TriangleElement.SideB;
		} else if (element == TriangleElement.CosineGamma) {
			s1 = TriangleElement.SideA;
			s2 = TriangleElement.SideB;
			s3 = TriangleElement.SideC;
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
}
