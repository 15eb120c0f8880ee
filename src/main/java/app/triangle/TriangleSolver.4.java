package app.triangle;

import java.util.ArrayList;

import app.text.Messages;
import app.core.math.AngleType;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Operation.Operator;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;

/**
 * Works out which relation yields each unknown triangle quantity from the given and derived ones
 * and records it. Quantities are held as Quantity ordinals in integer lists.
 */
public class TriangleSolver extends TriangleBase {
	public static enum TriangleType {
		Undetermined, Equilateral, Isosceles, HalfEquilateral, HalfSquare
	};

	Figure figure;
	Figure alternateShape;
	protected TriangleType triangleType;
	private AngleType kind;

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
				solveAnglePair(s, Quantity.SineBeta);
				addDerived(Quantity.Beta.ordinal());
				addDerived(Quantity.Gamma.ordinal());
				return true;
			}
			if (_g.contains(s.ordinal())
					&& _g.contains(Quantity.SineGamma.ordinal())) {
				solveAnglePair(s, Quantity.SineGamma);
				addDerived(Quantity.Beta.ordinal());
				addDerived(Quantity.Gamma.ordinal());
				return true;
			}
			if (_g.contains(Quantity.SineBeta.ordinal())
					&& _g.contains(Quantity.SineGamma.ordinal())) {
				solveAnglePair(Quantity.SineBeta, Quantity.SineGamma);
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
			if (_g.contains(Quantity.SineBeta.ordinal())) {
				solveSine(q);
				return true;
			} else if (_g.contains(Quantity.SineBeta.ordinal())
					&& _g.contains(Quantity.Alpha.ordinal())) {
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
				computeSine(Quantity.SideA);
				return true;
			} else if (_g.contains(Quantity.Alpha.ordinal())
					&& _g.contains(Quantity.SideA.ordinal())) {
				solveFromAngle(Quantity.SideA);
				return true;
			} else if (_g.contains(Quantity.SineBeta.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())) {
				computeSine(Quantity.SideB);
				return true;
			} else if (_g.contains(Quantity.Beta.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())) {
				solveFromAngle(Quantity.SideB);
				return true;
			} else if (_g.contains(Quantity.SineGamma.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())) {
				computeSine(Quantity.SideC);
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
				describeCircumradiusArea();
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.Gamma.ordinal())) {
				describeSineArea(Quantity.Gamma);
				return true;
			} else if (_g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.SideB.ordinal())
					&& _g.contains(Quantity.Alpha.ordinal())) {
				describeSineArea(Quantity.Alpha);
				return true;
			} else if (_g.contains(Quantity.SideA.ordinal())
					&& _g.contains(Quantity.SideC.ordinal())
					&& _g.contains(Quantity.Beta.ordinal())) {
				describeSineArea(Quantity.Beta);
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
				computeCosineOfAngle(q);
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
				computeCosineOfAngle(q);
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
				computeCosineOfAngle(q);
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
			a.setValue(Format.of(figure.sideA().ordinal()));
			Variable b = new Variable("b");
			b.setValue(Format.of(figure.sideB().ordinal()));
			Variable c = new Variable("c");
			c.setValue(Format.of(figure.sideC().ordinal()));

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
}
