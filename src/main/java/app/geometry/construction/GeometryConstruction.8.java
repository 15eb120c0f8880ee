package app.geometry.construction;

import app.circle.Construction;
import app.circle.EquationSolver;
import app.circle.LinearSystemSolver;
import app.circle.ResultIndex;
import app.circle.TranslationVector;
import app.core.Assignment;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.FontStyle;
import app.core.Relation;
import app.core.SolverOptions;
import app.core.math.Constant;
import app.core.math.ElementKind;
import app.core.Equations;
import app.core.math.Expression;
import app.core.math.StepDescription;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.TextBuilder;
import app.core.math.Variable;
import app.core.rules.RuleFactory;
import app.core.rules.RuleKind;
import app.text.Messages;

import java.util.ArrayList;

public class GeometryConstruction extends ConstructionBase implements ConstructionListener {
	private Expression lineC;
	private Expression circleObject;
	private Expression applyInput;
	private Expression lineN;
	private Expression pointAX;
	private Expression pointAY;
	private Expression pointBX;
	private Expression pointBY;
	private Expression pointCX;
	private Expression pointCY;
	private Expression midpointX;
	private Expression midpointY;
	private Expression pointZX;
	private Expression pointZY;

	private final ConstructionChecker checker = new ConstructionChecker();
	private final ExpressionBuilder stepBuilder;

	private TranslationVector vectorU;

	private Construction angleBisectorLine;

	public void transformPoint(PointKind source, PointKind result, PointKind a, PointKind op)
	{
		// When the source is the result itself, the point is moved back by the vector.
		PointKind inputPoint = source == result ? a : result;
		TranslationVector vector = getVector(op.ordinal());
		
		// Nothing is recorded when the input point is incomplete or the vector is missing or
		// undefined.
		if (!isInputComplete(inputPoint.ordinal()) || vector == null || !vector.isDefined(true))
			return;
		Expression ax = pointXOf(inputPoint.ordinal());
		Expression ay = pointYOf(inputPoint.ordinal());

		int step = source.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);

		solution.addStep(new Step(stepBuilder.translationHeader(step, op.ordinal(), result.ordinal(), a.ordinal())));
		setDependencies(step, new int[] { op.ordinal(), inputPoint.ordinal() });
		solution.addStep(new Step(stepBuilder.translationFormula(step, op.ordinal(), result.ordinal(), a.ordinal(), vector.dx(), vector.dy(), ax, ay)));

		Expression nx = source == result ? Operation.subtract(ax, vector.dx()) : Operation.add(ax, vector.dx());
		Expression ny = source == result ? Operation.subtract(ay, vector.dy()) : Operation.add(ay, vector.dy());
		
		setPointValue(stepBuilder.xIndexOf(step), nx);
		setPointValue(stepBuilder.yIndexOf(step), ny);

		solution.addStep(new Step(stepBuilder.pointResult(step, nx, ny), ElementKind.Result));
		endStep(step);
	}
	
	protected Expression pointXOf(int paramInt) {
		// An index outside PointKind throws ArrayIndexOutOfBoundsException. Kinds other than the
		// five points return null, so callers check input completeness first.
		PointKind kind = PointKind.values()[paramInt];
		switch (kind) {
		case PointA:
			return pointAX;
		case PointB:
			return pointBX;
		case PointC:
			return pointCX;
		case Midpoint:
			return midpointX;
		case PointZ:
			return pointZX;
		default:
			return null;
		}
	}
	
	public void projectOntoLine(PointKind source, PointKind result, PointKind a) {
		Construction m = getConstraint(result.ordinal());

		if ((m == null) || (!m.isComplete()) || (!isInputComplete(a.ordinal())))
			return;
		
		Expression i = pointXOf(a.ordinal());
		Expression j = pointYOf(a.ordinal());

		// The projection is built only when the point already lies on the line, so the result
		// always has the input point's coordinates.
		if (!checker.containsPoint(m, i, j))
			return;
		
		int step = source.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);

		// The solver works on copies of both sides, so the stored constraint keeps its own
		// expression objects.
		Construction m1 = new Construction(m.left().clone(), m.right().clone(), m.relation());
		Expression mExpr = Operation.subtract(m1.left(), m1.right());

		boolean isVerticalLine = Equations.containsVariable(mExpr, "y");
		Equations.containsVariable(mExpr, "x");

		// The flag passed to solveFor is false exactly when y appears in the line expression.
		EquationSolver solver = EquationSolver.solveFor(m1.left(), m1.right(), !isVerticalLine);
		ArrayList<Solution> solutions = solver.getSolutions();
		Construction m2 = new Construction(new Variable(solver.variable().name(), solver.variable().subscripts()), solver.getSolvedValue(), Relation.Equal);

		setDependencies(step, new int[] { result.ordinal(), a.ordinal() });
		// This expects at least two solutions from the solver; the steps of the second are the
		// ones shown and referenced to the line.
		solutions.get(1).stepAt(0).setReference(references.get(result.ordinal()));

		solution.appendSteps(solutions.get(1));

		addProjectionSteps(step, result, a, m2, i, j);

		// Clones keep the stored result from sharing objects with the input point's coordinates.
		Expression ii = i.clone();
		Expression jj = j.clone();

		setPointValue(stepBuilder.xIndexOf(step), ii);
		setPointValue(stepBuilder.yIndexOf(step), jj);

		StepDescription comment = new TextBuilder().
				format(Messages.translate("Punkt należy do prostej, więc punkt przekształcony ma takie same współrzędne jak %s"),
						new String[][] { LabelFormatter.labelsOf(a.ordinal()) });
		
		solution.addStep(new Step(stepBuilder.pointResult(step, ii, jj), 0, 0,
				FontStyle.NormalBold, -1, comment, null, false, ElementKind.Result));
		endStep(step);
	}

	public void checkPointOnLine(PointKind source, PointKind result, PointKind a)
	{
		Construction mConstraint = getConstraint(a.ordinal());

		// Here result is the point being tested and a is the line.
		if (!checker.isLine(mConstraint) || !isInputComplete(result.ordinal())) return;

		Expression ix = pointXOf(result.ordinal());
		Expression iy = pointYOf(result.ordinal());
		
		int step = source.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);
		
		stepBuilder.registerLine(a.ordinal());
		
		setDependencies(step, new int[] { a.ordinal(), result.ordinal() });

		Expression i2 = mConstraint.left().clone();
		Expression j2 = mConstraint.right().clone();

		solution.addStep(new Step(stepBuilder
				.equation(i2.toElement(), j2.toElement()), references.get(Integer.valueOf(a.ordinal()))));

		StepDescription comment = new TextBuilder().
				format(Messages.translate("Wstawiamy do równania współrzędne punktu %s"),
					new String[][] { LabelFormatter.labelsOf(result.ordinal()) });

		// x is replaced before y, each with its own clone, so the point's stored coordinates are
		// never shared with the equation.
		Expression i3 = i2.substitute("x", ix.clone()).substitute("y", iy.clone());
		Expression j3 = j2.substitute("x", ix.clone()).substitute("y", iy.clone());

		// The raw substitution is shown before simplifying, so both forms appear in the solution.
		solution.addStep(new Step(stepBuilder.equation(i3.toElement(), j3.toElement()), comment));

		i3.simplify(); j3.simplify();

		Variable result2;
		// The sides are compared by numeric value, not by their written form.
		if (MathUtil.valuesEqual(i3.getValue(), j3.getValue())) {
			solution.addStep(new Step(stepBuilder.equation(i3.toElement(), j3.toElement())));
			result2 = new Variable("sl", new String[] {
					Messages.translate("Punkt leży na prostej") });
		}
		else
		{
			solution.addStep(new Step(stepBuilder.relation(i3.toElement(), j3, null, false, Relation.NotEqual)));
			result2 = new Variable("sl", new String[] {
					Messages.translate("Punkt leży poza prostą") });
		}
		
		// The verdict is stored as a text variable at the step index itself, not at separate x and
		// y indices.
		setPointValue(step, result2);
		solution.addStep(new Step(result2.toElement()));
		endStep(step);
	}
	
	protected Expression pointYOf(int paramInt) {
		PointKind kind = PointKind.values()[paramInt];
		switch (kind) {
		case PointA:
			return pointAY;
		case PointB:
			return pointBY;
		case PointC:
			return pointCY;
		case Midpoint:
			return midpointY;
		case PointZ:
			return pointZY;
		default:
			return null;
		}
	}

	public void lengthOfSegment(PointKind pa, PointKind pb, PointKind line) {
		Construction mConstraint = getConstraint(line.ordinal());
		Expression lengthExpr = getQuantity(PointKind.LengthAB.ordinal());
		PointKind midpointPoint = PointKind.Midpoint;

		if ((!checker.isLine(mConstraint)) || (!isInputComplete(midpointPoint.ordinal())) || (lengthExpr == null)) {
			return;
		}

		Expression i;
		Expression j;
		Expression k;
		Expression l;
		
		// For PointA the unknown point (x, y) comes first in the distance formula and the midpoint
		// second. Otherwise the order is reversed, which only changes how the formula is shown.
		if (pa == PointKind.PointA) {
			i = new Variable("x");
			j = new Variable("y");
			k = pointXOf(midpointPoint.ordinal());
			l = pointYOf(midpointPoint.ordinal());
		}
		else {
			i = pointXOf(midpointPoint.ordinal());
			j = pointYOf(midpointPoint.ordinal());
			k = new Variable("x");
			l = new Variable("y");
		}

		int step = pa.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);

		setDependencies(step, new int[] { line.ordinal(), midpointPoint.ordinal(), PointKind.LengthAB.ordinal() });

		Expression mExpr = Operation.subtract(mConstraint.left(), mConstraint.right());
		boolean isVerticalLine = Equations.containsVariable(mExpr, "y");

		// A constraint with both x and y is first solved for one variable so it can be
		// substituted. One with a single variable, such as x = 3, is shown and used as it stands.
		if (mConstraint.containsVariables("x", "y")) {
			EquationSolver solver = EquationSolver.solveFor(
					mConstraint.left(), mConstraint.right(), !isVerticalLine);
			ArrayList<Solution> solutions = solver.getSolutions();

			solutions.get(1).stepAt(0).setReference(references.get(line.ordinal()));

			mConstraint = new Construction(new Variable(solver.variable().name(), solver
					.variable().subscripts()), solver.getSolvedValue(), Relation.Equal);

			solution.appendSteps(solutions.get(1));
		} else {
			solution.appendStep(new Step(stepBuilder.equation(
					mConstraint.left().toElement(), mConstraint.right().toElement())));

			addReference(step, references.get(line.ordinal()));
		}

		solution.appendStep(new Step(stepBuilder.halfLengthNote()));
		solution.appendStep(new Step(stepBuilder.lengthStatement(lengthExpr)));

		// The midpoint lies at half the segment's length from either end.
		Expression result = Operation.multiply(
				lengthExpr, new Constant(1L, 2L));

		// Example: a segment of length 10 puts the midpoint at distance 5 from each end.
		solution.appendStep(new Step(stepBuilder.quantityValue(
				PointKind.LengthAS.ordinal(), result)));

		solution.appendStep(new Step(stepBuilder.distanceEquation(
				pa.ordinal(), midpointPoint.ordinal(), null, null, null, null, null, false)));
		
		solution.stepAt(solution.size() - 1).setReference(RuleFactory.create(RuleKind.DistanceBeetweenTwoPoints));
		
		solution.appendStep(new Step(stepBuilder.distanceEquation(
				pa.ordinal(), midpointPoint.ordinal(), i, j, k, l, result, false)));

		StepDescription comment = new TextBuilder().
				format(Messages.translate("Wstawiamy do równania współrzędne punktu %s i długość odcinka"),
						new String[][] { LabelFormatter.labelsOf(midpointPoint.ordinal()) });

		solution.stepAt(solution.size() - 1).setComment(comment);
		solution.stepAt(solution.size() - 1).setHint(Messages.translate("Rozwiązujemy układ równań"));

		// The line equation and the distance equation form a system solved by substitution. Its
		// first solution goes to pa, and a second one, if any, goes to pb.
		EquationSolver systemSol = EquationSolver.fromEquation(stepBuilder.distanceEquationOf(i, j, k, l, result, false).toExpression(), new SolverOptions());
		LinearSystemSolver sys = new LinearSystemSolver(false);
		sys.setShowSteps(false);
		sys.setLeft1(mConstraint.left());
		sys.setRight1(mConstraint.right());
		sys.setLeft2(systemSol.leftSide());
		sys.setRight2(systemSol.rightSide());

		sys.solve();

		Solution solSys = sys.buildSolution(LinearSystemSolver.Method.BySubstitution.id());

		solution.appendSolution(solSys);

		Expression xx = null;
		Expression yy = null;
		Expression xx2 = null;
		Expression yy2 = null;

		if (sys.hasSolution()) {
			xx = sys.firstX();
			yy = sys.firstY();
			setPointValue(stepBuilder.xIndexOf(step), xx);
			setPointValue(stepBuilder.yIndexOf(step), yy);
			if (sys.hasSecondSolution()) {
				xx2 = sys.resultAt(ResultIndex.ResultX.ordinal());
				yy2 = sys.resultAt(ResultIndex.ResultY.ordinal());
				setPointValue(stepBuilder.xIndexOf(pb.ordinal()), xx2);
				setPointValue(stepBuilder.yIndexOf(pb.ordinal()), yy2);
			}
		}

		solution.addStep(new Step(stepBuilder.pointResult(step, xx, yy), ElementKind.Result));
		if (xx2 != null)
			solution.addStep(new Step(stepBuilder.pointResult(pb.ordinal(), xx2, yy2), ElementKind.Result));

		endStep(step);

		// The second point shares the same solution.
		step = pb.ordinal();
		beginStep(step);

		solutionOf(step).appendSolution(solutionOf(pa.ordinal()));
		endStep(step);
	}
	
	public void checkCollinear(PointKind source, PointKind result, PointKind a, PointKind b) {
		if ((!isInputComplete(b.ordinal())) || (!isInputComplete(result.ordinal())) || (!isInputComplete(a.ordinal()))) {
			return;
		}

		Expression ax = pointXOf(result.ordinal());
		Expression ay = pointYOf(result.ordinal());
		Expression riX = pointXOf(a.ordinal());
		Expression riY = pointYOf(a.ordinal());
		Expression piX = pointXOf(b.ordinal());
		Expression piY = pointYOf(b.ordinal());

		int step = source.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);

		setDependencies(step, new int[] { result.ordinal(), a.ordinal(), b.ordinal() });

		StepDescription comment = new TextBuilder().
				format(Messages.translate("Wyznaczamy równanie prostej przechodzącej przez punkty %s i %s, a następnie wstawiamy do równania współrzędne punktu %s"),
						LabelFormatter.labelsOf(result.ordinal()), LabelFormatter.labelsOf(a.ordinal()), LabelFormatter.labelsOf(b.ordinal()));

		setStepComment(step, comment);

		// The line is built through result and a, and then b is tested against it, as in
		// checkPointOnLine.
		Construction lineObject = lineThroughTwoPoints(step, result.ordinal(), a.ordinal(), ax, ay, riX, riY);

		comment = new TextBuilder().
				format(Messages.translate("Wstawiamy do równania współrzędne punktu %s"),
						new String[][] { LabelFormatter.labelsOf(b.ordinal()) });

		Expression i3 = lineObject.left().clone();
		Expression j3 = lineObject.right().clone();

		Expression i4 = i3.substitute("x", piX.clone()).substitute("y", piY.clone());
		Expression j4 = j3.substitute("x", piX.clone()).substitute("y", piY.clone());

		solution.addStep(new Step(stepBuilder.equation(i4.toElement(), j4.toElement()), comment));

		i4.simplify(); j4.simplify();

		Variable result2;
		// Equal values mean b satisfies the line's equation, so the three points are collinear.
		if (MathUtil.valuesEqual(i4.getValue(), j4.getValue()))
		{
			solution.addStep(new Step(stepBuilder.equation(i4.toElement(), j4.toElement())));
			result2 = new Variable("sl", new String[] {
					Messages.translate("Punkty są współliniowe") });
		}
		else
		{
			solution.addStep(new Step(stepBuilder.relation(i4.toElement(), j4, null, false, Relation.NotEqual)));
			result2 = new Variable("sl", new String[] {
					Messages.translate("Punkty nie są współliniowe") });
		}

		setPointValue(step, result2);
		
		solution.addStep(new Step(result2.toElement()));
		endStep(step);
	}

	public void constructVectorSum(PointKind source, PointKind result, PointKind a) {
		Expression m1 = getQuantity(result.ordinal());
		Expression m2 = getQuantity(a.ordinal());

		if ((m1 == null) || (m2 == null)) {
			return;
		}

		// The steps are kept under a derived index, while the value is stored under source's own
		// index.
		int step = stepBuilder.vectorSumIndex(source.ordinal());
		beginStep(step);
		Solution solution = solutionOf(step);

		solution.addStep(new Step(stepBuilder.vectorSumHeader(source.ordinal(), result.ordinal(), a.ordinal()))); 

		linkDependencies(step, new int[] { result.ordinal(), a.ordinal() }, true);

		solution.addStep(new Step(stepBuilder.vectorSumFormula(source.ordinal(), result.ordinal(), a.ordinal(), m1, m2)));

		// Example: m1 = 3 and m2 = 8 give 5.
		Expression result2 = Operation.subtract(m2, m1);

		setPointValue(source.ordinal(), result2);

		solution.addStep(new Step(stepBuilder.quantityValue(source.ordinal(), result2), ElementKind.Result));

		endStep(step);
	}

	public void constructVectorDifference(PointKind source, PointKind result, PointKind a) {
		if ((!isInputComplete(result.ordinal())) || (!isInputComplete(a.ordinal()))) {
			return;
		}

		Expression ax = pointXOf(result.ordinal());
		Expression ay = pointYOf(result.ordinal());
		Expression bx = pointXOf(a.ordinal());
		Expression by = pointYOf(a.ordinal());

		int step = source.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);

		solution.addStep(new Step(stepBuilder.vectorHeader(step, result.ordinal(), a.ordinal())));

		setDependencies(step, new int[] { result.ordinal(), a.ordinal() });

		solution.addStep(new Step(stepBuilder.vectorFormula(step, result.ordinal(), a.ordinal(), ax, ay, bx, by)));

		// The vector runs from result to a. For example A(1, 2) and B(4, 6) give [3, 4].
		Expression dx = Operation.subtract(bx, ax);
		Expression dy = Operation.subtract(by, ay);

		setPointValue(stepBuilder.vectorXIndex(step), dx);
		setPointValue(stepBuilder.vectorYIndex(step), dy);

		solution.addStep(new Step(stepBuilder.vectorResult(step, dx, dy), ElementKind.Result));
		endStep(step);
	}

	@Override
	public void setConstraint(int pointIndex, Construction constraint)
	{
		// The constraint is handed to the base class as the start constraint for that point.
		setStartConstraint(pointIndex, constraint);
	}
	
	@Override
	public Assignment updatePointCoordinates(int index,
			Expression x, Expression y)
	{
		prepareStep(index);
		
		PointKind kind = PointKind.values()[index];
		PointKind xKind;
		PointKind yKind;
		
		switch (kind) {
		case PointA:
			xKind = PointKind.PointAX;
			yKind = PointKind.PointAY;
			break;
		case PointB:
			xKind = PointKind.PointBX;
			yKind = PointKind.PointBY;
			break;
		case PointC:
			xKind = PointKind.PointCX;
			yKind = PointKind.PointCY;
			break;
		case Midpoint:
			xKind = PointKind.MidpointX;
			yKind = PointKind.MidpointY;
			break;
		case PointZ:
			xKind = PointKind.PointZX;
			yKind = PointKind.PointZY;
			break;
		default:
			xKind = null;
			yKind = null;
			break;
		}
		
		// A point counts as complete input only while both coordinates are non-null. Setting
		// either one to null takes it back out, so the guards in the construction methods stop
		// using it.
		if (!inputIndices.contains(index) && x != null && y != null)
			inputIndices.add(Integer.valueOf(index));
		else if ((x == null || y == null) && inputIndices.contains(index))
			inputIndices.remove(Integer.valueOf(index));
		
		// Kinds other than the five points update the input bookkeeping above and then return
		// without an assignment.
		if (xKind == null) return null;
		
		inputIndices.remove(Integer.valueOf(xKind.ordinal())); inputIndices.remove(Integer.valueOf(yKind.ordinal()));

		Assignment assignment = createAssignment(xKind.ordinal(), x);
		// The y coordinate is tried only when x gave no assignment. It is skipped when x is
		// present but y is null, so a half-filled point produces nothing from y.
		if (assignment == null && (y != null || x == null))
		{
			assignment = createAssignment(yKind.ordinal(), y);
		}
		// An assignment from either coordinate is reported under the point's own index, and that
		// point then stops counting as complete input.
		if (assignment != null) {
			assignment.setIndex(index);
			inputIndices.remove(Integer.valueOf(index));
		}

		return assignment;
	}
}
