package app.geometry.construction;

import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.circle.Construction;
import app.core.math.Expression;

import java.util.ArrayList;

/**
 * Deduces geometry facts identified by PointKind. Each successful deduction makes one construction
 * call and reports it to the caller.
 */
public class GeometryConstruction extends ConstructionBase implements ConstructionListener {
    /**
     * These coordinate expressions are passed to the checker's bisector test in the PointB case.
     */
    private Expression pointAX;
    private Expression pointAY;
    private Expression pointBX;
    private Expression pointBY2;

    /**
     * Used by the rules that need a condition beyond having the right parents, such as whether a
     * line allows solving for x or y.
     */
    private final ConstructionChecker checker = new ConstructionChecker();
    /**
     * Read only by the bisector checks in the PointA and PointB cases. It is never looked up
     * through constructionOf.
     */
    private Construction bisectorAB;

    // Returns true if goalKind can be derived from the facts already in foundParentsInBuildOrder.
    private boolean tryDeduceFact(PointKind goalKind, ArrayList<Integer> foundParentsInBuildOrder) {
        // The list holds PointKind ordinals, not the enums, so it must be filled from the same
        // enum's ordinal(). A goal already in the list is never derived again from it. A null list
        // or a null goalKind throws NullPointerException here, before the switch. Duplicate
        // entries do not change any result, since only contains() is used and the list is never
        // modified.
        if (foundParentsInBuildOrder.contains(goalKind.ordinal())) return false;
        // Facts that isKnown already reports are not derived again, even when they are absent from
        // the list.
        if (isKnown(goalKind)) return false;

        // Within each case, rules are tried top to bottom. The first whose parents are all in the
        // list makes its construction call and returns true, so moving a rule up changes which
        // derivation is recorded.
        switch (goalKind) {
            case PointAX:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    // Knowing the line and A's y is not enough on its own. The checker must also
                    // accept the line's construction for an x lookup, or control falls through to
                    // the next rule.
                    if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()) && checker.holdsOnX(constructionOf(PointKind.LineAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()) && checker.holdsOnX(constructionOf(PointKind.LineAC.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.LineAC);
                        return true;
                    }
                }
                // The length rule needs the other three endpoint coordinates. Missing any one of
                // them skips it, even if LengthAB is known.
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                            if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                                solveLengthEquation(goalKind);
                                return true;
                            }
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                        // Fires only while the Y-side pair (MidpointY, PointBY) is incomplete.
                        // With both present, this rule is skipped and control moves on to the
                        // vector rule.
                        if (!foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                            solveMidpointCoordinate(goalKind);
                            return true;
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                        // As with the midpoint rule, this applies only while the Y-side pair
                        // (VectorUY, PointBY) is not both found.
                        if (!foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                            // The argument order stays (VectorUX, PointAX, PointBX) for every x
                            // goal. Only goalKind differs between this call and the PointBX case.
                            solveSumOfCoordinates(goalKind, PointKind.VectorUX, PointKind.PointAX, PointKind.PointBX);
                            return true;
                        }
                    }
                }
                // Falls through to the final return false.
                break;
            case PointAY:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && checker.holdsOnY(constructionOf(PointKind.LineAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && checker.holdsOnX(constructionOf(PointKind.LineAC.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.LineAC);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                            if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                                solveLengthEquation(goalKind);
                                return true;
                            }
                        }
                    }
                }
                // Same guard as the PointAX midpoint rule, written as one condition: MidpointY and
                // PointBY are both found, and the X-side pair is not.
                if (foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()))) {
                    solveMidpointCoordinate(goalKind);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                        if (!foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                            // Argument order stays (VectorUY, PointAY, PointBY) for both y goals.
                            // goalKind is the only part that changes.
                            solveSumOfCoordinates(goalKind, PointKind.VectorUY, PointKind.PointAY, PointKind.PointBY);
                            return true;
                        }
                    }
                }
                break;
            case PointBX:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) && checker.holdsOnX(constructionOf(PointKind.LineAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                            if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                                solveLengthEquation(goalKind);
                                return true;
                            }
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                        if (!foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                            solveMidpointCoordinate(goalKind);
                            return true;
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                        if (!foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                            solveSumOfCoordinates(goalKind, PointKind.VectorUX, PointKind.PointAX, PointKind.PointBX);
                            return true;
                        }
                    }
                }
                break;
            case PointBY:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && checker.holdsOnY(constructionOf(PointKind.LineAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                            if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                                solveLengthEquation(goalKind);
                                return true;
                            }
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()))) {
                    solveMidpointCoordinate(goalKind);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                        if (!foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                            solveSumOfCoordinates(goalKind, PointKind.VectorUY, PointKind.PointAY, PointKind.PointBY);
                            return true;
                        }
                    }
                }
                break;
            case MidpointX:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    // The midpoint of AB lies on line AB, so the other midpoint coordinate plus
                    // the line fixes this one, given the checker's x test on the line.
                    if (foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) && checker.holdsOnX(constructionOf(PointKind.LineAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    // The midpoint of AB also lies on the perpendicular bisector of AB, so the
                    // bisector can stand in for line AB here.
                    if (foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) && checker.holdsOnX(constructionOf(PointKind.BisectorAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.BisectorAB);
                        return true;
                    }
                }
                // Builds the midpoint x from both endpoints' x only when the Y-side endpoint pair
                // is incomplete. With all four coordinates found, this rule does not fire.
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()))) {
                    buildMidpointCoordinate(goalKind);
                    return true;
                }
                break;
            case MidpointY:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && checker.holdsOnY(constructionOf(PointKind.LineAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && checker.holdsOnY(constructionOf(PointKind.BisectorAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.BisectorAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()))) {
                    buildMidpointCoordinate(goalKind);
                    return true;
                }
                break;
            case PointZX:
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())) {
                    // Both ParallelLineAB and PerpendicularLineAB are built through Z in this
                    // method, so Z lies on either of them.
                    if (foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()) && checker.holdsOnX(constructionOf(PointKind.ParallelLineAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.ParallelLineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()) && checker.holdsOnX(constructionOf(PointKind.PerpendicularLineAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.PerpendicularLineAB);
                        return true;
                    }
                }
                // This needs the distance, line AB and Z's other coordinate. The x coordinate is
                // then found from the distance relation to line AB.
                if (foundParentsInBuildOrder.contains(PointKind.DistanceFromPointZToLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal())) {
                            buildAbsoluteValueEquations(goalKind, PointKind.LineAB);
                            return true;
                        }
                    }
                }
                break;
            case PointZY:
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && checker.holdsOnY(constructionOf(PointKind.ParallelLineAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.ParallelLineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && checker.holdsOnY(constructionOf(PointKind.PerpendicularLineAB.ordinal()))) {
                        solveCoordinateFromPoint(goalKind, PointKind.PerpendicularLineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.DistanceFromPointZToLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal())) {
                            buildAbsoluteValueEquations(goalKind, PointKind.LineAB);
                            return true;
                        }
                    }
                }
                break;
            // The length needs all four endpoint coordinates. There is no alternative rule.
            case LengthAB:
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                            if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                                buildLengthAB();
                                return true;
                            }
                        }
                    }
                }
                break;
            case DistanceFromPointZToLineAB:
                if (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                            // Only Z's two coordinates are tested, but the composite PointZ is
                            // what gets passed on. Here a composite point counts as known through
                            // its coordinate pair.
                            buildDistancePointToLine(goalKind, PointKind.PointZ, PointKind.LineAB);
                            return true;
                        }
                    }
                }
                break;
            case DistanceBetweenLines:
                // Both lines must be found. Which one is passed first follows the call as written.
                if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                        buildDistanceBetweenLines(goalKind, PointKind.LineAB, PointKind.LineAC);
                        return true;
                    }
                }
                break;
            case DescriptiveCondition:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                    solveLinesRelation(goalKind, PointKind.LineAB, PointKind.LineAC);
                    return true;
                }
                // The coordinate test for three points runs only when the two lines are not both
                // known. The line rule above takes precedence.
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointCX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointCY.ordinal())) {
                    checkCollinear(goalKind, PointKind.PointA, PointKind.PointB, PointKind.PointC);
                    return true;
                }
                // Tried last: the point-on-line check is used only when neither the two-line nor
                // the three-point rule applies.
                if (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    checkPointOnLine(goalKind, PointKind.PointZ, PointKind.LineAB);
                    return true;
                }
                break;
            case AngleBetweenLines:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                        solveAngle(goalKind, PointKind.LineAB, PointKind.LineAC);
                        return true;
                    }
                }
                // The cosine construction from three points is the fallback when lines AB and AC
                // are not both found.
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointCX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointCY.ordinal())) {
                    addCosineAngleSteps(goalKind, PointKind.PointA, PointKind.PointB, PointKind.PointC);
                    return true;
                }
                break;
            case BisectorAB:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    // Java binds && tighter than ||, so this reads as Midpoint || (MidpointX &&
                    // MidpointY). The whole Midpoint fact or both of its coordinates is enough.
                    if (foundParentsInBuildOrder.contains(PointKind.Midpoint.ordinal()) || foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                        buildPerpendicularLine(goalKind, PointKind.LineAB, PointKind.Midpoint);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.Midpoint.ordinal()) || foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                        buildPerpendicularLine(goalKind, PointKind.LineAB, PointKind.Midpoint);
                        return true;
                    }
                }
                // With neither line AB nor a midpoint usable, the bisector is constructed straight
                // from both endpoints.
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    constructPerpendicularBisector(goalKind, PointKind.PointA, PointKind.PointB);
                    return true;
                }
                break;
            case PerpendicularLineAB:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    // Z may be known as a whole point or as its two coordinates, so either form
                    // satisfies the rule.
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        buildPerpendicularLine(goalKind, PointKind.LineAB, PointKind.PointZ);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        buildPerpendicularLine(goalKind, PointKind.ParallelLineAB, PointKind.PointZ);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        // A line through Z parallel to the bisector of AB is perpendicular to AB.
                        buildParallelLine(goalKind, PointKind.BisectorAB, PointKind.PointZ);
                        return true;
                    }
                }
                break;
            case ParallelLineAB:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        buildParallelLine(goalKind, PointKind.LineAB, PointKind.PointZ);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        // A line perpendicular to a perpendicular of AB is parallel to AB, so the
                        // parallel through Z comes from the perpendicular line.
                        buildPerpendicularLine(goalKind, PointKind.PerpendicularLineAB, PointKind.PointZ);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        // The bisector of AB is perpendicular to AB, so the perpendicular to the
                        // bisector through Z is parallel to AB.
                        buildPerpendicularLine(goalKind, PointKind.BisectorAB, PointKind.PointZ);
                        return true;
                    }
                }
                break;
            case LineAB:
                // Any two known points on line AB determine it: A and B first, then A with the
                // midpoint, then the midpoint with B.
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    constructSymmetricLine(goalKind, PointKind.PointA, PointKind.PointB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                    constructSymmetricLine(goalKind, PointKind.PointA, PointKind.Midpoint);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                    constructSymmetricLine(goalKind, PointKind.Midpoint, PointKind.PointB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    // Line AB is perpendicular to its bisector and passes through A, B and the
                    // midpoint, so any one of those points with the bisector gives the line.
                    buildPerpendicularLine(goalKind, PointKind.BisectorAB, PointKind.PointA);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    buildPerpendicularLine(goalKind, PointKind.BisectorAB, PointKind.PointB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    buildPerpendicularLine(goalKind, PointKind.BisectorAB, PointKind.Midpoint);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    // Line AB is perpendicular to PerpendicularLineAB, so a point of AB plus that
                    // line is enough.
                    buildPerpendicularLine(goalKind, PointKind.PerpendicularLineAB, PointKind.PointA);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    buildPerpendicularLine(goalKind, PointKind.PerpendicularLineAB, PointKind.PointB);
                    return true;
                }
                // As at the bisector rules, && binds before ||: PointA alone, or both PointAX and
                // PointAY, satisfies the point half of this test.
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())
                        && (foundParentsInBuildOrder.contains(PointKind.PointA.ordinal()) || foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()))) {
                    buildParallelLine(goalKind, PointKind.ParallelLineAB, PointKind.PointA);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())
                        && (foundParentsInBuildOrder.contains(PointKind.PointB.ordinal()) || foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()))) {
                    buildParallelLine(goalKind, PointKind.ParallelLineAB, PointKind.PointB);
                    return true;
                }
                // Two equal-coordinate rules apply only when areLinked reports the pair as linked.
                // Membership in the list alone is not enough.
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())
                        && areLinked(PointKind.PointAX, PointKind.PointBX)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointAX, PointKind.PointBX);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && areLinked(PointKind.PointAY, PointKind.PointBY)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointAY, PointKind.PointBY);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal())
                        && areLinked(PointKind.PointAX, PointKind.MidpointX)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointAX, PointKind.MidpointX);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && areLinked(PointKind.PointAY, PointKind.MidpointY)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointAY, PointKind.MidpointY);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal())
                        && areLinked(PointKind.PointBX, PointKind.MidpointX)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointBX, PointKind.MidpointX);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && areLinked(PointKind.PointBY, PointKind.MidpointY)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointBY, PointKind.MidpointY);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal()) && (foundParentsInBuildOrder.contains(PointKind.PointA.ordinal()) || foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()))
                        && foundParentsInBuildOrder.contains(PointKind.AngleBetweenLines.ordinal())) {
                    // With line AC, point A and the angle between the lines known, line AB is the
                    // line through A at that angle to AC.
                    solveLineAtAngle(goalKind, PointKind.AngleBetweenLines, PointKind.LineAC, PointKind.PointA);
                    return true;
                }
                // Tried after the angle rule: line AC and the distance between the lines give line
                // AB as a parallel at that distance.
                if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal()) && foundParentsInBuildOrder.contains(PointKind.DistanceBetweenLines.ordinal())) {
                    solveParallelLine(goalKind, PointKind.LineAC, PointKind.DistanceBetweenLines);
                    return true;
                }
                break;
            case LineABReflected:
                // Rules run in order: translation by vector U first, then the point reflection
                // through the midpoint, then the intersection with the bisector.
                if (foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    buildTranslatedLine(goalKind, PointKind.LineAB, PointKind.VectorU);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    solvePointReflection(goalKind, PointKind.LineAB, PointKind.Midpoint);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    constructIntersection(goalKind, PointKind.LineAB, PointKind.BisectorAB);
                    return true;
                }
                break;
            case LineAC:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointA.ordinal()) || foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.AngleBetweenLines.ordinal())) {
                            // This is the mirror of the LineAB angle rule, with AB now the known
                            // line and AC the goal.
                            solveLineAtAngle(goalKind, PointKind.AngleBetweenLines, PointKind.LineAB, PointKind.PointA);
                            return true;
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.DistanceBetweenLines.ordinal())) {
                    solveParallelLine(goalKind, PointKind.LineAB, PointKind.DistanceBetweenLines);
                    return true;
                }
                break;
            case LineAngleBisector:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                        solveBisector(goalKind, PointKind.LineAB, PointKind.LineAC);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointCX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointCY.ordinal())) {
                    buildIsoscelesBisector(goalKind, PointKind.PointA, PointKind.PointB, PointKind.PointC);
                    return true;
                }
                break;
            case VectorUX:
                // Same one-axis guard as the midpoint coordinates: both x values are found, and
                // the y pair is not complete.
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()))) {
                    constructVectorSum(goalKind, PointKind.PointAX, PointKind.PointBX);
                    return true;
                }
                break;
            case VectorUY:
                if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()))) {
                    constructVectorSum(goalKind, PointKind.PointAY, PointKind.PointBY);
                    return true;
                }
                break;
            case PointA:
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    // A comes from the midpoint and B only when all four of their coordinates are
                    // found.
                    solveMidpointOfSegment(goalKind);
                    return true;
                }
                // This check reads the stored fields bisectorAB, pointBX and pointBY2, not
                // constructionOf(...), so those fields decide whether the rule passes, whatever
                // the list holds.
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && checker.holdsBisector(bisectorAB, pointBX, pointBY2)) {
                    projectOntoLine(goalKind, PointKind.BisectorAB, PointKind.PointB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    // Point A is placed on line AB at distance LengthAB from B. This rule is tried
                    // only after the midpoint and bisector rules.
                    solvePointOnLineAtDistance(goalKind, PointKind.LineAB, PointKind.PointB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    transformPoint(goalKind, PointKind.PointA, PointKind.PointB, PointKind.VectorU);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                    lengthOfSegment(goalKind, PointKind.PointB, PointKind.LineAB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                    // Tried last: A as the crossing of lines AB and AC.
                    solveLineIntersection(goalKind, PointKind.LineAB, PointKind.LineAC);
                    return true;
                }
                break;
            case PointB:
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                    solveMidpointOfSegment(goalKind);
                    return true;
                }
                // Same as the PointA case: the stored fields bisectorAB, pointAX and pointAY are
                // what holdsBisector sees.
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && checker.holdsBisector(bisectorAB, pointAX, pointAY)) {
                    projectOntoLine(goalKind, PointKind.BisectorAB, PointKind.PointA);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                    solvePointOnLineAtDistance(goalKind, PointKind.LineAB, PointKind.PointA);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                    transformPoint(goalKind, PointKind.PointA, PointKind.PointB, PointKind.VectorU);
                    return true;
                }
                break;
            case Midpoint:
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    // Four endpoint coordinates come first. Otherwise the midpoint is where line
                    // AB meets its perpendicular bisector.
                    buildMidpoint();
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    solveLineIntersection(goalKind, PointKind.LineAB, PointKind.BisectorAB);
                    return true;
                }
                break;
            case PointZ:
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    // Both lines here are built through Z and are perpendicular to each other, so
                    // their single crossing is Z.
                    solveLineIntersection(goalKind, PointKind.ParallelLineAB, PointKind.PerpendicularLineAB);
                    return true;
                }
                break;
            case VectorU:
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    // The vector is built from both full points, so all four coordinates are
                    // required.
                    constructVectorDifference(goalKind, PointKind.PointA, PointKind.PointB);
                    return true;
                }
                break;
            // Kinds with no rule here, such as the C coordinates, return false straight away.
            default:
                return false;
        }
        // Reached by every break, meaning no rule of the goal's case had all its parents found.
        return false;
    }

}
