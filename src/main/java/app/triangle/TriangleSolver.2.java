package app.triangle;

import app.core.Assignment;
import app.core.Buffer;
import app.core.ErrorMessage;
import app.core.math.AngleType;
import app.core.math.Bounds;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.text.Messages;

public class TriangleSolver extends TriangleBase {

	protected TriangleType triangleType;
	private Expression sideA2;
	private Expression betaAngle2;
	private AngleType kind;
	private Expression circumradius2;
	private Expression sideC;
	private Expression heightA;
	Figure figure;
	private AngleCalculator calculator;

	public enum TriangleType {
		Undetermined, Equilateral, Isosceles, HalfEquilateral, HalfSquare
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
				Format.ref(quantity3.ordinal()));
		C1Buff.put(Quantity.SideC.ordinal(),
				Format.ref(quantity.ordinal()));
		TriangleSolver solver = new TriangleSolver(
				RuleSet.RightTriangle, C1Buff);
		solver.setSolver(RuleSet.Triangle);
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
				Format.ref(quantity.ordinal()));
		calculator.getBuffer().put(AngleUnit.Sine.ordinal(),
				Format.ref(quantiy.ordinal()));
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
}
