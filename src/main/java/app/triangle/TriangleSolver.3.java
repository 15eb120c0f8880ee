package app.triangle;

import app.core.math.AngleType;
import java.util.ArrayList;

// Rule-driven deduction that tries to derive one unknown quantity of a triangle
// from the quantities that are already known.
public class TriangleSolver extends TriangleBase {
    /**
     * Only AngleType.Right is tested in this method. It opens the right-triangle rules and
     * excludes several generic height and sine-rule rules.
     */
    private AngleType kind;
    /**
     * Undetermined matches none of the specific branches, so only the right-triangle rules (when
     * kind is Right) and the generic rules apply to it.
     */
    protected TriangleType triangleType;
    /**
     * Many rules are selected by the runtime class of figure. When figure is not the expected
     * subclass, most branches skip those rules through instanceof instead of failing.
     */
    Figure figure;
    /**
     * SineTheorem and CosineTheorem each select a pre-pass in tryDeduce. Any other value goes
     * straight to the general rules.
     */
    private final RuleSet problemType;

    /**
     * A specific type sends each case to its own branch, which is tried before the AngleType.Right
     * branch and before the generic rules.
     */
    public enum TriangleType {
        Undetermined,
        Equilateral,
        Isosceles,
        HalfEquilateral,
        HalfSquare
    }

    /**
     * Tries the rules for one unknown quantity against list, which holds the ordinals of the
     * quantities known so far. The first rule whose inputs are all present fires, and the method
     * returns true. False means no rule applied, including when the quantity is already known.
     * Because each case stops at the first match, the order of its if blocks is their priority.
     */
    private boolean tryDeduce(Quantity quantity, ArrayList<Integer> list) {
        // An already known quantity is never derived a second time, so no rule below runs for it
        // again.
        if (list.contains(quantity.ordinal()))
            return false;
        // The problem-type pre-pass runs before the general rules. When it derives nothing,
        // control falls through to the switch instead of returning.
        if (problemType == RuleSet.SineTheorem) {
            if (tryDeduceAngle(quantity, list))
                return true;
        } else if (problemType == RuleSet.CosineTheorem) {
            if (tryDeduceByCosineTheorem(quantity, list))
                return true;
        }
        // The switch runs on Quantity ordinals, so the case labels depend on the declaration order
        // of Quantity. Case 0 handles side a and case 3 the perimeter. Inserting or reordering
        // constants ahead of them would silently send quantities to the wrong rules.
        switch (quantity.ordinal()) {
            case 0: // side a
                // For an equilateral triangle only side a is derived in this case. The inputs are
                // tried in the order perimeter, inradius, circumradius, height, area.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        // The equilateral side is a = P / 3. For example, P = 12 gives 4.
                        computeEquilateralSide();
                        return true;
                    }
                    if (list.contains(Quantity.Inradius.ordinal())) {
                        computeEquilateralSideFromHeight(Quantity.Inradius);
                        return true;
                    }
                    if (list.contains(Quantity.Circumradius.ordinal())) {
                        computeEquilateralSideFromHeight(Quantity.Circumradius);
                        return true;
                    }
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        computeEquilateralHeight();
                        return true;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        solveEquilateralArea();
                        return true;
                    }
                } else if (triangleType == TriangleType.HalfEquilateral) {
                    // Any known side of the half-equilateral shape other than the target is
                    // enough, and c is preferred over b.
                    if (list.contains(Quantity.SideC.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideC);
                        return true;
                    }
                    if (list.contains(Quantity.SideB.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideB);
                        return true;
                    }
                    // Only the first leg is derived from the hypotenuse height, perimeter, area or
                    // inradius. When figure is not a HalfEquilateralTriangleSolver these rules are
                    // skipped.
                    if (figure instanceof HalfEquilateralTriangleSolver) {
                        HalfEquilateralTriangleSolver t = (HalfEquilateralTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfEquilateral();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfEquilateralFromPerimeter();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfEquilateralArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            describeHalfEquilateral();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.HalfSquare && figure instanceof HalfSquareTriangleSolver) {
                    if (list.contains(Quantity.SideC.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideC);
                        return true;
                    }
                    if (list.contains(Quantity.SideB.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideB);
                        return true;
                    }
                    if (figure instanceof HalfSquareTriangleSolver) {
                        HalfSquareTriangleSolver t = (HalfSquareTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfSquare();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfSquareFromPerimeter();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfSquareArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            describeHalfSquare();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.Isosceles) {
                    // In the isosceles case the perimeter plus either other side is enough.
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        if (list.contains(Quantity.SideB.ordinal()) || list.contains(Quantity.SideC.ordinal())) {
                            computeIsoscelesHeight(quantity);
                            return true;
                        }
                    }
                    if (figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        // The base comes from the first equal side only when both the apex angle
                        // and the area are in givenQuantities. Being in list alone does not
                        // satisfy those two conditions.
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.apexAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.apexAngle());
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.firstBaseAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.firstBaseAngle());
                            return true;
                        }
                        // The base height together with either the base or the first equal side
                        // fires for any side target in this case.
                        if (list.contains(t.baseHeight().ordinal()) && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()))) {
                            solveIsoscelesAngle(quantity);
                            return true;
                        }
                        // This rule fires for any side target once one angle and one length of the
                        // isosceles figure are in list. It does not fire when the first side
                        // height is in givenQuantities, which leaves that input to the side-height
                        // rules further down.
                        if ((list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.baseHeight().ordinal()) || list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))
                                && !givenQuantities.contains(t.firstSideHeight().ordinal())) {
                            // The length is the first known of base height, base, first equal side
                            // and second equal side. The angle is the first known of apex, first
                            // base and second base angle. The last fallback in each chain is taken
                            // without its own check, because the enclosing condition guarantees at
                            // least one member of each group is in list.
                            applyIsoscelesHalf(quantity, list.contains(t.baseHeight().ordinal()) ? t.baseHeight() :
                                            (list.contains(t.base().ordinal()) ? t.base() :
                                                    (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        // The base comes from the first side height and either base angle.
                        if (quantity == t.base() && list.contains(t.firstSideHeight().ordinal()) && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))) {
                            solveFromHeight(quantity, t.firstSideHeight());
                            return true;
                        }
                        // Either side height qualifies, and the first one is preferred.
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && (list.contains(t.firstSideHeight().ordinal()) || list.contains(t.secondSideHeight().ordinal()))) {
                            solveFromHeight(quantity, (list.contains(t.firstSideHeight().ordinal()) ? t.firstSideHeight() : t.secondSideHeight()));
                            return true;
                        }
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && list.contains(Quantity.Area.ordinal())) {
                            addIsoscelesStep(quantity);
                            return true;
                        }
                        // The base comes from the base median and the side median together.
                        if (quantity == t.base() && list.contains(t.baseMedian().ordinal()) && list.contains(t.sideMedian().ordinal())) {
                            solveIsoscelesByMedian(quantity);
                            return true;
                        }
                    }
                } else if (kind == AngleType.Right) {
                    // In a right triangle any two sides give the third by Pythagoras. For example,
                    // legs 3 and 4 give 5.
                    if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                        computeRightSide(Quantity.SideA);
                        return true;
                    }
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        // The hypotenuse is a diameter of the circumcircle, so it is twice the
                        // circumradius. For example, R = 2.5 gives 5.
                        if (list.contains(Quantity.Circumradius.ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeHypotenuseFromCircumradius();
                                return true;
                            }
                        }
                        // The hypotenuse is the sum of the two leg projections. In a 3-4-5
                        // triangle that is 1.8 + 3.2 = 5.
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.legProjection(t.secondLeg()).ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeHypotenuseFromProjections(quantity);
                                return true;
                            }
                        }
                        // A leg squared equals its projection squared plus the hypotenuse height
                        // squared. For example, projection 1.8 and height 2.4 give leg 3.
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.firstLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.hypotenuseHeight(), t.legProjection(t.firstLeg()));
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.secondLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.hypotenuseHeight(), t.legProjection(t.secondLeg()));
                                return true;
                            }
                        }
                        if ((list.contains(Quantity.SideB.ordinal()) || list.contains(Quantity.SideC.ordinal()))
                                && (list.contains(t.firstAcuteAngle().ordinal()) || list.contains(t.secondAcuteAngle().ordinal())) && !givenQuantities.contains(t.hypotenuseHeight().ordinal())) {
                            // SideB is passed when known, otherwise SideC. The first acute angle
                            // is passed when known, otherwise the second. The outer condition
                            // guarantees the fallback is present. The rule is skipped when the
                            // hypotenuse height is in givenQuantities.
                            solveRightTrig(Quantity.SideA,
                                    list.contains(Quantity.SideB.ordinal()) ? Quantity.SideB : Quantity.SideC,
                                    list.contains(t.firstAcuteAngle().ordinal()) ? t.firstAcuteAngle() : t.secondAcuteAngle());
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.secondAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.firstAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        // A leg squared equals its projection times the hypotenuse, which is the
                        // sum of both projections. For example, 1.8 × 5 = 9 gives leg 3.
                        if (quantity == t.firstLeg() && list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.firstLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.legProjection(t.firstLeg()), t.otherProjection(t.legProjection(t.firstLeg())));
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.secondLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.legProjection(t.secondLeg()), t.otherProjection(t.legProjection(t.secondLeg())));
                            return true;
                        }
                        // The inradius together with side b is enough for any target side here.
                        // Side b is checked before side c.
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideB.ordinal())) {
                            computeRightSideFromAngles(quantity, Quantity.SideB);
                            return true;
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                            computeRightSideFromAngles(quantity, Quantity.SideC);
                            return true;
                        }
                        // The area is half the product of the legs, so one leg is 2·Area over the
                        // other. For example, Area 6 and leg 4 give 3. The hypotenuse is excluded.
                        if (list.contains(Quantity.Area.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightLegFromArea(quantity);
                                return true;
                            }
                        }
                        // A leg can come from the inradius and the other leg. The hypotenuse is
                        // excluded from this rule.
                        if (list.contains(Quantity.Inradius.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightByInradius(quantity);
                                return true;
                            }
                        }
                        if (list.contains(Quantity.MedianA.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.pairedSide(quantity).ordinal())) {
                                solveByMedian(quantity, Quantity.MedianA);
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.pairedSide(quantity).ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                            solveByMedian(quantity, t.medianTo(t.pairedSide(quantity)));
                            return true;
                        }
                        // The hypotenuse can come from the median named here. The legs are handled
                        // by the median rules after it.
                        if (list.contains(Quantity.MedianA.ordinal())) {
                            if (figure instanceof RightTriangle && quantity == t.hypotenuse()) {
                                computeRightByHeight();
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianA.ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                            deriveSideFromMedian(quantity);
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianA.ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                            applyRightMedian(quantity, Quantity.MedianA);
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                            applyRightMedian(quantity, t.medianTo(t.pairedSide(quantity)));
                            return true;
                        }
                    }
                }

                // The other two sides subtract from the perimeter: a = P − b − c. For example, P =
                // 12, b = 4 and c = 5 give a = 3.
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())
                        && list.contains(Quantity.Perimeter.ordinal())) {
                    computeSidePerimeter(Quantity.SideA);
                    return true;
                }
                if (triangleType != TriangleType.HalfSquare && triangleType != TriangleType.HalfEquilateral
                        && list.contains(Quantity.HeightA.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    // The area and the height on a give a = 2·Area / h_a. For example, Area 12 and
                    // h_a = 4 give 6. Half-square and half-equilateral triangles skip this rule.
                    addHeightStep(Quantity.SideA);
                    return true;
                }
                // Using h_b = a·sin γ gives a = h_b / sin γ. For example, h_b = 6 and γ = 30° give
                // a = 12. This rule is not used for isosceles or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightB.ordinal())
                        && list.contains(Quantity.Gamma.ordinal())) {
                    solveFromHeight(Quantity.SideA, Quantity.HeightB);
                    return true;
                }
                // Using h_c = a·sin β gives a = h_c / sin β. This rule is not used for isosceles
                // or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightC.ordinal())
                        && list.contains(Quantity.Beta.ordinal())) {
                    solveFromHeight(Quantity.SideA, Quantity.HeightC);
                    return true;
                }
                // Law of cosines with the enclosed angle: a² = b² + c² − 2bc·cos α. For example, b
                // = 3, c = 4 and α = 90° give a = 5.
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())
                        && list.contains(Quantity.Alpha.ordinal())) {
                    computeLawOfCosines(quantity);
                    return true;
                }
                // These are two sides and an angle that is not between them. Here c² = a² + b² −
                // 2ab·cos γ becomes a quadratic in a. Gamma has to be in givenQuantities, not only
                // in list.
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && givenQuantities.contains(Quantity.Gamma.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Gamma);
                    return true;
                }
                // These are two sides and an angle that is not between them. Beta has to be in
                // givenQuantities, not only in list.
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && givenQuantities.contains(Quantity.Beta.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Beta);
                    return true;
                }
                // Perimeter, area and one of b or c are enough for side a. The perimeter gives the
                // sum of the two unknown sides, and the area through Heron's formula gives a
                // second relation between them.
                if (list.contains(Quantity.Perimeter.ordinal()) && list.contains(Quantity.Area.ordinal())
                        && (list.contains(Quantity.SideB.ordinal()) || list.contains(Quantity.SideC.ordinal()))) {
                    addAreaStep(quantity, list.contains(Quantity.SideB.ordinal()) ? Quantity.SideB : Quantity.SideC);
                    // Besides the target, this step also fixes whichever of b and c was still
                    // unknown, so that side is recorded in both derivedQuantities and list. With
                    // SideB known that side is SideC, otherwise it is SideB.
                    derivedQuantities.add(list.contains(Quantity.SideB.ordinal()) ? Quantity.SideC.ordinal() : Quantity.SideB.ordinal());
                    list.add(list.contains(Quantity.SideB.ordinal()) ? Quantity.SideC.ordinal() : Quantity.SideB.ordinal());
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && givenQuantities.contains(Quantity.HeightB.ordinal())) {
                    describeHeightRelation(quantity, Quantity.HeightB, Quantity.SideB, Quantity.SideC);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && givenQuantities.contains(Quantity.HeightC.ordinal())) {
                    describeHeightRelation(quantity, Quantity.HeightC, Quantity.SideC, Quantity.SideB);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && givenQuantities.contains(Quantity.HeightA.ordinal())) {
                    constrainTriangle(quantity, Quantity.HeightA, Quantity.SideC, Quantity.SideB);
                    return true;
                }
                break;
            // For side b the equilateral branch gives up when the perimeter, the height on a or
            // the area is known, so only side a is derived from those inputs. Without them the
            // generic rules below still run.
            case 1: // side b
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        return false;
                    }
                } else if (triangleType == TriangleType.HalfEquilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideA);
                        return true;
                    }
                    if (list.contains(Quantity.SideC.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideC);
                        return true;
                    }
                    if (figure instanceof HalfEquilateralTriangleSolver) {
                        HalfEquilateralTriangleSolver t = (HalfEquilateralTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfEquilateral();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfEquilateralFromPerimeter();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfEquilateralArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            describeHalfEquilateral();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.HalfSquare) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideA);
                        return true;
                    }
                    if (list.contains(Quantity.SideC.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideC);
                        return true;
                    }
                    if (figure instanceof HalfSquareTriangleSolver) {
                        HalfSquareTriangleSolver t = (HalfSquareTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfSquare();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfSquareFromPerimeter();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfSquareArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            describeHalfSquare();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        if (list.contains(Quantity.SideA.ordinal()) || list.contains(Quantity.SideC.ordinal())) {
                            computeIsoscelesHeight(quantity);
                            return true;
                        }
                    }
                    if (figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.apexAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.apexAngle());
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.firstBaseAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.firstBaseAngle());
                            return true;
                        }
                        if (list.contains(t.baseHeight().ordinal()) && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()))) {
                            solveIsoscelesAngle(quantity);
                            return true;
                        }
                        if ((list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.baseHeight().ordinal()) || list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))
                                && !givenQuantities.contains(t.firstSideHeight().ordinal())) {
                            applyIsoscelesHalf(quantity, list.contains(t.baseHeight().ordinal()) ? t.baseHeight() :
                                            (list.contains(t.base().ordinal()) ? t.base() :
                                                    (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.firstSideHeight().ordinal()) && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))) {
                            solveFromHeight(quantity, t.firstSideHeight());
                            return true;
                        }
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && (list.contains(t.firstSideHeight().ordinal()) || list.contains(t.secondSideHeight().ordinal()))) {
                            solveFromHeight(quantity, (list.contains(t.firstSideHeight().ordinal()) ? t.firstSideHeight() : t.secondSideHeight()));
                            return true;
                        }
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && list.contains(Quantity.Area.ordinal())) {
                            addIsoscelesStep(quantity);
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.baseMedian().ordinal()) && list.contains(t.sideMedian().ordinal())) {
                            solveIsoscelesByMedian(quantity);
                            return true;
                        }
                    }
                } else if (kind == AngleType.Right) {
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                        computeRightSide(Quantity.SideB);
                        return true;
                    }
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (list.contains(Quantity.Circumradius.ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeHypotenuseFromCircumradius();
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.legProjection(t.secondLeg()).ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeHypotenuseFromProjections(quantity);
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.firstLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.hypotenuseHeight(), t.legProjection(t.firstLeg()));
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.secondLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.hypotenuseHeight(), t.legProjection(t.secondLeg()));
                                return true;
                            }
                        }
                        if ((list.contains(Quantity.SideA.ordinal()) || list.contains(Quantity.SideC.ordinal()))
                                && (list.contains(t.firstAcuteAngle().ordinal()) || list.contains(t.secondAcuteAngle().ordinal())) && !givenQuantities.contains(t.hypotenuseHeight().ordinal())) {
                            solveRightTrig(Quantity.SideB,
                                    list.contains(Quantity.SideA.ordinal()) ? Quantity.SideA : Quantity.SideC,
                                    list.contains(t.firstAcuteAngle().ordinal()) ? t.firstAcuteAngle() : t.secondAcuteAngle());
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.secondAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.firstAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.firstLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.legProjection(t.firstLeg()), t.otherProjection(t.legProjection(t.firstLeg())));
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.secondLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.legProjection(t.secondLeg()), t.otherProjection(t.legProjection(t.secondLeg())));
                            return true;
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideA.ordinal())) {
                            computeRightSideFromAngles(quantity, Quantity.SideA);
                            return true;
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                            computeRightSideFromAngles(quantity, Quantity.SideC);
                            return true;
                        }
                        if (list.contains(Quantity.Area.ordinal()) && figure instanceof RightTriangle
                                && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightLegFromArea(quantity);
                                return true;
                            }
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && figure instanceof RightTriangle
                                && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightByInradius(quantity);
                                return true;
                            }
                        }
                        if (list.contains(Quantity.MedianB.ordinal()) && figure instanceof RightTriangle
                                && quantity != t.hypotenuse()) {
                            if (list.contains(t.pairedSide(quantity).ordinal())) {
                                solveByMedian(quantity, Quantity.MedianB);
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.pairedSide(quantity).ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                            solveByMedian(quantity, t.medianTo(t.pairedSide(quantity)));
                            return true;
                        }
                        if (list.contains(Quantity.MedianB.ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeRightByHeight();
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianB.ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                            if (t.hypotenuse() == Quantity.SideA)
                                deriveSideFromMedian(quantity);
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianB.ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                            if (t.hypotenuse() == Quantity.SideA)
                                applyRightMedian(quantity, Quantity.MedianB);
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                            if (t.hypotenuse() == Quantity.SideA)
                                applyRightMedian(quantity, t.medianTo(t.pairedSide(quantity)));
                            return true;
                        }
                    }
                }
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideC.ordinal())
                        && list.contains(Quantity.Perimeter.ordinal())) {
                    computeSidePerimeter(Quantity.SideB);
                    return true;
                }
                if (triangleType != TriangleType.HalfSquare && triangleType != TriangleType.HalfEquilateral
                        && list.contains(Quantity.HeightB.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    addHeightStep(Quantity.SideB);
                    return true;
                }
                // Using h_a = b·sin γ gives b = h_a / sin γ. This rule is not used for isosceles
                // or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightA.ordinal())
                        && list.contains(Quantity.Gamma.ordinal())) {
                    solveFromHeight(Quantity.SideB, Quantity.HeightA);
                    return true;
                }
                // Using h_c = b·sin α gives b = h_c / sin α. This rule is not used for isosceles
                // or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightC.ordinal())
                        && list.contains(Quantity.Alpha.ordinal())) {
                    solveFromHeight(Quantity.SideB, Quantity.HeightC);
                    return true;
                }
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideC.ordinal())
                        && list.contains(Quantity.Beta.ordinal())) {
                    computeLawOfCosines(quantity);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.Gamma.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Gamma);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.Alpha.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Alpha);
                    return true;
                }
                if (list.contains(Quantity.Perimeter.ordinal()) && list.contains(Quantity.Area.ordinal())
                        && (list.contains(Quantity.SideC.ordinal()) || list.contains(Quantity.SideA.ordinal()))) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        addAreaStep(quantity, Quantity.SideA);
                        list.add(Quantity.SideC.ordinal());
                        derivedQuantities.add(Quantity.SideC.ordinal());
                    }
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightA.ordinal())) {
                    describeHeightRelation(quantity, Quantity.HeightA, Quantity.SideA, Quantity.SideC);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightC.ordinal())) {
                    describeHeightRelation(quantity, Quantity.HeightC, Quantity.SideC, Quantity.SideA);
                    return true;
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightB.ordinal())) {
                    constrainTriangle(quantity, Quantity.HeightB, Quantity.SideA, Quantity.SideC);
                    return true;
                }
                break;
            case 2: // side c
                // For side c the equilateral branch gives up when the perimeter, the height on a
                // or the area is known, so only side a is derived from those inputs. Without them
                // the generic rules below still run.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        return false;
                    }
                } else if (triangleType == TriangleType.HalfEquilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideA);
                        return true;
                    }
                    if (list.contains(Quantity.SideB.ordinal())) {
                        computeHalfEquilateralSide(quantity, Quantity.SideB);
                        return true;
                    }
                    if (figure instanceof HalfEquilateralTriangleSolver) {
                        HalfEquilateralTriangleSolver t = (HalfEquilateralTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfEquilateral();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfEquilateralFromPerimeter();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfEquilateralArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            describeHalfEquilateral();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.HalfSquare) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideA);
                        return true;
                    }
                    if (list.contains(Quantity.SideB.ordinal())) {
                        computeHalfSquareSide(quantity, Quantity.SideB);
                        return true;
                    }
                    if (figure instanceof HalfSquareTriangleSolver) {
                        HalfSquareTriangleSolver t = (HalfSquareTriangleSolver) figure;
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal())) {
                            computeHalfSquare();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Perimeter.ordinal())) {
                            computeHalfSquareFromPerimeter();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Area.ordinal())) {
                            solveHalfSquareArea();
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(Quantity.Inradius.ordinal())) {
                            describeHalfSquare();
                            return true;
                        }
                    }
                } else if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.Perimeter.ordinal())) {
                        if (list.contains(Quantity.SideA.ordinal()) || list.contains(Quantity.SideB.ordinal())) {
                            computeIsoscelesHeight(quantity);
                            return true;
                        }
                    }
                    if (figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.apexAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.apexAngle());
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.firstEqualSide().ordinal())
                                && givenQuantities.contains(t.firstBaseAngle().ordinal()) && givenQuantities.contains(Quantity.Area.ordinal())) {
                            applyIsoscelesHalf(quantity, t.firstEqualSide(), t.firstBaseAngle());
                            return true;
                        }
                        if (list.contains(t.baseHeight().ordinal()) && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()))) {
                            solveIsoscelesAngle(quantity);
                            return true;
                        }
                        if ((list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.baseHeight().ordinal()) || list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))
                                && !givenQuantities.contains(t.firstSideHeight().ordinal())) {
                            applyIsoscelesHalf(quantity, list.contains(t.baseHeight().ordinal()) ? t.baseHeight() :
                                            (list.contains(t.base().ordinal()) ? t.base() :
                                                    (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.firstSideHeight().ordinal()) && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))) {
                            solveFromHeight(quantity, t.firstSideHeight());
                            return true;
                        }
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && (list.contains(t.firstSideHeight().ordinal()) || list.contains(t.secondSideHeight().ordinal()))) {
                            solveFromHeight(quantity, (list.contains(t.firstSideHeight().ordinal()) ? t.firstSideHeight() : t.secondSideHeight()));
                            return true;
                        }
                        if (quantity == t.firstEqualSide() && list.contains(t.apexAngle().ordinal()) && list.contains(Quantity.Area.ordinal())) {
                            addIsoscelesStep(quantity);
                            return true;
                        }
                        if (quantity == t.base() && list.contains(t.baseMedian().ordinal()) && list.contains(t.sideMedian().ordinal())) {
                            solveIsoscelesByMedian(quantity);
                            return true;
                        }
                    }
                } else if (kind == AngleType.Right) {
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal())) {
                        computeRightSide(Quantity.SideC);
                        return true;
                    }
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (list.contains(Quantity.Circumradius.ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeHypotenuseFromCircumradius();
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.legProjection(t.secondLeg()).ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeHypotenuseFromProjections(quantity);
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.firstLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.hypotenuseHeight(), t.legProjection(t.firstLeg()));
                                return true;
                            }
                        }
                        if (list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.hypotenuseHeight().ordinal())) {
                            if (quantity == t.secondLeg()) {
                                solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.hypotenuseHeight(), t.legProjection(t.secondLeg()));
                                return true;
                            }
                        }
                        if ((list.contains(Quantity.SideA.ordinal()) || list.contains(Quantity.SideB.ordinal()))
                                && (list.contains(t.firstAcuteAngle().ordinal()) || list.contains(t.secondAcuteAngle().ordinal())) && !givenQuantities.contains(t.hypotenuseHeight().ordinal())) {
                            solveRightTrig(Quantity.SideC,
                                    list.contains(Quantity.SideA.ordinal()) ? Quantity.SideA : Quantity.SideB,
                                    list.contains(t.firstAcuteAngle().ordinal()) ? t.firstAcuteAngle() : t.secondAcuteAngle());
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.secondAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.hypotenuseHeight().ordinal()) && list.contains(t.firstAcuteAngle().ordinal())) {
                            solveFromHeight(quantity, t.hypotenuseHeight());
                            return true;
                        }
                        if (quantity == t.firstLeg() && list.contains(t.legProjection(t.firstLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.firstLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.firstLeg()), t.legProjection(t.firstLeg()), t.otherProjection(t.legProjection(t.firstLeg())));
                            return true;
                        }
                        if (quantity == t.secondLeg() && list.contains(t.legProjection(t.secondLeg()).ordinal()) && list.contains(t.otherProjection(t.legProjection(t.secondLeg())).ordinal())) {
                            solveRightByHeight(quantity, t.legProjection(t.secondLeg()), t.legProjection(t.secondLeg()), t.otherProjection(t.legProjection(t.secondLeg())));
                            return true;
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideA.ordinal())) {
                            computeRightSideFromAngles(quantity, Quantity.SideA);
                            return true;
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && list.contains(Quantity.SideB.ordinal())) {
                            computeRightSideFromAngles(quantity, Quantity.SideB);
                            return true;
                        }
                        if (list.contains(Quantity.Area.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightLegFromArea(quantity);
                                return true;
                            }
                        }
                        if (list.contains(Quantity.Inradius.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.otherLeg(quantity).ordinal())) {
                                solveRightByInradius(quantity);
                                return true;
                            }
                        }
                        if (list.contains(Quantity.MedianC.ordinal()) && quantity != t.hypotenuse()) {
                            if (list.contains(t.pairedSide(quantity).ordinal())) {
                                solveByMedian(quantity, Quantity.MedianC);
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.pairedSide(quantity).ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                            solveByMedian(quantity, t.medianTo(t.pairedSide(quantity)));
                            return true;
                        }
                        if (list.contains(Quantity.MedianC.ordinal())) {
                            if (quantity == t.hypotenuse()) {
                                computeRightByHeight();
                                return true;
                            }
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianC.ordinal())
                                && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())) {
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(Quantity.MedianB.ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                            return true;
                        }
                        if (quantity != t.hypotenuse() && list.contains(t.medianTo(t.pairedSide(quantity)).ordinal())
                                && list.contains(t.hypotenuse().ordinal())) {
                            return true;
                        }
                    }
                }
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal())
                        && list.contains(Quantity.Perimeter.ordinal())) {
                    computeSidePerimeter(Quantity.SideC);
                    return true;
                }
                if (triangleType != TriangleType.HalfSquare && triangleType != TriangleType.HalfEquilateral
                        && list.contains(Quantity.HeightC.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    addHeightStep(Quantity.SideC);
                    return true;
                }
                // Using h_a = c·sin β gives c = h_a / sin β. This rule is not used for isosceles
                // or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightA.ordinal())
                        && list.contains(Quantity.Beta.ordinal())) {
                    solveFromHeight(Quantity.SideC, Quantity.HeightA);
                    return true;
                }
                // Using h_b = c·sin α gives c = h_b / sin α. This rule is not used for isosceles
                // or right triangles.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right && list.contains(Quantity.HeightB.ordinal())
                        && list.contains(Quantity.Alpha.ordinal())) {
                    solveFromHeight(Quantity.SideC, Quantity.HeightB);
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && list.contains(Quantity.Gamma.ordinal())) {
                    computeLawOfCosines(quantity);
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.Beta.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Beta);
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.Alpha.ordinal())) {
                    computeAngleEquation(quantity, Quantity.Alpha);
                    return true;
                }
                if (list.contains(Quantity.Perimeter.ordinal()) && list.contains(Quantity.Area.ordinal())
                        && (list.contains(Quantity.SideB.ordinal()) || list.contains(Quantity.SideA.ordinal()))) {
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightA.ordinal())) {
                    describeHeightRelation(quantity, Quantity.HeightA, Quantity.SideA, Quantity.SideB);
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightB.ordinal())) {
                    describeHeightRelation(quantity, Quantity.HeightB, Quantity.SideB, Quantity.SideA);
                    return true;
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideA.ordinal())
                        && givenQuantities.contains(Quantity.HeightC.ordinal())) {
                    constrainTriangle(quantity, Quantity.HeightC, Quantity.SideB, Quantity.SideA);
                    return true;
                }
                break;
            case 3: // perimeter
                // An equilateral perimeter needs only side a. The isosceles and generic rules need
                // all three sides, and the isosceles helper takes precedence when the type
                // matches.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        computeEquilateralDetails();
                        return true;
                    }
                } else if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                        computeIsoscelesDetails();
                        return true;
                    }
                }
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                    computeScaleneDetails();
                    return true;
                }
                // These right-triangle perimeter rules are reached only when the three sides are
                // not all known, because the three-side rule above fires first.
                if (kind == AngleType.Right) {
                    if (list.contains(Quantity.Area.ordinal()) && list.contains(Quantity.Inradius.ordinal())) {
                        // Area = r·P / 2, so P = 2·Area / r. For example, Area 6 and r = 1 give
                        // 12.
                        deriveInradius();
                        return true;
                    }
                    // In a right triangle P = 4R + 2r. For example, R = 2.5 and r = 1 give 12.
                    if (list.contains(Quantity.Circumradius.ordinal()) && list.contains(Quantity.Inradius.ordinal())) {
                        computeRightDetails();
                        return true;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        if (figure instanceof RightTriangle) {
                            RightTriangle d = (RightTriangle) figure;
                            if (list.contains(d.hypotenuse().ordinal())) {
                                // The legs satisfy x² + y² = c² and x·y = 2·Area, so x + y = √(c²
                                // + 4·Area). For example, c = 5 and Area 6 give 7, so P = 12.
                                derivePerimeter();
                                return true;
                            }
                        }
                    }
                }
                break;
            case 4: // area
                // Only side a or the height on a is used for an equilateral area. Every other type
                // goes to the else branch.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        // The equilateral area is a²·√3/4. For example, a = 4 gives about 6.93.
                        computeEquilateralArea();
                        return true;
                    }
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        addAreaFormulas();
                        return true;
                    }
                } else {
                    // The area is side times its height over two. For example, a = 6 and h_a = 4
                    // give 12. Each side is paired only with its own height.
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.HeightA.ordinal())) {
                        computeAreaFromSides(Quantity.SideA);
                        return true;
                    }
                    if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.HeightB.ordinal())) {
                        computeAreaFromSides(Quantity.SideB);
                        return true;
                    }
                    if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.HeightC.ordinal())) {
                        computeAreaFromSides(Quantity.SideC);
                        return true;
                    }
                    // The area is ½·a·b·sin γ. For example, a = 4, b = 5 and γ = 30° give 5. Each
                    // of the three rules pairs an angle with the two sides that enclose it.
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal())
                            && list.contains(Quantity.Gamma.ordinal())) {
                        describeSineArea(Quantity.Gamma);
                        return true;
                    }
                    if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.SideB.ordinal())
                            && list.contains(Quantity.Alpha.ordinal())) {
                        describeSineArea(Quantity.Alpha);
                        return true;
                    }
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideC.ordinal())
                            && list.contains(Quantity.Beta.ordinal())) {
                        describeSineArea(Quantity.Beta);
                        return true;
                    }
                    // Area = r·P / 2. For example, r = 1 and P = 12 give 6.
                    if (kind == AngleType.Right && list.contains(Quantity.Perimeter.ordinal())
                            && list.contains(Quantity.Inradius.ordinal())) {
                        computeRightAreaFromPerimeter();
                        return true;
                    }
                    // In a right triangle Area = r·(2R + r). For example, r = 1 and R = 2.5 give
                    // 6.
                    if (kind == AngleType.Right && list.contains(Quantity.Circumradius.ordinal())
                            && list.contains(Quantity.Inradius.ordinal())) {
                        computeRightAreaFromInradius();
                        return true;
                    }
                    // Heron's formula needs all three sides. Isosceles triangles skip it.
                    if (triangleType != TriangleType.Isosceles && list.contains(Quantity.SideA.ordinal())
                            && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                        describeHeronArea();
                        return true;
                    }
                }
                break;
            case 5: // height on side a
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        // The equilateral height is a·√3/2. For example, a = 4 gives about 3.46.
                        computeEquilateralHeightFromSide();
                        return true;
                    }
                    // The centres coincide in an equilateral triangle, so the inradius is a third
                    // of the height and the circumradius two thirds of it. For example, r = 2
                    // gives h = 6.
                    if (list.contains(Quantity.Inradius.ordinal())) {
                        computeEquilateralHeightFromRadius(Quantity.Inradius);
                        return true;
                    }
                    if (list.contains(Quantity.Circumradius.ordinal())) {
                        computeEquilateralHeightFromRadius(Quantity.Circumradius);
                        return true;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        computeEquilateralHeightFromArea();
                        return true;
                    }
                } else {
                    // in a right triangle only the height on the hypotenuse is a separate quantity
                    if (kind == AngleType.Right && figure instanceof RightTriangle
                            && quantity != ((RightTriangle) figure).hypotenuseHeight()) {
                        // Returning false here also skips the generic area and sine-rule rules
                        // below, so in a right triangle only the hypotenuse height can be deduced
                        // in this case.
                        return false;
                    }
                    if (triangleType == TriangleType.Isosceles && figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        // The base height comes from the base and the first equal side.
                        if (quantity == t.baseHeight() && list.contains(t.base().ordinal())
                                && list.contains(t.firstEqualSide().ordinal())) {
                            solveIsoscelesAngle(quantity);
                            return true;
                        }
                        // The base height uses the base when known, otherwise an equal side, and
                        // the first known angle in the order apex, first base, second base.
                        if (quantity == t.baseHeight() && (list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            applyIsoscelesHalf(quantity, (list.contains(t.base().ordinal()) ? t.base() :
                                            (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        // This rule is skipped when the first equal side is in givenQuantities.
                        if (quantity == t.firstSideHeight() && list.contains(t.base().ordinal())
                                && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal())) && !givenQuantities.contains(t.firstEqualSide().ordinal())) {
                            solveBySineRule(quantity, t.base());
                            return true;
                        }
                        if (quantity == t.firstSideHeight() && list.contains(t.apexAngle().ordinal())
                                && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            solveBySineRule(quantity, (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                            return true;
                        }
                        // In an isosceles triangle the base height and the base median lie on the
                        // same line, so one gives the other.
                        if (quantity == t.baseHeight() && list.contains(t.baseMedian().ordinal())) {
                            applyIsoscelesSymmetry(quantity);
                            return true;
                        }
                    } else if (kind == AngleType.Right && figure instanceof RightTriangle) {
                        // When the right-triangle helper reports false, control continues to the
                        // generic rules after this block.
                        if (solveRightAngleRatio(quantity, list))
                            return true;
                    }
                }
                // The height is twice the area over its side: h_a = 2·Area / a. For example, Area
                // 12 and a = 6 give 4.
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    computeHeight(Quantity.HeightA);
                    return true;
                }
                // The height on a is h_a = b·sin γ. For example, b = 10 and γ = 30° give 5.
                // Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.Gamma.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideB);
                    return true;
                }
                // The height on a is h_a = c·sin β. Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.Beta.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideC);
                    return true;
                }
                break;
            case 6: // height on side b
                // For an equilateral triangle the height on b is not derived when side a or the
                // area is known. Otherwise the generic rules below still apply.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        return false;
                    }
                } else {
                    // in a right triangle only the height on the hypotenuse is a separate quantity
                    if (kind == AngleType.Right && figure instanceof RightTriangle
                            && quantity != ((RightTriangle) figure).hypotenuseHeight()) {
                        return false;
                    }
                    if (triangleType == TriangleType.Isosceles && figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        if (quantity == t.baseHeight() && list.contains(t.base().ordinal())
                                && list.contains(t.firstEqualSide().ordinal())) {
                            solveIsoscelesAngle(quantity);
                            return true;
                        }
                        if (quantity == t.baseHeight() && (list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            applyIsoscelesHalf(quantity, (list.contains(t.base().ordinal()) ? t.base() :
                                            (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        if (quantity == t.firstSideHeight() && list.contains(t.base().ordinal())
                                && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal())) && !givenQuantities.contains(t.firstEqualSide().ordinal())) {
                            solveBySineRule(quantity, t.base());
                            return true;
                        }
                        if (quantity == t.firstSideHeight() && list.contains(t.apexAngle().ordinal())
                                && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            solveBySineRule(quantity, (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                            return true;
                        }
                        if (quantity == t.baseHeight() && list.contains(t.baseMedian().ordinal())) {
                            applyIsoscelesSymmetry(quantity);
                            return true;
                        }
                    } else if (kind == AngleType.Right && figure instanceof RightTriangle) {
                        // When the right-triangle helper reports false, control continues to the
                        // generic rules after this block.
                        if (solveRightAngleRatio(quantity, list))
                            return true;
                    }
                }
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    computeHeight(Quantity.HeightB);
                    return true;
                }
                // The height on b is h_b = a·sin γ. Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.Gamma.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideA);
                    return true;
                }
                // The height on b is h_b = c·sin α. Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.Alpha.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideC);
                    return true;
                }
                break;
            case 7: // height on side c
                // For an equilateral triangle the height on c is not derived when side a or the
                // area is known. Otherwise the generic rules below still apply.
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        return false;
                    }
                    if (list.contains(Quantity.Area.ordinal())) {
                        return false;
                    }
                } else {
                    // in a right triangle only the height on the hypotenuse is a separate quantity
                    if (kind == AngleType.Right && figure instanceof RightTriangle
                            && quantity != ((RightTriangle) figure).hypotenuseHeight()) {
                        return false;
                    }
                    if (triangleType == TriangleType.Isosceles && figure instanceof IsoscelesFigure) {
                        IsoscelesFigure t = (IsoscelesFigure) figure;
                        if (quantity == t.baseHeight() && list.contains(t.base().ordinal())
                                && list.contains(t.firstEqualSide().ordinal())) {
                            solveIsoscelesAngle(quantity);
                            return true;
                        }
                        if (quantity == t.baseHeight() && (list.contains(t.apexAngle().ordinal()) || list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal()))
                                && (list.contains(t.base().ordinal()) || list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            applyIsoscelesHalf(quantity, (list.contains(t.base().ordinal()) ? t.base() :
                                            (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide())),
                                    (list.contains(t.apexAngle().ordinal()) ? t.apexAngle() :
                                            (list.contains(t.firstBaseAngle().ordinal()) ? t.firstBaseAngle() : t.secondBaseAngle())));
                            return true;
                        }
                        if (quantity == t.firstSideHeight() && list.contains(t.base().ordinal())
                                && (list.contains(t.firstBaseAngle().ordinal()) || list.contains(t.secondBaseAngle().ordinal())) && !givenQuantities.contains(t.firstEqualSide().ordinal())) {
                            solveBySineRule(quantity, t.base());
                            return true;
                        }
                        if (quantity == t.firstSideHeight() && list.contains(t.apexAngle().ordinal())
                                && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                            solveBySineRule(quantity, (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                            return true;
                        }
                        if (quantity == t.baseHeight() && list.contains(t.baseMedian().ordinal())) {
                            applyIsoscelesSymmetry(quantity);
                            return true;
                        }
                    } else if (kind == AngleType.Right && figure instanceof RightTriangle) {
                        // When the right-triangle helper reports false, control continues to the
                        // generic rules after this block.
                        if (solveRightAngleRatio(quantity, list))
                            return true;
                    }
                }
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.Area.ordinal())) {
                    computeHeight(Quantity.HeightC);
                    return true;
                }
                // The height on c is h_c = b·sin α. Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.Alpha.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideB);
                    return true;
                }
                // The height on c is h_c = a·sin β. Isosceles and right triangles skip this rule.
                if (triangleType != TriangleType.Isosceles && kind != AngleType.Right &&
                        list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.Beta.ordinal())) {
                    solveBySineRule(quantity, Quantity.SideA);
                    return true;
                }
                break;
            case 8: // angle alpha
                // For an isosceles triangle, one other angle in list is enough to call
                // solveIsoscelesBase. This rule runs before the angle-sum rule.
                if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.Beta.ordinal()) || list.contains(Quantity.Gamma.ordinal())) {
                        solveIsoscelesBase(Quantity.Alpha);
                        return true;
                    }
                }
                // The angle sum of 180° needs both other angles in list, and isAngleKnown has to
                // report false for each of them. For example, beta 50° and gamma 60° leave alpha
                // 70°.
                if (list.contains(Quantity.Beta.ordinal()) && !isAngleKnown(Quantity.Beta)) {
                    if (list.contains(Quantity.Gamma.ordinal()) && !isAngleKnown(Quantity.Gamma)) {
                        solveSupplementaryAngle(Quantity.Alpha);
                        return true;
                    }
                }
                // The two-leg rule runs before the leg-and-hypotenuse rule, so when all three
                // sides are known the angle comes from the legs. With legs 3 and 4, one acute
                // angle has tangent 3/4, about 36.87°.
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        // The right angle itself is never derived by the rules in this block.
                        if (quantity != t.rightAngle()) {
                            if (list.contains(t.firstLeg().ordinal()) && list.contains(t.secondLeg().ordinal())) {
                                solveRightTangent(quantity);
                                return true;
                            }
                        }
                    }
                }
                // One leg and the hypotenuse fix an acute angle through its sine or cosine. Legs 3
                // and hypotenuse 5 give a ratio of 0.6. The first leg is preferred when both legs
                // are known.
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (quantity != t.rightAngle()) {
                            if ((list.contains(t.firstLeg().ordinal()) || list.contains(t.secondLeg().ordinal())) && list.contains(t.hypotenuse().ordinal())) {
                                solveRightAngleFromLeg(quantity,
                                        (list.contains(t.firstLeg().ordinal()) ? t.firstLeg() : t.secondLeg()));
                                return true;
                            }
                        }
                    }
                }
                // The cast is unchecked. Whenever triangleType is Isosceles, figure has to be an
                // IsoscelesFigure, or the cast throws ClassCastException. A null figure passes the
                // cast and fails at t.base().
                if (triangleType == TriangleType.Isosceles) {
                    IsoscelesFigure t = (IsoscelesFigure) figure;
                    if (list.contains(t.base().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.base(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.baseHeight(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal()) && list.contains(t.base().ordinal())) {
                        applyIsoscelesHalf(quantity, t.baseHeight(), t.base());
                        return true;
                    }
                }
                // Because h_c = b·sin α, sin α = h_c / b. For example, h_c = 5 and b = 10 give sin
                // α = 0.5.
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.HeightC.ordinal())) {
                    solveHeight(quantity, Quantity.SideB);
                    return true;
                }
                // Because h_b = c·sin α, sin α = h_b / c.
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.HeightB.ordinal())) {
                    solveHeight(quantity, Quantity.SideC);
                    return true;
                }
                // With all three sides, cos α = (b² + c² − a²) / (2bc). For a = 5, b = 3, c = 4
                // that is 0, so α = 90°. Isosceles triangles do not use this rule.
                if (triangleType != TriangleType.Isosceles && list.contains(Quantity.SideA.ordinal())
                        && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                    solveCosineTheorem(quantity);
                    return true;
                }
                break;
            case 9: // angle beta
                if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.Alpha.ordinal()) || list.contains(Quantity.Gamma.ordinal())) {
                        solveIsoscelesBase(Quantity.Beta);
                        return true;
                    }
                }
                // The angle sum of 180° needs alpha and gamma in list, and isAngleKnown has to
                // report false for each of them.
                if (list.contains(Quantity.Alpha.ordinal()) && !isAngleKnown(Quantity.Alpha)) {
                    if (list.contains(Quantity.Gamma.ordinal()) && !isAngleKnown(Quantity.Gamma)) {
                        solveSupplementaryAngle(Quantity.Beta);
                        return true;
                    }
                }
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (quantity != t.rightAngle()) {
                            if (list.contains(t.firstLeg().ordinal()) && list.contains(t.secondLeg().ordinal())) {
                                solveRightTangent(quantity);
                                return true;
                            }
                        }
                    }
                }
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (quantity != t.rightAngle()) {
                            if ((list.contains(t.firstLeg().ordinal()) || list.contains(t.secondLeg().ordinal())) && list.contains(t.hypotenuse().ordinal())) {
                                solveRightAngleFromLeg(quantity,
                                        (list.contains(t.firstLeg().ordinal()) ? t.firstLeg() : t.secondLeg()));
                                return true;
                            }
                        }
                    }
                }
                // Same precondition as for alpha: figure has to be an IsoscelesFigure whenever
                // triangleType is Isosceles.
                if (triangleType == TriangleType.Isosceles) {
                    IsoscelesFigure t = (IsoscelesFigure) figure;
                    if (list.contains(t.base().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.base(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.baseHeight(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal()) && list.contains(t.base().ordinal())) {
                        applyIsoscelesHalf(quantity, t.baseHeight(), t.base());
                        return true;
                    }
                }
                // Because h_c = a·sin β, sin β = h_c / a.
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.HeightC.ordinal())) {
                    solveHeight(quantity, Quantity.SideA);
                    return true;
                }
                // Because h_a = c·sin β, sin β = h_a / c.
                if (list.contains(Quantity.SideC.ordinal()) && list.contains(Quantity.HeightA.ordinal())) {
                    solveHeight(quantity, Quantity.SideC);
                    return true;
                }
                if (triangleType != TriangleType.Isosceles && list.contains(Quantity.SideA.ordinal())
                        && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                    solveCosineTheorem(quantity);
                    return true;
                }
                break;
            case 10: // angle gamma
                if (triangleType == TriangleType.Isosceles) {
                    if (list.contains(Quantity.Beta.ordinal()) || list.contains(Quantity.Alpha.ordinal())) {
                        solveIsoscelesBase(Quantity.Gamma);
                        return true;
                    }
                }
                // The angle sum of 180° needs alpha and beta in list, and isAngleKnown has to
                // report false for each of them.
                if (list.contains(Quantity.Beta.ordinal()) && !isAngleKnown(Quantity.Beta)) {
                    if (list.contains(Quantity.Alpha.ordinal()) && !isAngleKnown(Quantity.Alpha)) {
                        solveSupplementaryAngle(Quantity.Gamma);
                        return true;
                    }
                }
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (quantity != t.rightAngle()) {
                            if (list.contains(t.firstLeg().ordinal()) && list.contains(t.secondLeg().ordinal())) {
                                solveRightTangent(quantity);
                                return true;
                            }
                        }
                    }
                }
                if (kind == AngleType.Right) {
                    if (figure instanceof RightTriangle) {
                        RightTriangle t = (RightTriangle) figure;
                        if (quantity != t.rightAngle()) {
                            if ((list.contains(t.firstLeg().ordinal()) || list.contains(t.secondLeg().ordinal()))
                                    && list.contains(t.hypotenuse().ordinal())) {
                                solveRightAngleFromLeg(quantity,
                                        (list.contains(t.firstLeg().ordinal()) ? t.firstLeg() : t.secondLeg()));
                                return true;
                            }
                        }
                    }
                }
                // Same precondition as for alpha: figure has to be an IsoscelesFigure whenever
                // triangleType is Isosceles.
                if (triangleType == TriangleType.Isosceles) {
                    IsoscelesFigure t = (IsoscelesFigure) figure;
                    if (list.contains(t.base().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.base(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal())
                            && (list.contains(t.firstEqualSide().ordinal()) || list.contains(t.secondEqualSide().ordinal()))) {
                        applyIsoscelesHalf(quantity, t.baseHeight(),
                                (list.contains(t.firstEqualSide().ordinal()) ? t.firstEqualSide() : t.secondEqualSide()));
                        return true;
                    }
                    if (list.contains(t.baseHeight().ordinal()) && list.contains(t.base().ordinal())) {
                        applyIsoscelesHalf(quantity, t.baseHeight(), t.base());
                        return true;
                    }
                }
                // Because h_b = a·sin γ, sin γ = h_b / a.
                if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.HeightB.ordinal())) {
                    solveHeight(quantity, Quantity.SideA);
                    return true;
                }
                // Because h_a = b·sin γ, sin γ = h_a / b.
                if (list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.HeightA.ordinal())) {
                    solveHeight(quantity, Quantity.SideB);
                    return true;
                }
                if (triangleType != TriangleType.Isosceles && list.contains(Quantity.SideA.ordinal())
                        && list.contains(Quantity.SideB.ordinal()) && list.contains(Quantity.SideC.ordinal())) {
                    solveCosineTheorem(quantity);
                    return true;
                }
                break;
            case 12: // inradius
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        solveEquilateralRadius(Quantity.Inradius);
                        return true;
                    }
                    // The inradius is a third of the height. For example, h = 6 gives r = 2.
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        applyCentroidRatio(Quantity.Inradius);
                        return true;
                    }
                } else if (kind == AngleType.Right) {
                    // The three-side rule is tried before the area-and-perimeter rule.
                    if (list.contains(Quantity.SideA.ordinal()) && list.contains(Quantity.SideB.ordinal())
                            && list.contains(Quantity.SideC.ordinal())) {
                        buildCircumradius();
                        return true;
                    }
                    if (list.contains(Quantity.Area.ordinal()) && list.contains(Quantity.Perimeter.ordinal())) {
                        // The inradius is r = 2·Area / P. For example, Area 6 and P = 12 give 1.
                        buildInradius();
                        return true;
                    }
                    // In a right triangle r = P/2 − 2R and R = (P/2 − r)/2. The same helper
                    // therefore serves this case and the circumradius case. For example, P = 12
                    // and R = 2.5 give r = 1.
                    if (list.contains(Quantity.Perimeter.ordinal()) && list.contains(Quantity.Circumradius.ordinal())) {
                        solveInOrCircumradius(quantity);
                        return true;
                    }
                }
                // For triangles that are neither equilateral nor right, the inradius has no rule
                // in this case.
                break;
            case 13: // circumradius
                if (triangleType == TriangleType.Equilateral) {
                    if (list.contains(Quantity.SideA.ordinal())) {
                        solveEquilateralRadius(Quantity.Circumradius);
                        return true;
                    }
                    // The circumradius is two thirds of the height. For example, h = 6 gives R =
                    // 4.
                    if (list.contains(Quantity.HeightA.ordinal())) {
                        applyCentroidRatio(Quantity.Circumradius);
                        return true;
                    }
                } else if (kind == AngleType.Right) {
                    // The circumradius is half the hypotenuse. For example, hypotenuse 5 gives
                    // 2.5.
                    if (figure instanceof RightTriangle && list.contains(((RightTriangle) figure).hypotenuse().ordinal())) {
                        solveRightHypotenuse();
                        return true;
                    }
                    // From Area = r·(2R + r), R = (Area/r − r)/2. For example, Area 6 and r = 1
                    // give 2.5.
                    if (list.contains(Quantity.Area.ordinal()) && list.contains(Quantity.Inradius.ordinal())) {
                        computeRightCircumradius();
                        return true;
                    }
                    // Passing quantity lets the shared helper solve for the circumradius from the
                    // perimeter and inradius.
                    if (list.contains(Quantity.Perimeter.ordinal()) && list.contains(Quantity.Inradius.ordinal())) {
                        solveInOrCircumradius(quantity);
                        return true;
                    }
                }
                break;
            // Quantities with these ordinals are handled entirely by the segment helpers, and
            // their result is returned unchanged.
            case 20:
            case 21:
            case 22:
                return tryDeduceSegment(quantity, list);
            // Quantities with these ordinals are handled entirely by the half-segment helper, and
            // its result is returned unchanged.
            case 23:
            case 24:
                return tryDeduceHalfSegment(quantity, list);
        }
        // Any ordinal without a case, and every case that ends in break, lands here with no
        // deduction.
        return false;
    }
}
