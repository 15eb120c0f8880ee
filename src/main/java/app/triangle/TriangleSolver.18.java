package app.triangle;

import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Trig;
import app.core.math.Variable;
import app.text.Messages;
import java.util.ArrayList;

/**
 * Solves triangle.
 */
public class TriangleSolver extends TriangleBase {

  /**
   * applyCentroidRatio acts only when this is Equilateral and the figure is an
   * EquilateralTriangle.
   */
  public static enum TriangleType {
    Undetermined, Equilateral, Isosceles, HalfEquilateral, HalfSquare
  }

  private Expression heightA;
  private Expression circumradius;
  private Expression area;
  protected TriangleType triangleType;
  private Expression circumradius2;
  private Expression cosineBeta;
  private Expression altitudeFactor;
  private Expression sideA;
  Construction figure;
  Construction alternateShape;
  private AngleCalculator calculator;
  private Variable builder;
  private Expression sideA2;
  private String label;
  private Expression sideC;
  private Expression sineBeta2;
  private Expression sineGamma;
  private Expression betaAngle;
  private final ProblemType problemType;

  public void setTitle(String string) {
    label = string;
  }

  @Override
  public ArrayList<Solution> buildPages() {
    ArrayList<Solution> pages = new ArrayList<Solution>();
    // Each special branch needs both the problem type and the matching figure class. If the class
    // does not match, control falls through to the later checks and, in the end, to the general
    // pages.
    if (problemType == ProblemType.RightTriangle && figure instanceof RightTriangle) {
      // The order of the pages added here is the order they are returned in.
      RightTriangle triangle = (RightTriangle) figure;
      Solution field = new Solution();
      field.setTitle(Messages.get("Obwód"));
      field.addFormula(new Step(figure.perimeterFormula()));
      pages.add(field);

      Solution build = new Solution();
      build.setTitle(Messages.get("Twierdzenie Pitagorasa"));
      build.addFormula(new Step(triangle.pythagoreanTheorem(), 1));
      build.addFormula(new Step(triangle.hypotenuseFormula()));
      build.addFormula(new Step(triangle.legFormula(triangle.firstLeg().ordinal())));
      build.addFormula(new Step(triangle.legFormula(triangle.secondLeg().ordinal())));
      pages.add(build);

      Solution solution = new Solution();
      solution.setTitle(Messages.get("Pole"));
      // Area pages use the first leg and the hypotenuse as bases and both acute angles.
      solution.addFormula(new Step(figure.areaFormulaForSide(triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(figure.areaFormulaForSide(triangle.hypotenuse().ordinal()), 1));
      solution.addFormula(new Step(figure.areaFormulaForAngle(triangle.firstAcuteAngle().ordinal())));
      solution.addFormula(new Step(figure.areaFormulaForAngle(triangle.secondAcuteAngle().ordinal()), 1));
      solution.addFormula(new Step(triangle.legFromAreaFormula(triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(triangle.legFromAreaFormula(triangle.secondLeg().ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Funkcje trygonometryczne"));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.firstAcuteAngle().ordinal(), Trig.TrigKind.Sin)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.firstAcuteAngle().ordinal(), Trig.TrigKind.Cos)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.firstAcuteAngle().ordinal(), Trig.TrigKind.Tg)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.firstAcuteAngle().ordinal(), Trig.TrigKind.Ctg), 1));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.secondAcuteAngle().ordinal(), Trig.TrigKind.Sin)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.secondAcuteAngle().ordinal(), Trig.TrigKind.Cos)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.secondAcuteAngle().ordinal(), Trig.TrigKind.Tg)));
      solution.addFormula(new Step(triangle.trigFunctionFormula(triangle.secondAcuteAngle().ordinal(), Trig.TrigKind.Ctg)));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg opisany"));
      solution.addFormula(new Step(triangle.circumcircleFormula()));
      solution.addFormula(new Step(triangle.circumcenterFormula()));
      solution.addFormula(new Step(triangle.radiusFormula(TriangleElement.Circumradius.ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg wpisany"));
      solution.addFormula(new Step(triangle.incircleFormula()));
      solution.addFormula(new Step(triangle.radiusFormula(TriangleElement.Inradius.ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentsFormula(), 1));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.hypotenuse().ordinal(), triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.hypotenuse().ordinal(), triangle.secondLeg().ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.firstLeg().ordinal(), triangle.secondLeg().ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.firstLeg().ordinal(), triangle.hypotenuse().ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.secondLeg().ordinal(), triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(triangle.tangentSegmentFormula(triangle.secondLeg().ordinal(), triangle.hypotenuse().ordinal()), 1));
      solution.addFormula(new Step(triangle.inradiusFormula()));
      solution.addFormula(new Step(triangle.inradiusFromAreaFormula(), 1));
      solution.addFormula(new Step(triangle.inradiusFromLegsFormula()));
      solution.addFormula(new Step(triangle.inradiusFromPerimeterFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Środkowe boków"));
      solution.addFormula(new Step(triangle.medianToHypotenuseFormula()));
      // Each median gives its own sub-solver. Its context is cast to RightTriangle and its
      // hypotenuse formula is shown under the sub-solver's name.
      TriangleSolver s = rightFromMedian(TriangleElement.MedianA);
      solution.addFormula(new Step(withName(((RightTriangle) s.getContext()).hypotenuseFormula(), s.getName())));
      s = rightFromMedian(TriangleElement.MedianB);
      solution.addFormula(new Step(withName(((RightTriangle) s.getContext()).hypotenuseFormula(), s.getName())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory uzupełniające"));
      // Only the first leg's opposite angle gets a complementary-angle formula. The
      // angle-from-sides formula is shown for both.
      solution.addFormula(new Step(triangle.complementaryAngleFormula(triangle.oppositeAngle(triangle.firstLeg()).ordinal())));
      solution.addFormula(new Step(triangle.angleFromSidesFormula(triangle.oppositeAngle(triangle.firstLeg()).ordinal())));
      solution.addFormula(new Step(triangle.angleFromSidesFormula(triangle.oppositeAngle(triangle.secondLeg()).ordinal())));
      pages.add(solution);
      return pages;
    }

    if (problemType == ProblemType.PythagoreanTheorem && figure instanceof RightTriangle) {
      RightTriangle triangle = (RightTriangle) figure;
      Solution build = new Solution();
      build.setTitle(Messages.get("Twierdzenie Pitagorasa"));
      String text = Messages.get("W dowolnym trójkącie prostokątnym suma kwadratów długości przyprostokątnych jest równa kwadratowi długości przeciwprostokątnej tego trójkąta.");

      build.addFormula(new Step(triangle.pythagoreanTheorem(), 1, text));
      build.addFormula(new Step(triangle.hypotenuseFormula()));
      build.addFormula(new Step(triangle.legFormula(triangle.firstLeg().ordinal())));
      build.addFormula(new Step(triangle.legFormula(triangle.secondLeg().ordinal())));
      pages.add(build);
      return pages;
    }

    if (problemType == ProblemType.HalfEquilateralTriangle &&
        figure instanceof HalfEquilateralTriangleSolver) {
      HalfEquilateralTriangleSolver triangle = (HalfEquilateralTriangleSolver) figure;
      Solution solution;

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory podstawowe"));
      solution.addFormula(new Step(triangle.sideRatioFormula(triangle.secondLeg().ordinal(), triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(triangle.sideRatioFormula(triangle.hypotenuse().ordinal(), triangle.firstLeg().ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory uzupełniające"));
      solution.addFormula(new Step(triangle.areaFormula()));
      solution.addFormula(new Step(triangle.areaFromHypotenuseFormula(), 1));
      solution.addFormula(new Step(triangle.perimeterFormula()));
      solution.addFormula(new Step(triangle.perimeterFromHypotenuseFormula(), 1));
      solution.addFormula(new Step(triangle.heightFormula()));
      solution.addFormula(new Step(triangle.heightFromHypotenuseFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg opisany"));
      solution.addFormula(new Step(triangle.circumcircleFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg wpisany"));
      solution.addFormula(new Step(triangle.incircleFormula()));
      solution.addFormula(new Step(triangle.inradiusFormula()));
      pages.add(solution);
      return pages;
    }

    if (problemType == ProblemType.HalfSquareTriangle &&
        figure instanceof HalfSquareTriangleSolver) {
      HalfSquareTriangleSolver triangle = (HalfSquareTriangleSolver) figure;
      Solution solution;

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory podstawowe"));
      solution.addFormula(new Step(triangle.sideRatioFormula(triangle.secondLeg().ordinal(), triangle.firstLeg().ordinal())));
      solution.addFormula(new Step(triangle.sideRatioFormula(triangle.hypotenuse().ordinal(), triangle.firstLeg().ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory uzupełniające"));
      solution.addFormula(new Step(triangle.areaFormula()));
      solution.addFormula(new Step(triangle.areaFromHypotenuseFormula(), 1));
      solution.addFormula(new Step(triangle.perimeterFormula()));
      solution.addFormula(new Step(triangle.perimeterFromHypotenuseFormula(), 1));
      solution.addFormula(new Step(triangle.heightFormula()));
      solution.addFormula(new Step(triangle.heightFromHypotenuseFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg opisany"));
      solution.addFormula(new Step(triangle.circumcircleFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg wpisany"));
      solution.addFormula(new Step(triangle.incircleFormula()));
      solution.addFormula(new Step(triangle.inradiusFormula()));
      pages.add(solution);
      return pages;
    }

    if (problemType == ProblemType.EquilateralTriangle && figure instanceof EquilateralTriangle) {
      EquilateralTriangle triangle = (EquilateralTriangle) figure;
      Solution solution;

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory podstawowe"));
      solution.addFormula(new Step(triangle.heightFormula()));
      solution.addFormula(new Step(triangle.areaFormula()));
      solution.addFormula(new Step(triangle.perimeterFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg wpisany"));
      solution.addFormula(new Step(triangle.radiusFormula(TriangleElement.Inradius.ordinal())));
      solution.addFormula(new Step(triangle.radiusFromHeightFormula(TriangleElement.Inradius.ordinal()), 1));
      solution.addFormula(new Step(triangle.radiusFromSideFormula(TriangleElement.Inradius.ordinal())));
      solution.addFormula(new Step(triangle.circleAreaFormula(TriangleElement.Inradius.ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Okrąg opisany"));
      solution.addFormula(new Step(triangle.radiusFormula(TriangleElement.Circumradius.ordinal())));
      solution.addFormula(new Step(triangle.radiusFromHeightFormula(TriangleElement.Circumradius.ordinal()), 1));
      solution.addFormula(new Step(triangle.radiusFromSideFormula(TriangleElement.Circumradius.ordinal())));
      solution.addFormula(new Step(triangle.circleAreaFormula(TriangleElement.Circumradius.ordinal())));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Wzory uzupełniające"));
      solution.addFormula(new Step(triangle.sideFromHeightFormula()));
      solution.addFormula(new Step(triangle.sideFromAreaFormula()));
      solution.addFormula(new Step(triangle.heightFromAreaFormula()));
      solution.addFormula(new Step(triangle.areaFromHeightFormula()));
      pages.add(solution);
      return pages;
    }

    if (problemType == ProblemType.IsoscelesTriangle && figure instanceof IsoscelesTriangleSolver) {
      IsoscelesTriangleSolver triangle = (IsoscelesTriangleSolver) figure;
      Solution solution;

      solution = new Solution();
      solution.setTitle(Messages.get("Suma kątów"));
      solution.addFormula(new Step(triangle.angleSumFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Obwód"));
      solution.addFormula(new Step(triangle.perimeterFormula()));
      pages.add(solution);

      solution = new Solution();
      solution.setTitle(Messages.get("Pole"));
      solution.addFormula(new Step(triangle.areaFormulaForSide(triangle.baseSide().ordinal())));
      solution.addFormula(new Step(triangle.areaFormulaForSide(triangle.legSide().ordinal()), 1));
      solution.addFormula(new Step(triangle.areaFormulaForAngle(triangle.apexAngle().ordinal())));
      solution.addFormula(new Step(triangle.areaFormulaForAngle(triangle.baseAngle().ordinal())));
      pages.add(solution);
      return pages;
    }

    // The sine and cosine theorem types return a single page and do not check the figure class.
    if (problemType == ProblemType.SineTheorem) {
      pages.add(buildSineTheoremSolution());
      return pages;
    }

    if (problemType == ProblemType.CosineTheorem) {
      pages.add(buildCosineTheoremSolution());
      return pages;
    }

    // Reached for every other problem type, or when the figure is not the class its type expects.
    // These pages are built from alternateShape, not figure.
    final Solution field = new Solution();
    field.setTitle(Messages.get("Suma kątów"));
    field.addFormula(new Step(alternateShape.angleSumFormula()));
    pages.add(field);

    Solution solution = new Solution();
    solution.setTitle(Messages.get("Obwód"));
    solution.addFormula(new Step(alternateShape.perimeterFormula()));
    pages.add(solution);

    solution = new Solution();
    solution.setTitle(Messages.get("Pole"));
    solution.addFormula(new Step(alternateShape.areaFormulaForSide(TriangleElement.SideA.ordinal())));
    solution.addFormula(new Step(alternateShape.areaFormulaForSide(TriangleElement.SideB.ordinal())));
    solution.addFormula(new Step(alternateShape.areaFormulaForSide(TriangleElement.SideC.ordinal()), 1));
    solution.addFormula(new Step(alternateShape.areaFormulaForAngle(TriangleElement.Alpha.ordinal())));
    solution.addFormula(new Step(alternateShape.areaFormulaForAngle(TriangleElement.Beta.ordinal())));
    solution.addFormula(new Step(alternateShape.areaFormulaForAngle(TriangleElement.Gamma.ordinal()), 1));
    solution.addFormula(new Step(alternateShape.areaFormula()));
    solution.addFormula(new Step(alternateShape.alternativeAreaFormula()));
    pages.add(solution);

    // The cosine page comes before the sine page here.
    pages.add(buildCosineTheoremSolution());
    pages.add(buildSineTheoremSolution());
    return pages;
  }

  /**
   * Sets value of the beta angle.
   * 
   * @param angle angle value.
   */
  public void setBeta(Expression angle) {
    final Expression oldValue = betaAngle;
    betaAngle = angle;
    // A null angle clears the value without marking it given. Listeners still get the old and new
    // values.
    if (betaAngle != null) betaAngle.setGiven(true);
    this.onValueChanged(TriangleElement.Beta.ordinal(), betaAngle, oldValue);
  }

  /**
   * Applies sine rule to the given sine and angle elements.
   * 
   * @param sineElement sine element.
   * @param angleElement angle element.
   */
  public void applySineRule2(TriangleElement sineElement, TriangleElement angleElement) {
    TriangleElement side;
    // Maps the sine element to the angle whose sine it holds. Anything other than SineAlpha or
    // SineBeta is treated as Gamma.
    if (sineElement == TriangleElement.SineAlpha) {
      side = TriangleElement.Alpha;
    } else if (sineElement == TriangleElement.SineBeta) {
      side = TriangleElement.Beta;
    } else {
      side = TriangleElement.Gamma;
    }

    // Picks the third angle, the one that is neither the known angle nor the angle solved from the
    // sine. Its value follows from the angle sum.
    TriangleElement invalidSide = TriangleElement.Alpha;
    if (angleElement == TriangleElement.Alpha && side == TriangleElement.Beta ||
        angleElement == TriangleElement.Beta && side == TriangleElement.Alpha) {
      invalidSide = TriangleElement.Gamma;
    } else if (angleElement == TriangleElement.Beta && side == TriangleElement.Gamma ||
        angleElement == TriangleElement.Gamma && side == TriangleElement.Beta) {
      invalidSide = TriangleElement.Alpha;
    } else if (angleElement == TriangleElement.Alpha && side == TriangleElement.Gamma ||
        angleElement == TriangleElement.Gamma && side == TriangleElement.Alpha) {
      invalidSide = TriangleElement.Beta;
    }

    // The sine of the unknown angle and the value of the known angle. If either is missing,
    // nothing is recorded and no step is started.
    Expression angleValue = valueAt(sineElement.ordinal());
    Expression oppositeSideValue = valueAt(angleElement.ordinal());
    if (angleValue == null || oppositeSideValue == null) return;

    int sideIndex = side.ordinal();
    startStep(sideIndex);
    Solution solution = solutionFor(sideIndex);

    // The solved angle is recorded as coming from the sine element and the known angle.
    setSources(sideIndex, new int[] { sineElement.ordinal(), angleElement.ordinal() });
    setSineForAngle(side);
    // Degrees are required because the third angle is taken from 180.
    calculator.setUnit(AngleUnit.AngleInDegrees);
    calculator.setSine(angleValue.clone());

    Expression actualSideValue = calculator.getAngle();
    Expression altSideValue = calculator.getSecondAngle();
    // Third angle = 180 - (solved + known). For example, known 50 and solved 60 give 70.
    Expression newAngle = Operation.add(new Constant(180l), Operation.negate(Operation.add(actualSideValue, oppositeSideValue)));

    Expression altAngle = null;

    // A sine value may also give a second, obtuse angle.
    if (altSideValue != null && //
        (MathUtil.isEqual(oppositeSideValue.getValue(), 90.0) || //
        MathUtil.isEqual(altSideValue.getValue() + oppositeSideValue.getValue(), 180.0) || //
        MathUtil.isClose(altSideValue.getValue(), newAngle.getValue()))) {
      altSideValue = null;
    }

    // altAngle is only ever set here, so it is non-null exactly when a second angle survived.
    if (altSideValue != null) {
      altAngle = Operation.add(new Constant(180l), Operation.negate(Operation.add(altSideValue, oppositeSideValue)));
    }

    if (altSideValue != null || altAngle != null) {
      // When two triangles are possible, the builder's step is added before any values are shown.
      solution.addStep(new Step(builder.build()));
    }

    // The first solution is stored as the main value of both angles. The steps show the solved
    // angle first, then the third angle.
    setProperty(side.ordinal(), actualSideValue);
    solution.addStep(new Step(figure.valueEquation(side.ordinal(), actualSideValue)));

    setProperty(invalidSide.ordinal(), newAngle);
    solution.addStep(new Step(figure.valueEquation(invalidSide.ordinal(), newAngle)));

    if (altSideValue != null || altAngle != null) {
      if (altSideValue != null) {
        // The second solution is kept as an alternate value. It does not replace the main one set
        // above.
        setAlternateAngle(side.ordinal(), altSideValue);
        solution.addStep(new Step(figure.valueEquation(side.ordinal(), altSideValue)));
      } else {
        solution.addStep(new Step(figure.valueEquation(side.ordinal(), actualSideValue)));
      }

      if (altAngle != null) {
        setAlternateAngle(invalidSide.ordinal(), altAngle);
        solution.addStep(new Step(figure.valueEquation(invalidSide.ordinal(), altAngle)));
      } else {
        solution.addStep(new Step(figure.valueEquation(invalidSide.ordinal(), newAngle)));
      }
    }

    // The solved angle's step is closed before the third angle's step is opened. The third angle
    // then lists the solved angle as its source.
    endStep(sideIndex);
    startStep(invalidSide.ordinal());
    addSources(invalidSide.ordinal(), new int[] { side.ordinal() }, true);
    endStep(invalidSide.ordinal());
  }

  /**
   * Applies centroid ratio rule to the given centroid element.
   * 
   * @param centroid centroid element.
   */
  public void applyCentroidRatio(TriangleElement centroid) {
    // Does nothing, and starts no step, unless the triangle is equilateral and the height from A
    // is known.
    if (triangleType != TriangleType.Equilateral || !(figure instanceof EquilateralTriangle)) return;

    EquilateralTriangle triangle = (EquilateralTriangle) figure;
    if (heightA == null) return;

    int index = centroid.ordinal();
    startStep(index);

    Solution solution = solutionFor(index);
    // The general radius formula is shown first, then the same formula with the height
    // substituted.
    solution.addStep(new Step(triangle.radiusFormula(centroid.ordinal())));
    setSources(index, new int[] { TriangleElement.HeightA.ordinal() });
    solution.addStep(new Step(triangle.radiusFromHeight(centroid.ordinal(), heightA)));

    Expression value;
    // In an equilateral triangle the centre lies two thirds of the way down the height. Inradius =
    // h/3 and any other element gets 2h/3. For example, h = 9 gives an inradius of 3 and a
    // circumradius of 6.
    if (centroid == TriangleElement.Inradius) {
      value = Operation.multiply(heightA, new Constant(1L, 3L));
    } else {
      value = Operation.multiply(heightA, new Constant(2L, 3L));
    }

    // The equation step is added before the value is stored.
    solution.addStep(new Step(figure.valueEquation(index, value)));
    setProperty(index, value);

    endStep(index);
  }

  public void setCircumradius(Expression circumradius2) {
    // Unlike setBeta, this does not mark the value as given. Listeners receive the previous radius
    // as the old value.
    final Expression oldValue = circumradius;
    circumradius = circumradius2;
    this.onValueChanged(TriangleElement.Circumradius.ordinal(), circumradius, oldValue);
  }

}
