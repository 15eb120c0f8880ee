package app.triangle;

import app.core.math.AngleType;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.text.Messages;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Solves triangle problems for one ProblemType. Values are indexed by TriangleElement ordinal
 * throughout.
 */
public class TriangleSolver extends ProblemSolver {
	/**
	 * Of these shapes, only Equilateral and Isosceles drive inference in inferFromShape.
	 */
	public enum TriangleType {
		Undetermined,
		Equilateral,
		Isosceles,
		HalfEquilateral,
		HalfSquare,
	}

    private Expression heightA;
    private Expression sideA;
    private Expression betaAngle;
    private Variable builder;
    private Expression altitudeFactor;
    private Expression circumradius2;
    private AngleType kind;

    protected TriangleType triangleType;

    private final ProblemType problemType;
    Construction figure;

    // Doplní hodnoty plynoucí z tvaru trojúhelníku, vrací nově známé prvky
    private ArrayList<Integer> inferFromShape(ArrayList<Integer> known) {
        // The caller's known list is also updated in place, so a later pass skips what this pass
        // filled. Each index is added at most once because every copy is guarded by a contains
        // check. The result is empty when the shape adds nothing new.
        ArrayList<Integer> solvedParts = new ArrayList<Integer>();

        // Pravoúhlý trojúhelník
        if ((kind == AngleType.Right) && (figure instanceof RightTriangle)) {

            RightTriangle rt = (RightTriangle)figure;

            TriangleElement first = rt.firstSide();
            TriangleElement second = rt.secondSide();

            // If either leg is missing, the leg and height copies are skipped, but the hypotenuse
            // handling below still runs.
            if ((first != null) && (second != null)) {
                TriangleElement firstHeight, secondHeight;

                // Each leg is paired with its own height. Any leg that is neither SideA nor SideB
                // is treated as SideC.
                if (first == TriangleElement.SideA) {
                        firstHeight = TriangleElement.HeightA;
                } else if (first == TriangleElement.SideB) {
                        firstHeight = TriangleElement.HeightB;
                } else {
                        firstHeight = TriangleElement.HeightC;
                }

                if (second == TriangleElement.SideA) {
                        secondHeight = TriangleElement.HeightA;
                } else if (second == TriangleElement.SideB) {
                        secondHeight = TriangleElement.HeightB;
                } else {
                         secondHeight = TriangleElement.HeightC;
                }

                if (known.contains(first.ordinal()) && !known.contains(secondHeight.ordinal())) { // výška k nohe je kolmá na druhou nohu
                        // The value must be set before the steps are built, because the second
                        // step reads it back through valueAt.
                        setProperty(secondHeight.ordinal(), valueAt(first.ordinal()));
                        known.add(secondHeight.ordinal());
                        solvedParts.add(secondHeight.ordinal());
                        markKnown(secondHeight.ordinal());
                        beginStep(secondHeight.ordinal());
                        stepsFor(secondHeight.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(secondHeight.ordinal()), ElementLabel.of(first.ordinal())), 0, 1));
                        stepsFor(secondHeight.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(secondHeight.ordinal()), valueAt(secondHeight.ordinal())), 0, 1));
                        endStep(secondHeight.ordinal());
                }


                if (known.contains(second.ordinal()) && !known.contains(firstHeight.ordinal())) {
                        setProperty(firstHeight.ordinal(), valueAt(second.ordinal()));
                        known.add(firstHeight.ordinal());
                        solvedParts.add(firstHeight.ordinal());
                        markKnown(firstHeight.ordinal());
                        beginStep(firstHeight.ordinal());
                        stepsFor(firstHeight.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(firstHeight.ordinal()), ElementLabel.of(second.ordinal())), 0, 1));
                        stepsFor(firstHeight.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(firstHeight.ordinal()), valueAt(firstHeight.ordinal())), 0, 1));
                        endStep(firstHeight.ordinal());
                }

                // The four copies run in order against the growing known list. Example: if only
                // first is known, the block above fills secondHeight, and this block then finds
                // first known and does nothing.
                if (!known.contains(first.ordinal()) && known.contains(secondHeight.ordinal())) {
                        setProperty(first.ordinal(), valueAt(secondHeight.ordinal()));
                        known.add(first.ordinal());
                        solvedParts.add(first.ordinal());
                        markKnown(first.ordinal());
                        beginStep(first.ordinal());
                        stepsFor(first.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(first.ordinal()), ElementLabel.of(secondHeight.ordinal())), 0, 1));
                        stepsFor(first.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(first.ordinal()), valueAt(first.ordinal())), 0, 1));
                        endStep(first.ordinal());
                }

                if (!known.contains(second.ordinal()) && known.contains(firstHeight.ordinal())) {
                        setProperty(second.ordinal(), valueAt(firstHeight.ordinal()));
                        known.add(second.ordinal());
                        solvedParts.add(second.ordinal());
                        markKnown(second.ordinal());
                        beginStep(second.ordinal());
                        stepsFor(second.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(second.ordinal()), ElementLabel.of(firstHeight.ordinal())), 0, 1));
                        stepsFor(second.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(second.ordinal()), valueAt(second.ordinal())), 0, 1));
                        endStep(second.ordinal());
                }
            }

            // This runs only when the hypotenuse element is not yet in known. It is added to known
            // and solvedParts for every problem type, so it is never reported twice.
            if ((rt.hypotenuse() != null) && !known.contains(rt.hypotenuse().ordinal())) {
                   known.add(rt.hypotenuse().ordinal());
                   solvedParts.add(rt.hypotenuse().ordinal());

                   // For these problem types the element counts as known and solved, but it is not
                   // marked, gets no value and records no step.
                   if ((problemType == ProblemType.RightTriangle) || (problemType == ProblemType.HalfEquilateralTriangle)
                        || (problemType ==  ProblemType.HalfSquareTriangle) || (problemType == ProblemType.PythagoreanTheorem)) {
                } else {
                    markKnown(rt.hypotenuse().ordinal());
                    // 90 is only a default. A value already set on the element is kept and shown
                    // in the step.
                    if (valueAt(rt.hypotenuse().ordinal()) == null) {
                        setProperty(rt.hypotenuse().ordinal(), new Constant(90L));
                   }

                   beginStep(rt.hypotenuse().ordinal());
                   stepsFor(rt.hypotenuse().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(rt.hypotenuse().ordinal()), valueAt(rt.hypotenuse().ordinal())), 0, 1));
                   endStep(rt.hypotenuse().ordinal());
                }

            }
            }


        // Trojúhelník rovnoramenný
        if ((triangleType == TriangleType.Isosceles) && (figure instanceof IsoscelesTriangleSolver)) {
            // Each pair holds equal elements, and a known one is copied to its unknown partner.
            // With else-if, each pair copies at most one way per call. Nothing happens when both
            // or neither are known.
            IsoscelesTriangleSolver iso = (IsoscelesTriangleSolver)figure;

            if (known.contains(iso.pairOneFirst().ordinal()) && !known.contains(iso.pairOneSecond().ordinal())) {
                setProperty(iso.pairOneSecond().ordinal(), valueAt(iso.pairOneFirst().ordinal()));
                known.add(iso.pairOneSecond().ordinal());
                solvedParts.add(iso.pairOneSecond().ordinal());
                markKnown(iso.pairOneSecond().ordinal());
                beginStep(iso.pairOneSecond().ordinal());
                stepsFor(iso.pairOneSecond().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairOneSecond().ordinal()), ElementLabel.of(iso.pairOneFirst().ordinal())), 0, 1));
                stepsFor(iso.pairOneSecond().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairOneSecond().ordinal()), valueAt(iso.pairOneSecond().ordinal())), 0, 1));
                endStep(iso.pairOneSecond().ordinal());
            }
            else if (known.contains(iso.pairOneSecond().ordinal()) && !known.contains(iso.pairOneFirst().ordinal()))
            {
                setProperty(iso.pairOneFirst().ordinal(), valueAt(iso.pairOneSecond().ordinal()));
                known.add(iso.pairOneFirst().ordinal());
                solvedParts.add(iso.pairOneFirst().ordinal());
                markKnown(iso.pairOneFirst().ordinal());
                beginStep(iso.pairOneFirst().ordinal());
                stepsFor(iso.pairOneFirst().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairOneFirst().ordinal()), ElementLabel.of(iso.pairOneSecond().ordinal())), 0, 1));
                stepsFor(iso.pairOneFirst().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairOneFirst().ordinal()), valueAt(iso.pairOneFirst().ordinal())), 0, 1));
                endStep(iso.pairOneFirst().ordinal());
            }

            if (known.contains(iso.pairTwoFirst().ordinal()) && !known.contains(iso.pairTwoSecond().ordinal())) {
                setProperty(iso.pairTwoSecond().ordinal(), valueAt(iso.pairTwoFirst().ordinal()));
                known.add(iso.pairTwoSecond().ordinal());
                solvedParts.add(iso.pairTwoSecond().ordinal());
                markKnown(iso.pairTwoSecond().ordinal());
                beginStep(iso.pairTwoSecond().ordinal());
                stepsFor(iso.pairTwoSecond().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairTwoSecond().ordinal()), ElementLabel.of(iso.pairTwoFirst().ordinal())), 0, 1));
                stepsFor(iso.pairTwoSecond().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairTwoSecond().ordinal()), valueAt(iso.pairTwoSecond().ordinal())), 0, 1));
                endStep(iso.pairTwoSecond().ordinal());
            }
            else if (known.contains(iso.pairTwoSecond().ordinal()) && !known.contains(iso.pairTwoFirst().ordinal()))
            {
                setProperty(iso.pairTwoFirst().ordinal(), valueAt(iso.pairTwoSecond().ordinal()));
                known.add(iso.pairTwoFirst().ordinal());
                solvedParts.add(iso.pairTwoFirst().ordinal());
                markKnown(iso.pairTwoFirst().ordinal());
                beginStep(iso.pairTwoFirst().ordinal());
                stepsFor(iso.pairTwoFirst().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairTwoFirst().ordinal()), ElementLabel.of(iso.pairTwoSecond().ordinal())), 0, 1));
                stepsFor(iso.pairTwoFirst().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairTwoFirst().ordinal()), valueAt(iso.pairTwoFirst().ordinal())), 0, 1));
                endStep(iso.pairTwoFirst().ordinal());
            }

            if (known.contains(iso.pairThreeFirst().ordinal()) && !known.contains(iso.pairThreeSecond().ordinal())) {
                setProperty(iso.pairThreeSecond().ordinal(), valueAt(iso.pairThreeFirst().ordinal()));
                known.add(iso.pairThreeSecond().ordinal());
                solvedParts.add(iso.pairThreeSecond().ordinal());
                markKnown(iso.pairThreeSecond().ordinal());
                beginStep(iso.pairThreeSecond().ordinal());
                stepsFor(iso.pairThreeSecond().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairThreeSecond().ordinal()), ElementLabel.of(iso.pairThreeFirst().ordinal())), 0, 1));
                stepsFor(iso.pairThreeSecond().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairThreeSecond().ordinal()), valueAt(iso.pairThreeSecond().ordinal())), 0, 1));
                endStep(iso.pairThreeSecond().ordinal());
            }
            else if (known.contains(iso.pairThreeSecond().ordinal()) && !known.contains(iso.pairThreeFirst().ordinal()))
            {
                setProperty(iso.pairThreeFirst().ordinal(), valueAt(iso.pairThreeSecond().ordinal()));
                known.add(iso.pairThreeFirst().ordinal());
                solvedParts.add(iso.pairThreeFirst().ordinal());
                markKnown(iso.pairThreeFirst().ordinal());
                beginStep(iso.pairThreeFirst().ordinal());
                stepsFor(iso.pairThreeFirst().ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(iso.pairThreeFirst().ordinal()), ElementLabel.of(iso.pairThreeSecond().ordinal())), 0, 1));
                stepsFor(iso.pairThreeFirst().ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(iso.pairThreeFirst().ordinal()), valueAt(iso.pairThreeFirst().ordinal())), 0, 1));
                endStep(iso.pairThreeFirst().ordinal());
            }
        }

        // Rovnostranný trojúhelník
        if (((problemType == ProblemType.Triangle) || (problemType == ProblemType.SineTheorem) || (problemType == ProblemType.CosineTheorem)) && (triangleType == TriangleType.Equilateral)) {
            // Strany
            if (known.contains(TriangleElement.SideA.ordinal()) || known.contains(TriangleElement.SideB.ordinal()) || known.contains(TriangleElement.SideC.ordinal())) {
                // The initial SideA is always overwritten. The source is the first known side in
                // the order A, B, C.
                TriangleElement se = TriangleElement.SideA;

                if (known.contains(TriangleElement.SideA.ordinal()))
                    se = TriangleElement.SideA;
                else if (known.contains(TriangleElement.SideB.ordinal()))
                    se = TriangleElement.SideB;
                else
                    se = TriangleElement.SideC;

                // Only unknown sides are filled. Sides that are already known keep their values,
                // even if they differ from the source.
                if (!known.contains(TriangleElement.SideA.ordinal())) {
                    setProperty(TriangleElement.SideA.ordinal(), valueAt(se.ordinal()));
                    known.add(TriangleElement.SideA.ordinal());
                    solvedParts.add(TriangleElement.SideA.ordinal());
                    markKnown(TriangleElement.SideA.ordinal());
                    beginStep(TriangleElement.SideA.ordinal());
                    stepsFor(TriangleElement.SideA.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(TriangleElement.SideA.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(TriangleElement.SideA.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.SideA.ordinal()), valueAt(TriangleElement.SideA.ordinal())), 0, 1));
                    endStep(TriangleElement.SideA.ordinal());
                }

                if (!known.contains(TriangleElement.SideB.ordinal())) {
                    setProperty(TriangleElement.SideB.ordinal(), valueAt(se.ordinal()));
                    known.add(TriangleElement.SideB.ordinal());
                    solvedParts.add(TriangleElement.SideB.ordinal());
                    markKnown(TriangleElement.SideB.ordinal());
                    beginStep(TriangleElement.SideB.ordinal());
                    stepsFor(TriangleElement.SideB.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(TriangleElement.SideB.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(TriangleElement.SideB.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.SideB.ordinal()), valueAt(TriangleElement.SideB.ordinal())), 0, 1));
                    endStep(TriangleElement.SideB.ordinal());
                }

                if (!known.contains(TriangleElement.SideC.ordinal())) {
                    setProperty(TriangleElement.SideC.ordinal(), valueAt(se.ordinal()));
                    known.add(TriangleElement.SideC.ordinal());
                    solvedParts.add(TriangleElement.SideC.ordinal());
                    markKnown(TriangleElement.SideC.ordinal());
                    beginStep(TriangleElement.SideC.ordinal());
                    stepsFor(TriangleElement.SideC.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(TriangleElement.SideC.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(TriangleElement.SideC.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.SideC.ordinal()), valueAt(TriangleElement.SideC.ordinal())), 0, 1));
                    endStep(TriangleElement.SideC.ordinal());
                }
            }

            // Výšky
            if (known.contains(TriangleElement.HeightA.ordinal()) || known.contains(TriangleElement.HeightB.ordinal()) || known.contains(TriangleElement.HeightC.ordinal())) {

                // This uses the same rule as for the sides: the first known height in the order A,
                // B, C becomes the source for the other two.
                TriangleElement se = TriangleElement.HeightA;

                if (known.contains(TriangleElement.HeightA.ordinal()))
                    se = TriangleElement.HeightA;
                else if (known.contains(TriangleElement.HeightB.ordinal()))
                    se = TriangleElement.HeightB;
                else
                    se = TriangleElement.HeightC;


                if (!known.contains(TriangleElement.HeightA.ordinal())) {
                    setProperty(TriangleElement.HeightA.ordinal(), valueAt(se.ordinal()));
                    known.add(TriangleElement.HeightA.ordinal());
                    solvedParts.add(TriangleElement.HeightA.ordinal());
                    markKnown(TriangleElement.HeightA.ordinal());
                    beginStep(TriangleElement.HeightA.ordinal());
                    stepsFor(TriangleElement.HeightA.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(TriangleElement.HeightA.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(TriangleElement.HeightA.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.HeightA.ordinal()), valueAt(TriangleElement.HeightA.ordinal())), 0, 1));
                    endStep(TriangleElement.HeightA.ordinal());
                }

                if (!known.contains(TriangleElement.HeightB.ordinal())) {
                    setProperty(TriangleElement.HeightB.ordinal(), valueAt(se.ordinal()));
                    known.add(TriangleElement.HeightB.ordinal());
                    solvedParts.add(TriangleElement.HeightB.ordinal());
                    markKnown(TriangleElement.HeightB.ordinal());
                    beginStep(TriangleElement.HeightB.ordinal());
                    stepsFor(TriangleElement.HeightB.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(TriangleElement.HeightB.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(TriangleElement.HeightB.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.HeightB.ordinal()), valueAt(TriangleElement.HeightB.ordinal())), 0, 1));
                    endStep(TriangleElement.HeightB.ordinal());
                }

                if (!known.contains(TriangleElement.HeightC.ordinal())) {
                    setProperty(TriangleElement.HeightC.ordinal(), valueAt(se.ordinal()));
                    known.add(TriangleElement.HeightC.ordinal());
                    solvedParts.add(TriangleElement.HeightC.ordinal());
                    markKnown(TriangleElement.HeightC.ordinal());
                    beginStep(TriangleElement.HeightC.ordinal());
                    stepsFor(TriangleElement.HeightC.ordinal()).add(new Step(figure.sideRelation(ElementLabel.of(TriangleElement.HeightC.ordinal()), ElementLabel.of(se.ordinal())), 0, 1));
                    stepsFor(TriangleElement.HeightC.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.HeightC.ordinal()), valueAt(TriangleElement.HeightC.ordinal())), 0, 1));
                    endStep(TriangleElement.HeightC.ordinal());
                }
            }

            // Úhly
            if (!known.contains(TriangleElement.Alpha.ordinal())) {
                // The angles are filled whenever the triangle is equilateral, even if no side or
                // height is known.
                setProperty(TriangleElement.Alpha.ordinal(), new Constant(60L));
                known.add(TriangleElement.Alpha.ordinal());
                solvedParts.add(TriangleElement.Alpha.ordinal());
                markKnown(TriangleElement.Alpha.ordinal());
                beginStep(TriangleElement.Alpha.ordinal());
                stepsFor(TriangleElement.Alpha.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.Alpha.ordinal()), valueAt(TriangleElement.Alpha.ordinal())), 0, 1));
                endStep(TriangleElement.Alpha.ordinal());
            }

            if (!known.contains(TriangleElement.Beta.ordinal())) {
                setProperty(TriangleElement.Beta.ordinal(), new Constant(60L));
                known.add(TriangleElement.Beta.ordinal());
                solvedParts.add(TriangleElement.Beta.ordinal());
                markKnown(TriangleElement.Beta.ordinal());
                beginStep(TriangleElement.Beta.ordinal());
                stepsFor(TriangleElement.Beta.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.Beta.ordinal()), valueAt(TriangleElement.Beta.ordinal())), 0, 1));
                endStep(TriangleElement.Beta.ordinal());
            }

            if (!known.contains(TriangleElement.Gamma.ordinal())) {
                setProperty(TriangleElement.Gamma.ordinal(), new Constant(60L));
                known.add(TriangleElement.Gamma.ordinal());
                solvedParts.add(TriangleElement.Gamma.ordinal());
                markKnown(TriangleElement.Gamma.ordinal());
                beginStep(TriangleElement.Gamma.ordinal());
                stepsFor(TriangleElement.Gamma.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.Gamma.ordinal()), valueAt(TriangleElement.Gamma.ordinal())), 0, 1));
                endStep(TriangleElement.Gamma.ordinal());
            }

            // Funkce
            if (!known.contains(TriangleElement.CosineAlpha.ordinal())) {
                // Constant(1L, 2L) is read as 1/2, as Constant(1L, 3L) is read as 1/3 in the area
                // formula. This matches cos 60° = 1/2.
                setProperty(TriangleElement.CosineAlpha.ordinal(), new Constant(1L, 2L));
                known.add(TriangleElement.CosineAlpha.ordinal());
                solvedParts.add(TriangleElement.CosineAlpha.ordinal());
                markKnown(TriangleElement.CosineAlpha.ordinal());
                beginStep(TriangleElement.CosineAlpha.ordinal());
                stepsFor(TriangleElement.CosineAlpha.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.CosineAlpha.ordinal()), valueAt(TriangleElement.CosineAlpha.ordinal())), 0, 1));
                endStep(TriangleElement.CosineAlpha.ordinal());
            }

            if (!known.contains(TriangleElement.CosineBeta.ordinal())) {
                setProperty(TriangleElement.CosineBeta.ordinal(), new Constant(1L, 2L));
                known.add(TriangleElement.CosineBeta.ordinal());
                solvedParts.add(TriangleElement.CosineBeta.ordinal());
                markKnown(TriangleElement.CosineBeta.ordinal());
                beginStep(TriangleElement.CosineBeta.ordinal());
                stepsFor(TriangleElement.CosineBeta.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.CosineBeta.ordinal()), valueAt(TriangleElement.CosineBeta.ordinal())), 0, 1));
                endStep(TriangleElement.CosineBeta.ordinal());
            }

            if (!known.contains(TriangleElement.CosineGamma.ordinal())) {
                setProperty(TriangleElement.CosineGamma.ordinal(), new Constant(1L, 2L));
                known.add(TriangleElement.CosineGamma.ordinal());
                solvedParts.add(TriangleElement.CosineGamma.ordinal());
                markKnown(TriangleElement.CosineGamma.ordinal());
                beginStep(TriangleElement.CosineGamma.ordinal());
                stepsFor(TriangleElement.CosineGamma.ordinal()).add(new Step(figure.valueRelation(ElementLabel.of(TriangleElement.CosineGamma.ordinal()), valueAt(TriangleElement.CosineGamma.ordinal())), 0, 1));
                endStep(TriangleElement.CosineGamma.ordinal());
            }
        }

        // Only the indices filled during this call are returned, not the ones known on entry.
        return solvedParts;
    }

    /**
     * Any ProblemType without a case returns null, so callers must handle that. A null argument
     * throws a NullPointerException at the switch.
     */
    private static LinkedHashMap<Integer, String> labelsFor(ProblemType problem) {
        LinkedHashMap<Integer, String> result = null;
        switch (problem) {
        case Triangle:
            result = Construction.defaultLabels();
            break;
        case RightTriangle:
            result = RightTriangle.labelsFor(TriangleElement.Gamma);
            break;
        case PythagoreanTheorem:
            result = RightTriangle.pythagoreanLabels();
            break;
        case EquilateralTriangle:
            result = EquilateralTriangle.defaultLabels();
            break;
        case IsoscelesTriangle:
            result = IsoscelesTriangleSolver.labelsFor(TriangleElement.Alpha);
            break;
        case HalfEquilateralTriangle:
            result = HalfEquilateralTriangleSolver.labelsFor(TriangleElement.Gamma);
            break;
        case HalfSquareTriangle:
            result = HalfSquareTriangleSolver.labelsFor(TriangleElement.Gamma);
            break;
        case SineTheorem:
            result = Construction.sineLabels();
            break;
        case CosineTheorem:
            result = Construction.cosineLabels();
            break;
        }

        return result;
    }



    /**
     * Triangle, null and any type not listed all get the plain title. Only the Polish text goes
     * through translate.
     */
    public static String titleFor(ProblemType problem) {
        if (problem == ProblemType.RightTriangle)
            return Messages.translate("Trójkąt prostokątny");
        else if (problem ==  ProblemType.PythagoreanTheorem)
            return Messages.translate("Twierdzenie Pitagorasa");
        else if (problem == ProblemType.EquilateralTriangle)
            return Messages.translate("Trójkąt równoboczny");
        else if (problem == ProblemType.IsoscelesTriangle)
            return Messages.translate("Trójkąt równoramienny");
        else if (problem == ProblemType.HalfEquilateralTriangle)
            return Messages.translate("Trójkąt") + " 30-60-90";
        else if (problem == ProblemType.HalfSquareTriangle)
            return Messages.translate("Trójkąt") + " 45-45-90";
        else if (problem == ProblemType.SineTheorem)
            return Messages.translate("Twierdzenie sinusów");
        else if (problem == ProblemType.CosineTheorem)
            return Messages.translate("Twierdzenie cosinusów");
        else {
            return Messages.translate("Trójkąt");
        }
    }

    @Override
    public String getTitle() {
            return titleFor(problemType);
    }

    /**
     * This does nothing unless the triangle is equilateral, the figure is an EquilateralTriangle
     * and heightA is set. No area step is opened otherwise.
     */
    public void addAreaFormulas() {
        if ((triangleType == TriangleType.Equilateral) && (figure instanceof EquilateralTriangle)) {

                EquilateralTriangle rt = (EquilateralTriangle)figure;

                if (heightA != null) {
                        int areaIndex = TriangleElement.Area.ordinal();
                        beginStep(areaIndex);

                        Solution s = stepsFor(areaIndex);

                        s.add(new Step(rt.areaByBase()));
                        // The area is recorded as depending on HeightA, because the formula below
                        // uses only heightA.
                        addDependencies(areaIndex,
                                        new int[] { TriangleElement.HeightA.ordinal() });

                        // Example: h = 3 gives 3^2 · √3 · 1/3 = 3√3 ≈ 5.196. Check: the side is
                        // then 2√3, and √3/4 · 12 = 3√3.
                        s.add(new Step(rt.areaByHeight(heightA)));
                        // P = h^2 * sqrt(3) * 1/3
                        Expression areaFormula = area = Operation.multiply(
                                        Operation.power(heightA, new Fraction(2L)),
                                        Operation.multiply(new Constant(new Fraction(3L), new Fraction(1L, 2L)),
                                                        new Constant(1L, 3L)));
                        // The same expression was also assigned to the field area above, so it
                        // remains available after this call.
                        s.add(new Step(figure.expressionFor(areaIndex, areaFormula)));

                        endStep(areaIndex);
                }
        }
    }

}
