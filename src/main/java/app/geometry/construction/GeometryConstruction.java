package app.geometry.construction;

import app.core.Buffer;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.FontStyle;
import app.core.Relation;
import app.geometry.SolverContext;
import app.circle.Construction;
import app.circle.EquationSolver;
import app.geometry.circle.Factory;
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

/**
 * Builds parallel and perpendicular lines through a point and writes each stage as steps into the
 * solution of the result kind. A point with a second coordinate pair gets a second line, which is
 * kept through storeLine.
 */
public class GeometryConstruction extends ConstructionBase implements ConstructionListener {
   private final ConstructionChecker checker = new ConstructionChecker();
   private final Session constructionMode;
   private final ExpressionBuilder stepBuilder;
   private final Variable labelBuilder;
   private final Labels helper;
   private final ArrayList<Integer> selectedIds;
   private final ArrayList<Integer> dependentIds;
   private Factory factory;
   private Construction lineAB;
   private Construction lineAB2;
   private Construction bisectorAB;
   private Construction bisectorAB2;
   private Construction perpendicularLine;
   private Construction parallelLine;
   private Construction lineABReflected;
   private Construction lineAC;
   private Construction lineAC2;
   private Construction lineAngleBisector;
   private Construction lineAngleBisector2;
   private FigureKind constructionKind;
   private Expression pointAX;
   private Expression pointAY;
   private Expression pointBX;
   private Expression pointBY2;
   private Expression pointCX;
   private Expression pointCY;
   private Expression midpointX;
   private Expression midpointY;
   private Expression pointZX;
   private Expression pointZY;
   private Expression figure;
   private Expression circleObject;
   private Expression pointBY;
   private Expression applyInput;
   private Expression firstLineB;
   private Expression firstLineC;
   private Expression lineC;
   private Expression lineThree;
   private Expression fourthLineA;
   private Expression lineN;
   private Expression lineJ;
   private Expression lengthAB;
   private Expression distanceBetweenLines;
   private Expression angleBetweenLines;
   private Expression lineR;

   public GeometryConstruction(Session session) {
      this(session, ExpressionBuilder.create());
   }

   /**
    * Keeps the second point's line in the matching second field. Only these four kinds have such a
    * field. Any other kind falls through and its second line is not kept. i must be a valid
    * FigureKind ordinal, or values()[i] throws ArrayIndexOutOfBoundsException.
    */
   private void storeLine(int i, Construction construction) {
      switch(FigureKind.values()[i]) {
         case BisectorAB:
            this.bisectorAB2 = construction;
            break;
         case LineAB:
            this.lineAB2 = construction;
            break;
         case LineAC:
            this.lineAC2 = construction;
            break;
         case LineAngleBisector:
            this.lineAngleBisector2 = construction;
            break;
      }
   }

   /**
    * Writes the line parallel to the line of lineKind through the point of pointKind into the
    * solution of resultKind. A point already on the line yields the line itself.
    */
   private void buildParallelLine(FigureKind resultKind, FigureKind lineKind, FigureKind pointKind) {
      Construction line = this.getLine(lineKind.ordinal());
      // If the point is not fully entered, or the line or either of its sides is missing, nothing
      // is written. beginStep is then never called, so no step is left open.
      if (this.isInputComplete(pointKind.ordinal()) && line != null && line.left() != null && line.right() != null) {
         Expression xCoord = this.pointXOf(pointKind.ordinal());
         Expression yCoord = this.pointYOf(pointKind.ordinal());
         int ordinal = resultKind.ordinal();
         this.beginStep(ordinal);
         Solution nextSolution = this.solutionFor(ordinal);
         // The difference and the solver get the cloned sides rather than the stored line's own.
         Construction newLine = new Construction(line.left().clone(), line.right().clone(), line.relation());
         Expression equation = Operation.difference(newLine.left(), newLine.right());
         // The two flags pick the form. x and y together give a slanted line y = ax + b, and y
         // alone gives a horizontal line. An equation without y, including one with neither
         // variable, takes the last branch, which treats it as x = c.
         boolean containsY = Equations.containsVariable(equation, "y");
         boolean containsX = Equations.containsVariable(equation, "x");
         // The third argument is true only when the equation has no y. result takes the solver's
         // variable as its left side and the solved expression as its right.
         EquationSolver solver = EquationSolver.solveLinear(newLine.left(), newLine.right(), !containsY);
         ArrayList<Solution> solutions = solver.steps();
         Construction result = new Construction(new Variable(solver.variable().name(), solver.variable().subscript()), solver.result(), Relation.Equal);
         // The point already lies on the line, so both lines coincide.
         if (this.checker.containsPoint(result, xCoord, yCoord)) {
            this.addDependencies(ordinal, new int[]{lineKind.ordinal(), pointKind.ordinal()});
            // Every branch takes the solver's second solution, so solver.steps() must hold at
            // least two entries.
            solutions.get(1).step(0).setLabel(this.labels.get(lineKind.ordinal()));
            nextSolution.append(solutions.get(1));
            this.checkPointOnLine(ordinal, lineKind, pointKind, result, xCoord, yCoord);
            StepDescription description = new TextBuilder().format(Messages.translate("Punkt %s należy do prostej %s, więc proste się pokrywają"), this.labelFormatter.labelOf(pointKind.ordinal()), this.labelFormatter.labelOf(lineKind.ordinal()));
            nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), 0, 0, FontStyle.NormalBold, -1, description, null, false, ElementKind.Result));
            this.storeResult(ordinal, result.clone());
         } else if (containsY) {
            if (containsX) {
               Variable lineVariable = new Variable("b");
               lineVariable.setSymbols(new String[]{"b"});
               StepDescription description = new TextBuilder().format(Messages.translate("Prosta %s równoległa do prostej %s i przechodząca przez punkt %s jest wyrażona wzorem"), this.labelFormatter.labelOf(ordinal), this.labelFormatter.labelOf(lineKind.ordinal()), this.labelFormatter.labelOf(pointKind.ordinal()));
               nextSolution.add(new Step(this.stepBuilder.parallelFormula(lineKind.ordinal(), pointKind.ordinal(), null, lineVariable), description));
               this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
               solutions.get(1).lastStep().setLabel(this.labels.get(lineKind.ordinal()));
               nextSolution.append(solutions.get(1));
               // result is the line solved for one variable. Its right side is read as a function
               // of x to get the slope. For 2x - y + 1 = 0 the right side is 2x + 1 and the slope
               // is 2.
               LineEquation lineEquation0 = new LineEquation(result.right().clone(), new Variable("x"));
               String stepExpression = this.labels.get(this.stepBuilder.slopeIndex(lineKind.ordinal()));
               nextSolution.add(new Step(this.stepBuilder.assignValue(this.stepBuilder.slopeIndex(lineKind.ordinal()), lineEquation0.slope()), stepExpression));
               boolean hasSecond = this.hasSecondPoint(pointKind.ordinal());
               if (hasSecond) {
                  nextSolution.add(new Step(this.labelBuilder.text(), ElementKind.Text));
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord, yCoord).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
               }

               this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{lineVariable.symbol()}));

               // Slot 0 of the buffer names the unknown b and is read back as the solver's
               // unknown. The second point's solver is built on the same context and reads the
               // same slot.
               Buffer inputBuffer = new Buffer();
               inputBuffer.set(0, lineVariable.text());
               SolverContext context = new SolverContext(inputBuffer);
               EquationSolver solver1 = EquationSolver.of(this.stepBuilder.parallelSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation0.slope(), lineVariable, xCoord, yCoord).tokens(), context);
               solver1.setUnknown(inputBuffer.get(0));
               nextSolution.append(solver1.steps().get(1));
               // If no b is found, no result is stored and no Result step is added. The step is
               // still closed at the end of the method.
               if (solver1.isSolved()) {
                  lineEquation0.setIntercept(solver1.result());
                  lineEquation0.update();
                  lineEquation0.normalize();
                  Construction parallel = new Construction(new Variable("y"), lineEquation0.toExpression(), Relation.Equal);
                  this.storeResult(ordinal, parallel);
                  nextSolution.add(new Step(this.stepBuilder.resultEquation(parallel.left().text(), parallel.right().text()), ElementKind.Result));
               }

               // Repeat the computation for the second point.
               if (hasSecond) {
                  Expression xCoord1 = this.altPointXOf(pointKind.ordinal());
                  Expression yCoord1 = this.altPointYOf(pointKind.ordinal());
                  // This is rebuilt from result because lineEquation0 already has the first
                  // point's intercept set. Parallel lines through both points share the slope, and
                  // only the intercept differs.
                  LineEquation lineEquation1 = new LineEquation(result.right().clone(), new Variable("x"));
                  nextSolution.addSeparator();
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord1, yCoord1).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
                  this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Wstawiamy do równania współrzędne punktu %s"), new String[][]{this.labelFormatter.labelOf(pointKind.ordinal())}));
                  EquationSolver solver3 = EquationSolver.of(this.stepBuilder.parallelSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation1.slope(), lineVariable, xCoord1, yCoord1).tokens(), context);
                  solver3.setUnknown(inputBuffer.get(0));
                  nextSolution.append(solver3.steps().get(1));
                  if (solver3.isSolved()) {
                     lineEquation1.setIntercept(solver3.result());
                     lineEquation1.update();
                     lineEquation1.normalize();
                     Construction secondParallel = new Construction(new Variable("y"), lineEquation1.toExpression(), Relation.Equal);
                     // The second point's line goes to the second field rather than the main
                     // result.
                     this.storeLine(ordinal, secondParallel);
                     nextSolution.add(new Step(this.stepBuilder.resultEquation(secondParallel.left().text(), secondParallel.right().text()), ElementKind.Result));
                  }

                  nextSolution.addSeparator();
               }
            } else {
               // The line has y but no x, so it is horizontal. Its parallel through the point
               // keeps y at the point's y: line y = 5 and point (2, -1) give y = -1.
               Variable lineVariable = new Variable("y");
               this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
               nextSolution.append(solutions.get(1));
               this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Równanie prostej przechodzącej przez punkt %s i równoległej do prostej %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{"y=b"}));
               nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.yCoordinateText(pointKind.ordinal()))));
               result = new Construction(lineVariable, yCoord, Relation.Equal);
               this.storeResult(ordinal, result);
               nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), ElementKind.Result));
            }
         } else {
            // Without y the line is vertical, and the parallel is x equal to the point's x. Line x
            // = 3 and point (2, -1) give x = 2.
            Variable lineVariable = new Variable("x");
            this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
            nextSolution.append(solutions.get(1));
            this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Równanie prostej przechodzącej przez punkt %s i równoległej do prostej %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{"x=c"}));
            nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.xCoordinateText(pointKind.ordinal()))));
            result = new Construction(lineVariable, xCoord, Relation.Equal);
            this.storeResult(ordinal, result);
            nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), ElementKind.Result));
         }

         this.endStep(ordinal);
      }
   }

   /**
    * Records i at most once. contains boxes i to an Integer, so the check compares values.
    */
   private void markDone(int i) {
      if (!this.dependentIds.contains(i)) {
         this.dependentIds.add(i);
      }

   }

   /**
    * Writes the line perpendicular to the line of lineKind through the point of pointKind. There
    * is no on-line check here, since a perpendicular through a point on the line is still a
    * distinct line.
    */
   private void buildPerpendicularLine(FigureKind resultKind, FigureKind lineKind, FigureKind pointKind) {
      Construction line = this.getLine(lineKind.ordinal());
      if (this.isInputComplete(pointKind.ordinal()) && line != null && line.left() != null && line.right() != null) {
         Expression xCoord = this.pointXOf(pointKind.ordinal());
         Expression yCoord = this.pointYOf(pointKind.ordinal());
         int ordinal = resultKind.ordinal();
         this.beginStep(ordinal);
         Solution nextSolution = this.solutionFor(ordinal);
         Construction newLine = new Construction(line.left().clone(), line.right().clone(), line.relation());
         Expression equation = Operation.difference(newLine.left(), newLine.right());
         boolean containsY = Equations.containsVariable(equation, "y");
         boolean containsX = Equations.containsVariable(equation, "x");
         EquationSolver solver = EquationSolver.solveLinear(newLine.left(), newLine.right(), !containsY);
         ArrayList<Solution> solutions = solver.steps();
         Construction result = new Construction(new Variable(solver.variable().name(), solver.variable().subscript()), solver.result(), Relation.Equal);
         Variable lineVariable;
         if (containsY) {
            if (containsX) {
               lineVariable = new Variable("b");
               lineVariable.setSymbols(new String[]{"b"});
               StepDescription description = new TextBuilder().format(Messages.translate("Prosta %s prostopadła do prostej %s i przechodząca przez punkt %s jest wyrażona wzorem"), this.labelFormatter.labelOf(ordinal), this.labelFormatter.labelOf(lineKind.ordinal()), this.labelFormatter.labelOf(pointKind.ordinal()));
               nextSolution.add(new Step(this.stepBuilder.perpendicularFormula(lineKind.ordinal(), pointKind.ordinal(), null, lineVariable), description));
               this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
               solutions.get(1).lastStep().setLabel(this.labels.get(lineKind.ordinal()));
               nextSolution.append(solutions.get(1));
               LineEquation lineEquation0 = new LineEquation(result.right().clone(), new Variable("x"));
               String stepExpression = this.labels.get(this.stepBuilder.slopeIndex(lineKind.ordinal()));
               nextSolution.add(new Step(this.stepBuilder.assignValue(this.stepBuilder.slopeIndex(lineKind.ordinal()), lineEquation0.slope()), stepExpression));
               boolean hasSecond = this.hasSecondPoint(pointKind.ordinal());
               if (hasSecond) {
                  nextSolution.add(new Step(this.labelBuilder.text(), ElementKind.Text));
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord, yCoord).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
               }

               description = new TextBuilder().format(Messages.translate("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{lineVariable.symbol()});
               // With a slope of about 1, the substitution is shown as its own step carrying the
               // description. Any other slope only attaches the description. The second-point
               // block tests the same condition without the negation, so both points take the same
               // route.
               if (!MathUtil.approxEquals(lineEquation0.slope().getValue(), 1.0D)) {
                  this.addDescription(ordinal, description);
               } else {
                  nextSolution.add(new Step(this.stepBuilder.perpendicularSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation0.slope(), lineVariable, xCoord, yCoord), description));
               }

               Buffer inputBuffer = new Buffer();
               inputBuffer.set(0, lineVariable.text());
               SolverContext context = new SolverContext(inputBuffer);
               EquationSolver solver1 = EquationSolver.of(this.stepBuilder.perpendicularSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation0.slope(), lineVariable, xCoord, yCoord).tokens(), context);
               solver1.setUnknown(inputBuffer.get(0));
               nextSolution.append(solver1.steps().get(1));
               if (solver1.isSolved()) {
                  // The perpendicular slope is -1 divided by the original slope.
                  Operation perpendicularSlope = Operation.quotient(new Constant(-1L), lineEquation0.slope().clone());
                  perpendicularSlope.simplify();
                  // The slope is replaced before the intercept is set and the equation updated, so
                  // the stored line carries the turned slope. A slope of 2 becomes -1/2, and -3/4
                  // becomes 4/3. lineEquation0 keeps this new slope afterwards, which is why the
                  // second point starts from a fresh LineEquation.
                  lineEquation0.setSlope(perpendicularSlope);
                  lineEquation0.setIntercept(solver1.result());
                  lineEquation0.update();
                  lineEquation0.normalize();
                  Construction perpendicular = new Construction(new Variable("y"), lineEquation0.toExpression(), Relation.Equal);
                  this.storeResult(ordinal, perpendicular);
                  nextSolution.add(new Step(this.stepBuilder.resultEquation(perpendicular.left().text(), perpendicular.right().text()), ElementKind.Result));
               }

               // Repeat the computation for the second point.
               if (hasSecond) {
                  Expression xCoord1 = this.altPointXOf(pointKind.ordinal());
                  Expression yCoord1 = this.altPointYOf(pointKind.ordinal());
                  // This is rebuilt from result instead of reusing lineEquation0, whose slope has
                  // already been replaced by -1/m. Reusing it would turn the slope a second time,
                  // giving back m.
                  LineEquation lineEquation1 = new LineEquation(result.right().clone(), new Variable("x"));
                  nextSolution.addSeparator();
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord1, yCoord1).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
                  description = new TextBuilder().format(Messages.translate("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{lineVariable.symbol()});
                  if (MathUtil.approxEquals(lineEquation1.slope().getValue(), 1.0D)) {
                     nextSolution.add(new Step(this.stepBuilder.perpendicularSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation1.slope(), lineVariable, xCoord1, yCoord1), description));
                  } else {
                     this.addDescription(ordinal, description);
                  }

                  EquationSolver solver3 = EquationSolver.of(this.stepBuilder.perpendicularSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation1.slope(), lineVariable, xCoord1, yCoord1).tokens(), context);
                  solver3.setUnknown(inputBuffer.get(0));
                  nextSolution.append(solver3.steps().get(1));
                  if (solver3.isSolved()) {
                     Operation secondPerpendicularSlope = Operation.quotient(new Constant(-1L), lineEquation1.slope().clone());
                     secondPerpendicularSlope.simplify();
                     lineEquation1.setSlope(secondPerpendicularSlope);
                     lineEquation1.setIntercept(solver3.result());
                     lineEquation1.update();
                     lineEquation1.normalize();
                     Construction secondPerpendicular = new Construction(new Variable("y"), lineEquation1.toExpression(), Relation.Equal);
                     // As with the parallel, the second point's line is kept only for kinds that
                     // storeLine lists.
                     this.storeLine(ordinal, secondPerpendicular);
                     nextSolution.add(new Step(this.stepBuilder.resultEquation(secondPerpendicular.left().text(), secondPerpendicular.right().text()), ElementKind.Result));
                  }

                  nextSolution.addSeparator();
               }
            } else {
               // The line has y but no x, so it is horizontal and its perpendicular is vertical
               // through the point. Line y = 5 and point (2, -1) give x = 2.
               lineVariable = new Variable("x");
               this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
               nextSolution.append(solutions.get(1));
               this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Równanie prostej przechodzącej przez punkt %s i prostopadłej do prostej %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{"y=b"}));
               boolean hasSecond = this.hasSecondPoint(pointKind.ordinal());
               if (hasSecond) {
                  nextSolution.add(new Step(this.labelBuilder.text(), ElementKind.Text));
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord, yCoord).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
               }

               nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.xCoordinateText(pointKind.ordinal()))));
               result = new Construction(lineVariable, xCoord, Relation.Equal);
               this.storeResult(ordinal, result);
               nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), null, true, ElementKind.Result));
               if (hasSecond) {
                  Expression xCoord1 = this.altPointXOf(pointKind.ordinal());
                  Expression yCoord1 = this.altPointYOf(pointKind.ordinal());
                  nextSolution.addSeparator();
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord1, yCoord1).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
                  nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.xCoordinateText(pointKind.ordinal()))));
                  result = new Construction(lineVariable, xCoord1, Relation.Equal);
                  this.storeLine(ordinal, result);
                  nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), null, true, ElementKind.Result));
               }
            }
         } else {
            // Without y the line is vertical, and its perpendicular is horizontal through the
            // point. Line x = 3 and point (2, -1) give y = -1.
            lineVariable = new Variable("y");
            this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
            nextSolution.append(solutions.get(1));
            this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Równanie prostej przechodzącej przez punkt %s i prostopadłej do prostej %s "), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{"x=c"}));
            boolean hasSecond = this.hasSecondPoint(pointKind.ordinal());
            if (hasSecond) {
               nextSolution.add(new Step(this.labelBuilder.text(), ElementKind.Text));
               String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord, yCoord).tokens());
               nextSolution.add(new Step(stepArray, ElementKind.Text));
               nextSolution.endLine();
            }

            nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.yCoordinateText(pointKind.ordinal()))));
            result = new Construction(lineVariable, yCoord, Relation.Equal);
            this.storeResult(ordinal, result);
            nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), null, true, ElementKind.Result));
            if (hasSecond) {
               Expression xCoord1 = this.altPointXOf(pointKind.ordinal());
               Expression yCoord1 = this.altPointYOf(pointKind.ordinal());
               nextSolution.addSeparator();
               String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord1, yCoord1).tokens());
               nextSolution.add(new Step(stepArray, ElementKind.Text));
               nextSolution.endLine();
               nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.yCoordinateText(pointKind.ordinal()))));
               result = new Construction(lineVariable, yCoord1, Relation.Equal);
               this.storeLine(ordinal, result);
               nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), null, true, ElementKind.Result));
            }
         }

         this.endStep(ordinal);
      }
   }
}
