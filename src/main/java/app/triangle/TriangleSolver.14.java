package app.triangle;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.Assignment;
import app.core.ErrorMessage;
import app.core.ErrorMessage.MessageLevel;
import app.core.math.AngleType;
import app.core.math.Bounds;
import app.core.math.Constant;
import app.core.Equations;
import app.core.math.Expression;
import app.core.math.Solution;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Step;
import app.core.math.Variable;
import app.core.rules.Equation;
import app.core.rules.EquationFactory;
import app.core.rules.RuleKind;
import app.text.Messages;

/**
 * Rozwiązuje dowolne trójkąty
 *
 */
public class TriangleSolver extends TriangleBase {
    private Expression heightA;

    private Expression inradius;

    private Expression circumradius;

    private Expression circumradius2;

    private AngleType kind;
    protected TriangleType triangleType; // Isosceles or equilateral classification of the triangle

    Construction figure; // Figure of the solved triangle
    Construction alternateShape;

    private Variable builder;

    private Expression cosineBeta;

    private Expression area;

    private Expression medianA;

    private Expression altitudeFactor;

    private Expression sideA;

    private Expression sideB;

    private Expression sideC;

    private Expression sideA2;

    private Expression alphaAngle;

    private Expression betaAngle2;

    private Expression gammaAngle2;

    /**
     * Typ trójkąta
     *
     */
    public enum TriangleType {
        /**
         * Brak klasyfikacji
         */
        Undetermined,
        /**
         * Trójkąt równoboczny
         */
        Equilateral,
        /**
         * Trójkąt równoramienny
         */
        Isosceles,
        /**
         * Połowa trójkąta równobocznego
         */
        HalfEquilateral,
        /**
         * Połowa kwadratu
         */
        HalfSquare
    }

    // Narrows the allowed range of the given element using the values already known for the triangle.
    protected Assignment applyConstraint(int i, Expression v, Bounds b, Assignment ret) {
        // i must be a valid TriangleElement ordinal, otherwise values()[i] throws
        // ArrayIndexOutOfBoundsException.
        TriangleElement id = TriangleElement.values()[i];

        // A null value leaves ret unchanged and reports no bounds.
        if (v != null) {
            // Symbolic values are only checked for validity and return early, so they get no
            // numeric bounds and no bound report.
            if (Operation.isSymbolic(v)) {
                if (!Equations.isValid(v)) {
                    ret.add(new ErrorMessage(MessageLevel.Error, Messages.translate("Niepoprawna wartość")));
                }

                return ret;
            }

            if (MathUtil.isInvalid(b.getValue())) {
                ret.add(new ErrorMessage(MessageLevel.Error, Messages.translate("Niepoprawna wartość")));
                return ret;
            }

            // A non-positive entry for anything but a sine or cosine fixes the lower bound at 0
            // inclusive; sines and cosines keep their own lower bound.
            if (b.getValue() <= 0 && !isSineOrCosine(id)) {
                b.setLower(0);
                b.setLowerInclusive(true);
            }

            checkRightAngleError(i, v, b, ret);

            // An equilateral triangle skips all narrowing below, but its bounds are still reported
            // at the end.
            if (triangleType != TriangleType.Equilateral) {
                // Used in place of an unknown side when taking the circumradius minimum, so only
                // known sides decide it.
                double max = Double.MAX_VALUE;

                switch (id) {
                    case Alpha:
                    case Beta:
                    case Gamma:
                        // Each limit is applied only when both the entered value and the current
                        // bound reach it, so a bound already tighter than the limit is never
                        // widened.
                        if (b.getValue() >= 180 && b.getUpper() >= 180) {
                            b.setUpper(180);
                            b.setUpperInclusive(true);
                        }

                        // The two other angles of the triangle
                        Expression first = (id == TriangleElement.Alpha) ? betaAngle2 : alphaAngle;
                        Expression second = (id == TriangleElement.Gamma) ? betaAngle2 : gammaAngle2;

                        if (first != null || second != null) {
                            // The angle is capped at 180 minus the known others; for example, 50
                            // and 60 known leave at most 70.
                            double value = 180;

                            if (first != null) {
                                value -= first.getValue();
                            }

                            if (second != null) {
                                value -= second.getValue();
                            }

                            if (MathUtil.isGreaterOrEqual(b.getValue(), value) && MathUtil.isGreaterOrEqual(b.getUpper(), value)) {
                                b.setUpper(value);
                                b.setUpperInclusive(true);
                            }
                        }

                        // The base angles of an isosceles triangle are acute
                        if (triangleType == TriangleType.Isosceles && (figure instanceof IsoscelesTriangleSolver)
                                && ((IsoscelesTriangleSolver) figure).getApexAngle() != id) {
                            if (b.getValue() >= 90 && b.getUpper() >= 90) {
                                b.setUpper(90);
                                b.setUpperInclusive(true);
                            }
                        }
                        break;

                    case SideA:
                    case SideB:
                    case SideC:

                        constrainSideValues(id, v, b);

                        break;

                    case SineAlpha:
                    case SineBeta:
                    case SineGamma:
                        propagateSineLaw(id, v, b);
                        break;

                    case CosineAlpha:
                    case CosineBeta:
                    case CosineGamma:
                        limitCosineRange(id, v, b);
                        break;

                    case Perimeter:
                        // Only one side known: the perimeter is at least twice its length

                        if ((this.sideA != null && sideB == null && sideC == null)
                                || (sideA == null && sideB != null && sideC == null)
                                || (sideA == null && sideB == null && sideC != null)) {
                            double by = 0;

                            if (sideA != null) {
                                by = sideA.getValue();
                            } else if (sideB != null) {
                                by = sideB.getValue();
                            } else if (sideC != null) {
                                by = sideC.getValue();
                            }

                            // For example, a single known side 5 gives a perimeter of at least 10.
                            double l = by * 2;

                            if (MathUtil.isLessOrEqual(b.getValue(), l) && MathUtil.isLessOrEqual(b.getLower(), l)) {
                                b.setLower(l);
                                b.setLowerInclusive(true);
                            }
                        }

                        // Two sides known: bounds from the triangle inequality

                        if ((this.sideA != null && sideB != null) || (this.sideA != null && sideC != null)
                                || (sideB != null && sideC != null)) {
                            // With known sides x and y the third side lies between |x−y| and x+y.
                            // So the lower bound is x+y+|x−y| and the upper bound is 2(x+y); for
                            // example, 3 and 5 give 10 and 16.
                            double by = 0;
                            double a = 0;
                            double sum = 0;

                            if (sideA != null && sideB != null) {
                                a = sideA.getValue();
                                by = sideB.getValue();

                                a += by;
                                sum = a;
                                by = Math.abs(sideA.getValue() - sideB.getValue());

                                a = by + a;
                            } else if (sideA != null && sideC != null) {
                                a = sideA.getValue();
                                by = sideC.getValue();

                                a += by;
                                sum = a;
                                by = Math.abs(sideA.getValue() - sideC.getValue());

                                a = by + a;
                            } else if (sideB != null && sideC != null) {
                                a = sideB.getValue();
                                by = sideC.getValue();

                                a += by;
                                sum = a;
                                by = Math.abs(sideB.getValue() - sideC.getValue());

                                a = by + a;
                            }

                            if (MathUtil.isLessOrEqual(b.getValue(), a) && MathUtil.isLessOrEqual(b.getLower(), a)) {
                                b.setLower(a);
                                b.setLowerInclusive(true);
                            }

                            double val = 2 * sum;

                            if (MathUtil.isGreaterOrEqual(b.getValue(), val) && MathUtil.isGreaterOrEqual(b.getUpper(), val)) {
                                b.setUpper(val);
                                b.setUpperInclusive(true);
                            }
                        }

                        // For a given area the equilateral triangle has the smallest perimeter
                        if (this.triangleArea != null) {
                            // Solves S = √3·P²/36 for P, giving P = √(36S/√3); for example, area
                            // √3 gives perimeter 6.
                            double e1 = triangleArea.getValue() * 36;
                            e1 /= MathUtil.pow(3, 0.5);

                            double aa = MathUtil.pow(e1, 0.5);

                            if (MathUtil.isLess(b.getValue(), aa) && MathUtil.isLess(b.getLower(), aa)) {
                                b.setLower(aa);
                                b.setLowerInclusive(false);
                            }
                        }

                        // When an inradius is known it sets the bound at six times r. Only without
                        // one does the area S give √(12S); for example, area 3 gives 6.
                        if (kind == AngleType.Right && figure instanceof RightTriangle) {

                            if (this.inradius != null) {
                                double dxd = inradius.getValue();

                                dxd *= 6;

                                if (b.getValue() <= dxd && b.getLower() <= dxd) {

                                    b.setLower(dxd);
                                    b.setLowerInclusive(true);
                                }
                            } else if (triangleArea != null) {
                                double e = triangleArea.getValue();

                                e *= 12;

                                double dxd = MathUtil.pow(e, 0.5);

                                if (b.getValue() <= dxd && b.getLower() <= dxd) {

                                    b.setLower(dxd);
                                    b.setLowerInclusive(true);
                                }
                            }
                        }
                        break;

                    case Area:
                        if (kind == AngleType.Right && (figure instanceof RightTriangle)) {
                            RightTriangle f = (RightTriangle) figure;
                            // A known hypotenuse c caps the area strictly below c²/4; for example,
                            // 10 gives below 25.
                            Expression vv = valueAt(f.getHypotenuse().ordinal());

                            if (vv != null) {
                                double dxd = vv.getValue();

                                dxd = MathUtil.pow(dxd, 2);
                                dxd /= 4;

                                if (b.getValue() > dxd && b.getUpper() > dxd) {
                                    b.setUpper(dxd);
                                    b.setUpperInclusive(false);
                                }
                            }

                            // A known hypotenuse height h gives a strict lower bound of h²; for
                            // example, 3 gives above 9.
                            vv = valueAt(f.getHypotenuseHeight().ordinal());

                            if (vv != null) {
                                double dxd = vv.getValue();

                                dxd = MathUtil.pow(dxd, 2);

                                if (b.getValue() < dxd && b.getLower() < dxd) {
                                    b.setLower(dxd);
                                    b.setLowerInclusive(false);
                                }
                            }

                            // A known inradius r gives an area of at least 2r². Only without one
                            // does the perimeter P cap the area at P²/12; for example, 12 gives
                            // 12.
                            if (inradius != null) {
                                double dxd = inradius.getValue();

                                dxd = MathUtil.pow(dxd, 2);

                                dxd *= 2;

                                if (b.getValue() <= dxd && b.getLower() <= dxd) {

                                    b.setLower(dxd);
                                    b.setLowerInclusive(true);
                                }
                            } else if (trianglePerimeter != null) {
                                double dxd = trianglePerimeter.getValue();

                                dxd = MathUtil.pow(dxd, 2);

                                dxd /= 12;

                                if (b.getValue() >= dxd && b.getUpper() >= dxd) {
                                    b.setUpper(dxd);
                                    b.setUpperInclusive(true);
                                }

                            }
                        }

                        // Isosceles triangle

                        if (triangleType == TriangleType.Isosceles && (figure instanceof IsoscelesTriangleSolver)) {
                            IsoscelesTriangleSolver f = (IsoscelesTriangleSolver) figure;
                            // The legs l cap the area strictly below l²/2, since the area is half
                            // the product of the legs times the sine of the apex angle. For
                            // example, 4 gives below 8.
                            Expression vv = valueAt(f.getLegSide().ordinal());

                            if (vv != null) {
                                double dxd = vv.getValue();

                                dxd = MathUtil.pow(dxd, 2);
                                dxd *= 0.5;

                                if (b.getValue() > dxd && b.getUpper() > dxd) {
                                    b.setUpper(dxd);
                                    b.setUpperInclusive(false);
                                }
                            }
                        }

                        // The area is at most half the product of two sides

                        if ((this.sideA != null && sideB != null) || (this.sideA != null && sideC != null)
                                || (sideB != null && sideC != null)) {
                            // Only the first known pair in the order AB, AC, BC is used; for
                            // example, 4 and 6 cap the area strictly below 12.
                            double from = 0;

                            if (sideA != null && sideB != null) {
                                double dx1 = sideA.getValue();
                                double dx2 = sideB.getValue();

                                dx1 *= 0.5;
                                from = dx2 * dx1;
                            } else if (sideA != null && sideC != null) {
                                double dx1 = sideA.getValue();
                                double dx2 = sideC.getValue();

                                dx1 *= 0.5;
                                from = dx2 * dx1;
                            } else if (sideB != null && sideC != null) {
                                double dx1 = sideB.getValue();
                                double dx2 = sideC.getValue();

                                dx1 *= 0.5;
                                from = dx2 * dx1;
                            }

                            if (b.getValue() > from && b.getUpper() > from) {
                                b.setUpper(from);
                                b.setUpperInclusive(false);
                            }
                        }

                        // For a given perimeter the equilateral triangle has the largest area

                        if (this.trianglePerimeter != null) {
                            // For example, perimeter 6 caps the area strictly below √3.
                            double dxd = trianglePerimeter.getValue();
                            dxd = MathUtil.pow(dxd, 2);

                            dxd *= MathUtil.pow(3, 0.5);
                            dxd /= 36;

                            if (MathUtil.isGreater(b.getValue(), dxd) && MathUtil.isGreater(b.getUpper(), dxd)) {
                                b.setUpper(dxd);
                                b.setUpperInclusive(false);
                            }
                        }
                        break;

                    case MedianA:
                    case MedianB:
                    case MedianC:
                        constrainMedianValues(id, v, b);
                        break;

                    case HeightA:
                    case HeightB:
                    case HeightC:
                        limitHeightRange(id, v, b);
                        break;

                    case Circumradius:

                        // In a right triangle the circumradius lies strictly above r/(√2−1); for
                        // example, r = 1 gives about 2.414.
                        if (kind == AngleType.Right && (figure instanceof RightTriangle)) {
                            if (this.inradius != null) {
                                double dxd = this.inradius.getValue();

                                dxd /= (MathUtil.pow(2, 0.5) - 1);

                                if (b.getValue() < dxd && b.getLower() < dxd) {

                                    b.setLower(dxd);
                                    b.setLowerInclusive(false);
                                }
                            }
                        }

                        if (this.sideA != null || sideB != null || sideC != null) {
                            double dx1, dx2, dx3;

                            dx1 = sideA != null ? sideA.getValue() : max;
                            dx2 = sideB != null ? sideB.getValue() : max;
                            dx3 = sideC != null ? sideC.getValue() : max;

                            // Half the shortest known side is a strict lower bound; for example,
                            // sides 4 and 6 give above 2.
                            double dxd = Math.min(dx1, Math.min(dx2, dx3));
                            dxd /= 2;

                            if (MathUtil.isLess(b.getValue(), dxd) && MathUtil.isLess(b.getLower(), dxd)) {
                                b.setLower(dxd);
                                b.setLowerInclusive(false);
                            }
                        }
                        break;

                    case Inradius:

                        if (kind == AngleType.Right && (figure instanceof RightTriangle)) {
                            RightTriangle f = (RightTriangle) figure;

                            boolean use_max = true;

                            // Only the first known source in the order SideA, SideB, SideC,
                            // perimeter, area sets the cap. Double.MAX_VALUE remaining means none
                            // did.
                            double dxd = Double.MAX_VALUE;

                            if (this.sideA != null) {
                                // A leg caps the inradius at half its length, inclusive. The
                                // hypotenuse c gives the strict cap c(√2−1)/2; for example, 10
                                // gives about 2.07.
                                if (f.getHypotenuse() != TriangleElement.SideA) {
                                    dxd = sideA.getValue();
                                    dxd /= 2;
                                } else {
                                    use_max = false;
                                    dxd = sideA.getValue();
                                    dxd *= MathUtil.pow(2, 0.5) - 1;
                                    dxd /= 2;
                                }

                            } else if (sideB != null) {
                                if (f.getHypotenuse() != TriangleElement.SideB) {
                                    dxd = sideB.getValue();
                                    dxd /= 2;

                                } else {
                                    use_max = false;
                                    dxd = sideB.getValue();
                                    dxd *= MathUtil.pow(2, 0.5) - 1;
                                    dxd /= 2;
                                }

                            } else if (sideC != null) {
                                if (f.getHypotenuse() != TriangleElement.SideC) {
                                    dxd = sideC.getValue();
                                    dxd /= 2;
                                } else {
                                    use_max = false;
                                    dxd = sideC.getValue();
                                    dxd *= MathUtil.pow(2, 0.5) - 1;
                                    dxd /= 2;
                                }
                            } else if (this.trianglePerimeter != null) {
                                // For example, perimeter 12 caps the inradius at 2, and area 8
                                // gives √(8/2) = 2.
                                dxd = trianglePerimeter.getValue();
                                dxd /= 6;
                            } else if (this.triangleArea != null) {
                                dxd = this.triangleArea.getValue();
                                dxd /= 2;

                                dxd = MathUtil.pow(dxd, 0.5);
                            }

                            if (dxd < Double.MAX_VALUE) {
                                if (use_max) {
                                    if (b.getValue() >= dxd && b.getUpper() >= dxd) {
                                        b.setUpper(dxd);
                                        b.setUpperInclusive(true);
                                    }
                                } else {
                                    if (b.getValue() > dxd && b.getUpper() > dxd) {
                                        b.setUpper(dxd);
                                        b.setUpperInclusive(false);
                                    }
                                }
                            }

                            // A known hypotenuse height h caps the inradius at h/2, independently
                            // of the cap above.
                            if (valueAt(f.getHypotenuseHeight().ordinal()) != null) {
                                dxd = valueAt(f.getHypotenuseHeight().ordinal()).getValue();
                                dxd /= 2;

                                if (b.getValue() >= dxd && b.getUpper() >= dxd) {
                                    b.setUpper(dxd);
                                    b.setUpperInclusive(true);
                                }
                            }
                        }
                }
            }

            // Reached for every non-symbolic valid value, including equilateral triangles and
            // elements with no case above.
            reportBounds(ret, b.getLower(), b.isLowerInclusive(), b.getUpper(), b.isUpperInclusive());
        }

        return ret;
    }

    public void solveByMedian(TriangleElement id, TriangleElement parentId) {
        // Only a right triangle solved as RightTriangle is handled here; anything else returns
        // without changes.
        if (!(kind == AngleType.Right && figure instanceof RightTriangle)) {
            return;
        }

        RightTriangle f = (RightTriangle) figure;
        TriangleElement k = TriangleElement.MedianA;

        // Maps the median to the side it bisects: MedianA to SideA, MedianB to SideB, and any
        // other parent to SideC.
        TriangleElement h = (parentId == k) ? TriangleElement.SideA
                : (parentId == TriangleElement.MedianB) ? TriangleElement.SideB : TriangleElement.SideC;
        TriangleElement k1, k2;

        // k2 is the leg other than h; when h is not the first leg, k2 is the first leg. k1 is the
        // one known side: that other leg when h is sought, otherwise h itself.
        k2 = (h == f.getFirstLeg()) ? f.getSecondLeg() : f.getFirstLeg();
        k1 = (id == h) ? k2 : h;

        // Only medians A and B have a construction type; for any other parent no Pythagorean step
        // is prepended.
        ConstructionType by = (parentId == k) ? ConstructionType.RightTriangleByMedianA
                : (parentId == TriangleElement.MedianB) ? ConstructionType.RightTriangleByMedianB : null;

        Expression v = valueAt(parentId.ordinal());
        Expression v2 = valueAt(k1.ordinal());

        // Both the median and the known side k1 are required; otherwise nothing is computed and
        // the element stays unsolved.
        if (v2 == null || v == null) {
            return;
        }

        TriangleSolver ts = rightFromMedian(parentId);

        // A null auxiliary solver leaves this triangle unchanged.
        if (ts == null) {
            return;
        }

        int i = id.ordinal();
        TriangleElement found = (h == id) ? TriangleElement.SideA : TriangleElement.SideB;

        TriangleElement s = (h == id) ? TriangleElement.SideB : TriangleElement.SideA;
        // When the sought element is not side h, the known value is side h itself. The median cuts
        // that side in half, so only half of it is a leg of the auxiliary right triangle whose
        // hypotenuse is the median. For example, side 6 gives a leg of 3.
        Expression vxd = (k1 == h) ? Operation.multiply(v2, new Constant(1L, 2L)) : v2;

        ts.markTarget(found);

        // The median is entered as the auxiliary hypotenuse with step recording off, so only the
        // derivation of the sought leg from s records steps.
        ts.setStepsEnabled(false);
        ts.computeProperty(TriangleElement.SideC.ordinal(), v);
        ts.setStepsEnabled(true);

        ts.computeProperty(s.ordinal(), vxd);

        // Results, dependencies and steps are copied only when the auxiliary solver produced the
        // target.
        if (ts.valueAt(found.ordinal()) != null) {
            resetSteps(i);

            Solution steps = getSteps(i);

            ts.markSolved(found.ordinal());
            setDescription(i, ts.getDescription(found.ordinal()));

            // The result depends on exactly the two inputs read above: the known side k1 and the
            // median.
            setDependencies(i, new int[]{k1.ordinal(), parentId.ordinal()});

            if (by != null) {
                Equation plik = EquationFactory.create(by.ordinal(),
                        new ArrayList<>(Arrays.asList(k1.ordinal(), parentId.ordinal())),
                        new ArrayList<>(Arrays.asList(i)), RuleKind.PythagoreanTheorem);

                Step step = new Step(plik);
                steps.insert(0, step);
            }

            Expression v3 = ts.valueAt(found.ordinal()); // aby powstał wynik główny

            if (id == h) {
                // When the sought element is side h, the auxiliary triangle yields only the half
                // of h between the vertex and the median's foot, so it is doubled. For example,
                // other leg 8 and median √73 give 3, hence 6.
                v3 = Operation.multiply(v3, new Constant(2L));
            }

            insertSteps(i, ts.getSteps(found.ordinal()), 0); // informacje o etapach trójkąta prostokątnego
            setResult(i, v3); // opis wyniku

            // The figure for the computed value is appended after the copied steps, and only then
            // is the element marked computed.
            steps.add(new Step(this.figure.createFigure(i, valueAt(i))));

            markComputed(i);
        }
    }

}
