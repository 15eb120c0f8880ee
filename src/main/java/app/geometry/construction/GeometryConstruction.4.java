package app.geometry.construction;

import app.circle.Construction;
import app.circle.Factory0;
import app.circle.Factory1;
import app.circle.Factory2;
import app.circle.GraphItem;
import app.circle.CoordinateKey;
import app.circle.EquationSolver;
import app.circle.LineEquation;
import app.circle.LinearSystemSolver;
import app.core.Buffer;
import app.core.Relation;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.geometry.UnknownSet;
import app.core.Equations;
import app.core.math.ElementKind;
import app.core.math.Expression;
import app.core.math.Operation;
import app.core.math.MathUtil;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.TextBuilder;
import app.core.math.Variable;
import app.text.Messages;

import java.util.ArrayList;

public class GeometryConstruction extends ConstructionBase implements ConstructionListener {

	/**
	 * Computed coordinates, as pairs read by getComputedX/Y: lineC/firstLineB for PointA,
	 * firstLineC/pointBY for PointB, applyInput/circleObject for PointC, figure/lineJ for
	 * Midpoint, lineThree/fourthLineA for PointZ.
	 */
	private Expression lineC;

	private Expression firstLineB;
	private Expression firstLineC;
	private Expression pointBY;
	private Expression applyInput;
	private Expression circleObject;
	private Expression figure;
	private Expression lineJ;
	private Expression lineThree;
	private Expression fourthLineA;
	private PointKind constructionKind;
	/**
	 * Entered coordinates, one x/y pair per point. They may hold variables instead of values.
	 */
	private Expression pointAX;
	private Expression pointAY;
	private Expression pointBX;
	/**
	 * Entered y of PointB. Don't confuse it with pointBY, which holds B's computed y and is read
	 * by getComputedY and getComputedPoint.
	 */
	private Expression pointBY2;
	private Expression pointCX;
	private Expression pointCY;
	private Expression midpointX;
	private Expression midpointY;
	private Expression pointZX;
	private Expression pointZY;
	private final Session constructionMode;
	private final ExpressionBuilder stepBuilder;
	private final ArrayList<Integer> selectedIds;
	private Factory2 vectorU;
	private Construction lineAB;
	private Construction lineAB2;
	private Construction bisectorAB2;
	private Construction bisectorAB;
	private Construction perpendicularLine;
	private Construction parallelLine;
	private Construction lineABReflected;
	private Construction lineAC;
	private Construction currentConstruction;
	private Construction lineAngleBisector;
	private Construction angleBisectorLine;

	private Construction getComputedLine(int index) {
		// An index outside PointKind's ordinals throws here. Kinds with no line give null.
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case BisectorAB:
			return this.bisectorAB2;
		case LineAB:
			return this.lineAB2;
		case LineAC:
			// LineAC is answered by currentConstruction, not by the lineAC field. That field is
			// the one setLine and getLine use.
			return this.currentConstruction;
		case LineAngleBisector:
			return this.angleBisectorLine;
		default:
			return null;
		}
	}

	private GraphItem getComputedPoint(int index) {
		// A computed point exists only when both of its coordinates are set and neither is a
		// variable.
		if (!hasComputedPoint(index)) {
			return null;
		}
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			return new GraphItem(this.lineC, this.firstLineB, null);
		case PointB:
			return new GraphItem(this.firstLineC, this.pointBY, null);
		case PointC:
			return new GraphItem(this.applyInput, this.circleObject, null);
		case Midpoint:
			return new GraphItem(this.figure, this.lineJ, null);
		case PointZ:
			return new GraphItem(this.lineThree, this.fourthLineA, null);
		default:
			return null;
		}
	}

	private Factory2 getVector(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		// VectorU is the only vector held. Every other kind gives null.
		case VectorU:
			return this.vectorU;
		default:
			return null;
		}
	}

	private Expression getComputedX(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			return this.lineC;
		case PointB:
			return this.firstLineC;
		case PointC:
			return this.applyInput;
		case Midpoint:
			return this.figure;
		case PointZ:
			return this.lineThree;
		default:
			return null;
		}
	}

	private Expression getComputedY(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			return this.firstLineB;
		case PointB:
			return this.pointBY;
		case PointC:
			return this.circleObject;
		case Midpoint:
			return this.lineJ;
		case PointZ:
			return this.fourthLineA;
		default:
			return null;
		}
	}

	/**
	 * Registers display names for the two lines, the points A, B and Midpoint, and their
	 * coordinates. These are handed to a new construction in the ReflectPointAboutLine session.
	 */
	private GeometryConstruction createReflectionConstruction() {
		Buffer mode = ExpressionBuilder.createBuffer();
		mode.setName(PointKind.LineAB.ordinal(), LabelFormatter.nameOf(PointKind.LineAB.ordinal()));
		mode.setName(PointKind.BisectorAB.ordinal(), LabelFormatter.nameOf(PointKind.BisectorAB.ordinal()));

		mode.setName(PointKind.PointA.ordinal(), LabelFormatter.nameOf(PointKind.PointA.ordinal()));
		mode.setName(PointKind.PointAX.ordinal(), LabelFormatter.nameOf(PointKind.PointAX.ordinal()));
		mode.setName(PointKind.PointAY.ordinal(), LabelFormatter.nameOf(PointKind.PointAY.ordinal()));

		mode.setName(PointKind.PointB.ordinal(), LabelFormatter.nameOf(PointKind.PointB.ordinal()));
		mode.setName(PointKind.PointBX.ordinal(), LabelFormatter.nameOf(PointKind.PointBX.ordinal()));
		mode.setName(PointKind.PointBY.ordinal(), LabelFormatter.nameOf(PointKind.PointBY.ordinal()));

		mode.setName(PointKind.Midpoint.ordinal(), LabelFormatter.nameOf(PointKind.Midpoint.ordinal()));
		mode.setName(PointKind.MidpointX.ordinal(), LabelFormatter.nameOf(PointKind.MidpointX.ordinal()));
		mode.setName(PointKind.MidpointY.ordinal(), LabelFormatter.nameOf(PointKind.MidpointY.ordinal()));
		return new GeometryConstruction(Session.ReflectPointAboutLine, mode);
	}

	private Factory0 createAngleBetweenVectors() {
		Buffer formats = Factory1.createBuffer(Factory0.Mode.General, false);
		// The factory's angle slot is labelled with the AngleBetweenLines name. The u and v
		// components take the VectorU/VectorV coordinate names.
		formats.setLabel(CoordinateKey.AngleBetweenUAndV.ordinal(),
				LabelFormatter.labelOf(PointKind.AngleBetweenLines.ordinal()));
		formats.setLabel(CoordinateKey.UxCoordinate.ordinal(), LabelFormatter.labelOf(PointKind.VectorUX.ordinal()));
		formats.setLabel(CoordinateKey.UyCoordinate.ordinal(), LabelFormatter.labelOf(PointKind.VectorUY.ordinal()));
		formats.setLabel(CoordinateKey.VxCoordinate.ordinal(), LabelFormatter.labelOf(PointKind.VectorVX.ordinal()));
		formats.setLabel(CoordinateKey.VyCoordinate.ordinal(), LabelFormatter.labelOf(PointKind.VectorVY.ordinal()));
		return new Factory0(Factory0.Mode.General, formats, false);
	}

	private boolean isMidpointOrLineAB(PointKind kind) {
		return kind == PointKind.Midpoint || kind == PointKind.LineAB;
	}

	/**
	 * Clears both the entered and the computed coordinates of the point. Kinds that are not points
	 * are ignored.
	 */
	private void clearPoint(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			this.pointAX = null;
			this.pointAY = null;
			this.lineC = null;
			this.firstLineB = null;
			break;
		case PointB:
			this.pointBX = null;
			this.pointBY2 = null;
			this.firstLineC = null;
			this.pointBY = null;
			break;
		case PointC:
			this.pointCX = null;
			this.pointCY = null;
			this.applyInput = null;
			this.circleObject = null;
			break;
		case Midpoint:
			this.midpointX = null;
			this.midpointY = null;
			this.figure = null;
			this.lineJ = null;
			break;
		case PointZ:
			this.pointZX = null;
			this.pointZY = null;
			this.lineThree = null;
			this.fourthLineA = null;
			break;
		}
	}

	private boolean isVectorX(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case VectorUX:
		case VectorVX:
			return true;
		}
		return false;
	}

	/**
	 * Entered coordinates and lines set through setLine are kept. Only derived results are
	 * dropped.
	 */
	private void clearComputed() {
		this.lineC = null;
		this.firstLineB = null;
		this.firstLineC = null;
		this.pointBY = null;
		this.applyInput = null;
		this.circleObject = null;
		this.figure = null;
		this.lineJ = null;
		this.lineThree = null;
		this.fourthLineA = null;
		// The four computed lines are emptied in place rather than replaced, so getComputedLine
		// keeps returning the same objects. They must already exist, or this throws.
		this.lineAB2.clear();
		this.bisectorAB2.clear();
		this.currentConstruction.clear();
		this.angleBisectorLine.clear();
	}

	private boolean isVectorY(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case VectorUY:
		case VectorVY:
			return true;
		}
		return false;
	}

	// A point counts as given as soon as one of its coordinates is given.
	private void markPointGiven(int pointIndex) {
		// The contains check keeps the point from being added twice.
		if (!this.givenElements.contains(pointIndex)
				&& (this.givenElements.contains(this.stepBuilder.xCoordinateOf(pointIndex))
						|| this.givenElements.contains(this.stepBuilder.yCoordinateOf(pointIndex)))) {
			this.givenElements.add(pointIndex);
		}
	}

	private boolean isPointX(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointAX:
		case PointBX:
		case PointCX:
		case MidpointX:
		case PointZX:
			return true;
		}
		return false;
	}

	private void markPointsGiven() {
		markPointGiven(PointKind.PointA.ordinal());
		markPointGiven(PointKind.PointB.ordinal());
		markPointGiven(PointKind.PointC.ordinal());
		markPointGiven(PointKind.Midpoint.ordinal());
		markPointGiven(PointKind.PointZ.ordinal());
	}

	private boolean isPointY(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointAY:
		case PointBY:
		case PointCY:
		case MidpointY:
		case PointZY:
			return true;
		}
		return false;
	}

	private boolean haveEqualValues(PointKind firstIndex, PointKind secondIndex) {
		Expression firstCoord = getValue(firstIndex.ordinal());
		Expression secondCoord = getValue(secondIndex.ordinal());
		// A missing value on either side gives false, never an exception.
		if (firstCoord != null && secondCoord != null) {
			return MathUtil.areEqual(firstCoord.getValue(), secondCoord.getValue());
		}
		return false;
	}

	// True when at least one entered coordinate of the point is a concrete value.
	private boolean hasPoint(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		// A point is false only when both coordinates are null or variables. One concrete
		// coordinate is enough.
		case PointA:
			return !((this.pointAX == null || Variable.isVariable(this.pointAX))
					&& (this.pointAY == null || Variable.isVariable(this.pointAY)));
		case PointB:
			return !((this.pointBX == null || Variable.isVariable(this.pointBX))
					&& (this.pointBY2 == null || Variable.isVariable(this.pointBY2)));
		case PointC:
			return !((this.pointCX == null || Variable.isVariable(this.pointCX))
					&& (this.pointCY == null || Variable.isVariable(this.pointCY)));
		case Midpoint:
			return !((this.midpointX == null || Variable.isVariable(this.midpointX))
					&& (this.midpointY == null || Variable.isVariable(this.midpointY)));
		case PointZ:
			return !((this.pointZX == null || Variable.isVariable(this.pointZX))
					&& (this.pointZY == null || Variable.isVariable(this.pointZY)));
		}
		return false;
	}

	private boolean isInputElement(PointKind kind) {
		if (hasValue(kind.ordinal()) && !isPointX(kind.ordinal()) && !isPointY(kind.ordinal())
				&& !isVectorX(kind.ordinal()) && !isVectorY(kind.ordinal())) {
			// Among valued elements, the construction's own kind and Midpoint/LineAB are excluded
			// from input.
			if ((this.constructionKind == null || kind != this.constructionKind) && !isMidpointOrLineAB(kind)) {
				return true;
			}
		}
		// Coordinates and vector components never count as input through the first branch. They
		// count only when the point or vector they belong to is sought.
		return (isPointX(kind.ordinal()) || isPointY(kind.ordinal()))
				&& this.soughtElements.contains(this.stepBuilder.pointOf(kind.ordinal()))
				|| (isVectorX(kind.ordinal()) || isVectorY(kind.ordinal()))
						&& this.soughtElements.contains(this.stepBuilder.vectorOf(kind.ordinal()));
	}

	private boolean hasComputedPoint(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			return this.lineC != null && this.firstLineB != null && !Variable.isVariable(this.lineC)
					&& !Variable.isVariable(this.firstLineB);
		case PointB:
			return this.firstLineC != null && this.pointBY != null && !Variable.isVariable(this.firstLineC)
					&& !Variable.isVariable(this.pointBY);
		case PointC:
			return this.applyInput != null && this.circleObject != null && !Variable.isVariable(this.applyInput)
					&& !Variable.isVariable(this.circleObject);
		case Midpoint:
			return this.figure != null && this.lineJ != null && !Variable.isVariable(this.figure)
					&& !Variable.isVariable(this.lineJ);
		case PointZ:
			return this.lineThree != null && this.fourthLineA != null && !Variable.isVariable(this.lineThree)
					&& !Variable.isVariable(this.fourthLineA);
		}
		return false;
	}

	public static String titleOf(Session mode) {
		switch (mode) {
		case Segment:
			return Messages.get("Odcinek");
		case TwoPoints:
			return Messages.get("Dwa punkty");
		case DistanceFromPointToLine:
			return Messages.get("Odleg\u0142o\u015b\u0107 punktu od prostej");
		case TwoLines:
			return Messages.get("Dwie proste");
		}
		// Sessions other than the four listed have no title, so getTitle can return null.
		return null;
	}

	/**
	 * Kinds without a line slot are ignored silently.
	 */
	private void setLine(int index, Construction line) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case BisectorAB:
			this.bisectorAB = line;
			break;
		case PerpendicularLineAB:
			this.perpendicularLine = line;
			break;
		case ParallelLineAB:
			this.parallelLine = line;
			break;
		case LineAB:
			this.lineAB = line;
			break;
		case LineABReflected:
			this.lineABReflected = line;
			break;
		case LineAC:
			this.lineAC = line;
			break;
		case LineAngleBisector:
			this.lineAngleBisector = line;
			break;
		}
	}

	private Construction getLine(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case BisectorAB:
			return this.bisectorAB;
		case PerpendicularLineAB:
			return this.perpendicularLine;
		case ParallelLineAB:
			return this.parallelLine;
		case LineAB:
			return this.lineAB;
		case LineABReflected:
			return this.lineABReflected;
		case LineAC:
			return this.lineAC;
		case LineAngleBisector:
			return this.lineAngleBisector;
		}
		return null;
	}

	private LinearSystemSolver solveSystem(PointKind target, Construction eq1, Construction eq2, boolean logIntro) {
		if (logIntro) {
			// The unknowns are passed as null only because showIntro is true. With showIntro
			// false, describeSystem reads unknownX.ordinal() and unknownY.ordinal() and would
			// throw on null.
			this.describeSystem(target, eq1, eq2, true, (PointKind) null, (PointKind) null);
		}

		// Each equation is passed as its left and right side and solved by elimination. The caller
		// reads the result from the returned solver.
		LinearSystemSolver solver = new LinearSystemSolver(false);
		solver.setVerbose(false);
		solver.setLeftSideEquation1(eq1.getLeft());
		solver.setRightSideEquation1(eq1.getRight());
		solver.setLeftSideEquation2(eq2.getLeft());
		solver.setRightSideEquation2(eq2.getRight());
		solver.solveByElimination();
		return solver;
	}

	private void describeSystem(PointKind target, Construction eq1, Construction eq2, boolean showIntro,
			PointKind unknownX, PointKind unknownY) {
		int index = target.ordinal();
		// Moves everything to one side and checks for "y". The flag passed to the solver is true
		// only when the equation has no y.
		boolean e1 = Equations.containsVariable(Operation.difference(eq1.getLeft(), eq1.getRight()), "y");
		EquationSolver solver1 = EquationSolver.ofEquation(eq1.getLeft(), eq1.getRight(), !e1);
		ArrayList<Solution> sols1 = solver1.getSolutions();
		// Uses the solver's second solution, so the solver must return at least two. Only that one
		// is labelled, highlighted and added to the steps.
		Solution sol1 = sols1.get(1);
		// With an intro the rows read "Równanie I" and "II". Otherwise each row takes the
		// registered name of its unknown.
		if (showIntro) {
			sol1.getRow(0).setLabel(Messages.get("R\u00f3wnanie") + " I");
		} else {
			sol1.getRow(0).setLabel(this.elementNames.get(unknownX.ordinal()));
		}
		Relation linkRel;
		new Construction(new Variable(solver1.getUnknown().getName(), solver1.getUnknown().getAliases()),
				solver1.getResult(), linkRel = Relation.Equal);
		sols1.get(1).getStyle().setHighlighted(true);
		this.stepsOf(index).addSolution(sols1.get(1));

		boolean e2 = Equations.containsVariable(Operation.difference(eq2.getLeft(), eq2.getRight()), "y");
		EquationSolver solver2 = EquationSolver.ofEquation(eq2.getLeft(), eq2.getRight(), !e2);
		ArrayList<Solution> sols2 = solver2.getSolutions();
		Solution sol2 = sols2.get(1);
		if (showIntro) {
			sol2.getRow(0).setLabel(Messages.get("R\u00f3wnanie") + " II");
		} else {
			sol2.getRow(0).setLabel(this.elementNames.get(unknownY.ordinal()));
		}
		new Construction(new Variable(solver2.getUnknown().getName(), solver2.getUnknown().getAliases()),
				solver2.getResult(), linkRel);
		sols2.get(1).getStyle().setHighlighted(true);
		this.stepsOf(index).addSolution(sols2.get(1));
	}

	private Construction solveFor(Expression slope, Variable xVar, Variable yVar) {
		// The resulting construction is xVar = right side of the line built from slope and yVar.
		LineEquation line = new LineEquation(slope, yVar);
		line.update();
		return new Construction(xVar, line.getRightSide(), Relation.Equal);
	}

	private void computeIntercept(int pointKindIndex, LineEquation equation, Expression pointX, Expression pointY,
			PointKind pointKind, PointKind xKind, PointKind yKind) {
		// b is the only unknown in the substituted equation. The solver is pinned to it
		// explicitly.
		Variable bVar = new Variable("b", new String[] { "b" });
		this.addDescription(pointKindIndex,
				new TextBuilder().format(Messages.get("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s oraz wsp\u00f3\u0142czynnik kierunkowy i obliczamy %s"),
						LabelFormatter.nameOf(yKind.ordinal()), new String[] { bVar.getSymbol() }));
		Buffer bLinearForm = new Buffer();
		bLinearForm.set(0, bVar.toTerm());
		UnknownSet linearEq = new UnknownSet(bLinearForm);
		EquationSolver solver = EquationSolver.ofExpression(this.stepBuilder.substitutePoint(pointKind.ordinal(),
				xKind.ordinal(), equation.getSlope(), bVar, pointX, pointY).f(), linearEq);
		solver.setUnknown(bLinearForm.get(0));
		ArrayList<Solution> sols = solver.getSolutions();
		this.stepsOf(pointKindIndex).addSolution(sols.get(1));
		// The substitution step is recorded even when no b is found. The line is stored and the
		// result step is added only when the solver reports success.
		if (solver.isSolved()) {
			// The intercept is set first, then update and normalize. The right side is read only
			// after them, so the stored line y = ... uses the new b.
			equation.setIntercept(solver.getResult());
			equation.update();
			equation.normalize();
			Construction linkedLine = new Construction(new Variable("y"), equation.getRightSide(), Relation.Equal);
			this.setLine(pointKindIndex, linkedLine);
			this.stepsOf(pointKindIndex).addStep(new Step(
					this.stepBuilder.equation(linkedLine.getLeft().toTerm(), linkedLine.getRight().toTerm()),
					ElementKind.Result));
		}
	}

	private GraphItem getPoint(int index) {
		// A point may still carry one null or variable coordinate here, since hasPoint needs just
		// one concrete value.
		if (!hasPoint(index)) {
			return null;
		}
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			return new GraphItem(this.pointAX, this.pointAY);
		case PointB:
			return new GraphItem(this.pointBX, this.pointBY2);
		case PointC:
			return new GraphItem(this.pointCX, this.pointCY);
		case Midpoint:
			return new GraphItem(this.midpointX, this.midpointY);
		case PointZ:
			return new GraphItem(this.pointZX, this.pointZY);
		default:
			return null;
		}
	}

	@Override
	public String getTitle() {
		return titleOf(this.constructionMode);
	}
}
