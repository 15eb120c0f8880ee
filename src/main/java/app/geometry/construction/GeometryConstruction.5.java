package app.geometry.construction;

import android.util.Pair;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.FontStyle;
import app.core.Relation;
import app.circle.Construction;
import app.circle.EquationSolver;
import app.circle.LineEquation;
import app.core.math.Constant;
import app.core.math.ElementKind;
import app.core.Equations;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.StepDescription;
import app.core.math.TextBuilder;
import app.core.math.Variable;
import app.text.Messages;

import java.util.ArrayList;

public class GeometryConstruction extends ConstructionBase implements ConstructionListener {
	private final ConstructionChecker checker = new ConstructionChecker();
	private Expression pointAX, pointAY, circleObject, pointBX, pointZY;
	private Expression lineC, lineThree, lineN;
	private final ExpressionBuilder stepBuilder;

  @Override
  public Expression getValue3(int expressionIndex) {
    // An index outside PointKind's range throws; kinds without a case return null.
    switch (PointKind.values()[expressionIndex]) {
      case PointAX: return getPointAX();
      case PointAY: return getPointAY();
      case PointBX: return getPointBX();
      case PointBY: return getPointBY();
      case PointCX: return getPointCX();
      case PointCY: return getPointCY();
      case MidpointX: return getResultPointA();
      case MidpointY: return getResultPointB();
      case PointZX: return getPointZX();
      case PointZY: return getPointZY();
      case LengthAB: return getLengthAB();
      case DistanceFromPointZToLineAB: return getDistanceFromPointZToLineAB();
      case DistanceBetweenLines: return getDistanceBetweenLines();
      case DescriptiveCondition: return getDescriptiveCondition();
      case AngleBetweenLines: return getAngleBetweenLines();
      case BisectorAB: return getBisectorAB();
      case PerpendicularLineAB: return getCurrentLine2();
      case ParallelLineAB: return getCurrentLine();
      case LineAB: return getLineAB();
      case LineABReflected: return getLineABReflected();
      case LineAC: return getLineAC();
      case LineAngleBisector: return getLineAngleBisector();
      case VectorUX: return getVectorUX();
      case VectorUY: return getVectorUY();
    }
    return null;
  }

  public void solvePointReflection(PointKind pointA, PointKind pointB, PointKind pointC) {
		Construction line = getLine(pointB.ordinal());
		// Nothing is begun or finished unless the line is valid and the centre's input is
		// complete; the solution is then left untouched.
		if (line != null && line.isValid() && isInputComplete(pointC.ordinal())) {
      Expression pointXC = pointXOf(pointC.ordinal()), pointYC = pointYOf(pointC.ordinal());
      int indexA = pointA.ordinal();
			beginSolution(indexA);
      Solution solution = getSolution(indexA);
      // Works on clones of the sides, so the solver and the subtraction act on copies rather than
      // the stored line's expressions.
      Construction lo = new Construction(line.getLeft().clone(), line.getRight().clone(), line.getRelation());
			Expression difference = Operation.subtract(lo.getLeft(), lo.getRight());
			// The flags are named crosswise: varXIsCoefficient is true when the equation contains
			// y, varYIsCoefficient when it contains x. The solver's third argument is true only
			// when there is no y.
			boolean varXIsCoefficient = Equations.containsVariable(difference, "y");
			boolean varYIsCoefficient = Equations.containsVariable(difference, "x");
			EquationSolver lineEquationSolver = EquationSolver.solve(lo.getLeft(), lo.getRight(), !varXIsCoefficient);
			ArrayList<Solution> eo = lineEquationSolver.getSteps();
			Construction l = new Construction(new Variable(lineEquationSolver.getVariable().getName(), lineEquationSolver.getVariable().getSubscripts()), lineEquationSolver.getResult(), Relation.Equal);
			// When the centre lies on the line, the reflected line equals the line itself, so the
			// solver's steps and the same equation form the result.
			if (checker.containsPoint(l, pointXC, pointYC)) {
        setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
        // Assumes the solver returned at least two step groups; the first step gets the line's
        // label.
        eo.get(1).getStep(0).setLabel(labelNames.get(pointB.ordinal()));
        solution.addSteps(eo.get(1));
				checkPointOnLine(indexA, pointB, pointC, l, pointXC, pointYC);

        StepDescription desc = new TextBuilder().format(Messages.translate("Punkt symetrii należy do prostej, więc prosta przekształcona ma takie samo równanie jak %s"), LabelFormatter.labelOf(pointB.ordinal()));
				solution.addStep(new Step(stepBuilder.lineEquation(l.getLeft().displayForm(), l.getRight().displayForm()), 0, 0, FontStyle.NormalBold, -1, desc, null, false, ElementKind.Result));
				setResultLine(indexA, l.clone());
			} else {
				if (varXIsCoefficient) {
					if (varYIsCoefficient) {
            setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
            eo.get(1).getStep(0).setLabel(labelNames.get(pointB.ordinal()));
            solution.addSteps(eo.get(1));

            Variable v2 = new Variable("b", new String[]{"b"});
            String nameA = labelNames.get(pointA.ordinal());
            solution.addStep(new Step(stepBuilder.reflectedLineHeader(indexA, pointC.ordinal(), null, v2), nameA));
            LineEquation eq2 = new LineEquation(l.getRight().clone(), new Variable("x"));
            StepDescription desc = new TextBuilder().format(Messages.translate("Prosta przekształcona w symetrii względem punktu ma ten sam współczynnik kierunkowy co prosta %s"), LabelFormatter.labelOf(pointB.ordinal()));
            solution.addStep(new Step(stepBuilder.slopeEquation(stepBuilder.lineIndex(pointA.ordinal()), eq2.getSlope()), desc));

            // wyszukuje punkt na prostej
            PointKind v0 = PointKind.PointA;
            StepDescription desc2 = new TextBuilder().format(Messages.translate("Wyznaczamy współrzędne dowolnego punktu na prostej %s np. gdy x=%s"), LabelFormatter.labelOf(pointB.ordinal()), new String[]{"0"});
            Constant x2 = new Constant(0L);
            Expression y2;
            // No intercept means no constant term, so the point at x=0 is the origin.
            if (eq2.getIntercept() != null) y2 = eq2.getIntercept().clone();
            else y2 = new Constant(0L);
						// The slope was read above, before this substitution. From here eq2 holds
						// the value at x=0, and this changed eq2 is what buildReflectedLine
						// receives.
						eq2.setExpression(eq2.getExpression().substitute("x", new Constant(0L)));
            ArrayList<Solution> eo1 = EquationSolver.solve(l.getLeft(), eq2.getExpression().clone(), false).getSteps();
            eo1.get(1).getStep(0).setDescription(desc2);
            solution.addSteps(eo1.get(1));
            solution.addStep(new Step(stepBuilder.pointCoordinates(v0.ordinal(), x2, y2)));
            PointKind v0b = PointKind.PointB;

            // Passes the chosen point (0, y2) and the centre; the pair's first and second are used
            // as x and y of the point handed to buildReflectedLine.
            Pair<Expression, Expression> pair = reflectPointThroughCenter(indexA, x2, y2, pointXC, pointYC, pointC, v0, v0b);
            buildReflectedLine(indexA, eq2, pair.first, pair.second, pointB, pointC, v0b);
          } else {
            Variable v0 = new Variable("y");
            Variable v2 = new Variable("b", new String[]{"b"});
					  setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
            solution.addSteps(eo.get(1));
            addComment(indexA, new TextBuilder().format(Messages.translate("Prosta %s po przekształceniu w symetrii względem punktu %s ma równanie"), new String[]{"y=b"}, LabelFormatter.labelOf(pointC.ordinal())));
            // A horizontal line y=b reflected through a point with y-coordinate s becomes y=2s-b;
            // y=3 through (1,5) gives y=7.
            Operation v1 = new Operation(Operation.multiply(new Constant(2L), new Variable("s", LabelFormatter.labelOf(stepBuilder.pointYIndex(pointC.ordinal())))), Operation.Operator.Addition);
            v1.addOperand(Operation.negate(v2));
            solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1)));
            v1.substitute("s", pointYC.clone());
            v1.substitute("b", l.getRight().clone());
            solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1)));
            v1.simplify();
            solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1), ElementKind.Result));
            setResultLine(indexA, new Construction(v0, v1, Relation.Equal));
          }
				} else {
					Variable v0 = new Variable("x");
					Variable v2 = new Variable("b", new String[]{"c"});
					setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
          solution.addSteps(eo.get(1));
					addComment(indexA, new TextBuilder().format(Messages.translate("Prosta %s po przekształceniu w symetrii względem punktu %s ma równanie"), new String[]{"x=c"}, LabelFormatter.labelOf(pointC.ordinal())));
					// Vertical case likewise: x=c through a point with x-coordinate s gives
					// x=2s-c; x=1 through (4,0) gives x=7. The variable is named "b" though shown
					// as c, so the substitution below must use "b".
					Operation v1 = new Operation(Operation.multiply(new Constant(2L), new Variable("s", LabelFormatter.labelOf(stepBuilder.pointXIndex(pointC.ordinal())))), Operation.Operator.Addition);
					v1.addOperand(Operation.negate(v2));
					solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1)));
					v1.substitute("s", pointXC.clone());
					v1.substitute("b", l.getRight().clone());
					solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1)));
					v1.simplify();
					solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1), ElementKind.Result));
					setResultLine(indexA, new Construction(v0, v1, Relation.Equal));
				}
			}
      // Reached in every branch once beginSolution has run, so each begun solution is finished.
      finishSolution(indexA);
		}
	}

  public Expression getPointAX() {
		return pointAX;
	}

	public void setPointZY(Expression pointZY) {
		Expression last = this.pointZY;
		// The field is assigned before notifying, and listeners receive the new and previous
		// values.
		this.pointZY = pointZY;
		notifyValueChanged(PointKind.PointZY.ordinal(), this.pointZY, last);
	}

	public void solveLinesRelation(PointKind pointA, PointKind pointB, PointKind pointC) {
		Construction lineA = getLine(pointB.ordinal());
		Construction lineB = getLine(pointC.ordinal());
		// Returns before beginSolution when either line is undefined, so no solution is left open.
		if (!checker.isDefined(lineA) || !checker.isDefined(lineB)) return;

		int indexA = pointA.ordinal();
		beginSolution(indexA);
		Solution solution = getSolution(indexA);
		int lineIndexB = stepBuilder.lineIndex(pointB.ordinal());
		int lineIndexC = stepBuilder.lineIndex(pointC.ordinal());
		setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
		ArrayList<Solution> eo1, eo2;
		boolean varXIsCoefficient1, varYIsCoefficient1, varXIsCoefficient2, varYIsCoefficient2;
		EquationSolver lineEquationSolver;
		Construction l, lo;
		LineEquation l0, l1;
		Expression difference;

		lo = new Construction(lineA.getLeft().clone(), lineA.getRight().clone(), lineA.getRelation());
		difference = Operation.subtract(lo.getLeft(), lo.getRight());
		varXIsCoefficient1 = Equations.containsVariable(difference, "y");
		varYIsCoefficient1 = Equations.containsVariable(difference, "x");
		lineEquationSolver = EquationSolver.solve(lo.getLeft(), lo.getRight(), !varXIsCoefficient1);
		eo1 = lineEquationSolver.getSteps();
		l = new Construction(new Variable(lineEquationSolver.getVariable().getName(), lineEquationSolver.getVariable().getSubscripts()), lineEquationSolver.getResult(), Relation.Equal);

		lo = new Construction(lineB.getLeft().clone(), lineB.getRight().clone(), lineB.getRelation());
		difference = Operation.subtract(lo.getLeft(), lo.getRight());
		varXIsCoefficient2 = Equations.containsVariable(difference, "y");
		varYIsCoefficient2 = Equations.containsVariable(difference, "x");
		lineEquationSolver = EquationSolver.solve(lo.getLeft(), lo.getRight(), !varXIsCoefficient2);
		eo2 = lineEquationSolver.getSteps();
		Construction l2 = new Construction(new Variable(lineEquationSolver.getVariable().getName(), lineEquationSolver.getVariable().getSubscripts()), lineEquationSolver.getResult(), Relation.Equal);

		if (varXIsCoefficient1) {
			// l0 and l1 exist only for lines containing y; vertical lines leave them null.
			l0 = new LineEquation(l.getRight().clone(), new Variable("x"));
			// A line with y but no x term yields no slope; it is horizontal, so its slope is set
			// to 0 for the comparison.
			if (l0.getSlope() == null) l0.setSlope(new Constant(0L));
		} else l0 = null;

		if (varXIsCoefficient2) {
			l1 = new LineEquation(l2.getRight().clone(), new Variable("x"));
			if (l1.getSlope() == null) l1.setSlope(new Constant(0L));
		} else l1 = null;

		// ustala, czy proste sie pokrywaja, sa rownolegle czy prostopadle
		boolean linesSame = false, linesParallel = false, linesPerpendicular = false;
		// True when at least one line contains y and at least one contains x; otherwise both are
		// x=c or both are y=b.
		if ((varXIsCoefficient1 || varXIsCoefficient2) && (varYIsCoefficient1 || varYIsCoefficient2)) {
			// False only when one line contains just x and the other just y, i.e. one vertical and
			// one horizontal line, which are always perpendicular.
			if ((varXIsCoefficient1 || varYIsCoefficient2) && (varYIsCoefficient1 || varXIsCoefficient2)) {
				// Slopes are compared only when both lines contain both x and y. Any other mix
				// leaves all three flags false and falls to the intersecting branch. Example:
				// slopes 2 and -0.5 multiply to -1, so the lines are perpendicular; slopes 2 and 2
				// with intercepts 1 and 3 give parallel lines.
				if (varYIsCoefficient1 && varXIsCoefficient1 && varYIsCoefficient2 && varXIsCoefficient2 && l0.getSlope() != null && l1.getSlope() != null) {
					if (MathUtil.approximatelyEqual(l0.getSlope().getValue(), l1.getSlope().getValue())) {
						// Both intercepts missing means both lines pass through the origin, so
						// equal slopes make them the same line.
						if ((l0.getIntercept() == null && l1.getIntercept() == null) || (l0.getIntercept() != null && l1.getIntercept() != null && MathUtil.approximatelyEqual(l0.getIntercept().getValue(), l1.getIntercept().getValue())))
							linesSame = true;
						else linesParallel = true;
					} else if (MathUtil.approximatelyEqual(l0.getSlope().getValue() * l1.getSlope().getValue(), -1.0))
						linesPerpendicular = true;
				}
			} else linesPerpendicular = true;
		} else {
			// Both lines have the same form here, so equal constants mean the same line; x=2 and
			// x=5 are parallel.
			if (!MathUtil.approximatelyEqual(l.getRight().getValue(), l2.getRight().getValue())) linesParallel = true;
			else linesSame = true;
		}
		setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
		eo1.get(1).getStep(0).setLabel(labelNames.get(pointB.ordinal()));
		eo1.get(1).getLastStep().setHighlighted(true);
		solution.addSteps(eo1.get(1));

		eo2.get(1).getStep(0).setLabel(labelNames.get(pointC.ordinal()));
		eo2.get(1).getLastStep().setHighlighted(true);
		solution.addSteps(eo2.get(1));

		if (linesSame) {
			addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s mają takie same równania, więc się pokrywają"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal())));
			Variable v4 = new Variable("sl", new String[]{Messages.translate("Proste się pokrywają")});
			setConclusion(indexA, v4);
			solution.addStep(new Step(v4.displayForm()));
		} else {
			String value = "y=b";
			// jesli proste sa rownolegle
			if (linesParallel) {
				// Both lines vertical or both horizontal: the forms alone show they are parallel,
				// so no slope condition step is added.
				if ((!varXIsCoefficient1 && !varXIsCoefficient2) || (!varYIsCoefficient1 && !varYIsCoefficient2)) {
					// A first line without y is vertical, hence x=c; otherwise both are
					// horizontal.
					String form = !varXIsCoefficient1 ? "x=c" : value;
					addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s są w postaci %s, więc są równoległe, ale się nie pokrywają"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal()), new String[]{form}));
				} else {
					addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s są równoległe, ponieważ ich współczynniki kierunkowe spełniają zależność"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal())));
					solution.addStep(new Step(stepBuilder.parallelCondition(lineIndexB, lineIndexC)));
				}
				Variable v4 = new Variable("sl", new String[]{Messages.translate("Proste są równoległe")});
				setConclusion(indexA, v4);
				solution.addStep(new Step(v4.displayForm()));
			// jesli proste sa do siebie prostopadle
			} else if (linesPerpendicular) {
				// One vertical and one horizontal line. The other path into this branch comes from
				// slopes multiplying to -1.
				if ((!varXIsCoefficient1 && !varYIsCoefficient2) || (!varYIsCoefficient1 && !varXIsCoefficient2)) {
					// In this branch a line containing y has no x, so it is shown as y=b.
					String v2 = varXIsCoefficient1 ? "y=b" : "x=c";
					String v3 = varXIsCoefficient2 ? "y=b" : "x=c";
					addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s są w postaci %s oraz %s, więc są do siebie prostopadłe"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal()), new String[]{v2}, new String[]{v3}));
				} else {
					addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s mają różne współczynniki kierunkowe, więc nie są równoległe i przecinają się w jedynm punkcie. Sprawdzamy czy spełniony jest warunek prostopadłości prostych"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal())));
					Expression v8 = Operation.multiply(new Variable("a", LabelFormatter.subscriptOf(lineIndexB)), new Variable("b", LabelFormatter.subscriptOf(lineIndexC)));
					solution.addStep(new Step(stepBuilder.equation(v8.displayForm(), new Constant(-1L))));
					// Reached only through the slope test, which requires both lines to contain x
					// and y, so l0 and l1 are set here.
					Operation slopes = new Operation(l0.getSlope(), Operation.Operator.Multiplication);
					slopes.addOperand(l1.getSlope());
					solution.addStep(new Step(stepBuilder.equation(slopes.displayForm(), new Constant(-1L))));
					addComment(indexA, new TextBuilder().format(Messages.translate("Warunek prostopadłości prostych jest spełniony")));
				}
				Variable v4 = new Variable("sl", new String[]{Messages.translate("Proste są prostopadłe")});
				setConclusion(indexA, v4);
				solution.addStep(new Step(v4.displayForm()));
			} else {
				addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s mają różne współczynniki kierunkowe, więc nie są równoległe i przecinają się w jedynm punkcie. Sprawdzamy czy spełniony jest warunek prostopadłości prostych"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal())));
				Expression v8 = Operation.multiply(new Variable("a", LabelFormatter.subscriptOf(lineIndexB)), new Variable("b", LabelFormatter.subscriptOf(lineIndexC)));
				solution.addStep(new Step(stepBuilder.equation(v8.displayForm(), new Constant(-1L))));
				Operation slopes = new Operation(l0.getSlope(), Operation.Operator.Multiplication);
				slopes.addOperand(l1.getSlope());
				solution.addStep(new Step(stepBuilder.relation(slopes.displayForm(), new Constant(-1L), null, false, Relation.NotEqual)));
				addComment(indexA, new TextBuilder().format(Messages.translate("Warunek prostopadłości prostych nie jest spełniony, więc proste przecinają się pod kątem innym niż 90 stopni")));
				Variable v4 = new Variable("sl", new String[]{Messages.translate("Proste się przecinają")});
				setConclusion(indexA, v4);
				solution.addStep(new Step(v4.displayForm()));
			}
		}
		finishSolution(indexA);
	}

	public Expression getPointAY() {
		return pointAY;
	}
}
