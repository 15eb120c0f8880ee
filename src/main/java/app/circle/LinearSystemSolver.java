/*
 * Holds a system of two or three linear equations, given either as coefficients and constants or
 * as whole left and right sides, and turns it into step-by-step solutions stored under method
 * codes. Values enter through assign, which validates them, or through the setters, which report
 * each change with its old value; setExpression writes a field with neither. buildSolutions first
 * computes the determinants and results with solveDeterminants2 or solveDeterminants3 and only
 * then runs the step builders. Those builders read the shared fields for the values and verdicts
 * they show, and their steps are copied into titled Solution objects. A system typed as equation
 * sides is solved by solveEquationsBySubstitution through solve, which writes the results and,
 * when there are two, the second-solution caches. The short public methods at the end forward to
 * the main setters and getters under further names.
 */
package app.circle;

import app.core.Assignment;
import app.core.Buffer;
import app.core.ConstructionBase;
import app.core.ErrorMessage;
import app.core.Relation;
import app.core.TextBlock;
import app.core.math.Bounds;
import app.core.math.Constant;
import app.core.Equations;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.text.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Rozwiązuje układy równań liniowych z dwiema lub trzema niewiadomymi
 * i przygotowuje kolejne kroki rozwiązania różnymi metodami.
 */
public class LinearSystemSolver extends ConstructionBase
{
    /**
     * Wyznaczniki układu.
     */
    private Expression determinantMain, determinantX, determinantY, determinantZ;
    /**
     * Rozwiązania: wartości niewiadomych.
     */
    private Expression resultX, resultY, resultZ;
    /**
     * Drugie rozwiązania, gdy układ ma dwa rozwiązania.
     */
    private Expression resultXCache, resultYCache, resultZCache;
    /**
     * Współczynniki przy niewiadomych w pierwszym równaniu.
     */
    private Expression coefficientX1, coefficientY1, coefficientZ1;

    /**
     * Współczynniki przy niewiadomych w drugim równaniu.
     */
    private Expression coefficientX2, coefficientY2, coefficientZ2;

    /**
     * Współczynniki przy niewiadomych w trzecim równaniu.
     */
    private Expression coefficientX3, coefficientY3, coefficientZ3;

    /**
     * Wartości stałe.
     */
    private Expression constant1, constant2, constant3;

    /**
     * Lewe strony równań.
     */
    private Expression leftSideEquation1, leftSideEquation2, leftSideEquation3;
    /**
     * Formatter układów równań.
     */
    private SystemFormatter solver;
    /**
     * Układ z trzema niewiadomymi.
     */
    private boolean threeVariables;
    /**
     * Pomija sprawdzenie rozwiązania w metodzie przeciwnych współczynników.
     */
    private boolean skipCheck;
    /**
     * Prawe strony równań.
     */
    private Expression rightSideEquation1, rightSideEquation2, rightSideEquation3;

    /**
     * Inicjalizacja wszystkich pól.
     */
    public LinearSystemSolver(boolean three)
    {
        // Delegates with a buffer from SystemFormatter.createBuffer, passing the same
        // three-unknown flag to both the buffer factory and this solver.
        this(three, SystemFormatter.createBuffer(three));
    }

    /**
     * Inicjalizacja wszystkich pól.
     */
    public LinearSystemSolver(boolean three, Buffer buffer)
    {
        // Delegates with no name cache, so both the inherited texts field and the formatter
        // receive null.
        this(three, buffer, null);
    }

    /**
     * Inicjalizacja wszystkich pól.
     */
    public LinearSystemSolver(boolean three, Buffer buffer, LinkedHashMap<Integer, String> nameCache)
    {
        // The flag is written only here; no method of this class changes it later, so every choice
        // between two and three unknowns is fixed for the life of the instance.
        threeVariables = three;

        // buffer and texts are inherited fields; they are set before the formatter is made, so the
        // formatter receives the same buffer and name cache.
        this.buffer = buffer;
        this.texts = nameCache;
        // The formatter gets the same buffer, name cache and flag. Every step text and every
        // unknown name used below comes from it, and setSolverNames changes its names later.
        solver = new SystemFormatter(buffer, nameCache, three);
        // The results are worked out, never given.
        setDerived(EquationField.ResultX.ordinal(), true);
        setDerived(EquationField.ResultY.ordinal(), true);
        setDerived(EquationField.ResultZ.ordinal(), true);
    }

    /**
     * Zwraca nazwę generatora.
     */
    @Override
    public String getTitle()
    {
        // The title depends only on the flag fixed at construction, so it never changes for one
        // instance.
        return describeSystem(threeVariables);
    }

    /**
     * Zwraca opis układu.
     */
    public static String describeSystem(boolean three)
    {
        if (three) {
            return Messages.translate("Trzy niewiadome");
        } else {
            return Messages.translate("Dwie niewiadome");
        }
    }

    /**
     * Tworzy rozwiązywanie równania względem x albo y.
     */
    private EquationSolver buildEquationPair(Expression leftSide, Expression rightSide, boolean main)
    {
        // The flag main picks which letter is the unknown: true makes x the unknown and y a
        // parameter, false the reverse. The letters are the literal strings x and y, not the names
        // set through setSolverNames. Callers in solveEquationsBySubstitution read both the steps
        // and the result from the returned solver.
        EquationSolver rootSolver = new EquationSolver(leftSide, rightSide, Relation.Equal);
        TextBlock mainBlock = new TextBlock();
        TextBlock sideBlock = new TextBlock();

        if (main) {
            mainBlock.setText(new String[]{"x"});
            sideBlock.setText(new String[]{"y"});
        } else {
            mainBlock.setText(new String[]{"y"});
            sideBlock.setText(new String[]{"x"});
        }

        rootSolver.setParameters(sideBlock);
        rootSolver.setUnknowns(mainBlock);

        return rootSolver;
    }

    /**
     * Ustawia nazwy zmiennych użytych w rozwiązaniach.
     */
    public void setSolverNames(String[] cNameX, String[] cNameY, String[] cNameZ)
    {
        // Each step builder reads these names at the moment it runs, so steps already built keep
        // the old names; set them before buildSolutions. solveMixed calls this on its inner
        // two-unknown solver so that its x and y carry the names of the two unknowns that remain.
        solver.setXName(cNameX);
        solver.setYName(cNameY);
        solver.setZName(cNameZ);
    }

    /**
     * Zwraca true, jeżeli układ ma trzy niewiadome.
     */
    public boolean isThreeVariables()
    {
        return threeVariables;
    }

    /**
     * Zwraca formatter układu.
     */
    public SystemFormatter getSolver()
    {
        return solver;
    }

    /**
     * Zwraca true dla kompletnego układu z dwiema niewiadomymi.
     */
    public boolean canDrawGraph()
    {
        // A graph is offered only for two unknowns, where each equation is a line; completeness
        // here also accepts whole equation sides in place of coefficients.
        return !threeVariables && isComplete();
    }

    /**
     * Ustawia, czy pominąć sprawdzenie rozwiązania.
     */
    public void setSkipCheck(boolean skip)
    {
        // Read only by solveByOpposite, where true leaves out putting the found value back into
        // the first equation.
        skipCheck = skip;
    }

    /**
     * Wylicza krok z wynikiem.
     */
    public Step buildResultPanel()
    {
        // When results are present they are shown. Otherwise the verdict reads determinantX and
        // determinantY, plus determinantZ with three unknowns, which only solveDeterminants2 or
        // solveDeterminants3 set, so this must follow buildSolutions.
        Step step = null;

        if (hasAllResults()) {
            if (threeVariables) {
                step = new Step(
                        solver.threeEquations(solver.equation(solver.getXName(),
                                        resultX.format()),
                                solver.equation(solver.getYName(),
                                        resultY.format()),
                                solver.equation(solver.getZName(),
                                        resultZ.format())));
            } else {
                step = new Step(
                        solver.twoEquations(solver.equation(solver.getXName(),
                                        resultX.format()),
                                solver.equation(solver.getYName(),
                                        resultY.format())));
            }
        } else if (MathUtil.isEqual(determinantX.getValue(), 0.0) &&
                MathUtil.isEqual(determinantY.getValue(), 0.0) &&
                (threeVariables == false || MathUtil.isEqual(determinantZ.getValue(), 0.0))) {
            // Reached only when no result is stored, which solveDeterminants2 and
            // solveDeterminants3 arrange when the main determinant is zero. Example: x + y = 2 and
            // 2x + 2y = 4 give W = 1·2 − 2·1 = 0, Wx = 2·2 − 4·1 = 0 and Wy = 1·4 − 2·2 = 0, so
            // this branch reports infinitely many solutions.
            step = new Step(new String[]{Messages.translate("Nieskończenie wiele rozwiązań")});
        } else {
            // Any other case with a zero main determinant lands here. Example: x + y = 2 and x + y
            // = 3 give W = 0 but Wx = 2·1 − 3·1 = −1, so there are no solutions.
            step = new Step(new String[]{Messages.translate("Brak rozwiązań")});
        }

        return step;
    }

    /**
     * Zwraca stałą pierwszego równania podzieloną przez współczynnik przy y
     * (lub przy x, gdy współczynnik przy y jest zerowy).
     */
    public double computeXFromFirst()
    {
        // NaN is returned whenever the value cannot be formed: constant1 or coefficientY1 unset,
        // or both coefficients of the first equation zero. Example: 3x + 2y = 6 gives 6 / 2 = 3.0;
        // with no y term, 4x = 8 gives 8 / 4 = 2.0.
        double d = Double.NaN;

        if (constant1 != null &&
                coefficientY1 != null) {
            // Zero is tested through MathUtil.isEqual rather than == on doubles, and a divisor is
            // used only when that test says it is not zero.
            if (!MathUtil.isEqual(coefficientY1.getValue(), 0.0)) {
                d = constant1.getValue() / coefficientY1.getValue();
            } else if (coefficientX1 != null &&
                    !MathUtil.isEqual(coefficientX1.getValue(), 0.0)) {
                d = constant1.getValue() / coefficientX1.getValue();
            }
        }

        return d;
    }

    /**
     * Zwraca stałą drugiego równania podzieloną przez współczynnik przy y
     * (lub przy x, gdy współczynnik przy y jest zerowy).
     */
    public double computeYFromSecond()
    {
        // Same rule as computeXFromFirst, applied to the second equation. Example: x − 5y = 10
        // gives 10 / (−5) = −2.0.
        double d = Double.NaN;

        if (constant2 != null &&
                coefficientY2 != null) {
            if (!MathUtil.isEqual(coefficientY2.getValue(), 0.0)) {
                d = constant2.getValue() / coefficientY2.getValue();
            } else if (coefficientX2 != null &&
                    !MathUtil.isEqual(coefficientX2.getValue(), 0.0)) {
                d = constant2.getValue() / coefficientX2.getValue();
            }
        }

        return d;
    }

    /**
     * Wyznacza współczynnik kierunkowy pierwszego równania.
     */
    public double computeXRatio()
    {
        // The slope of the first line written as y = …, that is −a1 / b1. Example: 2x + 4y = 8
        // gives −2 / 4 = −0.5. A vertical line, where the y coefficient is zero, or an unset
        // coefficient yields NaN.
        double d = Double.NaN;

        if (coefficientX1 != null &&
                coefficientY1 != null &&
                !MathUtil.isEqual(coefficientY1.getValue(), 0.0)) {
            d = -coefficientX1.getValue() / coefficientY1.getValue();
        }

        return d;
    }

    /**
     * Wyznacza współczynnik kierunkowy drugiego równania.
     */
    public double computeYRatio()
    {
        // Slope of the second line, −a2 / b2, with the same NaN cases. Example: 3x − y = 1 gives
        // −3 / (−1) = 3.0.
        double d = Double.NaN;

        if (coefficientX2 != null &&
                coefficientY2 != null &&
                !MathUtil.isEqual(coefficientY2.getValue(), 0.0)) {
            d = -coefficientX2.getValue() / coefficientY2.getValue();
        }

        return d;
    }

    /**
     * Zwraca true, jeżeli wszystkie liczby lub wszystkie równania są ustawione.
     */
    @Override
    public boolean isComplete()
    {
        // Two inputs count as complete: all numbers of every equation in use, or both sides of
        // every equation. With three unknowns all twelve numbers are needed; with two, the six of
        // the first two equations, and anything set for a third equation is ignored.
        if (threeVariables) {
            return (coefficientX1 != null && coefficientX2 != null && coefficientX3 != null &&
                    coefficientY1 != null && coefficientY2 != null && coefficientY3 != null &&
                    constant1 != null && constant2 != null && constant3 != null &&
                    coefficientZ1 != null && coefficientZ2 != null && coefficientZ3 != null) ||
                    hasFullEquations();
        }
        return (coefficientX1 != null && coefficientX2 != null &&
                coefficientY1 != null && coefficientY2 != null &&
                constant1 != null && constant2 != null) ||
                hasFullEquations();
    }

    /**
     * Zwraca true, jeżeli ustawiono obie strony wszystkich równań.
     */
    private boolean hasFullEquations()
    {
        // Both sides must be set for every equation in use; a single side does not make the system
        // complete.
        if (threeVariables) {
            return leftSideEquation1 != null && leftSideEquation2 != null && leftSideEquation3 != null &&
                    rightSideEquation1 != null && rightSideEquation2 != null && rightSideEquation3 != null;
        } else {
            return leftSideEquation1 != null && leftSideEquation2 != null &&
                    rightSideEquation1 != null && rightSideEquation2 != null;
        }
    }

    /**
     * Zwraca true, jeżeli rozwiązanie zostało ustawione.
     */
    public boolean hasAllResults()
    {
        // z is required only with three unknowns. solveDeterminants2 and solveDeterminants3 write
        // all results together and clear them together when the main determinant is zero, so on
        // that path this is true exactly when the system has one solution.
        if (threeVariables) {
            return resultX != null &&
                    resultY != null &&
                    resultZ != null;
        }
        return resultX != null &&
                resultY != null;
    }

    /**
     * Zwraca wartość stałej przy podanym równaniu.
     */
    private Expression constantByIndex(short constant)
    {
        // Maps 1, 2 and 3 to the matching constant; any other number gives null. solveMixed passes
        // the index of the equation it took its pivot from.
        Expression expression = null;

        if (constant == 1) {
            expression = constant1;
        } else if (constant == 2) {
            expression = constant2;
        } else if (constant == 3) {
            expression = constant3;
        }

        return expression;
    }

    /**
     * Ustawia wartość x.
     */
    public void setResultX(Expression expression)
    {
        // The old value is kept before the field changes so onValueChanged receives both the new
        // and the previous expression; setExpression writes the same fields without this
        // notification.
        Expression old = resultX;
        resultX = expression;
        onValueChanged(EquationField.ResultX.ordinal(), resultX, old);
    }

    /**
     * Ustawia wartość y.
     */
    public void setResultY(Expression expression)
    {
        Expression old = resultY;
        resultY = expression;
        onValueChanged(EquationField.ResultY.ordinal(), resultY, old);
    }

    /**
     * Ustawia wartość z.
     */
    public void setResultZ(Expression expression)
    {
        Expression old = resultZ;
        resultZ = expression;
        onValueChanged(EquationField.ResultZ.ordinal(), resultZ, old);
    }

    /**
     * Ustawia współczynnik x_1.
     */
    public void setCoefficientX1(Expression expression)
    {
        // The coefficient setters follow the same pattern; the EquationField ordinal tells the
        // base class which field changed.
        Expression old = coefficientX1;
        coefficientX1 = expression;
        onValueChanged(EquationField.CoefficientX1.ordinal(), coefficientX1, old);
    }

    /**
     * Ustawia współczynnik y_1.
     */
    public void setCoefficientY1(Expression expression)
    {
        Expression old = coefficientY1;
        coefficientY1 = expression;
        onValueChanged(EquationField.CoefficientY1.ordinal(), coefficientY1, old);
    }

    /**
     * Ustawia współczynnik z_1.
     */
    public void setCoefficientZ1(Expression expression)
    {
        Expression old = coefficientZ1;
        coefficientZ1 = expression;
        onValueChanged(EquationField.CoefficientZ1.ordinal(), coefficientZ1, old);
    }

    /**
     * Ustawia współczynnik x_2.
     */
    public void setCoefficientX2(Expression expression)
    {
        Expression old = coefficientX2;
        coefficientX2 = expression;
        onValueChanged(EquationField.CoefficientX2.ordinal(), coefficientX2, old);
    }

    /**
     * Ustawia współczynnik y_2.
     */
    public void setCoefficientY2(Expression expression)
    {
        Expression old = coefficientY2;
        coefficientY2 = expression;
        onValueChanged(EquationField.CoefficientY2.ordinal(), coefficientY2, old);
    }

    /**
     * Ustawia współczynnik z_2.
     */
    public void setCoefficientZ2(Expression expression)
    {
        Expression old = coefficientZ2;
        coefficientZ2 = expression;
        onValueChanged(EquationField.CoefficientZ2.ordinal(), coefficientZ2, old);
    }

    /**
     * Ustawia współczynnik x_3.
     */
    public void setCoefficientX3(Expression expression)
    {
        Expression old = coefficientX3;
        coefficientX3 = expression;
        onValueChanged(EquationField.CoefficientX3.ordinal(), coefficientX3, old);
    }

    /**
     * Ustawia współczynnik y_3.
     */
    public void setCoefficientY3(Expression expression)
    {
        Expression old = coefficientY3;
        coefficientY3 = expression;
        onValueChanged(EquationField.CoefficientY3.ordinal(), coefficientY3, old);
    }

    /**
     * Ustawia współczynnik z_3.
     */
    public void setCoefficientZ3(Expression expression)
    {
        Expression old = coefficientZ3;
        coefficientZ3 = expression;
        onValueChanged(EquationField.CoefficientZ3.ordinal(), coefficientZ3, old);
    }

    /**
     * Ustawia wartość stałej 1.
     */
    public void setConstant1(Expression expression)
    {
        Expression old = constant1;
        constant1 = expression;
        onValueChanged(EquationField.Constant1.ordinal(), constant1, old);
    }

    /**
     * Ustawia wartość stałej 2.
     */
    public void setConstant2(Expression expression)
    {
        Expression old = constant2;
        constant2 = expression;
        onValueChanged(EquationField.Constant2.ordinal(), constant2, old);
    }

    /**
     * Ustawia wartość stałej 3.
     */
    public void setConstant3(Expression expression)
    {
        Expression old = constant3;
        constant3 = expression;
        onValueChanged(EquationField.Constant3.ordinal(), constant3, old);
    }

    /**
     * Ustawia lewą stronę pierwszego równania.
     */
    public void setLeftSideEquation1(Expression expression)
    {
        // The equation-side setters notify like the others; a side counts toward completeness only
        // once every side of every equation in use is set, as hasFullEquations requires.
        Expression old = leftSideEquation1;
        leftSideEquation1 = expression;
        onValueChanged(EquationField.LeftSideEquation1.ordinal(), leftSideEquation1, old);
    }

    /**
     * Ustawia lewą stronę drugiego równania.
     */
    public void setLeftSideEquation2(Expression expression)
    {
        Expression old = leftSideEquation2;
        leftSideEquation2 = expression;
        onValueChanged(EquationField.LeftSideEquation2.ordinal(), leftSideEquation2, old);
    }

    /**
     * Ustawia lewą stronę trzeciego równania.
     */
    public void setLeftSideEquation3(Expression expression)
    {
        Expression old = leftSideEquation3;
        leftSideEquation3 = expression;
        onValueChanged(EquationField.LeftSideEquation3.ordinal(), leftSideEquation3, old);
    }

    /**
     * Ustawia prawą stronę pierwszego równania.
     */
    public void setRightSideEquation1(Expression expression)
    {
        Expression old = rightSideEquation1;
        rightSideEquation1 = expression;
        onValueChanged(EquationField.RightSideEquation1.ordinal(), rightSideEquation1, old);
    }

    /**
     * Ustawia prawą stronę drugiego równania.
     */
    public void setRightSideEquation2(Expression expression)
    {
        Expression old = rightSideEquation2;
        rightSideEquation2 = expression;
        onValueChanged(EquationField.RightSideEquation2.ordinal(), rightSideEquation2, old);
    }

    /**
     * Ustawia prawą stronę trzeciego równania.
     */
    public void setRightSideEquation3(Expression expression)
    {
        Expression old = rightSideEquation3;
        rightSideEquation3 = expression;
        onValueChanged(EquationField.RightSideEquation3.ordinal(), rightSideEquation3, old);
    }

    /**
     * Ustawia drugie rozwiązanie dla podanego pola wyniku.
     */
    public void setResultCache(int field, Expression expression)
    {
        // field is an EquationField ordinal. Only the three result fields have a cache and every
        // other field is ignored; an ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException from values()[field].
        switch (EquationField.values()[field]) {
            case ResultX:
                resultXCache = expression;
                return;
            case ResultY:
                resultYCache = expression;
                return;
            case ResultZ:
                resultZCache = expression;
                return;
            default:
                return;
        }
    }

    /**
     * Zwraca wartość współczynnika x z I równania.
     */
    public Expression getCoefficientX1()
    {
        return coefficientX1;
    }

    /**
     * Zwraca wartość współczynnika y z I równania.
     */
    public Expression getCoefficientY1()
    {
        return coefficientY1;
    }

    /**
     * Zwraca wartość współczynnika z z I równania.
     */
    public Expression getCoefficientZ1()
    {
        return coefficientZ1;
    }

    /**
     * Zwraca wartość współczynnika x z II równania.
     */
    public Expression getCoefficientX2()
    {
        return coefficientX2;
    }

    /**
     * Zwraca wartość współczynnika y z II równania.
     */
    public Expression getCoefficientY2()
    {
        return coefficientY2;
    }

    /**
     * Zwraca wartość współczynnika z z II równania.
     */
    public Expression getCoefficientZ2()
    {
        return coefficientZ2;
    }

    /**
     * Zwraca wartość współczynnika x z III równania.
     */
    public Expression getCoefficientX3()
    {
        return coefficientX3;
    }

    /**
     * Zwraca wartość współczynnika y z III równania.
     */
    public Expression getCoefficientY3()
    {
        return coefficientY3;
    }

    /**
     * Zwraca wartość współczynnika z z III równania.
     */
    public Expression getCoefficientZ3()
    {
        return coefficientZ3;
    }

    /**
     * Zwraca wartość stałej 1.
     */
    public Expression getConstant1()
    {
        return constant1;
    }

    /**
     * Zwraca wartość stałej 2.
     */
    public Expression getConstant2()
    {
        return constant2;
    }

    /**
     * Zwraca wartość stałej 3.
     */
    public Expression getConstant3()
    {
        return constant3;
    }

    /**
     * Zwraca wartość x.
     */
    public Expression getResultX()
    {
        return resultX;
    }

    /**
     * Zwraca wartość y.
     */
    public Expression getResultY()
    {
        return resultY;
    }

    /**
     * Zwraca wartość z.
     */
    public Expression getResultZ()
    {
        return resultZ;
    }

    /**
     * Zwraca lewą stronę pierwszego równania.
     */
    public Expression getLeftSideEquation1()
    {
        return leftSideEquation1;
    }

    /**
     * Zwraca lewą stronę drugiego równania.
     */
    public Expression getLeftSideEquation2()
    {
        return leftSideEquation2;
    }

    /**
     * Zwraca lewą stronę trzeciego równania.
     */
    public Expression getLeftSideEquation3()
    {
        return leftSideEquation3;
    }

    /**
     * Zwraca prawą stronę pierwszego równania.
     */
    public Expression getRightSideEquation1()
    {
        return rightSideEquation1;
    }

    /**
     * Zwraca prawą stronę drugiego równania.
     */
    public Expression getRightSideEquation2()
    {
        return rightSideEquation2;
    }

    /**
     * Zwraca prawą stronę trzeciego równania.
     */
    public Expression getRightSideEquation3()
    {
        return rightSideEquation3;
    }

    /**
     * Zwraca true, jeżeli drugie rozwiązania są ustawione.
     */
    public boolean hasAllSecondResults()
    {
        // The caches are filled only by solveEquationsBySubstitution when the substituted equation
        // gives two roots; z is checked only with three unknowns.
        if (threeVariables) {
            return resultYCache != null &&
                    resultXCache != null &&
                    resultZCache != null;
        }
        return resultYCache != null &&
                resultXCache != null;
    }

    /**
     * Zwraca nazwę metody o podanym kodzie.
     */
    public String methodName(int code)
    {
        // The code is compared with each Method code in turn and a code matching none returns
        // null. Mixed is given the plain solution title rather than a method name.
        if (code == Method.BySubstitution.code()) {
            return Messages.translate("Metoda podstawienia");
        } else if (code == Method.ByOpposite.code()) {
            return Messages.translate("Metoda przeciwnych współczynników");
        } else if (code == Method.ByDeterminants.code()) {
            return Messages.translate("Metoda wyznaczników");
        } else if (code == Method.Graphical.code()) {
            return Messages.translate("Metoda graficzna");
        } else if (code == Method.Mixed.code()) {
            return Messages.translate("Rozwiązanie");
        }
        return null;
    }

    /**
     * Tworzy listę kodów metod rozwiązania.
     */
    public ArrayList<Integer> buildMethodListIndices()
    {
        // The list order is the order in which methods are offered: Mixed then determinants for
        // three unknowns; substitution, opposite coefficients, graphical and determinants for two.
        ArrayList<Integer> indexList = new ArrayList<>();
        if (threeVariables) {
            indexList.add(Method.Mixed.code());
            indexList.add(Method.ByDeterminants.code());
        } else {
            indexList.add(Method.BySubstitution.code());
            indexList.add(Method.ByOpposite.code());
            indexList.add(Method.Graphical.code());
            indexList.add(Method.ByDeterminants.code());
        }

        return indexList;
    }

    /**
     * Przelicza rozwiązanie.
     */
    @Override
    protected void buildSolutions()
    {
        // Order matters. solveDeterminants3 and solveDeterminants2 fill the determinants and
        // result fields that the step-producing methods display and use for their verdicts. Each
        // method's steps are copied into a new titled Solution.
        resetSolutions();
        // The inherited list is replaced on each build, so solutions from an earlier build never
        // mix with the new ones.
        solutions = new ArrayList<>();
        // Only a system given by its numbers is solved here; once both sides of every equation are
        // set this builds nothing, and solve() handles that input through
        // solveEquationsBySubstitution.
        if (isComplete() && !hasFullEquations()) {
            if (threeVariables) {
                Solution solution = new Solution();
                // solveDeterminants3 must come first: solveMixed and solveByDeterminants read
                // resultX, resultY, resultZ and the four determinants that it writes.
                solveDeterminants3();
                solveMixed();
                solution.setTitle(Messages.translate("Rozwiązanie"));
                // solveMixed recorded its steps under the Mixed code; copyFrom copies them into
                // the Solution that carries the title.
                solution.copyFrom(getSolution(Method.Mixed.code()));
                solutions.add(solution);

                // solveByDeterminants only displays; it reuses the determinants computed above
                // rather than computing them again.
                solveByDeterminants();

                solution = new Solution();
                solution.setTitle(Messages.translate("Metoda wyznaczników"));
                solution.copyFrom(getSolution(Method.ByDeterminants.code()));
                solutions.add(solution);
            } else {
                Solution solution = new Solution();

                // solveDeterminants2 fills the shared fields before any two-unknown method runs;
                // each of the builders below shows resultX and resultY and takes its verdict from
                // determinantX and determinantY.
                solveDeterminants2();
                solveBySubstitutionFull();
                solution.setTitle(Messages.translate("Metoda podstawienia"));
                solution.copyFrom(getSolution(Method.BySubstitution.code()));
                solutions.add(solution);

                // A new Solution object is made for each method, so each titled entry holds only
                // that method's steps.
                solveByOpposite();
                solution = new Solution();
                solution.setTitle(Messages.translate("Metoda przeciwnych współczynników"));
                solution.copyFrom(getSolution(Method.ByOpposite.code()));
                solutions.add(solution);

                solveByDeterminants2();
                solution = new Solution();
                solution.setTitle(Messages.translate("Metoda wyznaczników"));
                solution.copyFrom(getSolution(Method.ByDeterminants.code()));
                solutions.add(solution);

                // The graphical steps only rewrite each equation as a line; they add no result and
                // no verdict.
                solveGraphical();
                solution = new Solution();
                solution.setTitle(Messages.translate("Metoda graficzna"));
                solution.copyFrom(getSolution(Method.Graphical.code()));
                solutions.add(solution);
            }
        }
    }

    /**
     * Zwraca listę wzorów dla układów z dwiema i trzema niewiadomymi.
     */
    @Override
    public ArrayList<Solution> buildStepList()
    {
        // Builds reference formulas from general equations and determinant names only; no stored
        // coefficient or result is read, so this works on an empty solver.
        ArrayList<Solution> list = new ArrayList<>();

        Solution two = new Solution();
        two.setTitle(Messages.translate("Dwie niewiadome"));
        two.addFormula(new Step(
                solver.twoEquations(
                        solver.generalEquation(1, false).toStrings(),
                        solver.generalEquation(2, false).toStrings())
                , 1));

        two.addFormula(new Step(solver.determinantDefinition2(SystemFormatter.Part.Main.ordinal())));
        two.addFormula(new Step(solver.determinantFormula2(SystemFormatter.Part.Main.ordinal()), 1));
        two.addFormula(new Step(solver.determinantDefinition2(SystemFormatter.Part.X.ordinal())));
        two.addFormula(new Step(solver.determinantFormula2(SystemFormatter.Part.X.ordinal()), 1));
        two.addFormula(new Step(solver.determinantDefinition2(SystemFormatter.Part.Y.ordinal())));
        two.addFormula(new Step(solver.determinantFormula2(SystemFormatter.Part.Y.ordinal()), 1));

        // The condition line reads the word for "For" followed by the main determinant not equal
        // to zero; it is built once and reused in the three-unknown section.
        ArrayList<String> conditions = new ArrayList<>();
        conditions.add(Messages.translate("Dla "));
        Collections.addAll(conditions, solver.relation(
                solver.determinantName(
                        SystemFormatter.Part.Main.ordinal()),
                new Constant(0L),
                null, false, Relation.NotEqual));
        // Turned into an array because Step takes String[]; the same array object is passed to the
        // Step of each section.
        String[] conditionArr = new String[conditions.size()];
        conditions.toArray(conditionArr);

        two.addFormula(new Step(conditionArr));
        two.addFormula(new Step(solver.resultFormula(EquationField.ResultX.ordinal())));
        two.addFormula(new Step(solver.resultFormula(EquationField.ResultY.ordinal()), 1));
        two.addFormula(new Step(solver.noSolutionCondition(false)));
        two.addFormula(new Step(new String[]{
                Messages.translate("Brak rozwiązań")
        }, 1));
        two.addFormula(new Step(solver.infiniteSolutionsCondition(false)));
        two.addFormula(new Step(new String[]{
                Messages.translate("Nieskończenie wiele rozwiązań")
        }));

        list.add(two);

        // The three-unknown section mirrors the two-unknown one with a third equation, a fourth
        // determinant and a z result.
        Solution three = new Solution();
        three.setTitle(Messages.translate("Trzy niewiadome"));
        three.addFormula(new Step(
                solver.threeEquations(
                        solver.generalEquation(1, true).toStrings(),
                        solver.generalEquation(2, true).toStrings(),
                        solver.generalEquation(3, true).toStrings())
                , 1));

        three.addFormula(new Step(solver.determinantDefinition3(SystemFormatter.Part.Main.ordinal())));
        three.addFormula(new Step(solver.determinantFormula3(SystemFormatter.Part.Main.ordinal()), 1));
        three.addFormula(new Step(solver.determinantDefinition3(SystemFormatter.Part.X.ordinal())));
        three.addFormula(new Step(solver.determinantFormula3(SystemFormatter.Part.X.ordinal()), 1));
        three.addFormula(new Step(solver.determinantDefinition3(SystemFormatter.Part.Y.ordinal())));
        three.addFormula(new Step(solver.determinantFormula3(SystemFormatter.Part.Y.ordinal()), 1));
        three.addFormula(new Step(solver.determinantDefinition3(SystemFormatter.Part.Z.ordinal())));
        three.addFormula(new Step(solver.determinantFormula3(SystemFormatter.Part.Z.ordinal()), 1));

        three.addFormula(new Step(conditionArr));
        three.addFormula(new Step(solver.resultFormula(EquationField.ResultX.ordinal())));
        three.addFormula(new Step(solver.resultFormula(EquationField.ResultY.ordinal())));
        three.addFormula(new Step(solver.resultFormula(EquationField.ResultZ.ordinal()), 1));
        three.addFormula(new Step(solver.noSolutionCondition(true)));
        three.addFormula(new Step(new String[]{
                Messages.translate("Brak rozwiązań")
        }, 1));
        three.addFormula(new Step(solver.infiniteSolutionsCondition(true)));
        three.addFormula(new Step(new String[]{
                Messages.translate("Nieskończenie wiele rozwiązań")
        }));

        list.add(three);

        return list;
    }

    /**
     * Sprawdza pojedynczą wartość.
     */
    @Override
    protected Assignment validate(int index, Expression expression)
    {
        // index is an EquationField ordinal; the Assignment is named through Format.getFieldName
        // so its messages point at that field.
        EquationField field = EquationField.values()[index];
        Assignment assignment = new Assignment(index, Format.getFieldName(index));

        // A null expression is not checked at all and yields an Assignment with no messages.
        if (expression != null) {
            Bounds bounds = new Bounds(expression.getValue());

            // Equation sides skip the numeric check and only their powers are tested below. For
            // every other field a value that MathUtil.isInvalid rejects gets an error and no
            // further checks.
            if (!isEquationSide(field) && MathUtil.isInvalid(bounds.getValue())) {
                assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, Messages.translate("Niepoprawna wartość")));
            } else {
                //współczynniki przy tej samej niewiadomej nie mogą być jednocześnie zerowe
                switch (field) {
                    // These checks work per equation: a zero is refused only when the other
                    // coefficients of the same equation are already set and also zero. Example
                    // with two unknowns: with y1 = 0 set, entering x1 = 0 is refused; if x1 = 0
                    // comes first it passes, and the later y1 = 0 is refused at its own case.
                    case CoefficientX1:
                        if (threeVariables) {
                            if (coefficientY1 != null && coefficientZ1 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientY1.getValue(), 0.0) && MathUtil.isEqual(coefficientZ1.getValue(), 0.0)) {
                                assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                            }
                        } else {
                            if (coefficientY1 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientY1.getValue(), 0.0)) {
                                assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                            }
                        }
                        break;
                    case CoefficientX2:
                        if (threeVariables) {
                            if (coefficientY2 != null && coefficientZ2 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientY2.getValue(), 0.0) && MathUtil.isEqual(coefficientZ2.getValue(), 0.0)) {
                                assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                            }
                        } else {
                            if (coefficientY2 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientY2.getValue(), 0.0)) {
                                assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                            }
                        }
                        break;
                    // The third equation is checked only with three unknowns, the only case that
                    // uses it.
                    case CoefficientX3:
                        if (threeVariables &&
                                coefficientY3 != null && coefficientZ3 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientY3.getValue(), 0.0) && MathUtil.isEqual(coefficientZ3.getValue(), 0.0)) {
                            assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                        }
                        break;
                    case CoefficientY1:
                        if (threeVariables) {
                            if (coefficientX1 != null && coefficientZ1 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientX1.getValue(), 0.0) && MathUtil.isEqual(coefficientZ1.getValue(), 0.0)) {
                                assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                            }
                        } else {
                            if (coefficientX1 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientX1.getValue(), 0.0)) {
                                assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                            }
                        }
                        break;
                    case CoefficientY2:
                        if (threeVariables) {
                            if (coefficientX2 != null && coefficientZ2 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientX2.getValue(), 0.0) && MathUtil.isEqual(coefficientZ2.getValue(), 0.0)) {
                                assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                            }
                        } else {
                            if (coefficientX2 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientX2.getValue(), 0.0)) {
                                assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                            }
                        }
                        break;
                    case CoefficientY3:
                        if (threeVariables &&
                                coefficientX3 != null && coefficientZ3 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientX3.getValue(), 0.0) && MathUtil.isEqual(coefficientZ3.getValue(), 0.0)) {
                            assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                        }
                        break;
                    case CoefficientZ1:
                        if (threeVariables &&
                                coefficientY1 != null && coefficientX1 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientY1.getValue(), 0.0) && MathUtil.isEqual(coefficientX1.getValue(), 0.0)) {
                            assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                        }
                        break;
                    case CoefficientZ2:
                        if (threeVariables &&
                                coefficientY2 != null && coefficientX2 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientY2.getValue(), 0.0) && MathUtil.isEqual(coefficientX2.getValue(), 0.0)) {
                            assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                        }
                        break;
                    case CoefficientZ3:
                        if (threeVariables &&
                                coefficientY3 != null && coefficientX3 != null && MathUtil.isEqual(bounds.getValue(), 0.0) && MathUtil.isEqual(coefficientY3.getValue(), 0.0) && MathUtil.isEqual(coefficientX3.getValue(), 0.0)) {
                            assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, String.format(Messages.translate("Wartość musi być różna od %s"), 0)));
                        }
                        break;
                    case LeftSideEquation1:
                    case LeftSideEquation2:
                    case LeftSideEquation3:
                    case RightSideEquation1:
                    case RightSideEquation2:
                    case RightSideEquation3:
                        // Each side may hold x, y and, with three unknowns, z only up to power 1.
                        // The literal letters are tested, whatever names setSolverNames gave.
                        // Example: a side x² + y is refused as an invalid equation.
                        if (!Equations.hasMaxPower(expression, "x", new Fraction(1L)) || !Equations.hasMaxPower(expression, "y", new Fraction(1L)) || (threeVariables && !Equations.hasMaxPower(expression, "z", new Fraction(1L)))) {
                            assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error, Messages.translate("Niepoprawne równanie")));
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return assignment;
    }

    /**
     * Zwraca true, jeżeli pole opisuje stronę jednego z równań.
     */
    private boolean isEquationSide(EquationField field)
    {
        // Used by validate to exempt equation sides from the numeric check; the six side fields
        // are the only ones listed.
        return field == EquationField.LeftSideEquation1 || field == EquationField.LeftSideEquation2 ||
                field == EquationField.LeftSideEquation3 || field == EquationField.RightSideEquation1 ||
                field == EquationField.RightSideEquation2 || field == EquationField.RightSideEquation3;
    }

    /**
     * Zwraca drugie rozwiązanie dla podanego pola wyniku.
     */
    @Override
    public Expression getResultAt(int field)
    {
        // Returns the second-solution cache, not resultX: getResultX holds the first solution and
        // this the other one stored by setResultCache. Any field that is not a result gives null.
        switch (EquationField.values()[field]) {
            case ResultX:
                return resultXCache;
            case ResultY:
                return resultYCache;
            case ResultZ:
                return resultZCache;
            default:
                return null;
        }
    }

    /**
     * Zwraca true, jeżeli dla pola istnieje drugie rozwiązanie.
     */
    @Override
    public boolean hasResultAt(int field)
    {
        // True only for a result field whose cache is set, which solveEquationsBySubstitution does
        // only when it finds two roots.
        return getResultAt(field) != null;
    }

    /**
     * Zwraca wyrażenie dla podanego pola.
     */
    @Override
    public Expression getExpression(int field)
    {
        // Maps each ordinal to its getter; every ordinal not listed gives null.
        switch (EquationField.values()[field]) {
            case Constant1:
                return getConstant1();
            case Constant2:
                return getConstant2();
            case Constant3:
                return getConstant3();

            case CoefficientX1:
                return getCoefficientX1();
            case CoefficientX2:
                return getCoefficientX2();
            case CoefficientX3:
                return getCoefficientX3();

            case CoefficientY1:
                return getCoefficientY1();
            case CoefficientY2:
                return getCoefficientY2();
            case CoefficientY3:
                return getCoefficientY3();

            case CoefficientZ1:
                return getCoefficientZ1();
            case CoefficientZ2:
                return getCoefficientZ2();
            case CoefficientZ3:
                return getCoefficientZ3();

            case ResultX:
                return getResultX();
            case ResultY:
                return getResultY();
            case ResultZ:
                return getResultZ();

            case LeftSideEquation1:
                return getLeftSideEquation1();
            case LeftSideEquation2:
                return getLeftSideEquation2();
            case LeftSideEquation3:
                return getLeftSideEquation3();

            case RightSideEquation1:
                return getRightSideEquation1();
            case RightSideEquation2:
                return getRightSideEquation2();
            case RightSideEquation3:
                return getRightSideEquation3();
            default:
                break;
        }
        return null;
    }

    /**
     * Sprawdza wartość i, jeżeli jest poprawna, ustawia ją w podanym polu.
     * Zwraca wynik sprawdzenia, gdy zawiera błędy, w przeciwnym razie null.
     */
    @Override
    public Assignment assign(int field, Expression expression)
    {
        EquationField fieldValue = EquationField.values()[field];
        // The field's old messages are cleared before the check, so a value that now passes leaves
        // no stale error behind.
        clearFieldMessages(field);
        // checkValue is the inherited entry that produces the Assignment for this field; its
        // errors decide whether the value is stored.
        Assignment assignment = checkValue(field, expression);

        // On errors nothing is stored and the Assignment goes back to the caller; on success null
        // is returned, so callers treat null as accepted.
        if (assignment.hasErrors()) {
            return assignment;
        }

        // Storing goes through the setters, unlike setExpression, so onValueChanged fires for
        // every accepted value.
        switch (fieldValue) {
            case CoefficientX1:
                setCoefficientX1(expression);
                return null;
            case CoefficientX2:
                setCoefficientX2(expression);
                return null;
            case CoefficientX3:
                setCoefficientX3(expression);
                return null;
            case CoefficientY1:
                setCoefficientY1(expression);
                return null;
            case CoefficientY2:
                setCoefficientY2(expression);
                return null;
            case CoefficientY3:
                setCoefficientY3(expression);
                return null;
            case CoefficientZ1:
                setCoefficientZ1(expression);
                return null;
            case CoefficientZ2:
                setCoefficientZ2(expression);
                return null;
            case CoefficientZ3:
                setCoefficientZ3(expression);
                return null;
            case Constant1:
                setConstant1(expression);
                return null;
            case Constant2:
                setConstant2(expression);
                return null;
            case Constant3:
                setConstant3(expression);
                return null;
            case ResultX:
                setResultX(expression);
                return null;
            case ResultY:
                setResultY(expression);
                return null;
            case ResultZ:
                setResultZ(expression);
                return null;
            case LeftSideEquation1:
                setLeftSideEquation1(expression);
                return null;
            case LeftSideEquation2:
                setLeftSideEquation2(expression);
                return null;
            case LeftSideEquation3:
                setLeftSideEquation3(expression);
                return null;
            case RightSideEquation1:
                setRightSideEquation1(expression);
                return null;
            case RightSideEquation2:
                setRightSideEquation2(expression);
                return null;
            case RightSideEquation3:
                setRightSideEquation3(expression);
                return null;
            default:
                return null;
        }
    }

    /**
     * Ustawia wyrażenie dla podanego pola bez sprawdzania.
     */
    @Override
    public void setExpression(int field, Expression expression)
    {
        // Writes the field directly, with no validation and no onValueChanged. solveMixed fills
        // its inner solver this way, and solveEquationsBySubstitution stores its results like
        // this.
        switch (EquationField.values()[field]) {
            case Constant1:
                constant1 = expression;
                break;
            case Constant2:
                constant2 = expression;
                break;
            case Constant3:
                constant3 = expression;
                break;
            case CoefficientX1:
                coefficientX1 = expression;
                break;
            case CoefficientX2:
                coefficientX2 = expression;
                break;
            case CoefficientX3:
                coefficientX3 = expression;
                break;
            case CoefficientY1:
                coefficientY1 = expression;
                break;
            case CoefficientY2:
                coefficientY2 = expression;
                break;
            case CoefficientY3:
                coefficientY3 = expression;
                break;
            case CoefficientZ1:
                coefficientZ1 = expression;
                break;
            case CoefficientZ2:
                coefficientZ2 = expression;
                break;
            case CoefficientZ3:
                coefficientZ3 = expression;
                break;
            case ResultX:
                resultX = expression;
                break;
            case ResultY:
                resultY = expression;
                break;
            case ResultZ:
                resultZ = expression;
                break;
            case LeftSideEquation1:
                leftSideEquation1 = expression;
                break;
            case LeftSideEquation2:
                leftSideEquation2 = expression;
                break;
            case LeftSideEquation3:
                leftSideEquation3 = expression;
                break;
            case RightSideEquation1:
                rightSideEquation1 = expression;
                break;
            case RightSideEquation2:
                rightSideEquation2 = expression;
                break;
            case RightSideEquation3:
                rightSideEquation3 = expression;
                break;
            default:
                break;
        }
    }

    /**
     * Czyści wszystkie wartości.
     */
    @Override
    public void clear()
    {
        // Every input, result and determinant is dropped; buildResultPanel reads the determinants,
        // so a determinant left behind would be judged against a new system.
        coefficientX1 = null;
        coefficientX2 = null;
        coefficientX3 = null;
        coefficientY1 = null;
        coefficientY2 = null;
        coefficientY3 = null;
        coefficientZ1 = null;
        coefficientZ2 = null;
        coefficientZ3 = null;
        constant1 = null;
        constant2 = null;
        constant3 = null;
        resultX = null;
        resultY = null;
        resultZ = null;
        determinantX = null;
        determinantY = null;
        determinantZ = null;
        determinantMain = null;
        leftSideEquation1 = null;
        leftSideEquation2 = null;
        leftSideEquation3 = null;
        rightSideEquation1 = null;
        rightSideEquation2 = null;
        rightSideEquation3 = null;
        // The second solutions are cleared too, and the base class clears its own state last.
        clearSecondResults();
        super.clear();
    }

    /**
     * Czyści wyliczone wartości.
     */
    @Override
    public void clearResults()
    {
        // Calculated fields lose both the expression and any user value. The determinants stay,
        // because clearSecondResults empties only the second-solution caches.
        for (Integer field : calculatedFields) {
            // calculatedFields is inherited. Each such field loses its expression through
            // setExpression, so no change is reported, and loses its user value only when one is
            // set.
            int index = field;
            setExpression(index, null);
            if (getUserValue(index) != null) {
                setUserValue(index, null);
            }
        }
        clearSecondResults();
        super.clearResults();
    }

    /**
     * Zwraca true, jeżeli współczynniki i stała podanego równania zostały ustawione.
     */
    public boolean hasCoefficientSet(int constant)
    {
        // Accepts 1, 2 or 3; any other number leaves x null and x.ordinal() throws
        // NullPointerException. z is required only with three unknowns.
        EquationField x = null, y = null, z = null, numerical = null;

        if (constant == 1) {
            x = EquationField.CoefficientX1;
            y = EquationField.CoefficientY1;
            z = EquationField.CoefficientZ1;
            numerical = EquationField.Constant1;
        } else if (constant == 2) {
            x = EquationField.CoefficientX2;
            y = EquationField.CoefficientY2;
            z = EquationField.CoefficientZ2;
            numerical = EquationField.Constant2;
        } else if (constant == 3) {
            x = EquationField.CoefficientX3;
            y = EquationField.CoefficientY3;
            z = EquationField.CoefficientZ3;
            numerical = EquationField.Constant3;
        }

        return !(getExpression(x.ordinal()) == null || getExpression(y.ordinal()) == null ||
                getExpression(numerical.ordinal()) == null ||
                (threeVariables && getExpression(z.ordinal()) == null));
    }

    /**
     * Tworzy zapis podanego równania; brakujące wartości zastępuje nazwami współczynników.
     */
    public String[] buildSolutionNames(int constant)
    {
        EquationField x = null, y = null, z = null, numerical = null;

        if (constant == 1) {
            x = EquationField.CoefficientX1;
            y = EquationField.CoefficientY1;
            z = EquationField.CoefficientZ1;
            numerical = EquationField.Constant1;
        } else if (constant == 2) {
            x = EquationField.CoefficientX2;
            y = EquationField.CoefficientY2;
            z = EquationField.CoefficientZ2;
            numerical = EquationField.Constant2;
        } else if (constant == 3) {
            x = EquationField.CoefficientX3;
            y = EquationField.CoefficientY3;
            z = EquationField.CoefficientZ3;
            numerical = EquationField.Constant3;
        }

        // Unset numbers are written by letter: a for x, b for y, c for z and d for the constant,
        // each with the subscript Format gives its field, so a partly typed system still prints as
        // a whole equation.
        Expression expressionX = getExpression(x.ordinal());

        if (expressionX == null) {
            Variable namedX = new Variable("a");
            expressionX = namedX;
            namedX.setSubscript(Format.getSubscript(x.ordinal()));
        }

        // Each coefficient or placeholder becomes a term with the unknown's current name from the
        // formatter.
        Term termX = new Term(x, expressionX, solver.getXName());
        Expression expressionY = getExpression(y.ordinal());

        if (expressionY == null) {
            Variable namedY = new Variable("b");
            expressionY = namedY;
            namedY.setSubscript(Format.getSubscript(y.ordinal()));
        }

        Term termY = new Term(y, expressionY, solver.getYName());
        Expression expressionN = getExpression(numerical.ordinal());

        if (expressionN == null) {
            Variable namedN = new Variable("d");
            expressionN = namedN;
            namedN.setSubscript(Format.getSubscript(numerical.ordinal()));
        }

        if (threeVariables) {
            Expression expressionZ = getExpression(z.ordinal());

            if (expressionZ == null) {
                Variable namedZ = new Variable("c");
                expressionZ = namedZ;
                namedZ.setSubscript(Format.getSubscript(z.ordinal()));
            }

            Term termZ = new Term(z, expressionZ, solver.getZName());

            // With three unknowns the left side sums three terms; the constant or its letter is
            // the right side.
            return solver.equation(Operation.sumOfThree(termX.getTerm(), termY.getTerm(), termZ.getTerm()).format(), expressionN.format());
        } else {
            return solver.equation(Operation.sum(termX.getTerm(), termY.getTerm()).format(), expressionN.format());
        }
    }

    /**
     * Zwraca indeksy pól współczynników i stałej podanego równania.
     */
    public ArrayList<Integer> buildIndexList(int constant)
    {
        // Lists the field ordinals of one equation in display order x, y, z, constant. Equations 1
        // and 2 include z only with three unknowns, equation 3 always lists z, and any other
        // number gives an empty list.
        EquationField x = null, y = null, z = null, numerical = null;
        ArrayList<Integer> values = new ArrayList<>();

        if (constant == 1) {
            x = EquationField.CoefficientX1;
            y = EquationField.CoefficientY1;
            z = EquationField.CoefficientZ1;
            numerical = EquationField.Constant1;
            values.add(x.ordinal());
            values.add(y.ordinal());
            if (threeVariables) {
                values.add(z.ordinal());
            }
            values.add(numerical.ordinal());
        } else if (constant == 2) {
            x = EquationField.CoefficientX2;
            y = EquationField.CoefficientY2;
            z = EquationField.CoefficientZ2;
            numerical = EquationField.Constant2;
            values.add(x.ordinal());
            values.add(y.ordinal());
            if (threeVariables) {
                values.add(z.ordinal());
            }
            values.add(numerical.ordinal());
        } else if (constant == 3) {
            x = EquationField.CoefficientX3;
            y = EquationField.CoefficientY3;
            z = EquationField.CoefficientZ3;
            numerical = EquationField.Constant3;
            values.add(x.ordinal());
            values.add(y.ordinal());
            values.add(z.ordinal());
            values.add(numerical.ordinal());
        }

        return values;
    }

    /**
     * Uzupełnia wyrazy układu z dwiema niewiadomymi.
     */
    private void fillTerms(Term termX1, Term termY1, Term termX2, Term termY2)
    {
        // Fills the four terms of the two-unknown system from the current coefficients and names;
        // each caller then builds both left sides from them.
        termX1.set(EquationField.CoefficientX1, coefficientX1, solver.getXName());
        termY1.set(EquationField.CoefficientY1, coefficientY1, solver.getYName());
        termX2.set(EquationField.CoefficientX2, coefficientX2, solver.getXName());
        termY2.set(EquationField.CoefficientY2, coefficientY2, solver.getYName());
    }

    /**
     * Czyści drugie rozwiązania.
     */
    private void clearSecondResults()
    {
        // Called by clear and clearResults; resultX, resultY and resultZ are cleared separately by
        // those callers.
        resultXCache = null;
        resultYCache = null;
        resultZCache = null;
    }

    /**
     * Rozwiązuje układ z trzema niewiadomymi: wyznacza jedną niewiadomą z wybranego równania,
     * podstawia ją do pozostałych i rozwiązuje powstały układ z dwiema niewiadomymi.
     */
    public void solveMixed()
    {
        // Builds steps by picking one unknown in one equation, expressing it, substituting it into
        // the other two, solving the two-unknown system with an inner solver and putting the
        // values back. The values shown come from solveDeterminants3, which must have run.
        if (isComplete()) {
            Term termX1 = new Term(EquationField.CoefficientX1, coefficientX1, solver.getXName());
            Term termY1 = new Term(EquationField.CoefficientY1, coefficientY1, solver.getYName());
            Term termZ1 = new Term(EquationField.CoefficientZ1, coefficientZ1, solver.getZName());
            Term termX2 = new Term(EquationField.CoefficientX2, coefficientX2, solver.getXName());
            Term termY2 = new Term(EquationField.CoefficientY2, coefficientY2, solver.getYName());
            Term termZ2 = new Term(EquationField.CoefficientZ2, coefficientZ2, solver.getZName());
            Term termX3 = new Term(EquationField.CoefficientX3, coefficientX3, solver.getXName());
            Term termY3 = new Term(EquationField.CoefficientY3, coefficientY3, solver.getYName());
            Term termZ3 = new Term(EquationField.CoefficientZ3, coefficientZ3, solver.getZName());
            // The Mixed code keys the steps; startSolution opens that slot before getSolution
            // fetches it.
            int method = Method.Mixed.code();
            startSolution(method);
            Solution solution = getSolution(method);
            // remaining holds the other two terms of the pivot's equation. It stays zero when the
            // pivot comes from an equation with a single unknown, which later leaves out the
            // back-substitution line.
            Expression remaining = new Constant(0L);
            boolean degenerate = false;
            // Set only by the single-unknown branches; the general branch leaves it false.
            boolean pivotIsOne = false;
            // Index of the pivot's equation, 1 to 3; constantByIndex later reads that equation's
            // constant.
            int equation = 1;
            Term pivot = null;

            //niewiadoma z samymi zerowymi współczynnikami: brak jednego rozwiązania
            if ((MathUtil.isEqual(termX1.getValue(), 0.0) && MathUtil.isEqual(termX2.getValue(), 0.0) && MathUtil.isEqual(termX3.getValue(), 0.0))
                    || (MathUtil.isEqual(termY1.getValue(), 0.0) && MathUtil.isEqual(termY2.getValue(), 0.0) && MathUtil.isEqual(termY3.getValue(), 0.0))
                    || (MathUtil.isEqual(termZ1.getValue(), 0.0) && MathUtil.isEqual(termZ2.getValue(), 0.0) && MathUtil.isEqual(termZ3.getValue(), 0.0))) {
                // When one unknown's column is all zero, every product in W and in the
                // determinants of the other two unknowns holds one of those zeros. The verdict at
                // the end therefore rests on the determinant of that unknown alone: zero gives
                // infinitely many solutions, nonzero gives none.
                degenerate = true;
            } else if (MathUtil.isEqual(termY1.getValue(), 0.0) && MathUtil.isEqual(termZ1.getValue(), 0.0)) {
                //równanie z jedną niewiadomą
                pivotIsOne = MathUtil.isEqual(termX1.getValue(), 1.0);
                // Equation 1 holds only x, so x is read straight from it: pivotValue becomes
                // constant1 and no other term is moved. Example: 2x = 6 gives x = 6 / 2 = 3.
                pivot = termX1;
            } else if (MathUtil.isEqual(termX1.getValue(), 0.0) && MathUtil.isEqual(termZ1.getValue(), 0.0)) {
                pivotIsOne = MathUtil.isEqual(termY1.getValue(), 1.0);
                pivot = termY1;
            } else if (MathUtil.isEqual(termX1.getValue(), 0.0) && MathUtil.isEqual(termY1.getValue(), 0.0)) {
                pivotIsOne = MathUtil.isEqual(termZ1.getValue(), 1.0);
                pivot = termZ1;
            } else if (MathUtil.isEqual(termY2.getValue(), 0.0) && MathUtil.isEqual(termZ2.getValue(), 0.0)) {
                // The same single-unknown test continues with equation 2 and then equation 3, each
                // in x, y, z order.
                pivotIsOne = MathUtil.isEqual(termX2.getValue(), 1.0);
                pivot = termX2;
                equation = 2;
            } else if (MathUtil.isEqual(termX2.getValue(), 0.0) && MathUtil.isEqual(termZ2.getValue(), 0.0)) {
                pivotIsOne = MathUtil.isEqual(termY2.getValue(), 1.0);
                pivot = termY2;
                equation = 2;
            } else if (MathUtil.isEqual(termX2.getValue(), 0.0) && MathUtil.isEqual(termY2.getValue(), 0.0)) {
                pivotIsOne = MathUtil.isEqual(termZ2.getValue(), 1.0);
                pivot = termZ2;
                equation = 2;
            } else if (MathUtil.isEqual(termY3.getValue(), 0.0) && MathUtil.isEqual(termZ3.getValue(), 0.0)) {
                pivotIsOne = MathUtil.isEqual(termX3.getValue(), 1.0);
                pivot = termX3;
                equation = 3;
            } else if (MathUtil.isEqual(termX3.getValue(), 0.0) && MathUtil.isEqual(termZ3.getValue(), 0.0)) {
                pivotIsOne = MathUtil.isEqual(termY3.getValue(), 1.0);
                pivot = termY3;
                equation = 3;
            } else if (MathUtil.isEqual(termX3.getValue(), 0.0) && MathUtil.isEqual(termY3.getValue(), 0.0)) {
                pivotIsOne = MathUtil.isEqual(termZ3.getValue(), 1.0);
                pivot = termZ3;
                equation = 3;
            } else {
                //preferuj współczynnik 1, potem -1, potem liczbę całkowitą, potem prostą postać
                Term[] candidates = {termZ1, termZ2, termZ3, termY1, termY2, termY3, termX1, termX2, termX3};

                // Candidates run z before y before x and, for each unknown, equation 1 before 2
                // before 3; the first match of a pass wins. Example: with x1 = 1 and z2 = 1 the
                // pivot is z2.
                for (Term candidate : candidates) {
                    if (MathUtil.isEqual(candidate.getValue(), 1.0)) {
                        pivot = candidate;
                        break;
                    }
                }

                if (pivot == null) {
                    for (Term candidate : candidates) {
                        if (MathUtil.isEqual(candidate.getValue(), -1.0)) {
                            pivot = candidate;
                            break;
                        }
                    }
                }

                if (pivot == null) {
                    for (Term candidate : candidates) {
                        if (MathUtil.isInteger(candidate.getValue())) {
                            pivot = candidate;
                            break;
                        }
                    }
                }

                if (pivot == null) {
                    for (Term candidate : candidates) {
                        if (Operation.isSimple(candidate.getCoefficient())) {
                            pivot = candidate;
                            break;
                        }
                    }
                }

                // When no pass matches, z in the first equation is used.
                if (pivot == null) {
                    pivot = termZ1;
                }

                //pozostałe wyrazy równania z wybraną niewiadomą
                if (pivot == termX1) {
                    // equation is set again alongside remaining, so constantByIndex and the
                    // displayed rows pick the pivot's equation.
                    remaining = Operation.sum(termY1.getTerm(), termZ1.getTerm());
                    equation = 1;
                } else if (pivot == termY1) {
                    remaining = Operation.sum(termX1.getTerm(), termZ1.getTerm());
                    equation = 1;
                } else if (pivot == termZ1) {
                    remaining = Operation.sum(termX1.getTerm(), termY1.getTerm());
                    equation = 1;
                } else if (pivot == termX2) {
                    remaining = Operation.sum(termY2.getTerm(), termZ2.getTerm());
                    equation = 2;
                } else if (pivot == termY2) {
                    remaining = Operation.sum(termX2.getTerm(), termZ2.getTerm());
                    equation = 2;
                } else if (pivot == termZ2) {
                    remaining = Operation.sum(termX2.getTerm(), termY2.getTerm());
                    equation = 2;
                } else if (pivot == termX3) {
                    remaining = Operation.sum(termY3.getTerm(), termZ3.getTerm());
                    equation = 3;
                } else if (pivot == termY3) {
                    remaining = Operation.sum(termX3.getTerm(), termZ3.getTerm());
                    equation = 3;
                } else {
                    remaining = Operation.sum(termX3.getTerm(), termY3.getTerm());
                    equation = 3;
                }
            }

            // Left sides of all three equations, used for the first step and later as the targets
            // of substitution.
            Expression expression1 = Operation.sumOfThree(termX1.getTerm(), termY1.getTerm(), termZ1.getTerm());
            Expression expression2 = Operation.sumOfThree(termX2.getTerm(), termY2.getTerm(), termZ2.getTerm());
            Expression expression3 = Operation.sumOfThree(termX3.getTerm(), termY3.getTerm(), termZ3.getTerm());

            solution.addStep(new Step(solver.threeEquations(
                    solver.equation(expression1.format(), constant1.format()),
                    solver.equation(expression2.format(), constant2.format()),
                    solver.equation(expression3.format(), constant3.format()))));

            // A degenerate system skips elimination entirely; only the verdict below is added.
            if (!degenerate) {
                //układ z dwiema niewiadomymi po podstawieniu
                LinearSystemSolver subSolver = new LinearSystemSolver(false);
                // subSolver is a fresh two-unknown instance whose x and y stand for the two
                // unknowns left once the pivot is removed; setSolverNames gives them their real
                // names.
                Expression subX1, subY1, subX2, subY2, subConstant1, subConstant2;

                if (pivot.isX()) {
                    // Pivot x: the inner x is the real y and the inner y is the real z.
                    subSolver.setSolverNames(solver.getYName(), solver.getZName(), null);

                    if (equation == 1) {
                        // Each remaining equation loses the pivot by subtracting the pivot
                        // equation times its own pivot coefficient over the pivot coefficient.
                        // Example: pivot x in x + y + z = 6 and the row 2x + 3y + z = 11 give 3 −
                        // 2·1/1 = 1, 1 − 2·1/1 = −1 and 11 − 2·6/1 = −1, that is y − z = −1.
                        subX1 = Operation.sum(termY2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX2.getCoefficient(), termY1.getCoefficient()), pivot.getCoefficient().clone())));
                        subY1 = Operation.sum(termZ2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX2.getCoefficient(), termZ1.getCoefficient()), pivot.getCoefficient().clone())));
                        subX2 = Operation.sum(termY3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX3.getCoefficient(), termY1.getCoefficient()), pivot.getCoefficient().clone())));
                        subY2 = Operation.sum(termZ3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX3.getCoefficient(), termZ1.getCoefficient()), pivot.getCoefficient().clone())));
                        subConstant1 = Operation.sum(constant2, Operation.negate(Operation.quotient(Operation.product(termX2.getCoefficient(), constant1), pivot.getCoefficient().clone())));
                        subConstant2 = Operation.sum(constant3, Operation.negate(Operation.quotient(Operation.product(termX3.getCoefficient(), constant1), pivot.getCoefficient().clone())));
                    } else if (equation == 2) {
                        // Pivot in equation 2: equations 1 and 3 remain, equation 1 becoming the
                        // inner first row.
                        subX1 = Operation.sum(termY1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX1.getCoefficient(), termY2.getCoefficient()), pivot.getCoefficient().clone())));
                        subY1 = Operation.sum(termZ1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX1.getCoefficient(), termZ2.getCoefficient()), pivot.getCoefficient().clone())));
                        subX2 = Operation.sum(termY3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX3.getCoefficient(), termY2.getCoefficient()), pivot.getCoefficient().clone())));
                        subY2 = Operation.sum(termZ3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX3.getCoefficient(), termZ2.getCoefficient()), pivot.getCoefficient().clone())));
                        subConstant1 = Operation.sum(constant1, Operation.negate(Operation.quotient(Operation.product(termX1.getCoefficient(), constant2), pivot.getCoefficient().clone())));
                        subConstant2 = Operation.sum(constant3, Operation.negate(Operation.quotient(Operation.product(termX3.getCoefficient(), constant2), pivot.getCoefficient().clone())));
                    } else {
                        // Pivot in equation 3: equations 1 and 2 remain, in that order.
                        subX1 = Operation.sum(termY1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX1.getCoefficient(), termY3.getCoefficient()), pivot.getCoefficient().clone())));
                        subY1 = Operation.sum(termZ1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX1.getCoefficient(), termZ3.getCoefficient()), pivot.getCoefficient().clone())));
                        subX2 = Operation.sum(termY2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX2.getCoefficient(), termY3.getCoefficient()), pivot.getCoefficient().clone())));
                        subY2 = Operation.sum(termZ2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termX2.getCoefficient(), termZ3.getCoefficient()), pivot.getCoefficient().clone())));
                        subConstant1 = Operation.sum(constant1, Operation.negate(Operation.quotient(Operation.product(termX1.getCoefficient(), constant3), pivot.getCoefficient().clone())));
                        subConstant2 = Operation.sum(constant2, Operation.negate(Operation.quotient(Operation.product(termX2.getCoefficient(), constant3), pivot.getCoefficient().clone())));
                    }
                } else if (pivot.isY()) {
                    // Pivot y: the inner x is the real x and the inner y the real z; the formulas
                    // match the x case with roles swapped.
                    subSolver.setSolverNames(solver.getXName(), solver.getZName(), null);

                    if (equation == 1) {
                        subX1 = Operation.sum(termX2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY2.getCoefficient(), termX1.getCoefficient()), pivot.getCoefficient().clone())));
                        subY1 = Operation.sum(termZ2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY2.getCoefficient(), termZ1.getCoefficient()), pivot.getCoefficient().clone())));
                        subX2 = Operation.sum(termX3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY3.getCoefficient(), termX1.getCoefficient()), pivot.getCoefficient().clone())));
                        subY2 = Operation.sum(termZ3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY3.getCoefficient(), termZ1.getCoefficient()), pivot.getCoefficient().clone())));
                        subConstant1 = Operation.sum(constant2, Operation.negate(Operation.quotient(Operation.product(termY2.getCoefficient(), constant1), pivot.getCoefficient().clone())));
                        subConstant2 = Operation.sum(constant3, Operation.negate(Operation.quotient(Operation.product(termY3.getCoefficient(), constant1), pivot.getCoefficient().clone())));
                    } else if (equation == 2) {
                        subX1 = Operation.sum(termX1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY1.getCoefficient(), termX2.getCoefficient()), pivot.getCoefficient().clone())));
                        subY1 = Operation.sum(termZ1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY1.getCoefficient(), termZ2.getCoefficient()), pivot.getCoefficient().clone())));
                        subX2 = Operation.sum(termX3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY3.getCoefficient(), termX2.getCoefficient()), pivot.getCoefficient().clone())));
                        subY2 = Operation.sum(termZ3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY3.getCoefficient(), termZ2.getCoefficient()), pivot.getCoefficient().clone())));
                        subConstant1 = Operation.sum(constant1, Operation.negate(Operation.quotient(Operation.product(termY1.getCoefficient(), constant2), pivot.getCoefficient().clone())));
                        subConstant2 = Operation.sum(constant3, Operation.negate(Operation.quotient(Operation.product(termY3.getCoefficient(), constant2), pivot.getCoefficient().clone())));
                    } else {
                        subX1 = Operation.sum(termX1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY1.getCoefficient(), termX3.getCoefficient()), pivot.getCoefficient().clone())));
                        subY1 = Operation.sum(termZ1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY1.getCoefficient(), termZ3.getCoefficient()), pivot.getCoefficient().clone())));
                        subX2 = Operation.sum(termX2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY2.getCoefficient(), termX3.getCoefficient()), pivot.getCoefficient().clone())));
                        subY2 = Operation.sum(termZ2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termY2.getCoefficient(), termZ3.getCoefficient()), pivot.getCoefficient().clone())));
                        subConstant1 = Operation.sum(constant1, Operation.negate(Operation.quotient(Operation.product(termY1.getCoefficient(), constant3), pivot.getCoefficient().clone())));
                        subConstant2 = Operation.sum(constant2, Operation.negate(Operation.quotient(Operation.product(termY2.getCoefficient(), constant3), pivot.getCoefficient().clone())));
                    }
                } else {
                    // Pivot z: the inner unknowns are the real x and y.
                    subSolver.setSolverNames(solver.getXName(), solver.getYName(), null);

                    if (equation == 1) {
                        subX1 = Operation.sum(termX2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ2.getCoefficient(), termX1.getCoefficient()), pivot.getCoefficient().clone())));
                        subY1 = Operation.sum(termY2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ2.getCoefficient(), termY1.getCoefficient()), pivot.getCoefficient().clone())));
                        subX2 = Operation.sum(termX3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ3.getCoefficient(), termX1.getCoefficient()), pivot.getCoefficient().clone())));
                        subY2 = Operation.sum(termY3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ3.getCoefficient(), termY1.getCoefficient()), pivot.getCoefficient().clone())));
                        subConstant1 = Operation.sum(constant2, Operation.negate(Operation.quotient(Operation.product(termZ2.getCoefficient(), constant1), pivot.getCoefficient().clone())));
                        subConstant2 = Operation.sum(constant3, Operation.negate(Operation.quotient(Operation.product(termZ3.getCoefficient(), constant1), pivot.getCoefficient().clone())));
                    } else if (equation == 2) {
                        subX1 = Operation.sum(termX1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ1.getCoefficient(), termX2.getCoefficient()), pivot.getCoefficient().clone())));
                        subY1 = Operation.sum(termY1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ1.getCoefficient(), termY2.getCoefficient()), pivot.getCoefficient().clone())));
                        subX2 = Operation.sum(termX3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ3.getCoefficient(), termX2.getCoefficient()), pivot.getCoefficient().clone())));
                        subY2 = Operation.sum(termY3.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ3.getCoefficient(), termY2.getCoefficient()), pivot.getCoefficient().clone())));
                        subConstant1 = Operation.sum(constant1, Operation.negate(Operation.quotient(Operation.product(termZ1.getCoefficient(), constant2), pivot.getCoefficient().clone())));
                        subConstant2 = Operation.sum(constant3, Operation.negate(Operation.quotient(Operation.product(termZ3.getCoefficient(), constant2), pivot.getCoefficient().clone())));
                    } else {
                        subX1 = Operation.sum(termX1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ1.getCoefficient(), termX3.getCoefficient()), pivot.getCoefficient().clone())));
                        subY1 = Operation.sum(termY1.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ1.getCoefficient(), termY3.getCoefficient()), pivot.getCoefficient().clone())));
                        subX2 = Operation.sum(termX2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ2.getCoefficient(), termX3.getCoefficient()), pivot.getCoefficient().clone())));
                        subY2 = Operation.sum(termY2.getCoefficient(),
                                Operation.negate(Operation.quotient(Operation.product(termZ2.getCoefficient(), termY3.getCoefficient()), pivot.getCoefficient().clone())));
                        subConstant1 = Operation.sum(constant1, Operation.negate(Operation.quotient(Operation.product(termZ1.getCoefficient(), constant3), pivot.getCoefficient().clone())));
                        subConstant2 = Operation.sum(constant2, Operation.negate(Operation.quotient(Operation.product(termZ2.getCoefficient(), constant3), pivot.getCoefficient().clone())));
                    }
                }

                // Written through setExpression, so the inner solver neither validates nor reports
                // these; it has no equation sides, so its buildSolutions takes the coefficient
                // path.
                subSolver.setExpression(EquationField.CoefficientX1.ordinal(), subX1);
                subSolver.setExpression(EquationField.CoefficientY1.ordinal(), subY1);
                subSolver.setExpression(EquationField.CoefficientX2.ordinal(), subX2);
                subSolver.setExpression(EquationField.CoefficientY2.ordinal(), subY2);
                subSolver.setExpression(EquationField.Constant1.ordinal(), subConstant1);
                subSolver.setExpression(EquationField.Constant2.ordinal(), subConstant2);

                //wyznacz wybraną niewiadomą z jej równania
                Expression pivotValue = Operation.sum(constantByIndex((short) equation), Operation.negate(remaining));

                // pivotValue is the pivot equation's constant minus its other terms, so pivot
                // coefficient times pivot equals pivotValue. The division line is shown unless a
                // single-unknown branch found a coefficient of exactly 1.
                if (!pivotIsOne) {
                    if (equation == 1) {
                        solution.addStep(new Step(solver.threeEquations(
                                solver.applyOperation(pivot.getTerm(), pivotValue, pivot.getCoefficient(), Operation.Operator.Division).toStrings(),
                                solver.equation(expression2.format(), constant2.format()),
                                solver.equation(expression3.format(), constant3.format()))));
                    } else if (equation == 2) {
                        solution.addStep(new Step(solver.threeEquations(
                                solver.equation(expression1.format(), constant1.format()),
                                solver.applyOperation(pivot.getTerm(), pivotValue, pivot.getCoefficient(), Operation.Operator.Division).toStrings(),
                                solver.equation(expression3.format(), constant3.format()))));
                    } else {
                        solution.addStep(new Step(solver.threeEquations(
                                solver.equation(expression1.format(), constant1.format()),
                                solver.equation(expression2.format(), constant2.format()),
                                solver.applyOperation(pivot.getTerm(), pivotValue, pivot.getCoefficient(), Operation.Operator.Division).toStrings())));
                    }
                }

                // Tested on the pivot's value rather than on pivotIsOne, so a general-branch pivot
                // of 1 adds no quotient line. Example: pivot 2 in 2x + y + z = 9 gives x = (9 − y
                // − z)/2 before simplify.
                if (!MathUtil.isEqual(pivot.getValue(), 1.0)) {
                    Operation division = new Operation(pivotValue, Operation.Operator.Division);
                    division.addOperand(pivot.getCoefficient().clone());
                    division.simplify();

                    if (equation == 1) {
                        solution.addStep(new Step(solver.threeEquations(
                                solver.equation(pivot.getVariableName(), division.format()),
                                solver.equation(expression2.format(), constant2.format()),
                                solver.equation(expression3.format(), constant3.format()))));
                    } else if (equation == 2) {
                        solution.addStep(new Step(solver.threeEquations(
                                solver.equation(expression1.format(), constant1.format()),
                                solver.equation(pivot.getVariableName(), division.format()),
                                solver.equation(expression3.format(), constant3.format()))));
                    } else {
                        solution.addStep(new Step(solver.threeEquations(
                                solver.equation(expression1.format(), constant1.format()),
                                solver.equation(expression2.format(), constant2.format()),
                                solver.equation(pivot.getVariableName(), division.format()))));
                    }

                    // From here pivotValue is the pivot unknown expressed alone, which is what
                    // gets substituted.
                    pivotValue = division;
                }

                //podstaw do pozostałych równań
                if (equation == 1) {
                    // The first entry of the pivot's name array is the symbol replaced. Each pair
                    // is shown once as substituted and again after simplify.
                    Expression substituted1 = expression2.substitute(pivot.getVariableName()[0], pivotValue);
                    Expression substituted2 = expression3.substitute(pivot.getVariableName()[0], pivotValue);
                    solution.addStep(new Step(solver.twoEquations(
                            solver.equation(substituted1.format(), constant2.format()),
                            solver.equation(substituted2.format(), constant3.format()))));
                    substituted1.simplify();
                    substituted2.simplify();
                    solution.addStep(new Step(solver.twoEquations(
                            solver.equation(substituted1.format(), constant2.format()),
                            solver.equation(substituted2.format(), constant3.format()))));
                } else if (equation == 2) {
                    Expression substituted1 = expression1.substitute(pivot.getVariableName()[0], pivotValue);
                    Expression substituted2 = expression3.substitute(pivot.getVariableName()[0], pivotValue);
                    solution.addStep(new Step(solver.twoEquations(
                            solver.equation(substituted1.format(), constant1.format()),
                            solver.equation(substituted2.format(), constant3.format()))));
                    substituted1.simplify();
                    substituted2.simplify();
                    solution.addStep(new Step(solver.twoEquations(
                            solver.equation(substituted1.format(), constant1.format()),
                            solver.equation(substituted2.format(), constant3.format()))));
                } else {
                    Expression substituted1 = expression1.substitute(pivot.getVariableName()[0], pivotValue);
                    Expression substituted2 = expression2.substitute(pivot.getVariableName()[0], pivotValue);
                    solution.addStep(new Step(solver.twoEquations(
                            solver.equation(substituted1.format(), constant1.format()),
                            solver.equation(substituted2.format(), constant2.format()))));
                    substituted1.simplify();
                    substituted2.simplify();
                    solution.addStep(new Step(solver.twoEquations(
                            solver.equation(substituted1.format(), constant1.format()),
                            solver.equation(substituted2.format(), constant2.format()))));
                }

                //rozwiąż układ z dwiema niewiadomymi i dołącz jego kroki
                subSolver.buildSolutions();
                // The inner solver's own results are not read back: this solver's resultX, resultY
                // and resultZ already hold the answers from solveDeterminants3, and the inner
                // steps are only shown.
                Solution subSolution;

                // With all four inner coefficients nonzero the opposite-coefficient steps are
                // used, otherwise the substitution steps.
                if (!MathUtil.isEqual(subSolver.getCoefficientX1().getValue(), 0.0) && !MathUtil.isEqual(subSolver.getCoefficientX2().getValue(), 0.0)
                        && !MathUtil.isEqual(subSolver.getCoefficientY1().getValue(), 0.0) && !MathUtil.isEqual(subSolver.getCoefficientY2().getValue(), 0.0)) {
                    subSolution = subSolver.getSolution(Method.ByOpposite.code());
                } else {
                    subSolution = subSolver.getSolution(Method.BySubstitution.code());
                }

                // Only an inner solution with at least one step is merged into the Mixed steps
                // through insertSolution.
                if (subSolution != null && subSolution.getStepCount() > 0) {
                    insertSolution(method, subSolution, 0, true);
                }

                // Back substitution: the other two results replace their symbols in the pivot's
                // expression. Example: x = 6 − y − z with y = 2 and z = 3 gives x = 6 − 2 − 3,
                // then x = 1 from resultX.
                if (hasAllResults()) {
                    Expression substituted = pivot.isX() ? pivotValue.substitute(termY1.getSymbol(), resultY).substitute(termZ1.getSymbol(), resultZ)
                            : pivot.isY() ? pivotValue.substitute(termX1.getSymbol(), resultX).substitute(termZ1.getSymbol(), resultZ)
                            : pivotValue.substitute(termX1.getSymbol(), resultX).substitute(termY1.getSymbol(), resultY);

                    // When remaining is zero the pivot's value is already a plain number, so the
                    // substituted line is left out and only the final value follows.
                    if (!MathUtil.isEqual(remaining.getValue(), 0.0)) {
                        solution.addStep(new Step(solver.equation(pivot.getVariableName(), substituted.format())));
                    }

                    // The final value shown comes from the result field of the pivot's unknown, as
                    // set by solveDeterminants3.
                    solution.addStep(new Step(solver.equation(pivot.getVariableName(), (pivot.isX() ? resultX : pivot.isY() ? resultY : resultZ).format())));
                }
            }

            // With no stored results the verdict follows the determinants from solveDeterminants3:
            // Wx, Wy and Wz all zero mean infinitely many solutions, otherwise none.
            if (!hasAllResults()) {
                if (MathUtil.isEqual(determinantX.getValue(), 0.0) && MathUtil.isEqual(determinantY.getValue(), 0.0) && MathUtil.isEqual(determinantZ.getValue(), 0.0)) {
                    solution.addStep(new Step(new String[]{Messages.translate("Nieskończenie wiele rozwiązań")}, 0, 1));
                } else {
                    solution.addStep(new Step(new String[]{Messages.translate("Brak rozwiązań")}, 0, 1));
                }
            }

            finishSolution(method);
        }
    }

    /**
     * Wylicza wyznaczniki i rozwiązanie układu z dwiema niewiadomymi.
     */
    public void solveDeterminants2()
    {
        // Example: x + y = 3 and x − y = 1 give Wx = 3·(−1) − 1·1 = −4, Wy = 1·1 − 1·3 = −2 and W
        // = (−1)·1 − 1·1 = −2, so x = 2 and y = 1 are stored.
        if (isComplete()) {
            //constant1 * coefficientY2 - constant2 * coefficientY1
            determinantX = Operation.sum(
                    Operation.product(constant1, coefficientY2),
                    Operation.negate(Operation.product(constant2, coefficientY1))
            );

            //coefficientX1 * constant2 - coefficientX2 * constant1
            determinantY = Operation.sum(
                    Operation.product(coefficientX1, constant2),
                    Operation.negate(Operation.product(coefficientX2, constant1))
            );

            //coefficientY2 * coefficientX1 - coefficientX2 * coefficientY1
            determinantMain = Operation.sum(
                    Operation.product(coefficientY2, coefficientX1),
                    Operation.negate(Operation.product(coefficientX2, coefficientY1))
            );

            // A zero main determinant clears both results, which every step builder and
            // buildResultPanel read as no unique solution before judging by Wx and Wy.
            if (MathUtil.isEqual(determinantMain.getValue(), 0.0)) {
                resultX = null;
                resultY = null;
            } else {
                // The quotient is built from clones of the determinants and then simplified;
                // determinantX and determinantMain are also shown on their own by
                // solveByDeterminants2.
                resultX = new Operation(determinantX.clone(), Operation.Operator.Division);
                ((Operation) resultX).addOperand(determinantMain.clone());
                resultX.simplify();

                resultY = new Operation(determinantY.clone(), Operation.Operator.Division);
                ((Operation) resultY).addOperand(determinantMain.clone());
                resultY.simplify();
            }
        }
    }

    /**
     * Rozwiązuje układ równań z dwiema niewiadomymi metodą podstawienia i zapisuje kolejne kroki.
     */
    public void solveBySubstitutionFull()
    {
        // Shows the system, picks the unknown that is simplest to express, substitutes it into the
        // other equation and lists the result lines. resultX, resultY and the determinants come
        // from solveDeterminants2.
        if (isComplete()) {
            int method = Method.BySubstitution.code();
            startSolution(method);
            Solution solution = getSolution(method);

            //przedstaw równanie do postaci podstawowej
            Term termX1 = new Term();
            Term termY1 = new Term();
            Term termX2 = new Term();
            Term termY2 = new Term();

            fillTerms(termX1, termY1, termX2, termY2);

            // Left sides built from the filled terms; the first step shows the system as entered.
            Expression expression1 = Operation.sum(termX1.getTerm(), termY1.getTerm());
            Expression expression2 = Operation.sum(termX2.getTerm(), termY2.getTerm());

            //umieść w jednym wierszu
            solution.addStep(new Step(solver.twoEquations(
                    solver.equation(expression1.format(), constant1.format()),
                    solver.equation(expression2.format(), constant2.format())))
            );

            // Stays true unless one unknown has zero coefficients in both equations; then pivot
            // stays null and only the verdict at the end is written.
            boolean equalRatios = true;
            Term pivot = null;

            //wybierz niewiadomą, którą najprościej wyznaczyć
            if ((MathUtil.isEqual(termX1.getValue(), 0.0) && MathUtil.isEqual(termX2.getValue(), 0.0)) ||
                    (MathUtil.isEqual(termY1.getValue(), 0.0) && MathUtil.isEqual(termY2.getValue(), 0.0))) {
                equalRatios = false;
            } else if (MathUtil.isEqual(termX1.getValue(), 0.0)) {
                // An equation missing one unknown is solved for the other straight away: x1 = 0
                // means the first equation holds only y. After these come coefficients 1, −1,
                // integers and simple coefficients, first equation before second and x before y.
                pivot = termY1;
            } else if (MathUtil.isEqual(termY1.getValue(), 0.0)) {
                pivot = termX1;
            } else if (MathUtil.isEqual(termX2.getValue(), 0.0)) {
                pivot = termY2;
            } else if (MathUtil.isEqual(termY2.getValue(), 0.0)) {
                pivot = termX2;
            } else if (MathUtil.isEqual(termX1.getValue(), 1.0)) {
                pivot = termX1;
            } else if (MathUtil.isEqual(termY1.getValue(), 1.0)) {
                pivot = termY1;
            } else if (MathUtil.isEqual(termX2.getValue(), 1.0)) {
                pivot = termX2;
            } else if (MathUtil.isEqual(termY2.getValue(), 1.0)) {
                pivot = termY2;
            } else if (MathUtil.isEqual(termX1.getValue(), -1.0)) {
                pivot = termX1;
            } else if (MathUtil.isEqual(termY1.getValue(), -1.0)) {
                pivot = termY1;
            } else if (MathUtil.isEqual(termX2.getValue(), -1.0)) {
                pivot = termX2;
            } else if (MathUtil.isEqual(termY2.getValue(), -1.0)) {
                pivot = termY2;
            } else if (MathUtil.isInteger(termX1.getValue()) || MathUtil.isInteger(termY1.getValue())) {
                // Both integers: the one with the smaller absolute value is expressed, x on a tie.
                // Only one integer: that one is taken. Example: 2x + 3y gives x, while 2.5x + 3y
                // gives y.
                if ((MathUtil.isInteger(termX1.getValue()) && MathUtil.isInteger(termY1.getValue())) ?
                        Math.abs(termX1.getValue()) > Math.abs(termY1.getValue()) :
                        MathUtil.isInteger(termY1.getValue())) {
                    pivot = termY1;
                } else {
                    pivot = termX1;
                }
            } else if (MathUtil.isInteger(termX2.getValue()) || MathUtil.isInteger(termY2.getValue())) {
                if ((MathUtil.isInteger(termX2.getValue()) && MathUtil.isInteger(termY2.getValue())) ?
                        Math.abs(termX2.getValue()) > Math.abs(termY2.getValue()) :
                        MathUtil.isInteger(termY2.getValue())) {
                    pivot = termY2;
                } else {
                    pivot = termX2;
                }
            } else if (Operation.isSimple(coefficientX1)) {
                // No integer coefficient in either equation: Operation.isSimple picks the first
                // simple one, and x1 is the fallback.
                pivot = termX1;
            } else if (Operation.isSimple(coefficientY1)) {
                pivot = termY1;
            } else if (Operation.isSimple(coefficientX2)) {
                pivot = termX2;
            } else if (Operation.isSimple(coefficientY2)) {
                pivot = termY2;
            } else {
                pivot = termX1;
            }

            //drugi wyraz równania z wybraną niewiadomą oraz wyrazy drugiego równania
            Term pivotOther = null, sameVariable = null, otherVariable = null;
            // ratioLeft is true when the pivot sits in equation 1; it decides which constant
            // belongs to the pivot's equation and which row of the two-row display changes.
            boolean ratioLeft = true;

            // pivotOther is the other term of the pivot's equation; sameVariable and otherVariable
            // are the terms of the other equation for the pivot's unknown and for the other
            // unknown.
            if (pivot == termX1) {
                pivotOther = termY1;
                sameVariable = termX2;
                otherVariable = termY2;
            } else if (pivot == termY1) {
                pivotOther = termX1;
                sameVariable = termY2;
                otherVariable = termX2;
            } else if (pivot == termX2) {
                pivotOther = termY2;
                sameVariable = termX1;
                otherVariable = termY1;
                ratioLeft = false;
            } else if (pivot == termY2) {
                pivotOther = termX2;
                sameVariable = termY1;
                otherVariable = termX1;
                ratioLeft = false;
            }

            Expression value = null;

            // value is the constant of the pivot's equation and value2 that of the other equation.
            if (ratioLeft) {
                value = constant1;
            } else {
                value = constant2;
            }

            Expression value2 = null;

            if (ratioLeft) {
                value2 = constant2;
            } else {
                value2 = constant1;
            }

            if (equalRatios) {
                //wyznacz niewiadomą z wybranego równania
                Expression expressed = Operation.sum(value, Operation.negate(pivotOther.getTerm()));
                // expressed = constant − other term, so pivot coefficient times pivot equals
                // expressed. onlyPivot holds when the equations share no unknown, as in 2x = 4 and
                // 3y = 9: both are divided at once and nothing is substituted.
                boolean onlyPivot = MathUtil.isEqual(sameVariable.getValue(), 0.0) && MathUtil.isEqual(pivotOther.getValue(), 0.0);

                if (!onlyPivot) {
                    if (ratioLeft) {
                        solution.addStep(new Step(solver.twoEquations(
                                solver.applyOperation(pivot.getTerm(), expressed, pivot.getCoefficient(), Operation.Operator.Division).toStrings(),
                                solver.equation(expression2.format(), constant2.format()))));
                    } else {
                        solution.addStep(new Step(solver.twoEquations(
                                solver.equation(expression1.format(), constant1.format()),
                                solver.applyOperation(pivot.getTerm(), expressed, pivot.getCoefficient(), Operation.Operator.Division).toStrings())));
                    }
                } else if (ratioLeft) {
                    // Both equations are shown divided, the pivot's by its coefficient and the
                    // other by otherVariable's coefficient.
                    solution.addStep(new Step(solver.twoEquations(
                            solver.applyOperation(pivot.getTerm(), expressed, pivot.getCoefficient(), Operation.Operator.Division).toStrings(),
                            solver.applyOperation(otherVariable.getTerm(), value2, otherVariable.getCoefficient(), Operation.Operator.Division).toStrings())));
                } else {
                    solution.addStep(new Step(solver.twoEquations(
                            solver.applyOperation(pivot.getTerm(), expressed, pivot.getCoefficient(), Operation.Operator.Division).toStrings(),
                            solver.applyOperation(otherVariable.getTerm(), value2, otherVariable.getCoefficient(), Operation.Operator.Division).toStrings())));
                }

                // A coefficient of 1 needs no division; otherwise the simplified quotient replaces
                // expressed and the pivot is shown alone on its side.
                if (!MathUtil.isEqual(pivot.getValue(), 1.0)) {
                    Operation division = new Operation(expressed, Operation.Operator.Division);
                    division.addOperand(pivot.getCoefficient().clone());
                    division.simplify();

                    if (ratioLeft) {
                        solution.addStep(new Step(solver.twoEquations(
                                solver.equation(pivot.getVariableName(), division.format()),
                                solver.equation(expression2.format(), constant2.format()))));
                    } else {
                        solution.addStep(new Step(solver.twoEquations(
                                solver.equation(expression1.format(), constant1.format()),
                                solver.equation(pivot.getVariableName(), division.format()))));
                    }

                    expressed = division;
                }

                // Example: x + 2y = 5 gives x = 5 − 2y, and 3x + 4y = 11 becomes 3(5 − 2y) + 4y =
                // 11.
                if (!onlyPivot) {
                    //podstaw wyznaczoną niewiadomą do drugiego równania
                    Operation substituted;

                    // The bracketed product takes the pivot's place: an x pivot goes first and a y
                    // pivot after the x term, so the equation keeps its x-then-y order.
                    if (pivot.isX()) {
                        Operation scaled = new Operation(sameVariable.getCoefficient().clone(), Operation.Operator.Multiplication);
                        scaled.addOperand(expressed.clone());
                        scaled.enableBrackets();
                        substituted = new Operation(scaled, Operation.Operator.Addition);
                        substituted.addOperand(otherVariable.getTerm().clone());
                    } else {
                        Operation scaled = new Operation(sameVariable.getCoefficient().clone(), Operation.Operator.Multiplication);
                        scaled.addOperand(expressed.clone());
                        scaled.enableBrackets();
                        substituted = new Operation(otherVariable.getTerm().clone(), Operation.Operator.Addition);
                        substituted.addOperand(scaled);
                    }

                    solution.addStep(new Step(solver.equation(substituted.format(), value2.format())));
                    // The raw substituted form is shown first, then the simplified one; both keep
                    // value2 as the right side.
                    substituted.simplify();
                    solution.addStep(new Step(solver.equation(substituted.format(), value2.format())));

                    if (hasAllResults()) {
                        // The reduced equation is derived rather than read from the simplified
                        // form: otherVariable's coefficient minus sameVariable's times
                        // pivotOther's over the pivot's, and value2 minus sameVariable's times
                        // value over the pivot's. In the example above this gives 4 − 3·2/1 = −2
                        // and 11 − 3·5/1 = −4, so −2y = −4.
                        Operation fractionCoefficient = new Operation(Operation.negate(Operation.product(sameVariable.getCoefficient(), pivotOther.getCoefficient())),
                                Operation.Operator.Division);
                        fractionCoefficient.addOperand(pivot.getCoefficient().clone());
                        fractionCoefficient.simplify();
                        Expression otherCoefficient = Operation.sum(otherVariable.getCoefficient(), fractionCoefficient);
                        Operation fractionConstant = new Operation(Operation.negate(Operation.product(sameVariable.getCoefficient(), value)), Operation.Operator.Division);
                        fractionConstant.addOperand(pivot.getCoefficient().clone());
                        fractionConstant.simplify();
                        Expression otherConstant = Operation.sum(value2, fractionConstant);
                        Operation otherTerm = new Operation(otherCoefficient);
                        otherTerm.addOperand(otherVariable.getVariable());

                        // A coefficient of 1 needs no division line.
                        if (!MathUtil.isEqual(otherCoefficient.getValue(), 1.0)) {
                            solution.addStep(new Step(solver.applyOperation(otherTerm, otherConstant, otherCoefficient, Operation.Operator.Division).toStrings()));
                        }

                        // The value shown is the stored result from solveDeterminants2, not a
                        // division of otherConstant.
                        solution.addStep(new Step(solver.equation(otherVariable.getVariableName(), (otherVariable.isX() ? resultX : resultY).format())));
                        // Back substitution into the pivot's expression; in the example this gives
                        // x = 5 − 2·2, then x = 1 from resultX.
                        Expression pivotResult = expressed.substitute(pivotOther.getSymbol(), otherVariable.isX() ? resultX : resultY);

                        // With no other term in the pivot's equation the expression is already a
                        // number, so the substituted line is left out.
                        if (!MathUtil.isEqual(pivotOther.getValue(), 0.0)) {
                            solution.addStep(new Step(solver.equation(pivot.getVariableName(), pivotResult.format())));
                        }

                        solution.addStep(new Step(solver.equation(pivot.getVariableName(), (pivot.isX() ? resultX : resultY).format())));
                    }
                } else if (hasAllResults()) {
                    // In the onlyPivot case the pivot's line is already shown divided, so only the
                    // other unknown's value is added.
                    solution.addStep(new Step(solver.equation(otherVariable.getVariableName(), (otherVariable.isX() ? resultX : resultY).format())));
                }
            }

            //wskaż, że rozwiązań nie ma lub jest ich nieskończenie wiele
            if (!hasAllResults()) {
                // No unique solution: Wx and Wy both zero mean infinitely many solutions,
                // otherwise none; both come from solveDeterminants2.
                if (MathUtil.isEqual(determinantX.getValue(), 0.0) && MathUtil.isEqual(determinantY.getValue(), 0.0)) {
                    solution.addStep(new Step(new String[]{Messages.translate("Nieskończenie wiele rozwiązań")}, 0, 1));
                } else {
                    solution.addStep(new Step(new String[]{Messages.translate("Brak rozwiązań")}, 0, 1));
                }
            }

            finishSolution(method);
        }
    }

    /**
     * Rozwiązuje metodą przeciwnych współczynników i zapisuje kolejne kroki rozwiązania.
     */
    public void solveByOpposite()
    {
        // Chooses the unknown to eliminate and a factor for each equation, shows the scaled
        // equations and their sum, then gives the remaining unknown and, unless skipCheck is set,
        // checks it in the first equation. The values shown are resultX and resultY, and the
        // verdicts use determinantX and determinantY. All of these are set by
        // solveDeterminants2, which must run first.
        if (isComplete()) {
            int method = Method.ByOpposite.code();
            startSolution(method);
            Solution solution = getSolution(method);

            //przedstaw równanie do postaci podstawowej
            Term termX1 = new Term();
            Term termY1 = new Term();
            Term termX2 = new Term();
            Term termY2 = new Term();

            fillTerms(termX1, termY1, termX2, termY2);

            //factor1 mnoży pierwsze równanie, factor2 drugie
            boolean degenerate = false;
            // factor1 and factor2 multiply equations 1 and 2, and null means that equation is not
            // multiplied; eliminateX says which unknown cancels in the sum.
            boolean eliminateX = true;
            Expression factor1 = null, factor2 = null;

            // An unknown with two zero coefficients cannot be eliminated; the steps stop after the
            // system and the verdict decides.
            if ((MathUtil.isEqual(termX1.getValue(), 0.0) && MathUtil.isEqual(termX2.getValue(), 0.0)) ||
                    (MathUtil.isEqual(termY1.getValue(), 0.0) && MathUtil.isEqual(termY2.getValue(), 0.0))) {
                degenerate = true;
                eliminateX = true;
            } else if (MathUtil.isEqual(termX1.getValue(), -termX2.getValue())) {
                // Coefficients already opposite, as in 2x + y = 5 and −2x + 3y = 7: the sum
                // cancels x with no factor.
                eliminateX = true;
            } else if (MathUtil.isEqual(termY1.getValue(), -termY2.getValue())) {
                eliminateX = false;
            } else if (MathUtil.isEqual(termX1.getValue(), termX2.getValue())) {
                // Equal coefficients: one equation is negated, the second when its other
                // coefficient is the smaller. Example: x + 3y = 7 and x + y = 3 multiply the
                // second by −1, and the sum is 2y = 4.
                if (MathUtil.isGreater(termY1.getValue(), termY2.getValue())) {
                    factor2 = new Constant(-1L);
                } else {
                    factor1 = new Constant(-1L);
                }
                eliminateX = true;
            } else if (MathUtil.isEqual(termY1.getValue(), termY2.getValue())) {
                // Mirror case for equal y coefficients, comparing the x coefficients.
                if (MathUtil.isGreater(termX1.getValue(), termX2.getValue())) {
                    factor2 = new Constant(-1L);
                } else {
                    factor1 = new Constant(-1L);
                }
                eliminateX = false;
            } else if ((MathUtil.isInteger(termX1.getValue() / termX2.getValue()) && !MathUtil.isEqual(termX1.getValue() / termX2.getValue(), 0.0)) ||
                    (MathUtil.isInteger(termX2.getValue() / termX1.getValue()) && !MathUtil.isEqual(termX2.getValue() / termX1.getValue(), 0.0)) ||
                    (MathUtil.isInteger(termY1.getValue() / termY2.getValue()) && !MathUtil.isEqual(termY1.getValue() / termY2.getValue(), 0.0)) ||
                    (MathUtil.isInteger(termY2.getValue() / termY1.getValue()) && !MathUtil.isEqual(termY2.getValue() / termY1.getValue(), 0.0))) {
                //jeden współczynnik jest całkowitą wielokrotnością drugiego
                double div = termX1.getValue() / termX2.getValue();
                // multiplyFirst marks that equation 1 has the smaller coefficient and so gets the
                // factor. Example: 2x + 3y = 8 and 4x + 5y = 14: 2/4 is not an integer but 4/2 = 2
                // is, so div becomes 2 and multiplyFirst is true.
                boolean multiplyFirst;

                if (MathUtil.isInteger(div) && !MathUtil.isEqual(div, 0.0)) {
                    multiplyFirst = false;
                } else {
                    div = termX2.getValue() / termX1.getValue();
                    multiplyFirst = true;
                }

                // div2 plays the same role for y; the ratio that is smaller in absolute value
                // wins, x on a tie, provided it is a nonzero integer.
                double div2 = termY1.getValue() / termY2.getValue();

                if (MathUtil.isInteger(div2) && !MathUtil.isEqual(div2, 0.0)) {
                    if (!(Math.abs(div) > Math.abs(div2)) && MathUtil.isInteger(div) && !MathUtil.isEqual(div, 0.0)) {
                        div2 = div;
                        eliminateX = true;
                    } else {
                        multiplyFirst = false;
                        eliminateX = false;
                    }
                } else {
                    div2 = termY2.getValue() / termY1.getValue();

                    // && binds tighter than ||: x is kept when the y ratio fails as a multiple, or
                    // when the x ratio is a valid multiple no larger than it. In the example 3/5
                    // and 5/3 are not integers, so div2 takes div = 2 and x is eliminated.
                    if (!MathUtil.isInteger(div2) || MathUtil.isEqual(div2, 0.0) || !(Math.abs(div) > Math.abs(div2)) && MathUtil.isInteger(div) && !MathUtil.isEqual(div, 0.0)) {
                        div2 = div;
                        eliminateX = true;
                    } else {
                        multiplyFirst = true;
                        eliminateX = false;
                    }
                }

                // The factor is minus the rounded ratio, put on the equation with the smaller
                // coefficient. Example: factor1 = −2 turns 2x + 3y = 8 into −4x − 6y = −16, and
                // the sum with 4x + 5y = 14 is −y = −2.
                if (multiplyFirst) {
                    factor1 = new Constant(-Math.round(div2));
                } else {
                    factor2 = new Constant(-Math.round(div2));
                }
            } else if ((!MathUtil.isInteger(termX1.getValue()) || !MathUtil.isInteger(termX2.getValue()) || MathUtil.isEqual(termX1.getValue(), 0.0) || MathUtil.isEqual(termX2.getValue(), 0.0)) &&
                    (!MathUtil.isInteger(termY1.getValue()) || !MathUtil.isInteger(termY2.getValue()) || MathUtil.isEqual(termY1.getValue(), 0.0) || MathUtil.isEqual(termY2.getValue(), 0.0))) {
                // Reached when neither unknown has two nonzero integer coefficients; two fractions
                // are brought to a common multiple. Example: x coefficients 1/2 and 1/3 give
                // numerator lcm and gcd 1, first = second = 1, denominator lcm 6, multiplier1 =
                // 1·6/3 = 2 and multiplier2 = 1·6/2 = 3; equal signs make factor2 = −3, and 1/2·2
                // = 1 cancels 1/3·(−3) = −1.
                if (Operation.isFraction(termX1.getCoefficient()) && Operation.isFraction(termX2.getCoefficient()) &&
                        !MathUtil.isEqual(termX1.getValue(), 0.0) && !MathUtil.isEqual(termX2.getValue(), 0.0)) {
                    Expression fraction1 = Operation.asConstant(termX1.getCoefficient());
                    Expression fraction2 = Operation.asConstant(termX2.getCoefficient());

                    // When a coefficient cannot be read as a constant the method closes the
                    // solution at once; no step has been added yet, so the entry stays empty.
                    if (fraction1 == null || fraction2 == null) {
                        finishSolution(method);
                        return;
                    }

                    Constant left1 = (Constant) fraction1;
                    Constant left2 = (Constant) fraction2;
                    long lcm = MathUtil.lcm(left1.getFraction().getNumerator(), left2.getFraction().getNumerator());
                    long divisor = MathUtil.gcd(left1.getFraction().getNumerator(), left2.getFraction().getNumerator());
                    long first = Math.abs(lcm / left1.getFraction().getNumerator() * divisor);
                    long second = Math.abs(lcm / left2.getFraction().getNumerator() * divisor);
                    long denominatorLcm = MathUtil.lcm(left1.getFraction().getDenominator(), left2.getFraction().getDenominator());
                    long multiplier1 = first * Math.abs(denominatorLcm / left2.getFraction().getDenominator());
                    long multiplier2 = second * Math.abs(denominatorLcm / left1.getFraction().getDenominator());
                    factor1 = new Constant(multiplier1);

                    // Equal signs need a negative second factor to make the terms opposite;
                    // opposite signs already are.
                    if (Math.signum(termX1.getValue()) == Math.signum(termX2.getValue())) {
                        factor2 = new Constant(-multiplier2);
                    } else {
                        factor2 = new Constant(multiplier2);
                    }

                    eliminateX = true;
                } else if (Operation.isFraction(termY1.getCoefficient()) && Operation.isFraction(termY2.getCoefficient()) &&
                        !MathUtil.isEqual(termY1.getValue(), 0.0) && !MathUtil.isEqual(termY2.getValue(), 0.0)) {
                    // The same computation for fractional y coefficients, eliminating y.
                    Expression fraction1 = Operation.asConstant(termY1.getCoefficient());
                    Expression fraction2 = Operation.asConstant(termY2.getCoefficient());

                    if (fraction1 == null || fraction2 == null) {
                        finishSolution(method);
                        return;
                    }

                    Constant left1 = (Constant) fraction1;
                    Constant left2 = (Constant) fraction2;
                    long lcm = MathUtil.lcm(left1.getFraction().getNumerator(), left2.getFraction().getNumerator());
                    long divisor = MathUtil.gcd(left1.getFraction().getNumerator(), left2.getFraction().getNumerator());
                    long first = Math.abs(lcm / left1.getFraction().getNumerator() * divisor);
                    long second = Math.abs(lcm / left2.getFraction().getNumerator() * divisor);
                    long denominatorLcm = MathUtil.lcm(left1.getFraction().getDenominator(), left2.getFraction().getDenominator());
                    long multiplier1 = first * Math.abs(denominatorLcm / left2.getFraction().getDenominator());
                    long multiplier2 = second * Math.abs(denominatorLcm / left1.getFraction().getDenominator());
                    factor1 = new Constant(multiplier1);

                    if (Math.signum(termY1.getValue()) == Math.signum(termY2.getValue())) {
                        factor2 = new Constant(-multiplier2);
                    } else {
                        factor2 = new Constant(multiplier2);
                    }

                    eliminateX = false;
                } else if (!MathUtil.isEqual(termX1.getValue(), 0.0) && !MathUtil.isEqual(termX2.getValue(), 0.0)) {
                    // Cross-multiplication: the first equation is multiplied by x2 and the second
                    // by -x1, whatever the signs. Example: 0.5x and 1.5x give
                    // factors 1.5 and -0.5, turning the x terms into 0.75x and -0.75x.
                    factor1 = termX2.getCoefficient().clone();

                    if (Math.signum(termX1.getValue()) == Math.signum(termX2.getValue())) {
                        factor2 = Operation.negate(termX1.getCoefficient());
                    } else {
                        factor2 = Operation.negate(termX1.getCoefficient());
                    }

                    eliminateX = true;
                } else {
                    // Cross-multiplication on y, used when one x coefficient is zero: factor1 is
                    // y2 and factor2 is −y1.
                    factor1 = termY2.getCoefficient().clone();

                    if (Math.signum(termY1.getValue()) == Math.signum(termY2.getValue())) {
                        factor2 = Operation.negate(termY1.getCoefficient());
                    } else {
                        factor2 = Operation.negate(termY1.getCoefficient());
                    }

                    eliminateX = false;
                }
            } else {
                //całkowite współczynniki: sprowadź do wspólnej wielokrotności
                long swapCoef1, swapCoef11;

                // At least one unknown has two nonzero integer coefficients here. For each unknown
                // the lcm of its two coefficients gives the factor for each equation, and 0 marks
                // an unknown that cannot be used this way.
                if (MathUtil.isInteger(termX1.getValue()) && MathUtil.isInteger(termX2.getValue()) &&
                        !MathUtil.isEqual(termX1.getValue(), 0.0) && !MathUtil.isEqual(termX2.getValue(), 0.0)) {
                    // Example: 3x + 2y = 7 and 2x + 3y = 8: lcm(3, 2) = 6 gives 2 and 3 for x, and
                    // lcm(2, 3) = 6 gives 3 and 2 for y.
                    long x1Div = MathUtil.lcm(Math.round(termX1.getValue()), Math.round(termX2.getValue()));
                    swapCoef1 = Math.abs(x1Div / Math.round(termX1.getValue()));
                    swapCoef11 = Math.abs(x1Div / Math.round(termX2.getValue()));
                } else {
                    swapCoef11 = 0L;
                    swapCoef1 = 0L;
                }

                long swapCoef2, swapCoef21;

                if (MathUtil.isInteger(termY1.getValue()) && MathUtil.isInteger(termY2.getValue()) &&
                        !MathUtil.isEqual(termY1.getValue(), 0.0) && !MathUtil.isEqual(termY2.getValue(), 0.0)) {
                    long x2Div = MathUtil.lcm(Math.round(termY1.getValue()), Math.round(termY2.getValue()));
                    swapCoef2 = Math.abs(x2Div / Math.round(termY1.getValue()));
                    swapCoef21 = Math.abs(x2Div / Math.round(termY2.getValue()));
                } else {
                    swapCoef21 = 0L;
                    swapCoef2 = 0L;
                }

                // && binds tighter than ||: y is eliminated when x's larger factor exceeds y's and
                // y has factors, or when x has none. In the example 3 is not above 3, so x is
                // eliminated with factors 2 and −3: 6x + 4y = 14 and −6x − 9y = −24.
                if (Math.max(swapCoef1, swapCoef11) > Math.max(swapCoef2, swapCoef21) && swapCoef2 != 0L || swapCoef1 == 0L) {
                    factor1 = new Constant(swapCoef2);

                    if (Math.signum(termY1.getValue()) == Math.signum(termY2.getValue())) {
                        factor2 = new Constant(-swapCoef21);
                    } else {
                        factor2 = new Constant(swapCoef21);
                    }

                    eliminateX = false;
                } else {
                    factor1 = new Constant(swapCoef1);

                    if (Math.signum(termX1.getValue()) == Math.signum(termX2.getValue())) {
                        factor2 = new Constant(-swapCoef11);
                    } else {
                        factor2 = new Constant(swapCoef11);
                    }

                    eliminateX = true;
                }
            }

            // Left sides kept as expressions so they can be multiplied by the factors. The first
            // step passes true as its last argument only when no factor was chosen and the system
            // is not degenerate.
            Expression baseTermX1Y1 = Operation.sum(termX1.getTerm(), termY1.getTerm());
            Expression baseTermX2Y2 = Operation.sum(termX2.getTerm(), termY2.getTerm());

            //umieść w jednym wierszu
            solution.addStep(new Step(solver.twoEquationsSummed(
                    solver.equation(baseTermX1Y1.format(), constant1.format()),
                    solver.equation(baseTermX2Y2.format(), constant2.format()),
                    !degenerate && factor1 == null && factor2 == null)));

            if (!degenerate) {
                // structValue1 and structValue2 start as the constants and follow every
                // multiplication, so the summed constant matches the summed left sides.
                Expression structValue1 = constant1;
                Expression structValue2 = constant2;

                //wyrównaj współczynniki przy niewiadomej
                if (factor1 != null || factor2 != null) {
                    // The multiplication is shown first on the original equations, with null
                    // passed for an equation that is not scaled.
                    solution.addStep(new Step(solver.twoEquations(
                            solver.applyOperation(baseTermX1Y1, structValue1, factor1, Operation.Operator.Multiplication).toStrings(),
                            solver.applyOperation(baseTermX2Y2, constant2, factor2, Operation.Operator.Multiplication).toStrings())));

                    // Only the term of the unknown that survives is rescaled, because only its
                    // coefficient is summed below; the eliminated terms cancel by the choice of
                    // factors.
                    if (factor1 != null) {
                        baseTermX1Y1 = Operation.product(baseTermX1Y1, factor1);
                        structValue1 = Operation.product(structValue1, factor1);

                        if (eliminateX) {
                            termY1.setCoefficient(Operation.product(termY1.getCoefficient(), factor1));
                        } else {
                            termX1.setCoefficient(Operation.product(termX1.getCoefficient(), factor1));
                        }
                    }

                    if (factor2 != null) {
                        baseTermX2Y2 = Operation.product(baseTermX2Y2, factor2);
                        structValue2 = Operation.product(structValue2, factor2);

                        if (eliminateX) {
                            termY2.setCoefficient(Operation.product(termY2.getCoefficient(), factor2));
                        } else {
                            termX2.setCoefficient(Operation.product(termX2.getCoefficient(), factor2));
                        }
                    }

                    //zapisz równanie w jednym wierszu
                    solution.addStep(new Step(solver.twoEquationsSummed(
                            solver.equation(baseTermX1Y1.format(), structValue1.format()),
                            solver.equation(baseTermX2Y2.format(), structValue2.format()),
                            true)));
                }

                //zsumuj równania
                Expression finalStruct = Operation.sum(structValue1, structValue2);

                if (eliminateX) {
                    // In the integer example the y coefficients 4 and −9 sum to −5 and the
                    // constants 14 and −24 to −10, so −5y = −10.
                    Expression coefficientSum = Operation.sum(termY1.getCoefficient(), termY2.getCoefficient());
                    Term nonCommon = new Term(EquationField.CoefficientY1, coefficientSum, solver.getYName());

                    // A zero sum means the main determinant is zero: the line with a zero
                    // coefficient is shown without division and the verdict at the end decides.
                    if (MathUtil.isEqual(nonCommon.getValue(), 0.0)) {
                        solution.addStep(new Step(solver.equation(nonCommon.getTerm().format(), finalStruct.format())));
                    } else if (!MathUtil.isEqual(nonCommon.getValue(), 1.0)) {
                        solution.addStep(new Step(solver.applyOperation(nonCommon.getTerm(), finalStruct, nonCommon.getCoefficient(), Operation.Operator.Division).toStrings()));
                    }

                    //podstaw pozostałą niewiadomą
                    if (hasAllResults()) {
                        // The value shown is resultY from solveDeterminants2, not a division of
                        // finalStruct.
                        solution.addStep(new Step(solver.equation(solver.getYName(), resultY.format())));

                        if (!skipCheck) {
                            // The check uses the original first-equation coefficients: y is
                            // substituted, the line is shown, shown again only if simplify changed
                            // it, and then solved for x.
                            Term common = new Term(EquationField.CoefficientX1, coefficientX1, solver.getXName());
                            Term commonY = new Term(EquationField.CoefficientY1, coefficientY1, solver.getYName());
                            Expression result2 = Operation.sum(common.getTerm(), commonY.getTerm()).substitute(nonCommon.getSymbol(), resultY.clone());

                            Step check1 = new Step(solver.checkEquation(result2.format(), constant1));
                            solution.addStep(check1);

                            result2.simplify();

                            // Step.equals compares the simplified line with the raw one, so a line
                            // simplify did not change is not repeated.
                            if (!check1.equals(new Step(solver.checkEquation(result2.format(), constant1)))) {
                                solution.addStep(new Step(solver.checkEquation(result2.format(), constant1)));
                            }

                            // With an x coefficient of 1 the division line is left out and x
                            // follows directly.
                            if (!MathUtil.isEqual(common.getValue(), 1.0)) {
                                solution.addStep(new Step(solver.applyOperation(common.getTerm(),
                                        Operation.sum(constant1, Operation.product(commonY.getCoefficient(), Operation.negate(resultY))),
                                        common.getCoefficient(),
                                        Operation.Operator.Division).toStrings()));
                            }

                            solution.addStep(new Step(solver.equation(solver.getXName(), resultX.format())));
                        }
                    }
                } else {
                    // Mirror case when y was eliminated: x comes first and the check solves the
                    // first equation for y.
                    Expression coefficientSum = Operation.sum(termX1.getCoefficient(), termX2.getCoefficient());
                    Term nonCommon = new Term(EquationField.CoefficientX1, coefficientSum, solver.getXName());

                    if (MathUtil.isEqual(nonCommon.getValue(), 0.0)) {
                        solution.addStep(new Step(solver.equation(nonCommon.getTerm().format(), finalStruct.format())));
                    } else if (!MathUtil.isEqual(nonCommon.getValue(), 1.0)) {
                        solution.addStep(new Step(solver.applyOperation(nonCommon.getTerm(), finalStruct, nonCommon.getCoefficient(), Operation.Operator.Division).toStrings()));
                    }

                    //podstaw pozostałą niewiadomą
                    if (hasAllResults()) {
                        solution.addStep(new Step(solver.equation(solver.getXName(), resultX.format())));

                        if (!skipCheck) {
                            Term common = new Term(EquationField.CoefficientX1, coefficientX1, solver.getXName());
                            Term commonY = new Term(EquationField.CoefficientY1, coefficientY1, solver.getYName());
                            Expression result2 = Operation.sum(common.getTerm(), commonY.getTerm()).substitute(nonCommon.getSymbol(), resultX.clone());

                            Step check2 = new Step(solver.checkEquation(result2.format(), constant1));
                            solution.addStep(check2);

                            result2.simplify();

                            if (!check2.equals(new Step(solver.checkEquation(result2.format(), constant1)))) {
                                solution.addStep(new Step(solver.checkEquation(result2.format(), constant1)));
                            }

                            if (!MathUtil.isEqual(commonY.getValue(), 1.0)) {
                                solution.addStep(new Step(solver.applyOperation(commonY.getTerm(),
                                        Operation.sum(constant1, Operation.product(common.getCoefficient(), Operation.negate(resultX))),
                                        commonY.getCoefficient(),
                                        Operation.Operator.Division).toStrings()));
                            }

                            solution.addStep(new Step(solver.equation(solver.getYName(), resultY.format())));
                        }
                    }
                }
            }

            //zapisz nieskończenie wiele rozwiązań lub brak rozwiązań, jeżeli żadne rozwiązanie nie zostało zapisane
            if (hasAllResults() == false) {
                // No stored result: Wx and Wy both zero means infinitely many solutions, otherwise
                // there are none. Both come from solveDeterminants2.
                if (MathUtil.isEqual(determinantX.getValue(), 0.0) && MathUtil.isEqual(determinantY.getValue(), 0.0)) {
                    solution.addStep(new Step(new String[]{
                            Messages.translate("Nieskończenie wiele rozwiązań")}, 0, 1));
                } else {
                    solution.addStep(new Step(new String[]{
                            Messages.translate("Brak rozwiązań")
                    }, 0, 1));
                }
            }

            // Closes the slot opened at the start; the early returns above close it as well.
            finishSolution(method);
        }
    }

    /**
     * Rozwiązuje układ z trzema niewiadomymi metodą wyznaczników i zapisuje kolejne kroki rozwiązania.
     */
    public void solveByDeterminants()
    {
        // Display only: the determinants and results come from solveDeterminants3, which
        // buildSolutions calls first.
        if (isComplete()) {
            int method = Method.ByDeterminants.code();
            startSolution(method);
            Solution solution = getSolution(method);

            //przedstaw wyznaczniki w kolejnych wariantach uporządkowania
            Term termX1 = new Term(EquationField.CoefficientX1, coefficientX1, solver.getXName()),
                    termY1 = new Term(EquationField.CoefficientY1, coefficientY1, solver.getYName()),
                    termZ1 = new Term(EquationField.CoefficientZ1, coefficientZ1, solver.getZName()),

                    termX2 = new Term(EquationField.CoefficientX2, coefficientX2, solver.getXName()),
                    termY2 = new Term(EquationField.CoefficientY2, coefficientY2, solver.getYName()),
                    termZ2 = new Term(EquationField.CoefficientZ2, coefficientZ2, solver.getZName()),

                    termX3 = new Term(EquationField.CoefficientX3, coefficientX3, solver.getXName()),
                    termY3 = new Term(EquationField.CoefficientY3, coefficientY3, solver.getYName()),
                    termZ3 = new Term(EquationField.CoefficientZ3, coefficientZ3, solver.getZName());

            //ax + by + cz = d

            Expression expressionMain = Operation.sumOfThree(termX1.getTerm(), termY1.getTerm(), termZ1.getTerm()),
                    expressionX = Operation.sumOfThree(termX2.getTerm(), termY2.getTerm(), termZ2.getTerm()),
                    expressionY = Operation.sumOfThree(termX3.getTerm(), termY3.getTerm(), termZ3.getTerm());

            // The three sums are the left sides of equations 1, 2 and 3, shown as the system.
            solution.addStep(new Step(solver.threeEquations(
                    solver.equation(expressionMain.format(), constant1.format()),
                    solver.equation(expressionX.format(), constant2.format()),
                    solver.equation(expressionY.format(), constant3.format()))));

            // Each determinant appears three times: as a matrix, expanded, and as its value.
            solution.addStep(new Step(
                    solver.determinant3(SystemFormatter.Part.Main.ordinal(),
                            termX1.getCoefficient(), termY1.getCoefficient(), termZ1.getCoefficient(),
                            termX2.getCoefficient(), termY2.getCoefficient(), termZ2.getCoefficient(),
                            termX3.getCoefficient(), termY3.getCoefficient(), termZ3.getCoefficient()))
            );

            solution.addStep(new Step(
                    solver.determinantExpansion3(SystemFormatter.Part.Main.ordinal(),
                            termX1.getCoefficient(), termY1.getCoefficient(), termZ1.getCoefficient(),
                            termX2.getCoefficient(), termY2.getCoefficient(), termZ2.getCoefficient(),
                            termX3.getCoefficient(), termY3.getCoefficient(), termZ3.getCoefficient()))
            );

            solution.addStep(new Step(
                    solver.equation(solver.determinantName(SystemFormatter.Part.Main.ordinal()),
                            determinantMain.format()))
            );

            // Wx puts the constants in the x column; Wy and Wz below put them in the y and z
            // columns.
            solution.addStep(new Step(
                    solver.determinant3(SystemFormatter.Part.X.ordinal(),
                            constant1, termY1.getCoefficient(), termZ1.getCoefficient(),
                            constant2, termY2.getCoefficient(), termZ2.getCoefficient(),
                            constant3, termY3.getCoefficient(), termZ3.getCoefficient()))
            );

            solution.addStep(new Step(
                    solver.determinantExpansion3(SystemFormatter.Part.X.ordinal(),
                            constant1, termY1.getCoefficient(), termZ1.getCoefficient(),
                            constant2, termY2.getCoefficient(), termZ2.getCoefficient(),
                            constant3, termY3.getCoefficient(), termZ3.getCoefficient()))
            );

            solution.addStep(new Step(
                    solver.equation(solver.determinantName(SystemFormatter.Part.X.ordinal()),
                            determinantX.format()))
            );

            solution.addStep(new Step(
                    solver.determinant3(SystemFormatter.Part.Y.ordinal(),
                            termX1.getCoefficient(), constant1, termZ1.getCoefficient(),
                            termX2.getCoefficient(), constant2, termZ2.getCoefficient(),
                            termX3.getCoefficient(), constant3, termZ3.getCoefficient()))
            );

            solution.addStep(new Step(
                    solver.determinantExpansion3(SystemFormatter.Part.Y.ordinal(),
                            termX1.getCoefficient(), constant1, termZ1.getCoefficient(),
                            termX2.getCoefficient(), constant2, termZ2.getCoefficient(),
                            termX3.getCoefficient(), constant3, termZ3.getCoefficient()))
            );

            solution.addStep(new Step(
                    solver.equation(solver.determinantName(SystemFormatter.Part.Y.ordinal()),
                            determinantY.format()))
            );

            solution.addStep(new Step(
                    solver.determinant3(SystemFormatter.Part.Z.ordinal(),
                            termX1.getCoefficient(), termY1.getCoefficient(), constant1,
                            termX2.getCoefficient(), termY2.getCoefficient(), constant2,
                            termX3.getCoefficient(), termY3.getCoefficient(), constant3))
            );

            solution.addStep(new Step(
                    solver.determinantExpansion3(SystemFormatter.Part.Z.ordinal(),
                            termX1.getCoefficient(), termY1.getCoefficient(), constant1,
                            termX2.getCoefficient(), termY2.getCoefficient(), constant2,
                            termX3.getCoefficient(), termY3.getCoefficient(), constant3))
            );

            solution.addStep(new Step(
                    solver.equation(solver.determinantName(SystemFormatter.Part.Z.ordinal()),
                            determinantZ.format()))
            );

            //zerowy wyznacznik główny: brak rozwiązań lub nieskończenie wiele
            if (MathUtil.isEqual(determinantMain.getValue(), 0.0)) {
                // Same verdict rule as buildResultPanel: Wx, Wy and Wz all zero mean infinitely
                // many solutions, otherwise none.
                if (MathUtil.isEqual(determinantX.getValue(), 0.0) && MathUtil.isEqual(determinantY.getValue(), 0.0) && MathUtil.isEqual(determinantZ.getValue(), 0.0)) {
                    solution.addStep(new Step(solver.infiniteSolutionsCondition(threeVariables)));
                    solution.addStep(new Step(new String[]{Messages.translate("Nieskończenie wiele rozwiązań")}, 0, 1));
                } else {
                    solution.addStep(new Step(solver.noSolutionCondition(threeVariables)));
                    solution.addStep(new Step(new String[]{Messages.translate("Brak rozwiązań")}, 0, 1));
                }
            } else {
                //uzyskaj iloraz wyznaczników
                solution.addStep(new Step(solver.resultFormula(EquationField.ResultX.ordinal())));
                solution.addStep(new Step(solver.resultQuotient(EquationField.ResultX.ordinal(),
                        determinantX,
                        determinantMain)));

                // Added only when it differs from the quotient line just added, so a quotient that
                // already reads as the result is not repeated.
                Step stepX = new Step(solver.equation(solver.getXName(), resultX.format()));

                //zabezpiecz przed duplikatami
                if (!stepX.equals(solution.getStep(solution.getStepCount() - 1))) {
                    solution.addStep(stepX);
                }

                //uzyskaj iloraz wyznaczników
                solution.addStep(new Step(solver.resultFormula(EquationField.ResultY.ordinal())));
                solution.addStep(new Step(solver.resultQuotient(EquationField.ResultY.ordinal(),
                        determinantY,
                        determinantMain)));

                Step stepY = new Step(solver.equation(solver.getYName(), resultY.format()));

                //zabezpiecz przed duplikatami
                if (!stepY.equals(solution.getStep(solution.getStepCount() - 1))) {
                    solution.addStep(stepY);
                }

                //uzyskaj iloraz wyznaczników
                solution.addStep(new Step(solver.resultFormula(EquationField.ResultZ.ordinal())));
                solution.addStep(new Step(solver.resultQuotient(EquationField.ResultZ.ordinal(),
                        determinantZ,
                        determinantMain)));

                Step stepZ = new Step(solver.equation(solver.getZName(), resultZ.format()));

                //zabezpiecz przed duplikatami
                if (!stepZ.equals(solution.getStep(solution.getStepCount() - 1))) {
                    solution.addStep(stepZ);
                }
            }

            finishSolution(method);
        }
    }

    /**
     * Rozwiązuje układ z dwiema niewiadomymi metodą wyznaczników i zapisuje kolejne kroki rozwiązania.
     */
    public void solveByDeterminants2()
    {
        // Display only: the determinants and results come from solveDeterminants2.
        if (isComplete()) {
            int method = Method.ByDeterminants.code();
            startSolution(method);
            Solution solution = getSolution(method);

            Term termX1 = new Term();
            Term termY1 = new Term();
            Term termX2 = new Term();
            Term termY2 = new Term();

            fillTerms(termX1, termY1, termX2, termY2);

            Expression expression1 = Operation.sum(termX1.getTerm(), termY1.getTerm());
            Expression expression2 = Operation.sum(termX2.getTerm(), termY2.getTerm());

            solution.addStep(new Step(solver.twoEquations(
                    solver.equation(expression1.format(), constant1.format()),
                    solver.equation(expression2.format(), constant2.format()))));

            // Rows follow this order: main determinant from the coefficients, Wx with the
            // constants in the x column, Wy with the constants in the y column.
            solution.addStep(new Step(solver.determinant2(SystemFormatter.Part.Main.ordinal(),
                    termX1.getCoefficient(), termY1.getCoefficient(), termX2.getCoefficient(), termY2.getCoefficient())));
            solution.addStep(new Step(solver.determinantExpansion2(SystemFormatter.Part.Main.ordinal(),
                    termX1.getCoefficient(), termY1.getCoefficient(), termX2.getCoefficient(), termY2.getCoefficient())));
            solution.addStep(new Step(solver.equation(solver.determinantName(SystemFormatter.Part.Main.ordinal()),
                    determinantMain.format())));

            solution.addStep(new Step(solver.determinant2(SystemFormatter.Part.X.ordinal(),
                    constant1, termY1.getCoefficient(), constant2, termY2.getCoefficient())));
            solution.addStep(new Step(solver.determinantExpansion2(SystemFormatter.Part.X.ordinal(),
                    constant1, termY1.getCoefficient(), constant2, termY2.getCoefficient())));
            solution.addStep(new Step(solver.equation(solver.determinantName(SystemFormatter.Part.X.ordinal()),
                    determinantX.format())));

            solution.addStep(new Step(solver.determinant2(SystemFormatter.Part.Y.ordinal(),
                    termX1.getCoefficient(), constant1, termX2.getCoefficient(), constant2)));
            solution.addStep(new Step(solver.determinantExpansion2(SystemFormatter.Part.Y.ordinal(),
                    termX1.getCoefficient(), constant1, termX2.getCoefficient(), constant2)));
            solution.addStep(new Step(solver.equation(solver.determinantName(SystemFormatter.Part.Y.ordinal()),
                    determinantY.format())));

            //zerowy wyznacznik główny: brak rozwiązań lub nieskończenie wiele
            if (MathUtil.isEqual(determinantMain.getValue(), 0.0)) {
                // On the path from buildSolutions threeVariables is false here, so the conditions
                // are written for two unknowns.
                if (MathUtil.isEqual(determinantX.getValue(), 0.0) && MathUtil.isEqual(determinantY.getValue(), 0.0)) {
                    solution.addStep(new Step(solver.infiniteSolutionsCondition(threeVariables)));
                    solution.addStep(new Step(new String[]{Messages.translate("Nieskończenie wiele rozwiązań")}, 0, 1));
                } else {
                    solution.addStep(new Step(solver.noSolutionCondition(threeVariables)));
                    solution.addStep(new Step(new String[]{Messages.translate("Brak rozwiązań")}, 0, 1));
                }
            } else {
                solution.addStep(new Step(solver.resultFormula(EquationField.ResultX.ordinal())));
                solution.addStep(new Step(solver.resultQuotient(EquationField.ResultX.ordinal(),
                        determinantX,
                        determinantMain)));

                Step stepX = new Step(solver.equation(solver.getXName(), resultX.format()));

                //zabezpiecz przed duplikatami
                if (!stepX.equals(solution.getStep(solution.getStepCount() - 1))) {
                    solution.addStep(stepX);
                }

                solution.addStep(new Step(solver.resultFormula(EquationField.ResultY.ordinal())));
                solution.addStep(new Step(solver.resultQuotient(EquationField.ResultY.ordinal(),
                        determinantY,
                        determinantMain)));

                Step stepY = new Step(solver.equation(solver.getYName(), resultY.format()));

                //zabezpiecz przed duplikatami
                if (!stepY.equals(solution.getStep(solution.getStepCount() - 1))) {
                    solution.addStep(stepY);
                }
            }

            finishSolution(method);
        }
    }

    /**
     * Wylicza wyznaczniki i rozwiązanie układu z trzema niewiadomymi.
     */
    public void solveDeterminants3()
    {
        // Sarrus' rule: three products along the diagonals minus three along the anti-diagonals;
        // Wx, Wy and Wz each put the constants into one column of the main determinant.
        if (isComplete()) {
            //wyznacznik x
            determinantX = Operation.sumOfThree(
                    Operation.productOfThree(constant1, coefficientY2, coefficientZ3),
                    Operation.productOfThree(constant3, coefficientY1, coefficientZ2),
                    Operation.productOfThree(constant2, coefficientY3, coefficientZ1)
            );
            determinantX = Operation.sum(
                    determinantX,
                    Operation.negate(Operation.sumOfThree(
                            Operation.productOfThree(constant3, coefficientY2, coefficientZ1),
                            Operation.productOfThree(constant1, coefficientY3, coefficientZ2),
                            Operation.productOfThree(constant2, coefficientY1, coefficientZ3)
                    ))
            );

            //wyznacznik y
            determinantY = Operation.sumOfThree(
                    Operation.productOfThree(coefficientX1, constant2, coefficientZ3),
                    Operation.productOfThree(coefficientX3, constant1, coefficientZ2),
                    Operation.productOfThree(coefficientX2, constant3, coefficientZ1)
            );
            determinantY = Operation.sum(
                    determinantY,
                    Operation.negate(Operation.sumOfThree(
                            Operation.productOfThree(coefficientX3, constant2, coefficientZ1),
                            Operation.productOfThree(coefficientX1, constant3, coefficientZ2),
                            Operation.productOfThree(coefficientX2, constant1, coefficientZ3)
                    ))
            );

            //wyznacznik z
            determinantZ = Operation.sumOfThree(
                    Operation.productOfThree(coefficientX1, coefficientY2, constant3),
                    Operation.productOfThree(coefficientX3, coefficientY1, constant2),
                    Operation.productOfThree(coefficientX2, coefficientY3, constant1)
            );
            determinantZ = Operation.sum(
                    determinantZ,
                    Operation.negate(Operation.sumOfThree(
                            Operation.productOfThree(coefficientX3, coefficientY2, constant1),
                            Operation.productOfThree(coefficientX1, coefficientY3, constant2),
                            Operation.productOfThree(coefficientX2, coefficientY1, constant3)
                    ))
            );

            //wyznacznik główny
            determinantMain = Operation.sumOfThree(
                    Operation.productOfThree(coefficientX1, coefficientY2, coefficientZ3),
                    Operation.productOfThree(coefficientX3, coefficientY1, coefficientZ2),
                    Operation.productOfThree(coefficientX2, coefficientY3, coefficientZ1)
            );
            // Example: with x1 = y2 = z3 = 1 and every other coefficient 0, only the first product
            // survives, so W = 1 and Wx = constant1, giving x = constant1.
            determinantMain = Operation.sum(
                    determinantMain,
                    Operation.negate(Operation.sumOfThree(
                            Operation.productOfThree(coefficientX3, coefficientY2, coefficientZ1),
                            Operation.productOfThree(coefficientX1, coefficientY3, coefficientZ2),
                            Operation.productOfThree(coefficientX2, coefficientY1, coefficientZ3)
                    ))
            );

            // A zero W clears all three results, so hasAllResults is false and the verdict comes
            // from the determinants.
            if (MathUtil.isEqual(determinantMain.getValue(), 0.0)) {
                resultX = null;
                resultY = null;
                resultZ = null;
            } else {
                resultX = new Operation(determinantX.clone(), Operation.Operator.Division);
                ((Operation) resultX).addOperand(determinantMain.clone());
                resultX.simplify();

                resultY = new Operation(determinantY.clone(), Operation.Operator.Division);
                ((Operation) resultY).addOperand(determinantMain.clone());
                resultY.simplify();

                resultZ = new Operation(determinantZ.clone(), Operation.Operator.Division);
                ((Operation) resultZ).addOperand(determinantMain.clone());
                resultZ.simplify();
            }
        }
    }

    /**
     * Rozwiązuje metodą graficzną i zapisuje kolejne kroki rozwiązania.
     */
    public void solveGraphical()
    {
        // Rewrites each line as y = …, or x = … when y is absent, for plotting; no intersection
        // and no verdict is computed.
        if (isComplete()) {
            int method = Method.Graphical.code();
            startSolution(method);
            Solution solution = getSolution(method);

            //przedstaw równanie do postaci podstawowej
            Term termX1 = new Term(),
                    termY1 = new Term(),
                    termX2 = new Term(),
                    termY2 = new Term();
            fillTerms(termX1, termY1, termX2, termY2);

            Expression expressionX = Operation.sum(termX1.getTerm(), termY1.getTerm());
            Expression expressionY = Operation.sum(termX2.getTerm(), termY2.getTerm());

            //umieść w jednym wierszu
            solution.addStep(new Step(solver.twoEquations(
                    solver.equation(expressionX.format(), constant1.format()),
                    solver.equation(expressionY.format(), constant2.format()))));

            //równanie ma już postać x = c albo y = c
            boolean jSectant = (MathUtil.isEqual(termX1.getValue(), 0.0) && MathUtil.isEqual(termY1.getValue(), 1.0)) ||
                    (MathUtil.isEqual(termX1.getValue(), 1.0) && MathUtil.isEqual(termY1.getValue(), 0.0));
            // Each flag is true when its equation already reads x = c or y = c, with coefficient 1
            // and no other term.
            boolean kSectant = (MathUtil.isEqual(termX2.getValue(), 0.0) && MathUtil.isEqual(termY2.getValue(), 1.0)) ||
                    (MathUtil.isEqual(termX2.getValue(), 1.0) && MathUtil.isEqual(termY2.getValue(), 0.0));

            // Nothing is added when both equations are already in that form.
            if (jSectant == false || kSectant == false) {
                Expression valueX;
                String[] structSectorX;
                String[] namesX;
                boolean divided;

                //pierwsze równanie: wyznacz y, a gdy go brak, x
                if (!MathUtil.isEqual(termY1.getValue(), 0.0)) {
                    // Example: 2x + 4y = 8 gives 4y = 8 − 2x and then y = (8 − 2x)/4 before
                    // simplify.
                    valueX = Operation.sum(constant1, Operation.negate(termX1.getTerm()));
                    structSectorX = solver.applyOperation(termY1.getTerm(), valueX, termY1.getCoefficient(), Operation.Operator.Division).toStrings();
                    namesX = termY1.getVariableName();

                    if (MathUtil.isEqual(termY1.getValue(), 1.0)) {
                        divided = false;
                    } else {
                        Operation division = new Operation(valueX, Operation.Operator.Division);
                        division.addOperand(termY1.getCoefficient().clone());
                        division.simplify();
                        valueX = division;
                        divided = true;
                    }
                } else {
                    // No y term: the line is vertical and x = c1 / a1 is shown.
                    structSectorX = solver.applyOperation(termX1.getTerm(), constant1, termX1.getCoefficient(), Operation.Operator.Division).toStrings();
                    namesX = termX1.getVariableName();

                    if (MathUtil.isEqual(termX1.getValue(), 1.0)) {
                        valueX = constant1.clone();
                        divided = false;
                    } else {
                        Operation division = new Operation(constant1.clone(), Operation.Operator.Division);
                        division.addOperand(termX1.getCoefficient().clone());
                        division.simplify();
                        valueX = division;
                        divided = true;
                    }
                }

                Expression valueY;
                String[] structSectorY;
                String[] namesY;

                //drugie równanie: wyznacz y, a gdy go brak, x
                if (!MathUtil.isEqual(termY2.getValue(), 0.0)) {
                    valueY = Operation.sum(constant2, Operation.negate(termX2.getTerm()));
                    structSectorY = solver.applyOperation(termY2.getTerm(), valueY, termY2.getCoefficient(), Operation.Operator.Division).toStrings();
                    namesY = termY2.getVariableName();

                    // The second equation can only set divided to true; a false from the first
                    // stays unless this one divides.
                    if (!MathUtil.isEqual(termY2.getValue(), 1.0)) {
                        Operation division = new Operation(valueY, Operation.Operator.Division);
                        division.addOperand(termY2.getCoefficient().clone());
                        division.simplify();
                        valueY = division;
                        divided = true;
                    }
                } else {
                    structSectorY = solver.applyOperation(termX2.getTerm(), constant2, termX2.getCoefficient(), Operation.Operator.Division).toStrings();
                    namesY = termX2.getVariableName();

                    if (MathUtil.isEqual(termX2.getValue(), 1.0)) {
                        valueY = constant2.clone();
                    } else {
                        Operation division = new Operation(constant2.clone(), Operation.Operator.Division);
                        division.addOperand(termX2.getCoefficient().clone());
                        division.simplify();
                        valueY = division;
                        divided = true;
                    }
                }

                // Each row shows its equation after moving terms across and marking the division.
                solution.addStep(new Step(solver.twoEquations(
                        structSectorX,
                        structSectorY
                )));

                // The divided forms are shown only when at least one equation was actually
                // divided.
                if (divided) {
                    solution.addStep(new Step(solver.twoEquations(
                            solver.equation(namesX, valueX.format()),
                            solver.equation(namesY, valueY.format()))));
                }
            }

            finishSolution(method);
        }
    }

    /**
     * Rozwiązuje układ podany w postaci pełnych równań metodą podstawienia i zapisuje kolejne kroki.
     */
    public void solveEquationsBySubstitution()
    {
        // Solves a two-unknown system given as whole sides, handing each single-equation solve to
        // EquationSolver and storing the results in the fields.
        if (isComplete()) {
            int method = Method.BySubstitution.code();
            startSolution(method);
            Solution solution = getSolution(method);
            // firstSymbol and secondSymbol start as the formatter's x and y symbols and may be
            // swapped below.
            String firstSymbol = solver.getXSymbol();
            String secondSymbol = solver.getYSymbol();
            // Working copies: the stored sides stay as typed while left1 and right1 are replaced
            // below.
            Expression left1 = leftSideEquation1.clone();
            Expression right1 = rightSideEquation1.clone();
            Expression left2 = leftSideEquation2.clone();
            Expression right2 = rightSideEquation2.clone();

            solution.addStep(new Step(solver.twoEquations(
                    solver.equation(left1.format(), right1.format()),
                    solver.equation(left2.format(), right2.format()))));

            // Equation 1 with more than an unknown alone on its left is first solved for the
            // unknown that its left side holds, y before x, as each case below reads that unknown
            // from the left side.
            if (!Operation.isVariable(left1) && (Equations.containsVariable(left1, secondSymbol) || Equations.containsVariable(left1, firstSymbol))) {
                // Solved for x only when y is absent from the left side.
                boolean forX = !Equations.containsVariable(left1, secondSymbol);
                EquationSolver leftSolver = buildEquationPair(left1, right1, forX);
                // Equation 1 is rewritten as the unknown alone only when a single result exists;
                // the solver's second solution entry supplies the steps.
                if (leftSolver.hasSingleResult()) {
                    solution.appendSolution(leftSolver.getSolutions().get(1));
                    right1 = leftSolver.getResult();
                    left1 = new Variable(forX ? firstSymbol : secondSymbol);
                }
            }

            //pierwsze równanie ma po lewej stronie samą niewiadomą
            // Both left sides being x alone take the same substitution.
            if (Operation.isVariable(left1) && (!Operation.isVariable(left2) || !Equations.containsVariable(left1, secondSymbol) && !Equations.containsVariable(left2, secondSymbol))) {
                // When left1 is y alone the symbols are swapped, so firstSymbol is always the
                // unknown on left1; givenField is that unknown's result field and solvedField the
                // other's.
                EquationField givenField;
                EquationField solvedField;
                boolean solveForX;

                if (Equations.containsVariable(left1, secondSymbol)) {
                    givenField = EquationField.ResultY;
                    solvedField = EquationField.ResultX;
                    solveForX = true;
                    String symbol = secondSymbol;
                    secondSymbol = firstSymbol;
                    firstSymbol = symbol;
                } else {
                    givenField = EquationField.ResultX;
                    solvedField = EquationField.ResultY;
                    solveForX = false;
                }

                // Equation 2 with left1's unknown replaced by right1 is solved for the other
                // unknown. Example: y = 2x + 1 and x + y = 7 give x + 2x + 1 = 7, so x = 2.
                EquationSolver pairSolver = buildEquationPair(left2.substitute(firstSymbol, right1), right2.substitute(firstSymbol, right1), solveForX);
                solution.appendSolution(pairSolver.getSolutions().get(1));

                if (pairSolver.hasSingleResult()) {
                    setExpression(solvedField.ordinal(), pairSolver.getResult());

                    // If right1 does not hold the solved unknown it is the given value; otherwise
                    // equation 1 is solved again after substitution, as in y = 2·2 + 1 = 5.
                    if (!Equations.containsVariable(right1, secondSymbol)) {
                        setExpression(givenField.ordinal(), right1.clone());
                    } else {
                        EquationSolver givenSolver = buildEquationPair(left1, right1.substitute(secondSymbol, getExpression(solvedField.ordinal()).clone()), !solveForX);
                        solution.appendSolution(givenSolver.getSolutions().get(1));
                        setExpression(givenField.ordinal(), givenSolver.getResult());
                    }
                } else if (pairSolver.hasResultSet() && pairSolver.getResultSet().hasTwoResults()) {
                    // Two roots: the first goes into the result fields and the second into the
                    // caches read by getResultAt and hasSecondSolution.
                    Expression firstResult = pairSolver.getResultSet().getResults().get(0);
                    setExpression(solvedField.ordinal(), firstResult);

                    // A right1 free of the other unknown gives the same value for both solutions,
                    // so it is stored both as result and as cache.
                    if (!Equations.containsVariable(right1, secondSymbol)) {
                        setExpression(givenField.ordinal(), right1.clone());
                        setResultCache(givenField.ordinal(), right1.clone());
                        Expression secondResult = pairSolver.getResultSet().getResults().get(1);
                        setResultCache(solvedField.ordinal(), secondResult);
                    } else {
                        // Otherwise each root is shown under its own condition and equation 1 is
                        // solved for each; the first pair goes to the results and the second to
                        // the caches.
                        solution.addStep(new Step(new String[]{Messages.translate("Dwa rozwiązania")}, 0, 1));
                        String[] firstCondition = solver.prefix(Messages.translate("Dla "),
                                solver.formatRelation(solver.resultName(solvedField.ordinal()), firstResult.format(), Relation.Equal));
                        solution.addStep(new Step(firstCondition));
                        // beginGroup and endGroup bracket the substeps of each root.
                        solution.beginGroup();
                        EquationSolver firstSolver = buildEquationPair(left1.clone(), right1.clone().substitute(secondSymbol, firstResult), !solveForX);
                        solution.appendSolution(firstSolver.getSolutions().get(1));
                        setExpression(givenField.ordinal(), firstSolver.getResult());
                        solution.endGroup();

                        Expression secondResult = pairSolver.getResultSet().getResults().get(1);
                        setResultCache(solvedField.ordinal(), secondResult);
                        String[] secondCondition = solver.prefix(Messages.translate("Dla "),
                                solver.formatRelation(solver.resultName(solvedField.ordinal()), secondResult.format(), Relation.Equal));
                        solution.addStep(new Step(secondCondition));
                        solution.beginGroup();
                        EquationSolver secondSolver = buildEquationPair(left1, right1.substitute(secondSymbol, secondResult), !solveForX);
                        solution.appendSolution(secondSolver.getSolutions().get(1));
                        setResultCache(givenField.ordinal(), secondSolver.getResult());
                        solution.endGroup();
                    }
                } else if (pairSolver.hasResultSet() && pairSolver.getResultSet().hasNoResults()) {
                    // No root, or every value a root, ends with the verdict and no stored result.
                    solution.addStep(new Step(new String[]{Messages.translate("Brak rozwiązań")}, 0, 1));
                } else if (pairSolver.hasResultSet() && pairSolver.getResultSet().hasInfiniteResults()) {
                    solution.addStep(new Step(new String[]{Messages.translate("Nieskończenie wiele rozwiązań")}, 0, 1));
                }
            } else if (Equations.containsVariable(left1, secondSymbol) && Equations.containsVariable(left2, secondSymbol)) {
                // Both left sides hold y: the right sides are equated and solved for x. Example: y
                // = 2x + 1 and y = x + 3 give 2x + 1 = x + 3, so x = 2 and then y = 5.
                EquationSolver pairSolver = buildEquationPair(right1, right2, true);
                solution.appendSolution(pairSolver.getSolutions().get(1));

                if (pairSolver.hasSingleResult()) {
                    // Written to the field directly rather than through setExpression; neither
                    // route reports a change.
                    resultX = pairSolver.getResult();

                    // y is taken from a right side free of x; otherwise equation 1 is solved after
                    // x is put in.
                    if (!Equations.containsVariable(right1, firstSymbol)) {
                        resultY = right1.clone();
                    } else if (!Equations.containsVariable(right2, firstSymbol)) {
                        resultY = right2.clone();
                    } else {
                        Expression substituted = right1.substitute(firstSymbol, resultX.clone());
                        substituted.simplify();
                        EquationSolver ySolver = buildEquationPair(left1, substituted, false);
                        solution.appendSolution(ySolver.getSolutions().get(1));
                        resultY = ySolver.getResult();
                    }

                    resultY.simplify();
                } else if (pairSolver.hasResultSet() && pairSolver.getResultSet().hasNoResults()) {
                    solution.addStep(new Step(new String[]{Messages.translate("Brak rozwiązań")}, 0, 1));
                } else if (pairSolver.hasResultSet() && pairSolver.getResultSet().hasInfiniteResults()) {
                    solution.addStep(new Step(new String[]{Messages.translate("Nieskończenie wiele rozwiązań")}, 0, 1));
                }
            } else if (Equations.containsVariable(left1, secondSymbol) && Equations.containsVariable(left2, firstSymbol)) {
                // Equation 1 gives y and equation 2 gives x. x is read from right2 and, if it
                // still holds y, finished once y is known. Example: y = 3 and x = y + 1 give y =
                // 3, then x = 4.
                resultX = right2.clone();
                resultX.simplify();

                if (!Equations.containsVariable(right1, firstSymbol)) {
                    resultY = right1.clone();
                } else {
                    Expression substituted = right1.substitute(firstSymbol, resultX.clone());
                    substituted.simplify();
                    EquationSolver ySolver = buildEquationPair(left1, substituted, false);
                    solution.appendSolution(ySolver.getSolutions().get(1));
                    resultY = ySolver.getResult();
                }

                resultY.simplify();

                if (Equations.containsVariable(resultX, secondSymbol)) {
                    resultX = resultX.substitute(secondSymbol, resultY.clone());
                    resultX.simplify();
                }
            } else if (Equations.containsVariable(left2, secondSymbol) && Equations.containsVariable(left1, firstSymbol)) {
                // Mirror case: equation 1 gives x and equation 2 gives y.
                resultX = right1.clone();
                resultX.simplify();

                if (!Equations.containsVariable(right2, firstSymbol)) {
                    resultY = right2.clone();
                } else {
                    Expression substituted = right2.substitute(firstSymbol, resultX.clone());
                    substituted.simplify();
                    EquationSolver ySolver = buildEquationPair(left2, substituted, false);
                    solution.appendSolution(ySolver.getSolutions().get(1));
                    resultY = ySolver.getResult();
                }

                resultY.simplify();

                if (Equations.containsVariable(resultX, secondSymbol)) {
                    resultX = resultX.substitute(secondSymbol, resultY.clone());
                    resultX.simplify();
                }
            } else if (!MathUtil.isEqual(right1.getValue(), right2.getValue())) {
                // No case above matched: the right sides are compared by value, different meaning
                // no solutions and equal meaning infinitely many.
                solution.addStep(new Step(new String[]{Messages.translate("Brak rozwiązań")}, 0, 1));
            } else {
                solution.addStep(new Step(new String[]{Messages.translate("Nieskończenie wiele rozwiązań")}, 0, 1));
            }

            finishSolution(method);
        }
    }

    /**
     * Metody rozwiązywania układu i ich kody.
     */
    // The names GeometryConstruction calls

    /**
     * Without verbose steps the final check of the results is left out.
     */
    public void setVerbose(boolean verbose)
    {
        setSkipCheck(!verbose);
    }

    /**
     * The aliases below forward to the main setters, so each write still notifies through
     * onValueChanged.
     */
    public void setShowSteps(boolean verbose) { setVerbose(verbose); }

    public void setFirstLeft(Expression expression) { setLeftSideEquation1(expression); }

    public void setFirstRight(Expression expression) { setRightSideEquation1(expression); }

    public void setSecondLeft(Expression expression) { setLeftSideEquation2(expression); }

    public void setSecondRight(Expression expression) { setRightSideEquation2(expression); }

    public void setLeft1(Expression expression) { setLeftSideEquation1(expression); }

    public void setRight1(Expression expression) { setRightSideEquation1(expression); }

    public void setLeft2(Expression expression) { setLeftSideEquation2(expression); }

    public void setRight2(Expression expression) { setRightSideEquation2(expression); }

    /**
     * Solves the system entered through the sides of its equations, by substitution; a system
     * entered by its coefficients is solved as they are set. True when it has one solution.
     */
    public boolean solve()
    {
        // Only input given as equation sides is solved here, since buildSolutions builds nothing
        // for it.
        if (hasFullEquations()) {
            solveEquationsBySubstitution();
        }
        // hasSolution reads the stored x and y results, whichever path produced them.
        return hasSolution();
    }

    public void solveByElimination() { solve(); }

    /**
     * Steps come from the inherited getSteps, keyed by a Method code.
     */
    public Solution buildSolution(int code) { return getSteps(code); }

    /**
     * True when the system has one solution (a number for each unknown).
     */
    public boolean hasSolution()
    {
        // z is not checked, so with three unknowns only x and y decide.
        return getX() != null && getY() != null && !MathUtil.isInvalid(getX().getValue()) && !MathUtil.isInvalid(getY().getValue());
    }

    public boolean hasSecondSolution()
    {
        // Only the x cache is checked; solveEquationsBySubstitution fills the x and y caches
        // together.
        return hasResultAt(EquationField.ResultX.ordinal());
    }

    public Expression getX()
    {
        return getResultX();
    }

    public Expression firstX() { return getX(); }

    public Expression getY()
    {
        return getResultY();
    }

    public Expression firstY() { return getY(); }

    public Expression getResultValue(int field) { return getResultAt(field); }

    public Expression resultAt(int field) { return getResultAt(field); }

    // The names TriangleSolver calls: the equations a1·x + b1·y = c1 and a2·x + b2·y = c2

    public void setA1(Expression expression) { setCoefficientX1(expression); }

    public void setB1(Expression expression) { setCoefficientY1(expression); }

    public void setC1(Expression expression) { setConstant1(expression); }

    public void setA2(Expression expression) { setCoefficientX2(expression); }

    public void setB2(Expression expression) { setCoefficientY2(expression); }

    public void setC2(Expression expression) { setConstant2(expression); }

    /**
     * A11, A12, A21 and A22 reach the same four coefficients as A1, B1, A2 and B2.
     */
    public void setA11(Expression expression) { setCoefficientX1(expression); }

    public void setA12(Expression expression) { setCoefficientY1(expression); }

    public void setA21(Expression expression) { setCoefficientX2(expression); }

    public void setA22(Expression expression) { setCoefficientY2(expression); }

    /**
     * Order is x, y, z; solveMixed passes null for z on its two-unknown inner solver.
     */
    public void setUnknowns(String[] nameX, String[] nameY, String[] nameZ) { setSolverNames(nameX, nameY, nameZ); }

    /**
     * With auto solving off, the coefficients are only recorded until it is turned on again.
     */
    public void setAutoSolve(boolean autoSolve) { setStepsEnabled(autoSolve); }

    /**
     * A system with symbols among its numbers is not checked by putting the results back.
     */
    public void setSymbolic(boolean symbolic) { setSkipCheck(symbolic); }

    /**
     * The caller swaps the roles of the unknowns between its equations; the system is solved as
     * its coefficients are set, so the flag needs nothing here.
     */
    public void setSwapped(boolean swapped)
    {
    }

    public Expression firstUnknown() { return getX(); }

    public Expression secondUnknown() { return getY(); }

    public SystemFormatter getPrinter() { return getSolver(); }

    /**
     * The system as typed; a number not typed yet is written by its name (a₁, b₁, …).
     */
    @Override
    public String[] getEquation()
    {
        // Unset numbers appear as their letters through buildSolutionNames, so the system can be
        // printed before it is complete.
        return threeVariables ? solver.threeEquations(buildSolutionNames(1), buildSolutionNames(2), buildSolutionNames(3))
                : solver.twoEquations(buildSolutionNames(1), buildSolutionNames(2));
    }

    /**
     * The equation with the index, from 0, as a row.
     */
    public String[] getEquation(int index)
    {
        // Index 0 is the first equation and any other index the second. The coefficients and
        // constant must be set, since each coefficient is cloned and the constant formatted.
        Expression a = index == 0 ? coefficientX1 : coefficientX2;
        Expression b = index == 0 ? coefficientY1 : coefficientY2;
        Expression c = index == 0 ? constant1 : constant2;
        Expression left = Operation.sum(Operation.multiply(a.clone(), new Variable("x", solver.getXName())),
                Operation.multiply(b.clone(), new Variable("y", solver.getYName())));
        left.simplify();
        return solver.equation(left.format(), c.format());
    }

    /**
     * The two equations as a system.
     */
    public EquationRows getSystem()
    {
        // The rows are captured at the time of the call; later changes to the coefficients do not
        // alter the returned object.
        return new EquationRows(getEquation(0), getEquation(1));
    }

    /**
     * The rows of a system of two equations.
     */
    public class EquationRows
    {
        /**
         * An inner, non-static class, so replace can use the enclosing solver's formatter.
         */
        private final String[] first;
        private final String[] second;

        EquationRows(String[] first, String[] second)
        {
            this.first = first;
            this.second = second;
        }

        /**
         * The system with the equation shown as row written as replacement.
         */
        public String[] replace(String[] row, String[] replacement)
        {
            // Arrays.equals compares contents, so a row equal to both equations replaces both.
            return solver.twoEquations(Arrays.equals(first, row) ? replacement : first,
                    Arrays.equals(second, row) ? replacement : second);
        }
    }

    /**
     * Codes spaced by 1000 key the stored solutions in startSolution, getSolution and getSteps;
     * methodName and buildMethodListIndices map them back to titles and lists.
     */
    public enum Method
    {
        ByOpposite(1000),
        BySubstitution(2000),
        ByDeterminants(3000),
        Graphical(4000),
        Mixed(5000);

        private int code;

        Method(int code)
        {
            this.code = code;
        }

        public int code()
        {
            return code;
        }

        /**
         * The four further accessors below return the same code.
         */
        public int getCode() { return code(); }

        public int getIndex() { return code(); }

        public int getId() { return code(); }

        public int id() { return code(); }
    }

}
