package app.triangle;

import app.core.math.AngleType;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.LawOfCosines;
import app.core.math.Operation;
import app.core.math.Operation.Operator;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.core.rules.Equation;
import app.core.rules.EquationFactory;
import app.core.rules.RuleKind;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Solves triangle quantities keyed by Quantity ordinal. Each compute method follows one order:
 * resetSolution, formula steps, setPrerequisites, value steps, then markComputed. It returns
 * without touching anything when a required input is still null.
 */
public class TriangleSolver extends TriangleBase {

	public enum TriangleType {
		Undetermined, Equilateral, Isosceles, HalfEquilateral, HalfSquare
	}

	private Expression gammaAngle2;
	private Expression altitudeFactor;
	private Variable builder;
	private TriangleSolver heightTriangle;
	private Expression sideB;
	private Expression sideA;
	private Expression medianB;
	private Expression medianA;
	private AngleType kind;
	protected TriangleType triangleType;
	private Expression heightC;
	private Expression heightB;
	private Expression heightA;
	private Expression inradius;
	private Expression circumradius;
	private Expression circumradius2;

	private Quantity focus;

	Figure figure;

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
		ensureHeightTriangle();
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

		dd.addStep(new Step(this.figure.areaFormulaWith(t.ordinal(), b, e)));

		// Area is base·height/2. With side 6 and height 4 this gives 12.
		area = ( Operation.product( Operation.product(b,e),  new Constant(new Fraction(1,2) ) )   );

		dd.addStep(new Step(this.figure.assignment(Quantity.Area.ordinal(), area)));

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

}
