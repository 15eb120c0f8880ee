package app.geometry.construction;

import android.util.Pair;

import app.core.Assignment;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.ErrorMessage;
import app.core.math.Algebra;
import app.core.math.Bounds;
import app.core.Equations;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.StepDescription;
import app.core.math.TextBuilder;
import app.core.math.Variable;
import app.geometry.circle.Calculator;
import app.circle.Construction;
import app.circle.CoordinateKey;
import app.geometry.circle.analysis.ConstraintAnalyzer;
import app.text.Messages;

import java.util.ArrayList;

/**
 * Builds the steps, hints and menu solutions for one geometry construction. Most of the behaviour
 * branches on constructionMode, which is final, so the set of hints a step can receive is fixed
 * for the object's lifetime.
 */
public class GeometryConstruction  extends ConstructionBase implements ConstructionListener
{
    // coordinates of point Z
    private Expression pointZX, pointZY;

    // distance from point Z to line AB
    private Expression lineN;

    // coordinates of point A
    private Expression pointAX, pointAY;

    // coordinates of point B
    private Expression pointBX, pointBY;

    // coordinates of the midpoint of AB
    private Expression   midpointX,  midpointY;

    private Expression    circleObject;

    // type of construction currently being built
    private final Session      constructionMode;

    // line AB
    private Construction        lineAB;

    // bisector of segment AB
    private Construction bisectorAB;

    // line parallel to AB
    private Construction parallelLine;

    // line perpendicular to AB
    private   Construction    perpendicularLine;

    // builder of the expressions shown in the solution steps
    private final ExpressionFactory stepBuilder;

    // adds hints about related points and lines to a step
    private final Labels            helper;

    // line AB after reflection
    private   Construction      lineABReflected;

    // line AC
    private   Construction        lineAC;

    private   Construction        currentConstruction;

    // bisector of the angle between lines
    private   Construction        lineAngleBisector;

    private   Construction        angleBisectorLine;

    private   final Variable         labelBuilder;

    // coordinates of point C
    private Expression pointCX, pointCY;

    @Override
    /////////////////////////////////////////////////////////////////////
    // build the assignment of the given step: report an invalid value,
    // otherwise add hints about the related points and lines
    protected Assignment createStep(int step,
                                    Expression expression
    )
    {

        // step must be a valid PointKind ordinal, because values() is indexed directly and any
        // other value throws. Steps are identified by ordinal throughout this class.
        PointKind index = PointKind.values()[step];
        Assignment newStep = new Assignment(step, labelFormatter.format(step));
        // The bounds start from the expression's current value. Only the LengthAB,
        // AngleBetweenLines and DistanceBetweenLines cases can leave setBounds true and have these
        // bounds applied.
        Bounds constraint = new Bounds(expression.getValue());
        // Hidden steps skip value validation entirely and go straight to the hints below.
        if (!isHiddenStep(step)) {
            // A constant value gets at most an error message and returns here, so it never
            // receives point or line hints or bounds.
            if (Operation.isConstant(expression)) {
                if (!Equations.isValid(expression)) newStep.add(new ErrorMessage(ErrorMessage.MessageLevel.Error, Messages.text("Niepoprawna wartość")));
                return newStep;
            }
            // A non-constant expression whose value is not a valid number is reported and also
            // returns early, before any hints.
            if (MathUtil.isInvalidNumber(constraint.getValue())) {
                newStep.add(new ErrorMessage(ErrorMessage.MessageLevel.Error, Messages.text("Niepoprawna wartość")));
                return newStep;
            }
        }

        boolean setBounds = true;
        switch(index) {

            // Each coordinate case passes the edited expression in its own slot and the stored
            // partner coordinate in the other slot. Swapping the x/y order in these calls would
            // pair the wrong coordinates.
            case PointAX:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment) {
                    // The midpoint is tried only when matching against point B fails, because
                    // tryPoint's result decides the fallback.
                    if (!helper.tryPoint(newStep,expression,pointAY,pointBX,pointBY))
                        helper.tryPoint(newStep,expression,pointAY,midpointX,midpointY);
                }
                else if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,expression,pointAY,pointBX,pointBY))
                        helper.tryPoint(newStep, expression, pointAY, pointCX, pointCY);
                    // addAngle takes A, B, C as six coordinates. The edited coordinate replaces
                    // its own slot; the other five come from the fields.
                    helper.addAngle(newStep,expression,pointAY,pointBX,pointBY,pointCX,pointCY);

                }
                helper.addLabel(newStep,expression,pointAY, lineAB);
                // In ReflectPointAboutLine mode the parallel line and bisector hints are left out
                // for point coordinates.
                if (constructionMode != Session.ReflectPointAboutLine)
                    helper.addLabelAlt(newStep,expression,pointAY, parallelLine, bisectorAB);
                setBounds = false;
                break;

            case PointAY:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment) {
                    if (!helper.tryPoint(newStep,pointAX,expression,pointBX,pointBY))
                        helper.tryPoint(newStep, pointAX,expression,midpointX,midpointY);
                }
                else if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,pointAX,expression,pointBX,pointBY))
                        helper.tryPoint(newStep,pointAX,expression,pointCX,pointCY);
                    helper.addAngle(newStep,pointAX,expression,pointBX,pointBY,pointCX,pointCY);
                }
                helper.addLabel(newStep,pointAX,expression, lineAB);
                if (constructionMode != Session.ReflectPointAboutLine)
                    helper.addLabelAlt(newStep,pointAX,expression, parallelLine, bisectorAB);
                setBounds = false;
                break;

            case PointBX:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment) {
                    if (!helper.tryPoint(newStep,expression,pointBY,pointAX,pointAY))
                        helper.tryPoint(newStep, expression, pointBY,midpointX,midpointY);
                }
                else if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,expression,pointBY,pointAX,pointAY))
                        helper.tryPoint(newStep,expression,pointBY,pointCX,pointCY);
                    // Here the edited value is B's x, so it goes in the third argument slot rather
                    // than the first.
                    helper.addAngle(newStep,pointAX,pointAY,expression,pointBY,pointCX,pointCY);
                }
                helper.addLabel(newStep,expression,pointBY, lineAB);
                if (constructionMode != Session.ReflectPointAboutLine)
                    helper.addLabelAlt(newStep, expression, pointBY, parallelLine, bisectorAB);
                setBounds = false;
                break;

            case PointBY:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment) {
                    if (!helper.tryPoint(newStep,pointBX,expression,pointAX,pointAY))
                        helper.tryPoint(newStep,pointBX,expression, midpointX, midpointY);
                }
                else if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,pointBX,expression,pointAX,pointAY))
                        helper.tryPoint(newStep,pointBX,expression,pointCX,pointCY);
                    helper.addAngle(newStep,pointAX,pointAY,pointBX,expression,pointCX,pointCY);
                }
                helper.addLabel(newStep,pointBX,expression, lineAB);
                if (constructionMode != Session.ReflectPointAboutLine)
                    helper.addLabelAlt(newStep, pointBX,expression, parallelLine,bisectorAB);
                setBounds = false;
                break;

            case PointCX:
                if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,expression,pointCY,pointAX,pointAY))
                        helper.tryPoint(newStep,expression,pointCY,pointBX,pointBY);
                    helper.addAngle(newStep,pointAX,pointAY,pointBX,pointBY,expression,pointCY);
                }
                setBounds = false;
                break;

            case PointCY:
                if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,pointCX,expression,pointAX,pointAY))
                        helper.tryPoint(newStep,pointCX,expression,pointBX,pointBY);
                    helper.addAngle(newStep, pointAX, pointAY, pointBX, pointBY, pointCX, expression);
                }
                setBounds = false;
                break;

            // The nested ifs bind to the mode check. The label hints below still run in every mode
            // except ReflectLineAboutPoint.
            case MidpointX:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment)
                    if (!helper.tryPoint(newStep,expression,midpointY,pointAX,pointAY))
                        helper.tryPoint(newStep, expression, midpointY,pointBX,pointBY);
                if (constructionMode != Session.ReflectLineAboutPoint) {
                    helper.addLabel(newStep, expression, midpointY, lineAB, bisectorAB);
                    helper.addLabelAlt(newStep, expression, midpointY,parallelLine);
                }
                setBounds = false;
                break;

            case MidpointY:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment)
                    if (!helper.tryPoint(newStep,midpointX,expression,pointAX,pointAY))
                        helper.tryPoint(newStep, midpointX,expression,pointBX,pointBY);
                if (constructionMode != Session.ReflectLineAboutPoint) {
                    helper.addLabel(newStep, midpointX,expression, lineAB, bisectorAB);
                    helper.addLabelAlt(newStep, midpointX,expression,parallelLine);
                }
                setBounds = false;
                break;

            // setBounds stays true unless the length is fixed by the known points. In that case
            // the default bounds built from the value are applied.
            case LengthAB:
                    if (helper.isLengthFixed(constraint,pointAX,pointAY,pointBX,pointBY,midpointX,midpointY))
                        setBounds = false;
                break;

            case PointZX:
                helper.addLabel(newStep,expression, pointZY,parallelLine,perpendicularLine);
                helper.addDistanceLabel(newStep, lineN, expression, pointZY, lineAB);
                setBounds = false;
                break;

            case PointZY:
                helper.addLabel(newStep,pointZX,expression,parallelLine,perpendicularLine);
                helper.addDistanceLabel(newStep, lineN, pointZX, expression, lineAB);
                setBounds = false;
                break;

            case LineAB:
                // Point indices and related lines are added only when the line is defined. Lines
                // AC, the reflected line and the angle bisector call isLineDefined without using
                // its result.
                if (helper.isLineDefined(newStep, lineAB)) {
                    if (constructionMode != Session.ReflectLineAboutPoint)
                        helper.addPointIndices(newStep,lineAB,
                                PointKind.PointA.ordinal(),PointKind.PointB.ordinal(),PointKind.Midpoint.ordinal());
                    // The line relation hint is omitted in ReflectLineAboutLine mode.
                    if (constructionMode != Session.ReflectLineAboutLine)
                        helper.addLineRelation(newStep, lineAB, bisectorAB,perpendicularLine);
                    helper.addLineRef(newStep, lineAB,parallelLine);
                    helper.addDistanceLabel(newStep, lineN, pointZX,pointZY,lineAB);
                    if (constructionMode == Session.AngleBisectorOfTwoLines)
                        helper.addBisectorRef(newStep,lineAB,lineAC);
                    else if (constructionMode == Session.TwoLinesDistance)
                        helper.addLineRef(newStep,lineAB,lineAC);
                }
                setBounds = false;
                break;

            case LineABReflected:
                helper.isLineDefined(newStep, lineABReflected);
                setBounds = false;
                break;

            case AngleBetweenLines:
                // When the entered angle equals 90, the maximum is set to 90 and made exclusive,
                // so the applied bounds exclude the right angle itself. Any other value gets no
                // bounds.
                if (MathUtil.isRightAngle(constraint.getValue(), 90)) {
                    constraint.setMaximum(90);
                    constraint.setMaximumInclusive(false);
                    setBounds = true;
                }
                else
                    setBounds = false;
                break;

            case DistanceBetweenLines:
                // When the distance equals 0, the minimum is set to 0 and made exclusive, so the
                // applied bounds require a positive distance. Any other value gets no bounds.
                if (MathUtil.equalTo(constraint.getValue(),0)) {
                    constraint.setMinimum(0);
                    constraint.setMinimumInclusive(false);
                    setBounds = true;
                }
                else
                    setBounds = false;
                break;

            case DistanceFromPointZToLineAB:
                helper.addDistanceLabel(newStep, expression, pointZX,pointZY,lineAB);
                setBounds = false;
                break;

            case PerpendicularLineAB:
                if (helper.isLineDefined(newStep,perpendicularLine)) {
                    helper.addPointIndices(newStep,perpendicularLine,
                            PointKind.PointZ.ordinal());
                    helper.addLineRelation(newStep, perpendicularLine, lineAB,parallelLine);
                    helper.addLineRef(newStep, perpendicularLine,bisectorAB);
                }
                setBounds = false;
                break;

            case BisectorAB:
                if (helper.isLineDefined(newStep, bisectorAB)) {
                    if (constructionMode != Session.ReflectPointAboutLine) {
                        helper.addPointIndices(newStep, bisectorAB, PointKind.Midpoint.ordinal());
                        helper.addPointPair(newStep, bisectorAB, PointKind.PointA.ordinal(), PointKind.PointB.ordinal());
                    }
                    if (constructionMode != Session.ReflectLineAboutLine)
                        helper.addLineRelation(newStep, bisectorAB, lineAB,parallelLine);
                    helper.addLineRef(newStep, bisectorAB,perpendicularLine);
                }
                setBounds = false;
                break;

            case ParallelLineAB:
                if (helper.isLineDefined(newStep,parallelLine)) {
                    helper.addPointIndices(newStep,parallelLine,
                            PointKind.PointZ.ordinal());
                    helper.addLineRelation(newStep, parallelLine, bisectorAB,perpendicularLine);
                    helper.addLineRef(newStep, parallelLine,lineAB);
                }
                setBounds = false;
                break;

            case LineAC:
                helper.isLineDefined(newStep, lineAC);
                // These references are added whether or not the isLineDefined call above found
                // line AC defined.
                if (constructionMode == Session.AngleBisectorOfTwoLines)
                    helper.addBisectorRef(newStep,lineAC,lineAB);
                else if (constructionMode == Session.TwoLinesDistance)
                    helper.addLineRef(newStep,lineAC,lineAB);
                setBounds = false;
                break;

            case LineAngleBisector:
                helper.isLineDefined(newStep, lineAngleBisector);
                setBounds = false;
                break;
            default:
                setBounds = false;
        }
        if (setBounds)
            applyBounds(newStep,constraint.getMinimum(),constraint.isMinimumInclusive(),constraint.getMaximum(),constraint.isMaximumInclusive());
        return newStep;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // return expression holding equation of line AB, or null if it is not set
    public Expression getLineAB()
    {
        // Returns null rather than an unset expression; callers must check for it.
        return lineAB.isSet() ? lineAB.getExpression() : null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    public void setLineABReflected(Expression expression)
    {
        // The old value is read before set() so fireChange can report both values. The new value
        // is read back from the construction, not taken from the argument.
        Expression oldValue = lineABReflected.getExpression();
        lineABReflected.set(expression);
        fireChange(PointKind.LineABReflected.ordinal(), lineABReflected.getExpression(), oldValue);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // return expression holding equation of the reflected line AB, or null if it is not set
    public Expression getLineABReflected()
    {
        return lineABReflected.isSet() ? lineABReflected.getExpression() : null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    public void setLineAC(Expression expression)
    {
        Expression oldValue = lineAC.getExpression();
        lineAC.set(expression);
        fireChange(PointKind.LineAC.ordinal(), lineAC.getExpression(), oldValue);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // return construction of the given step
    @Override
    public Construction getStepData(int step)
    {
        return getStepConstruction(step);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // return expression holding equation of line AC, or null if it is not set
    public Expression getLineAC()
    {
        return lineAC.isSet() ? lineAC.getExpression() : null;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    public void setLineAngleBisector(Expression expression)
    {
        Expression oldValue = lineAngleBisector.getExpression();
        lineAngleBisector.set(expression);
        fireChange(PointKind.LineAngleBisector.ordinal(), lineAngleBisector.getExpression(),oldValue);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // return expression holding equation of the angle bisector, or null if it is not set
    public Expression getLineAngleBisector()
    {
        return lineAngleBisector.isSet() ? lineAngleBisector.getExpression() : null;
    }

    ////////////////////////////////////////////////////////////////////
    // return the set of items storing hints calculation
    // items are displayed in a menu
    public ArrayList<Solution> getMenuItems()
    {
        // A new list is built on each call, and the order items are added here is the order they
        // appear in the menu.
        ArrayList<Solution> data = new ArrayList<>();
        Solution item = new Solution();
        Variable fulLineDefinition = new Variable("b");
        fulLineDefinition.setValues(new String[]{"b", Algebra.yVariable, "1", Algebra.zVariable});
        Variable independentVariableX = new Variable("b");
        independentVariableX.setValues(new String[]{"b"});
        Variable independentVariableY = new Variable("x");
        independentVariableY.setValues(new String[]{"x"});
        Variable dependentVariableX = new Variable("y");
        dependentVariableX.setValues(new String[]{"y"});

        item.setTitle(Messages.text("Prosta"));

        item.addStep(new Step(stepBuilder.lineEquation(PointKind.LineAB.ordinal(), PointKind.PointZ.ordinal(),
                null, independentVariableX,independentVariableY,dependentVariableX), Messages.text("Postać kierunkowa")));
        item.addStep(new Step(stepBuilder.perpendicularEquation(PointKind.LineAB.ordinal(), PointKind.PointZ.ordinal(),
                null, fulLineDefinition,independentVariableY,dependentVariableX), Messages.text("Prosta prostopadła")));
        item.addStep(new Step(stepBuilder.parallelEquation(PointKind.LineAB.ordinal(), PointKind.PointZ.ordinal(),
                null, fulLineDefinition,independentVariableY,dependentVariableX), Messages.text("Prosta równoległa")));

        data.add(item);
        item = new Solution();
        item.setTitle(Messages.text("Odległość punktu od prostej"));
        item.addStep(new Step(stepBuilder.distanceToLine(PointKind.DistanceFromPointZToLineAB.ordinal(),
                PointKind.LineAB.ordinal(),PointKind.PointZ.ordinal())));
        data.add(item);

        item = new Solution();
        item.setTitle(Messages.text("Odległość między dwoma punktami"));
        item.addStep(new Step(stepBuilder.distanceBetweenPoints()));
        data.add(item);

        item = new Solution();
        item.setTitle(Messages.text("Równanie prostej przechodzącej przez 2 punkty"));
        item.addStep(new Step(stepBuilder.lineThroughPoints(PointKind.PointA.ordinal(), PointKind.PointB.ordinal())));
        data.add(item);

        // The angle-between-lines item is left out only in AngleValue mode.
        if (constructionMode != Session.AngleValue) {
            item = new Solution();
            item.setTitle(Messages.text("Kąt między prostymi"));
            item.addStep(new Step(stepBuilder.angleBetweenLinesExpr(PointKind.AngleBetweenLines.ordinal(), PointKind.LineABCoefficientA.ordinal(), PointKind.LineACCoefficientA.ordinal())));
            data.add(item);
        }

        item = new Solution();
        item.setTitle(Messages.text("Środek odcinka"));
        item.addStep(new Step(stepBuilder.midpointStep(),1) );
        item.addStep(new Step(stepBuilder.pointReference(PointKind.PointA.ordinal())));
        item.addStep(new Step(stepBuilder.pointReference(PointKind.PointB.ordinal())));
        data.add(item);


        item = new Solution();
        item.setTitle(Messages.text("Przesunięcie o wektor"));
        item.addStep(new Step(stepBuilder.vectorTranslation(PointKind.LineAB.ordinal(), PointKind.VectorU.ordinal())));
        item.addStep(new Step(stepBuilder.vectorDefinition(PointKind.VectorU.ordinal(), PointKind.PointA.ordinal(), PointKind.PointB.ordinal())));
        data.add(item);

        return data;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // for a non-vertical line return the y value at the given x,
    // for a vertical line return the x value of the line
    @Override
    public Pair<Double, Double> solveLineAt(int step, double x)
    {
        // The construction is cloned so the analyzer's solve() works on a copy of the stored step.
        Construction stepConstruction = getStepConstruction(step).clone();
        ConstraintAnalyzer analyzer = new ConstraintAnalyzer(stepConstruction,null,stepBuilder);
        analyzer.solve();
        double xValue = Double.NaN;
        double yValue;
        // The line is taken as A·x + B·y + C = 0. When B is nonzero, y = -(A·x + C)/B. For
        // example, A=2, B=1, C=-4 at x=1 gives y=2, and the pair is (null, 2).
        if (!analyzer.getB().isZero()) {
            yValue = -(analyzer.getA().getValue() * x + analyzer.getC().getValue()) / analyzer.getB().getValue();
        }
        else
        {
            // When B is zero the line is vertical and x = -C/A, independent of the argument. For
            // example, A=2, C=-6 gives (3, null). When A is zero too, both elements are null.
            if (!analyzer.getA().isZero()) {
                xValue = -analyzer.getC().getValue() / analyzer.getA().getValue();
            }
            yValue = Double.NaN;
        }
        // NaN is mapped to null, so the first element is set only for a vertical line and the
        // second only for a non-vertical one.
        return new Pair<Double, Double>(!Double.isNaN(xValue) ? Double.valueOf(xValue) : null,
                !Double.isNaN(yValue) ? Double.valueOf(yValue) : null);
    }

    // insert the steps which show how to calculate the angle BAC
    // from the cosine of the angle between vectors AB and AC
    public void addCosineAngleSteps(PointKind angle, PointKind A, PointKind B, PointKind C)
    {
        // Returns before startStep when any of the three points is incomplete, so startStep and
        // finishStep are always paired.
        if (!isInputComplete(A.ordinal()) ||
                 !isInputComplete(B.ordinal()) ||
                 !isInputComplete(C.ordinal()))
            return;

        Expression Bx = pointXOf(B.ordinal());
        Expression By = pointYOf(B.ordinal());
        Expression Cx = pointXOf(C.ordinal());
        Expression Cy = pointYOf(C.ordinal());
        Expression Ax = pointXOf(A.ordinal());
        Expression Ay = pointYOf(A.ordinal());
        int step = angle.ordinal();
        startStep(step);

        Solution solution = getSolution(step);
        StepDescription description = new TextBuilder().build(Messages.text("Wykorzystamy wzór na cosinus kąta między wektorami. " +
                "W tym celu wyznaczamy wektory z punktu %s do punktu %s oraz z punktu %s do %s"),
                    labelFormatter.format(A.ordinal()), labelFormatter.format(B.ordinal()),labelFormatter.format(A.ordinal()), labelFormatter.format(C.ordinal()));
        addDescription(step, description);
        // add all point indices to description
        addInputs(step, new int[]{A.ordinal(), B.ordinal(), C.ordinal()});

        description = new TextBuilder().build(Messages.text("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"),
                labelFormatter.format(A.ordinal()), labelFormatter.format(B.ordinal()),labelFormatter.format(PointKind.VectorU.ordinal()));
        solution.add(new Step(stepBuilder.vectorDefinition(PointKind.VectorU.ordinal(),A.ordinal(),B.ordinal()),description));
        solution.add(new Step(stepBuilder.vectorCoordinates(PointKind.VectorU.ordinal(),A.ordinal(),B.ordinal(),Ax,Ay,Bx,By)));

        // Vector U runs from A to B, i.e. B - A, and V runs from A to C. For example, A=(1,1),
        // B=(4,1), C=(1,3) gives U=(3,0), V=(0,2); the dot product is 0, so the cosine is 0 and
        // the angle is 90°.
        Expression UX = Operation.difference(Bx,Ax);
        Expression UY = Operation.difference(By,Ay);

        solution.add(new Step(stepBuilder.vectorLength(PointKind.VectorU.ordinal(),UX,UY)));

        description = new TextBuilder().build(Messages.text("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"),
                labelFormatter.format(A.ordinal()), labelFormatter.format(C.ordinal()),labelFormatter.format(PointKind.VectorV.ordinal()));
        solution.add(new Step(stepBuilder.vectorDefinition(PointKind.VectorV.ordinal(),A.ordinal(),C.ordinal()),description));
        solution.add(new Step(stepBuilder.vectorCoordinates(PointKind.VectorV.ordinal(),A.ordinal(),C.ordinal(),Ax,Ay,Cx,Cy)));

        Expression VX = Operation.difference(Cx,Ax);
        Expression VY = Operation.difference(Cy,Ay);
        solution.add(new Step(stepBuilder.vectorLength(PointKind.VectorV.ordinal(),VX,VY)));

        Calculator builder = createStepFactory();
        // The calculator is disabled while the first three coordinates are set and enabled before
        // the last one. Only the final setValue runs with it enabled, after all four coordinates
        // are in place.
        builder.setEnabled(false);
        builder.setValue(CoordinateKey.UxCoordinate.ordinal(), UX);
        builder.setValue(CoordinateKey.UyCoordinate.ordinal(), UY);
        builder.setValue(CoordinateKey.VxCoordinate.ordinal(), VX);
        builder.setEnabled(true);
        builder.setValue(CoordinateKey.VyCoordinate.ordinal(), VY);
        // The value and the extra input are added only when the calculator produced an angle.
        // finishStep runs either way.
        if (builder.getValue(CoordinateKey.AngleBetweenUAndV.ordinal()) != null) {
            builder.clearValue(CoordinateKey.AngleBetweenUAndV.ordinal());
            setStepValue(step, builder.getValue(CoordinateKey.AngleBetweenUAndV.ordinal()));
            StepDescription expression = new TextBuilder().build(Messages.text("Wzór na cosinus kąta między wektorami"));
            // The index is taken before appendInput, so getStep(index) addresses the first step
            // appended after the existing ones.
            int index = solution.size();
            appendInput(step, builder.getStepInput(CoordinateKey.AngleBetweenUAndV.ordinal()), 0, true);

            solution.getStep(index).setDescription(expression);
        }
        finishStep(step);
    }
}
