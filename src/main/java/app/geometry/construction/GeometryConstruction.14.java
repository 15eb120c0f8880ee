package app.geometry.construction;

import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.FontStyle;
import app.core.Relation;
import app.geometry.Symbol;
import app.geometry.SymbolList;
import app.circle.Construction;
import app.circle.EquationSolver;
import app.geometry.analytic.GeneralLineForm;
import app.circle.LineEquation;
import app.geometry.analytic.form.ConstraintAnalyzer;
import app.core.math.Algebra;
import app.core.math.Constant;
import app.core.math.ElementKind;
import app.core.Equations;
import app.core.math.Expression;
import app.core.math.Fraction;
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

/*
 * Builds the step-by-step solutions for line constructions: a line through a
 * point at a given angle to another line, and lines parallel to a given line
 * at a given distance.
 */
public class GeometryConstruction extends ConstructionBase implements ConstructionListener {
    private Expression fourthLineA;
    private Expression lineThree;
    private Expression lineC;
    private Expression lineN;
    private Expression lineJ;
    private Expression pointBX;
    private Expression pointBY2;
    private final ConstructionChecker checker = new ConstructionChecker();
    private final ExpressionBuilder stepBuilder;
    private Construction currentLine;

    /**
     * Builds the line through the point given by pointKind4 at the angle from pointKind2 to the
     * line from pointKind3, and stores up to two results under pointKind.
     */
    public void solveLineAtAngle(PointKind pointKind, PointKind pointKind2, PointKind pointKind3, PointKind pointKind4) {
        Construction construction = this.getConstruction(pointKind3.ordinal());
        Expression angle = this.getInputValue(pointKind2.ordinal());
        // Nothing is produced unless the referenced construction is a line, the angle is given and
        // the point's input is complete.
        if (this.checker.isLine(construction) && angle != null && this.isInputComplete(pointKind4.ordinal())) {
            double angleValue = angle.getValue();
            // At exactly 90° the tangent is undefined. The perpendicular case is therefore
            // delegated, and no step is opened here.
            if (MathUtil.approxEquals(angleValue, 90.0)) {
                this.buildPerpendicularLine(pointKind, pointKind3, pointKind4);
            } else {
                Expression pointX = this.pointXOf(pointKind4.ordinal());
                Expression pointY = this.pointYOf(pointKind4.ordinal());
                int ordinal = pointKind.ordinal();
                this.beginStep(ordinal);
                Solution solution = this.getSolution(ordinal);
                int givenSlopeIndex = this.stepBuilder.slopeIndexOf(pointKind3.ordinal());
                int slopeIndex = this.stepBuilder.slopeIndexOf(ordinal);
                // The given line is copied so that solving it for y or x works on the copy and
                // leaves the stored construction as it is.
                Construction construction2 = new Construction(construction.getLeft().clone(), construction.getRight().clone(), construction.getRelation());
                Expression difference = Operation.difference(construction2.getLeft(), construction2.getRight());
                boolean hasY = Equations.containsVariable(difference, "y");
                Equations.containsVariable(difference, "x");
                EquationSolver solver = EquationSolver.of(construction2.getLeft(), construction2.getRight(), !hasY);
                ArrayList<Solution> steps = solver.getSolutions();
                Relation relation;
                // The solved form of the given line, with the equality relation that every later
                // equation here reuses.
                Construction solved = new Construction(new Variable(solver.getUnknown().getName(), solver.getUnknown().getIndex()), solver.getResult(), relation = Relation.Equal);
                // An angle of 0 means the sought line is the given line. Its solved form is stored
                // as the result, and no slope equations are built.
                if (MathUtil.approxEquals(angleValue, 0.0)) {
                    this.addNote(ordinal, new TextBuilder().format(Messages.translate("K\u0105t %s=0, wi\u0119c prosta %s ma takie samo r\u00f3wnanie jak %s"), Format.label(pointKind2.ordinal()), Format.label(ordinal), Format.label(pointKind3.ordinal())));
                    this.addDependencies(ordinal, new int[]{pointKind3.ordinal(), pointKind4.ordinal()});
                    // Index 1 of the solver's solutions holds the steps that are shown. Its first
                    // step is labelled with the given line's label.
                    steps.get(1).stepAt(0).setLabel(this.labels.get(pointKind3.ordinal()));
                    solution.append(steps.get(1));
                    solution.addStep(new Step(this.stepBuilder.equation(solved.getLeft().toTokens(), solved.getRight().toTokens()), 0, 0, FontStyle.NormalBold, -1, null, null, false, ElementKind.Result));
                    this.storeLineOther(ordinal, solved.clone());
                } else {
                    Variable soughtSlope = new Variable(Format.name(slopeIndex), Format.index(slopeIndex));
                    String[] absTokens;
                    String[] fractionTokens;
                    Expression tangent;
                    Expression numerator;
                    Expression negatedTangent;
                    Operation denominator;
                    LineEquation lineEquation;
                    if (hasY) {
                        lineEquation = new LineEquation(solved.getRight().clone(), new Variable("x"));
                        // A horizontal line y=c has no x term, so no slope is found. It is treated
                        // as slope 0 so that the tangent formula still applies.
                        if (lineEquation.getSlope() == null) {
                            lineEquation.setSlope(new Constant(0L));
                        }
                        this.addNote(ordinal, new TextBuilder().format(Messages.translate("Wz\u00f3r na tangens k\u0105ta ostrego %s, z kt\u00f3rego wyznaczymy wsp\u00f3\u0142czynnik kierunkowy %s szukanej prostej %s"), Format.label(pointKind2.ordinal()), Format.label(slopeIndex), Format.label(ordinal)));
                        solution.addStep(new Step(this.stepBuilder.tangentFormula(pointKind2.ordinal(), givenSlopeIndex, slopeIndex)));
                        this.addDependencies(ordinal, new int[]{pointKind3.ordinal(), pointKind4.ordinal(), pointKind2.ordinal()});
                        steps.get(1).stepAt(0).setLabel(this.labels.get(pointKind3.ordinal()));
                        solution.append(steps.get(1));
                        String label = this.labels.get(givenSlopeIndex);
                        solution.addStep(new Step(this.stepBuilder.slopeEquation(givenSlopeIndex, lineEquation.getSlope()), label));
                        solution.addStep(new Step(this.stepBuilder.tangentSubstitution(pointKind2.ordinal(), givenSlopeIndex, slopeIndex, lineEquation.getSlope(), null, angle)));
                        // tan = |(a1 - a2) / (1 + a1 * a2)|
                        numerator = Operation.sum(lineEquation.getSlope(), Operation.negate(soughtSlope));
                        // This builds the denominator 1+a1*a2, where a1 is the given slope and a2
                        // is the sought one.
                        denominator = new Operation(new Constant(1L), Operation.Operator.Addition);
                        denominator.addOperand(Operation.product(lineEquation.getSlope(), soughtSlope));
                        denominator.simplify();
                        absTokens = Algebra.abs(Algebra.fraction(numerator.toTokens(), denominator.toTokens()));
                        Expression quotient = Operation.quotient(numerator, denominator);
                        Operation argument = Trig.argumentOf(angle.clone());
                        argument.setGrouped(true);
                        Trig trig = new Trig(Trig.TrigKind.Tg, argument);
                        tangent = trig;
                        // An exact value, such as for a standard angle, replaces tg(...) when one
                        // exists. Otherwise the symbolic tangent is kept through the rest of the
                        // steps.
                        Expression exact = trig.exactValue();
                        if (exact != null) {
                            tangent = exact;
                        }
                        negatedTangent = Operation.negate(tangent);
                        solution.addStep(new Step(this.stepBuilder.equation(tangent.toTokens(), absTokens)));
                        // When the given slope is 0, the denominator 1+a1*a2 reduces to 1. In that
                        // case the fraction is dropped, and the following steps work with |a1-a2|
                        // and the numerator alone. The equation just above still shows the full
                        // fraction.
                        if (MathUtil.approxEquals(denominator.getValue(), 1.0)) {
                            absTokens = Algebra.abs(numerator.toTokens());
                            quotient = numerator;
                        }
                        fractionTokens = quotient.toTokens();
                    } else {
                        // The given line is vertical, so the angle is measured from x=c
                        Operation.Operator addition;
                        Operation complement = new Operation(new Constant(90L), addition = Operation.Operator.Addition);
                        complement.addOperand(Operation.negate(new Variable("al", Format.index(pointKind2.ordinal()))));
                        Trig.TrigKind tg;
                        Trig trig = new Trig(tg = Trig.TrigKind.Tg, complement);
                        absTokens = Algebra.abs(soughtSlope.toTokens());
                        Variable bVariable = new Variable("b");
                        bVariable.setTokens(new String[]{"b"});
                        Variable aVariable = new Variable("a");
                        aVariable.setTokens(new String[]{"a"});
                        Variable xVariable = new Variable("x");
                        xVariable.setTokens(new String[]{"x"});
                        Variable yVariable = new Variable("y");
                        yVariable.setTokens(new String[]{"y"});
                        String[] lineTokens = this.stepBuilder.lineFormula(PointKind.LineAB.ordinal(), PointKind.PointZ.ordinal(), aVariable, bVariable, xVariable, yVariable).getTokens();
                        StepDescription description = new TextBuilder().format(Messages.translate("Wz\u00f3r na k\u0105t ostry mi\u0119dzy prost\u0105 %s i prost\u0105 w postaci %s"), lineTokens, new String[]{"x=c"});
                        solution.addStep(new Step(this.stepBuilder.equation(trig.toTokens(), absTokens), description));
                        // The formula is shown three times: first with the symbol al, then with
                        // the given angle substituted, and then with the difference simplified.
                        Operation complement2 = new Operation(new Constant(90L), addition);
                        complement2.addOperand(Operation.negate(angle));
                        Trig trig2 = new Trig(tg, complement2);
                        solution.addStep(new Step(this.stepBuilder.equation(trig2.toTokens(), absTokens)));
                        complement2.simplify();
                        Trig trig3 = new Trig(tg, complement2);
                        solution.addStep(new Step(this.stepBuilder.equation(absTokens, trig3.toTokens())));
                        Operation argument = Trig.argumentOf(complement2.clone());
                        argument.setGrouped(true);
                        Trig trig4 = new Trig(tg, argument);
                        tangent = trig4;
                        Expression exact = trig4.exactValue();
                        if (exact != null) {
                            tangent = exact;
                        }
                        negatedTangent = Operation.negate(tangent);
                        denominator = new Operation(new Constant(1L), addition);
                        fractionTokens = soughtSlope.toTokens();
                        // There is no slope yet. It is set from the solved equation before the
                        // line is built.
                        lineEquation = new LineEquation(null, new Variable("x"));
                        // The fraction is just the slope itself, over the constant denominator 1.
                        numerator = soughtSlope;
                    }
                    solution.addStep(new Step(this.stepBuilder.valueEquation(absTokens, tangent, null, false)));
                    // |f|=t splits into f=t and f=-t. Each one is solved below in its own group,
                    // and each can yield one line.
                    this.addText(ordinal, Messages.translate("Opuszczamy warto\u015b\u0107 bezwzgl\u0119dn\u0105 i otrzymujemy 2 r\u00f3wnania"));
                    solution.addStep(new Step(this.stepBuilder.valueEquation(fractionTokens, tangent, null, false)));
                    solution.addStep(new Step(this.stepBuilder.valueEquation(fractionTokens, negatedTangent, null, false)));
                    solution.addStep(new Step(new String[0], Messages.translate("Pierwsze r\u00f3wnanie")));
                    solution.beginGroup();
                    // The numerator is cloned so that the second equation starts from the same
                    // expression even if this solver changes it. The second equation is the last
                    // use, so it takes the original.
                    EquationSolver firstSolver = new EquationSolver(numerator.clone(), Operation.product(tangent, denominator), relation);
                    firstSolver.setUnknown(Format.symbol(slopeIndex));
                    // The step of multiplying both sides by the denominator is only shown when the
                    // denominator is not 1. In the vertical-line branch it is always the constant
                    // 1, so that step never appears there.
                    if (!MathUtil.approxEquals(denominator.getValue(), 1.0)) {
                        solution.addStep(new Step(firstSolver.getStepBuilder().multiplyBothSides(numerator, tangent, relation, denominator, Operation.Operator.Multiplication)));
                    }
                    solution.append(firstSolver.getSolutions().get(1));
                    Variable bVariable = new Variable("b");
                    bVariable.setTokens(new String[]{"b"});
                    Variable xVariable = new Variable("x");
                    xVariable.setTokens(new String[]{"x"});
                    Variable yVariable = new Variable("y");
                    yVariable.setTokens(new String[]{"y"});
                    // When this equation has no solution for the slope, the line must be vertical
                    // and is written as x equal to the point's x. For example, take a given slope
                    // a1=1 and an angle of 45°. The equation (1-a2)/(1+a2)=1 gives a2=0. The
                    // equation (1-a2)/(1+a2)=-1 reduces to 1=-1 and has no solution, which is the
                    // vertical line.
                    if (firstSolver.isSolved()) {
                        Expression firstSlope = firstSolver.getResult();
                        solution.addStep(new Step(this.stepBuilder.slopeEquation(slopeIndex, firstSlope)));
                        TextBuilder textBuilder = new TextBuilder();
                        String format = Messages.translate("R\u00f3wnanie prostej %s z uwzgl\u0119dnieniem wyliczonego wsp\u00f3\u0142czynnika kierunkowego");
                        String[][] labelArgs = new String[1][];
                        labelArgs[0] = Format.label(ordinal);
                        StepDescription description = textBuilder.format(format, labelArgs);
                        solution.addStep(new Step(this.stepBuilder.lineFormula(ordinal, pointKind4.ordinal(), firstSlope, bVariable, xVariable, yVariable), description));
                        this.addSubstitution(ordinal, new TextBuilder().format(Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s"), Format.label(pointKind4.ordinal()), new String[]{bVariable.getName()}));
                        SymbolList symbols = new SymbolList();
                        symbols.set(0, bVariable.toTokens());
                        // The sought line must pass through the point, so y0 = a*x0 + b is solved
                        // for b.
                        EquationSolver interceptSolver = new EquationSolver(pointY.clone(), Operation.sum(Operation.product(firstSlope, pointX), bVariable), relation);
                        interceptSolver.setUnknown(symbols.symbolAt(0));
                        solution.append(interceptSolver.getSolutions().get(1));
                        if (interceptSolver.isSolved()) {
                            lineEquation.setSlope(firstSlope);
                            lineEquation.setIntercept(interceptSolver.getResult());
                            lineEquation.simplify();
                            // Zero terms are dropped only when the intercept or the slope comes
                            // out as 0, so y=2x+0 is shown as y=2x and y=0x+3 as y=3.
                            if (MathUtil.approxEquals(lineEquation.getIntercept().getValue(), 0.0) || MathUtil.approxEquals(lineEquation.getSlope().getValue(), 0.0)) {
                                lineEquation.dropZeroTerms();
                            }
                            Construction line = new Construction(new Variable("y"), lineEquation.getExpression(), relation);
                            // The first solution is always stored through storeLineOther and the
                            // second through storeLine. The same holds in solveParallelLine, so
                            // the two answers keep fixed slots under one ordinal.
                            this.storeLineOther(ordinal, line);
                            solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        }
                    } else {
                        // With no slope solution, the line is vertical through the point.
                        Construction line = new Construction(new Variable("x"), pointX.clone(), relation);
                        this.storeLineOther(ordinal, line);
                        StepDescription description = new TextBuilder().format(Messages.translate("Brak wsp\u00f3\u0142czynnika kierunkowego oznacza, \u017ce r\u00f3wnanie prostej wyznaczamy ze wzoru x=%s"), new String[][]{Format.label(this.stepBuilder.xCoordinateIndexOf(pointKind4.ordinal()))});
                        solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        this.addConclusion(ordinal, description);
                    }
                    solution.endGroup();
                    solution.addStep(new Step(new String[0], Messages.translate("Drugie r\u00f3wnanie")));
                    solution.beginGroup();
                    EquationSolver secondSolver = new EquationSolver(numerator, Operation.product(negatedTangent, denominator), relation);
                    secondSolver.setUnknown(Format.symbol(slopeIndex));
                    if (!MathUtil.approxEquals(denominator.getValue(), 1.0)) {
                        solution.addStep(new Step(secondSolver.getStepBuilder().multiplyBothSides(numerator, negatedTangent, relation, denominator, Operation.Operator.Multiplication)));
                    }
                    solution.append(secondSolver.getSolutions().get(1));
                    if (secondSolver.isSolved()) {
                        Expression secondSlope = secondSolver.getResult();
                        solution.addStep(new Step(this.stepBuilder.slopeEquation(slopeIndex, secondSlope)));
                        StepDescription description = new TextBuilder().format(Messages.translate("R\u00f3wnanie prostej %s z uwzgl\u0119dnieniem wyliczonego wsp\u00f3\u0142czynnika kierunkowego"), new String[][]{Format.label(ordinal)});
                        solution.addStep(new Step(this.stepBuilder.lineFormula(ordinal, pointKind4.ordinal(), secondSlope, bVariable, xVariable, yVariable), description));
                        this.addSubstitution(ordinal, new TextBuilder().format(Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s"), Format.label(pointKind4.ordinal()), new String[]{bVariable.getName()}));
                        SymbolList symbols = new SymbolList();
                        symbols.set(0, bVariable.toTokens());
                        EquationSolver interceptSolver = new EquationSolver(pointY.clone(), Operation.sum(Operation.product(secondSlope, pointX), bVariable), relation);
                        interceptSolver.setUnknown(symbols.symbolAt(0));
                        solution.append(interceptSolver.getSolutions().get(1));
                        if (interceptSolver.isSolved()) {
                            lineEquation.setSlope(secondSlope);
                            lineEquation.setIntercept(interceptSolver.getResult());
                            lineEquation.simplify();
                            if (MathUtil.approxEquals(lineEquation.getIntercept().getValue(), 0.0) || MathUtil.approxEquals(lineEquation.getSlope().getValue(), 0.0)) {
                                lineEquation.dropZeroTerms();
                            }
                            Construction line = new Construction(new Variable("y"), lineEquation.getExpression(), relation);
                            this.storeLine(ordinal, line);
                            solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        }
                    } else {
                        Construction line = new Construction(new Variable("x"), pointX.clone(), relation);
                        this.storeLine(ordinal, line);
                        StepDescription description = new TextBuilder().format(Messages.translate("Brak wsp\u00f3\u0142czynnika kierunkowego oznacza, \u017ce r\u00f3wnanie prostej wyznaczamy ze wzoru x=%s"), new String[][]{Format.label(this.stepBuilder.xCoordinateIndexOf(pointKind4.ordinal()))});
                        solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        this.addConclusion(ordinal, description);
                    }
                    solution.endGroup();
                }
                this.endStep(ordinal);
            }
        }
    }

    /**
     * Returns only the right side of the current line, or null while that line is not defined.
     */
    public Expression getCurrentLine() {
        return this.currentLine.isDefined() ? this.currentLine.getRight() : null;
    }

    /**
     * The new value is assigned before listeners are notified, so they read the new value, and the
     * old value is passed along for comparison.
     */
    public void setLineBY(Expression pointBY2) {
        Expression oldValue = this.pointBY2;
        this.pointBY2 = pointBY2;
        this.notifyPointChanged(PointKind.PointBY.ordinal(), this.pointBY2, oldValue);
    }

    /**
     * Builds the lines parallel to the line from pointKind2 at the distance from pointKind3. There
     * are two lines, or one when the distance is 0.
     */
    public void solveParallelLine(PointKind pointKind, PointKind pointKind2, PointKind pointKind3) {
        Construction construction = this.getConstruction(pointKind2.ordinal());
        Expression distance = this.getInputValue(pointKind3.ordinal());
        if (this.checker.isLine(construction) && distance != null) {
            int ordinal = pointKind.ordinal();
            this.beginStep(ordinal);
            Solution solution = this.getSolution(ordinal);
            this.addDependencies(ordinal, new int[]{pointKind2.ordinal(), pointKind3.ordinal()});
            // A distance of 0 means the lines coincide, so a copy of the given line is the answer
            // and no formula is shown.
            if (MathUtil.approxEquals(distance.getValue(), 0.0)) {
                this.addNote(ordinal, new TextBuilder().format(Messages.translate("Proste %s i %s si\u0119 pokrywaj\u0105"), Format.label(ordinal), Format.label(pointKind2.ordinal())));
                Construction line = new Construction(construction.getLeft().clone(), construction.getRight().clone(), Relation.Equal);
                this.storeLineOther(ordinal, line);
                solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
            } else {
                this.addNote(ordinal, new TextBuilder().format(Messages.translate("Proste %s i %s s\u0105 r\u00f3wnoleg\u0142e, wi\u0119c przyjmujemy, \u017ce w postaci og\u00f3lnej ich wsp\u00f3\u0142czynniki A i B s\u0105 r\u00f3wne, a wsp\u00f3\u0142czynnik C szukanej prostej wyznaczymy ze wzoru"), Format.label(ordinal), Format.label(pointKind2.ordinal())));
                solution.addStep(new Step(this.stepBuilder.parallelDistanceFormula(pointKind3.ordinal(), ordinal, pointKind2.ordinal())));
                ConstraintAnalyzer analyzer = new ConstraintAnalyzer(construction, solution, this.stepBuilder, pointKind2.ordinal());
                analyzer.analyze();
                // If the given line cannot be brought to A, B and C, only the note and the formula
                // remain in the solution, and no line is stored.
                if (analyzer.isSuccessful()) {
                    Symbol freeTerm = new Symbol();
                    freeTerm.setIndex(Format.index(this.stepBuilder.freeTermIndexOf(ordinal)));
                    Variable freeTermVariable = new Variable(freeTerm.getName(), freeTerm.getIndex());
                    Variable xVariable = new Variable("x");
                    Variable yVariable = new Variable("y");
                    // distance = |C' - C| / sqrt(A^2 + B^2)
                    Expression termDifference = Operation.difference(freeTermVariable, analyzer.getC());
                    Operation norm = new Operation(Operation.power(analyzer.getA(), new Fraction(2L)), Operation.Operator.Addition);
                    norm.addOperand(Operation.power(analyzer.getB(), new Fraction(2L)));
                    norm.simplify();
                    // The exponent 1/2 is applied after simplify, so A²+B² is combined first and
                    // then shown under the root.
                    norm.setExponent(new Fraction(1L, 2L));
                    String[] absTokens = Algebra.fraction(Algebra.abs(termDifference.toTokens()), norm.toTokens());
                    Operation quotient = Operation.quotient(termDifference, norm);
                    String[] fractionTokens = quotient.toTokens();
                    Expression negatedDistance = Operation.negate(distance);
                    StepDescription description = new TextBuilder().format(Messages.translate("Podstawiamy do wzoru"));
                    solution.addStep(new Step(this.stepBuilder.parallelDistanceSubstitution(pointKind3.ordinal(), ordinal, pointKind2.ordinal(), analyzer.getA(), analyzer.getB(), null, analyzer.getC()), description));
                    solution.addStep(new Step(this.stepBuilder.distanceEquation(pointKind3.ordinal(), absTokens)));
                    solution.addStep(new Step(this.stepBuilder.valueEquation(absTokens, distance, null, false)));
                    this.addText(ordinal, Messages.translate("Opuszczamy warto\u015b\u0107 bezwzgl\u0119dn\u0105 i otrzymujemy 2 r\u00f3wnania"));
                    solution.addStep(new Step(this.stepBuilder.valueEquation(fractionTokens, distance, null, false)));
                    solution.addStep(new Step(this.stepBuilder.valueEquation(fractionTokens, negatedDistance, null, false)));
                    solution.addStep(new Step(new String[0], Messages.translate("Pierwsze r\u00f3wnanie")));
                    solution.beginGroup();
                    Relation relation;
                    // The quotient and distance are cloned here, and A and B are cloned for the
                    // first general form. This keeps the second equation's inputs the same as the
                    // first's, whatever the first solve does to them.
                    EquationSolver firstSolver = new EquationSolver(quotient.clone(), distance.clone(), relation = Relation.Equal);
                    firstSolver.setUnknown(freeTerm);
                    solution.append(firstSolver.getSolutions().get(1));
                    if (firstSolver.isSolved()) {
                        Expression firstTerm = firstSolver.getResult();
                        // The result is stored in general form, Ax+By+C'=0, with 0 on the right
                        // side.
                        GeneralLineForm generalForm = new GeneralLineForm(analyzer.getA().clone(), analyzer.getB().clone(), firstTerm, (Variable) xVariable.clone(), (Variable) yVariable.clone());
                        Construction line = new Construction(generalForm.getExpression(), new Constant(0L), relation);
                        this.storeLineOther(ordinal, line);
                        StepDescription conclusion = new TextBuilder().format(Messages.translate("R\u00f3wnanie prostej w postaci og\u00f3lnej"));
                        solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        this.addConclusion(ordinal, conclusion);
                    }
                    solution.endGroup();
                    solution.addStep(new Step(new String[0], Messages.translate("Drugie r\u00f3wnanie")));
                    solution.beginGroup();
                    EquationSolver secondSolver = new EquationSolver(quotient, negatedDistance, relation);
                    secondSolver.setUnknown(freeTerm);
                    solution.append(secondSolver.getSolutions().get(1));
                    if (secondSolver.isSolved()) {
                        Expression secondTerm = secondSolver.getResult();
                        GeneralLineForm generalForm = new GeneralLineForm(analyzer.getA(), analyzer.getB(), secondTerm, xVariable, yVariable);
                        Construction line = new Construction(generalForm.getExpression(), new Constant(0L), relation);
                        this.storeLine(ordinal, line);
                        StepDescription conclusion = new TextBuilder().format(Messages.translate("R\u00f3wnanie prostej w postaci og\u00f3lnej"));
                        solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        this.addConclusion(ordinal, conclusion);
                    }
                    solution.endGroup();
                }
            }
            this.endStep(ordinal);
        }
    }
}
