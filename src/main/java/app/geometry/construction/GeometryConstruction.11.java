package app.geometry.construction;

import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.FontStyle;
import app.core.Relation;
import app.geometry.SolverSettings;
import app.circle.Construction;
import app.circle.EquationSolver;
import app.circle.LineEquation;
import app.core.math.Algebra;
import app.core.math.Answers;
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
import app.core.math.Trig;
import app.core.math.Variable;
import app.text.Messages;

import java.util.ArrayList;

/**
 * Builds the step-by-step solutions for the angle between two lines, for a line through two points
 * sharing a coordinate, and for a line through two points. It also reports midpoint changes to
 * listeners.
 */
public class GeometryConstruction extends ConstructionBase implements ConstructionListener {
  private final ExpressionBuilder stepBuilder;

  private Expression midpointX;
  private Expression midpointY;
  private Expression circleObject;
  private Expression pointBX;
  private Expression lineN;
  private Expression lineC;

  private final ConstructionChecker checker = new ConstructionChecker();

  public void solveAngle(PointKind resultPoint, PointKind line1, PointKind line2) {
    Construction constructionL1 = getConstruction(line1.ordinal());
    Construction constructionL2 = getConstruction(line2.ordinal());

    // If either line's construction fails the check, nothing is produced: no step is begun and no
    // result is set.
    if(checker.isValid(constructionL1) && checker.isValid(constructionL2)) {
      int stepIndex = resultPoint.ordinal();

      // The step is begun before stepAt reads it, and every branch below falls through to the
      // single endStep at the end.
      beginStep(stepIndex);
      Solution solution = stepAt(stepIndex);

      int index1 = stepBuilder.slopeIndexOf(line1.ordinal());
      int index2 = stepBuilder.slopeIndexOf(line2.ordinal());

      // The solver and the later steps work on this copy built from cloned sides, not on the
      // stored construction of the line.
      Construction equationL1 = new Construction(constructionL1.getLeft().clone(), constructionL1.getRight().clone(), constructionL1.getRelation());

      Expression expressionL1 = Operation.difference(equationL1.getLeft(), equationL1.getRight());
      // These two flags drive everything below. A line with no y is vertical (x = c), and a line
      // with no x is horizontal (y = c).
      boolean isYOnLeft1 = Equations.containsVariable(expressionL1, "y");
      boolean isXOnLeft1 = Equations.containsVariable(expressionL1, "x");

      EquationSolver solver1 = EquationSolver.solveLinear(equationL1.getLeft(), equationL1.getRight(), !isYOnLeft1);
      ArrayList<Solution> steps1 = solver1.getSteps();

      // The equation is replaced by its solved form, variable = solution. When the line has y,
      // getRight() is then the slope-intercept side used for the LineEquation.
      equationL1 = new Construction(new Variable(solver1.getSolvedVariable().getName(), solver1.getSolvedVariable().getSymbol()), solver1.getSolution(), Relation.Equal);

      Construction equationL2 = new Construction(constructionL2.getLeft().clone(), constructionL2.getRight().clone(), constructionL2.getRelation());

      Expression expressionL2 = Operation.difference(equationL2.getLeft(), equationL2.getRight());
      boolean isYOnLeft2 = Equations.containsVariable(expressionL2, "y");
      boolean isXOnLeft2 = Equations.containsVariable(expressionL2, "x");

      EquationSolver solver2 = EquationSolver.solveLinear(equationL2.getLeft(), equationL2.getRight(), !isYOnLeft2);
      ArrayList<Solution> steps2 = solver2.getSteps();

      equationL2 = new Construction(new Variable(solver2.getSolvedVariable().getName(), solver2.getSolvedVariable().getSymbol()), solver2.getSolution(), Relation.Equal);

      boolean parallel = false;
      boolean perpendicular = false;

      // A LineEquation exists only for lines that contain y. Later slope reads are guarded by the
      // same flags, so a null here is never dereferenced.
      LineEquation equation1 = isYOnLeft1 ? new LineEquation(equationL1.getRight().clone(), new Variable("x")) : null;
      LineEquation equation2 = isYOnLeft2 ? new LineEquation(equationL2.getRight().clone(), new Variable("x")) : null;

      // A line like y = 3 has no x term and so no slope. It gets slope 0 so it can go through the
      // tangent formula like any other line.
      if(isYOnLeft1 && equation1.getSlope() == null) equation1.setSlope(new Constant(0L));
      if(isYOnLeft2 && equation2.getSlope() == null) equation2.setSlope(new Constant(0L));

      // Both lines vertical, or both horizontal, means parallel. One vertical and the other
      // horizontal means perpendicular. Only when both lines contain x and y are the slopes
      // compared. The same axis tests are repeated at 311 and 378 to tell these cases apart.
      if(!(isYOnLeft1 || isYOnLeft2) || !(isXOnLeft1 || isXOnLeft2)) {
        parallel = true;
      }
      else
        if(!(isYOnLeft1 || isXOnLeft2) || !(isXOnLeft1 || isYOnLeft2)) {
          perpendicular = true;
        }
        else
        if(isXOnLeft1 && isYOnLeft1 && isXOnLeft2 && isYOnLeft2) {
          if(equation1.getSlope() != null && equation2.getSlope() != null) {
            if(MathUtil.equal(equation1.getSlope().getValue(), equation2.getSlope().getValue())) {
              parallel = true;
            }
            else if(MathUtil.equal(equation1.getSlope().getValue() * equation2.getSlope().getValue(), -1)) {
              perpendicular = true;
            }
          }
        }
      
      if(!parallel && !perpendicular) {

        // General case, with both lines non-vertical: tg α = |(a1 - a2) / (1 + a1·a2)|. For a1 = 0
        // and a2 = 1 the fraction is -1, the absolute value is 1, and α = 45°.
        if(isYOnLeft1 && isYOnLeft2) {

          Variable b1 = new Variable("b");
          b1.setSymbol(new String[] {"b", Algebra.SUBSCRIPT_START, "1", Algebra.SUBSCRIPT_END});

          Variable a1 = new Variable("a");
          a1.setSymbol(new String[] {"a", Algebra.SUBSCRIPT_START, "1", Algebra.SUBSCRIPT_END});

          Variable b2 = new Variable("b");
          b2.setSymbol(new String[] {"b", Algebra.SUBSCRIPT_START, "2", Algebra.SUBSCRIPT_END});

          Variable a2 = new Variable("a");
          a2.setSymbol(new String[] {"a", Algebra.SUBSCRIPT_START, "2", Algebra.SUBSCRIPT_END});

          Variable x = new Variable("x");
          x.setSymbol(new String[] {"x"});

          Variable y = new Variable("y");
          y.setSymbol(new String[] {"y"});

          String[] l1 = stepBuilder.lineEquation(line1.ordinal(), PointKind.PointZ.ordinal(), a1, b1, x, y).toTextLines();
          String[] l2 = stepBuilder.lineEquation(line2.ordinal(), PointKind.PointZ.ordinal(), a2, b2, x, y).toTextLines();

          StepDescription description = new TextBuilder().format(Messages.get("Jeżeli proste %s i %s nie są prostopadłe, to tangens kąta ostrego %s między prostymi wyznaczamy ze wzoru"), l1, l2, LabelFormatter.nameOf(stepIndex));
          setDescription(stepIndex, description);

          solution.addStep(new Step(stepBuilder.tangentFormula(stepIndex, index1, index2)));

          setDependencies(stepIndex, new int[] {line1.ordinal(), line2.ordinal()});

          // Krok 1 -->
          steps1.get(1).getStep(0).setLabel(labels.get(line1.ordinal()));
          // Each solver's second solution entry is relabelled with the line's name and has its
          // final line highlighted before it is embedded. Every branch does this once per line.
          steps1.get(1).getLast().setHighlighted(true);
          solution.addSubSolution(steps1.get(1));
          String label = labels.get(index1);
          solution.addStep(new Step(stepBuilder.labelEquals(index1, equation1.getSlope()), label));
          // <--

          // Krok 2 -->
          steps2.get(1).getStep(0).setLabel(labels.get(line2.ordinal()));
          steps2.get(1).getLast().setHighlighted(true);
          solution.addSubSolution(steps2.get(1));
          label = labels.get(index2);
          solution.addStep(new Step(stepBuilder.labelEquals(index2, equation2.getSlope()), label));
          // <--

          // Krok 3 -->
          solution.addStep(new Step(stepBuilder.tangentSubstitution(stepIndex, index1, index2, equation1.getSlope(), equation2.getSlope())));
          // <--

          // Krok 4 -->
          Operation fraction = new Operation(Operation.difference(equation1.getSlope(), equation2.getSlope()), Operation.Operator.Division);
          // result starts as the same object as fraction. simplify() then works on it, and Krok 6
          // may replace it with its negation.
          Expression result = fraction;
          fraction.append(Operation.sum(new Constant(1L), Operation.product(equation1.getSlope(), equation2.getSlope())));

          Trig tg = new Trig(Trig.TrigKind.Tg, new Variable("a", LabelFormatter.symbolOf(stepIndex)));

          solution.addStep(new Step(stepBuilder.equation(tg.toStrings(), Algebra.bracket(result.toStrings()))));
          // <--

          // Krok 5 -->
          result.simplify();
          solution.addStep(new Step(stepBuilder.equation(tg.toStrings(), Algebra.bracket(result.toStrings()))));
          // <--

          // Krok 6 -->
          if(MathUtil.less(result.getValue(), 0)) result = Operation.negate(result);

          solution.addStep(new Step(stepBuilder.equation(tg.toStrings(), result.toStrings())));
          // <--

          // Krok 7 -->
          Expression angle = Constant.of(MathUtil.toDegrees(Math.atan(result.getValue())));
          angle.setDegrees(true);

          solution.addStep(new Step(stepBuilder.labelEquals(stepIndex, angle), 0, 0, FontStyle.NormalBold, -1, null, null, true, ElementKind.Result));

          setResultValue(stepIndex, angle);
          // <--

        }
        else {          

          // wzór: tg(90 - alfa) = cotg(alfa) = 1 / tg(alfa)

          Operation operation = new Operation(new Constant(90L), Operation.Operator.Addition);
          operation.append(Operation.negate(new Variable("a", LabelFormatter.symbolOf(stepIndex))));

          Trig tg = new Trig(Trig.TrigKind.Tg, operation);
          Trig ctg = new Trig(Trig.TrigKind.Ctg, new Variable("a", LabelFormatter.symbolOf(stepIndex)));

          // This is the slope index of the non-vertical line, the only one with a slope.
          int index = isYOnLeft1 ? index1 : index2;

          // Krok 1
          setDependencies(stepIndex, new int[] {line1.ordinal(), line2.ordinal()});

          // Krok 2 -->
          steps1.get(1).getStep(0).setLabel(labels.get(line1.ordinal()));
          steps1.get(1).getLast().setHighlighted(true);
          solution.addSubSolution(steps1.get(1));

          Expression value = null;
          String label = null;

          // Only the non-vertical line's slope is listed. value ends up holding that slope
          // whichever line it belongs to.
          if(isYOnLeft1) {
            value = equation1.getSlope();

            label = labels.get(index1);
            solution.addStep(new Step(stepBuilder.labelEquals(index1, value), label));
          }
          // <--

          // Krok 3 -->

          steps2.get(1).getStep(0).setLabel(labels.get(line2.ordinal()));
          steps2.get(1).getLast().setHighlighted(true);
          solution.addSubSolution(steps2.get(1));

          if(isYOnLeft2) {
            value = equation2.getSlope();

            label = labels.get(index2);
            solution.addStep(new Step(stepBuilder.labelEquals(index2, value), label));
          }
          // <--

          // Krok 3.1 -->
          String l;
          // The subscript follows the non-vertical line, so the formula in the description matches
          // it.
          if(isYOnLeft1) l = "1";
          else l = "2";

          Variable b = new Variable("b");
          b.setSymbol(new String[] {"b", Algebra.SUBSCRIPT_START, l, Algebra.SUBSCRIPT_END});

          Variable a = new Variable("a");
          a.setSymbol(new String[] {"a", Algebra.SUBSCRIPT_START, l, Algebra.SUBSCRIPT_END});

          Variable x = new Variable("x");
          x.setSymbol(new String[] {"x"});

          Variable y = new Variable("y");
          y.setSymbol(new String[] {"y"});

          String[] l1 = stepBuilder.lineEquation(PointKind.LineAB.ordinal(), PointKind.PointZ.ordinal(), a, b, x, y).toTextLines();

          String[] l2 = new String[] {"x=c"};

          // This description is shown with the first formula step (Krok 4) rather than being set
          // for the whole step.
          StepDescription description = new TextBuilder().format(Messages.get("Kąt ostry między prostą %s i prostą w postaci %s możemy wyznaczyć ze wzoru"), l1, l2);
          // <--

          // Krok 4 -->
          solution.addStep(new Step(stepBuilder.equation(tg.toStrings(), Algebra.bracket(LabelFormatter.symbolOf(index))), description));
          // <--

          // Krok 5 -->
          solution.addStep(new Step(stepBuilder.equation(tg.toStrings(), Algebra.bracket(value.toStrings()))));
          // <--

          // Krok 6 -->
          if(MathUtil.less(value.getValue(), 0)) value = Operation.negate(value);
          solution.addStep(new Step(stepBuilder.equationOf(tg.toStrings(), value, null, false)));
          // <--

          // Krok 7 -->
          description = new TextBuilder().format(Messages.get("Z własności funkcji trygonometrycznych wynika, że"));
          solution.addStep(new Step(stepBuilder.equationOf(tg.toStrings(), ctg, null, false), description));
          // <--

          // Krok 8 -->
          solution.addStep(new Step(stepBuilder.equationOf(ctg.toStrings(), value, null, false)));
          // <--

          // Krok 9 -->
          Expression angle = Constant.of(MathUtil.toDegrees(Math.atan(1 / value.getValue())));
          angle.setDegrees(true);

          solution.addStep(new Step(stepBuilder.labelEquals(stepIndex, angle), 0, 0, FontStyle.NormalBold, -1, null, null, true, ElementKind.Result));

          setResultValue(stepIndex, angle);
          // <--
        }

      }
      else {

        setDependencies(stepIndex, new int[] {line1.ordinal(), line2.ordinal()});

        // Krok 2 -->
        steps1.get(1).getStep(0).setLabel(labels.get(line1.ordinal()));
        steps1.get(1).getLast().setHighlighted(true);
        solution.addSubSolution(steps1.get(1));
        // <--

        // Krok 3 -->
        steps2.get(1).getStep(0).setLabel(labels.get(line2.ordinal()));
        steps2.get(1).getLast().setHighlighted(true);
        solution.addSubSolution(steps2.get(1));

        if(parallel) {

          // Krok 3.1 i dalsze
          Constant result;
          StepDescription description = null;

          // Both lines have the same axis-aligned orientation, so each solved right side is the
          // line's constant. Equal constants mean the lines coincide.
          if(!(isYOnLeft1 || isYOnLeft2) || !(isXOnLeft1 || isXOnLeft2)) {

            if(MathUtil.equal(equationL1.getRight().getValue(), equationL2.getRight().getValue())) {

              description = new TextBuilder().format(Messages.get("Proste %s i %s sie pokrywają, więc kąt między nimi wynosi 0"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));

              result = new Constant(0L);
              result.setDegrees(true);
            }
            else {
              description = new TextBuilder().format(Messages.get("Proste %s i %s są równoległe, więc się nie przecinają"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));
              result = null;
            }
          }
          else {

            // A missing intercept means the line passes through the origin, so it counts as 0 in
            // the comparison.
            Expression coeffL1 = equation1.getIntercept() != null ? equation1.getIntercept().clone() : new Constant(0L);
            Expression coeffL2 = equation2.getIntercept() != null ? equation2.getIntercept().clone() : new Constant(0L);

            if(MathUtil.equal(coeffL1.getValue(), coeffL2.getValue())) {

              description = new TextBuilder().format(Messages.get("Proste %s i %s sie pokrywają, więc kąt między nimi wynosi 0"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));

              result = new Constant(0L);
              result.setDegrees(true);
            }
            else {
              // Krok 4
              String label = labels.get(index1);
              solution.addStep(new Step(stepBuilder.labelEquals(index1, equation1.getSlope()), label));

              // Krok 5
              label = labels.get(index2);
              solution.addStep(new Step(stepBuilder.labelEquals(index2, equation2.getSlope()), label));

              // Krok 6
              description = new TextBuilder().format(Messages.get("Proste %s i %s są równoległe, ponieważ ich współczynniki kierunkowe spełniają zależność"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));

              solution.addStep(new Step(stepBuilder.parallelCondition(index1, index2), description));

              description = new TextBuilder().format(Messages.get("Proste %s i %s są równoległe, więc się nie przecinają"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));
              result = null;
            }
          }          

          // A null result means the parallel lines never meet. In that case a "no solution" answer
          // is stored and shown instead of an angle.
          if(result != null) {

            solution.addStep(new Step(stepBuilder.labelEquals(stepIndex, result), 0, 0, FontStyle.NormalBold, -1, description, null, true, ElementKind.Result));
        
            setResultValue(stepIndex, result);
          }
          else {
            setResultValue(stepIndex, new Variable("0s", new String[] {Messages.get("Brak rozwiązań")}));

            addStepIndex(stepIndex);

            Answers answer = Answers.getInstance();

            solution.addStep(new Step(answer.noSolution(LabelFormatter.symbolOf(stepIndex)), 0, 0, FontStyle.NormalBold, -1, description, null, true, ElementKind.Result));
          }
          // <--
        }
        else if(perpendicular) {

          // Krok 3.1 i dalsze -->
          StepDescription description = null;

          // Axis-aligned perpendicular lines need no slope check. Otherwise the product of the
          // slopes, -1, is shown as the reason.
          if(!(isYOnLeft1 || isXOnLeft2) || !(isXOnLeft1 || isYOnLeft2)) {
            description = new TextBuilder().format(Messages.get("Proste %s i %s są prostopadłe, więc przecinają się pod kątem prostym"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));
          }
          else {

            // Krok 4
            String label = labels.get(index1);
            solution.addStep(new Step(stepBuilder.labelEquals(index1, equation1.getSlope()), label));

            // Krok 5
            label = labels.get(index2);
            solution.addStep(new Step(stepBuilder.labelEquals(index2, equation2.getSlope()), label));

            Variable variable1 = new Variable("a", LabelFormatter.symbolOf(index1));
            Variable variable2 = new Variable("b", LabelFormatter.symbolOf(index2));

            // Krok 6
            description = new TextBuilder().format(Messages.get("Proste %s i %s są prostopadłe, ponieważ ich współczynniki kierunkowe spełniają zależność"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));

            Expression expression = Operation.product(variable1, variable2);
            solution.addStep(new Step(stepBuilder.equalsValue(expression.toStrings(), new Constant(-1L)), description));

            description = new TextBuilder().format(Messages.get("Proste %s i %s są prostopadłe, więc przecinają się pod kątem prostym"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));
          }

          Constant angle = new Constant(90L);
          angle.setDegrees(true);

          solution.addStep(new Step(stepBuilder.labelEquals(stepIndex, angle), 0, 0, FontStyle.NormalBold, -1, description, null, true, ElementKind.Result));

          setResultValue(stepIndex, angle);
          // <--

        }
      }

      endStep(stepIndex);
    }

  }

  public void setMidpointX(Expression midpointX) {
    // The old value is kept so listeners receive both new and previous values. The field is
    // assigned first, so a listener reading it sees the new value.
    Expression expression = this.midpointX;

    this.midpointX = midpointX;
    notifyValueChanged(PointKind.MidpointX.ordinal(), this.midpointX, expression);
  }

  public void solveSameCoordinateLine(PointKind resultLine, PointKind line1, PointKind line2) {
    Expression value1 = getResultValue(line1.ordinal());
    Expression value2 = getResultValue(line2.ordinal());

    // A line is built only when both coordinates are already solved and equal within MathUtil's
    // comparison. Otherwise no step is begun.
    if(value1 != null && value2 != null && MathUtil.equal(value1.getValue(), value2.getValue())) {

      int stepIndex = resultLine.ordinal();
      beginStep(stepIndex);
      Solution solution = stepAt(stepIndex);

      // The equation uses whichever coordinate line1 was solved for. Both points share it, so the
      // line is that variable = common value.
      String field = usesXAxis(line1.ordinal()) ? "x" : "y";
      Variable variable = new Variable(field);

      setDependencies(stepIndex, new int[] {line1.ordinal(), line2.ordinal()});

      // Krok 2 -->
      StepDescription description = new TextBuilder().format(Messages.get("Równanie prostej przechodzącej przez punkty o tej samej współrzędnej %s "), new String[][] {variable.toStrings()});
      solution.addStep(new Step(stepBuilder.coordinateLine(variable.toStrings(), line1.ordinal()), description));
      // <--

      // Krok 3 -->
      Construction line = new Construction(variable, value1.clone(), Relation.Equal);
      setLineConstruction(stepIndex, line);

      solution.addStep(new Step(stepBuilder.equation(line.getLeft().toStrings(), line.getRight().toStrings()), null, true, ElementKind.Result));
      // <--

      endStep(stepIndex);
    }
  }

  /**
   * This expects the step for lineA to be already begun by the caller. It returns null when the
   * solver cannot solve the two-point equation, so callers must handle that case.
   */
  public Construction lineThroughTwoPoints(int lineA, int pointA, int pointB, Expression x1, Expression y1, Expression x2, Expression y2) {
      
    Solution solution = stepAt(lineA);

    solution.addStep(new Step(stepBuilder.twoPointFormula(pointA, pointB), Messages.get("Równanie prostej przechodzącej przez 2 punkty")));

    String[] equation = stepBuilder.twoPointEquation(pointA, pointB, x1, y1, x2, y2).toTextLines();

    EquationSolver solver = EquationSolver.parse(equation, new SolverSettings());
    // The two-point form divides by x2 - x1, so equal x coordinates are flagged as a vertical
    // line. For (2, 1) and (2, 5) the line is x = 2.
    solver.setVertical(MathUtil.equal(x1.getValue(), x2.getValue()));

    // The solver's working is shown even when it ends unsolved.
    solution.addSubSolution(solver.getSteps().get(1));

    if(solver.isSolved()) {
      Construction construction = buildLine(solver.getSolution(), new Variable(solver.getSolvedVariable().getName(), solver.getSolvedVariable().getSymbol()), new Variable(solver.getOtherVariable().getName(), solver.getOtherVariable().getSymbol()));

      solution.addStep(new Step(stepBuilder.equation(construction.getLeft().toStrings(), construction.getRight().toStrings()), ElementKind.Result));

      return construction;
    }
    else return null;
    
  }

  public void setMidpointY(Expression midpointY) {
    // Same order as setMidpointX: keep the old value, assign, then notify.
    Expression expression = this.midpointY;

    this.midpointY = midpointY;
    notifyValueChanged(PointKind.MidpointY.ordinal(), this.midpointY, expression);
  }

}
