package app.circle;

import static app.core.math.Algebra.join;

import app.core.Buffer;
import app.core.Relation;
import app.core.math.Algebra;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.core.math.Operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Writes equations, systems of equations and determinants as token rows.
 */
public class SystemFormatter
{
    /**
     * The main determinant and those of the unknowns.
     */
    public enum Part
    {
        Main, X, Y, Z
    }

    private String[] xName = {"x"};
    private String[] yName = {"y"};
    private String[] zName = {"z"};

    /**
     * A buffer with the symbols of the slots shown for the system: results, coefficients and
     * constants.
     */
    public static Buffer createBuffer(boolean three)
    {
        Buffer buffer = new Buffer();

        putSymbol(buffer, EquationField.ResultX);
        putSymbol(buffer, EquationField.ResultY);
        if (three) {
            putSymbol(buffer, EquationField.ResultZ);
        }
        for (int equation = 1; equation <= (three ? 3 : 2); equation++) {
            putSymbol(buffer, EquationField.values()[coefficientX(equation)]);
            putSymbol(buffer, EquationField.values()[coefficientX(equation) + 1]);
            if (three) {
                putSymbol(buffer, EquationField.values()[coefficientX(equation) + 2]);
            }
            putSymbol(buffer, EquationField.values()[constant(equation)]);
        }
        return buffer;
    }

    private static void putSymbol(Buffer buffer, EquationField field)
    {
        buffer.put(field.ordinal(), Format.getFieldName(field.ordinal()));
    }

    /**
     * The buffer and the name map belong to the document; the formatter keeps only the names of
     * the unknowns.
     */
    public SystemFormatter(Buffer buffer, LinkedHashMap<Integer, String> names, boolean three)
    {
    }

    public String[] getXName()
    {
        return xName;
    }

    public void setXName(String[] name)
    {
        xName = name;
    }

    public String[] getYName()
    {
        return yName;
    }

    public void setYName(String[] name)
    {
        yName = name;
    }

    /**
     * The name of z; null when the system was named for two unknowns only.
     */
    public String[] getZName()
    {
        return zName;
    }

    public void setZName(String[] name)
    {
        zName = name;
    }

    public String getXSymbol()
    {
        return xName[0];
    }

    public String getYSymbol()
    {
        return yName[0];
    }

    /**
     * left = right.
     */
    public String[] equation(String[] left, String[] right)
    {
        return join(left, "=", right);
    }

    public String[] twoEquations(String[] first, String[] second)
    {
        return system("{", first, second);
    }

    public String[] combine(String[] first, String[] second) { return twoEquations(first, second); }

    public String[] formatSystem(String[] first, String[] second) { return twoEquations(first, second); }

    public String[] threeEquations(String[] first, String[] second, String[] third)
    {
        return system("{", first, second, third);
    }

    /**
     * A system of two equations; with summed, written one under the other to be added.
     */
    public String[] twoEquationsSummed(String[] first, String[] second, boolean summed)
    {
        return system(summed ? "+" : "{", first, second);
    }

    /**
     * term = value with the operation done on both sides, e.g. 2x = 4 |:2. No factor, or a factor
     * of 1, leaves the operation out.
     */
    public Line applyOperation(Expression term, Expression value, Expression factor, Operation.Operator operator)
    {
        String[] tokens = join(term.format(), "=", value.format());

        if (factor != null && !MathUtil.isEqual(factor.getValue(), 1.0)) {
            tokens = join(tokens, "|", operator == Operation.Operator.Division ? ":" : "·", factor(factor));
        }
        return new Line(tokens);
    }

    /**
     * The general form of the equation, e.g. a₁x + b₁y = d₁.
     */
    public Line generalEquation(int equation, boolean three)
    {
        int x = coefficientX(equation);
        String[] left = join(Format.getFieldName(x), xName, "+", Format.getFieldName(x + 1), yName);

        if (three) {
            left = join(left, "+", Format.getFieldName(x + 2), zName);
        }
        return new Line(equation(left, Format.getFieldName(constant(equation))));
    }

    /**
     * A check row: the left side with the solution substituted = the constant.
     */
    public String[] checkEquation(String[] left, Expression constant)
    {
        return equation(left, constant.format());
    }

    /**
     * left ∘ right. The third and fourth arguments are null and false at every call site;
     * they are accepted and not used.
     */
    public String[] relation(String[] left, Expression right, Expression bound, boolean approximate, Relation relation)
    {
        return formatRelation(left, right.format(), relation);
    }

    public String[] formatRelation(String[] left, String[] right, Relation relation)
    {
        return join(left, symbol(relation), right);
    }

    public String[] prefix(String text, String[] tokens)
    {
        return join(text, tokens);
    }

    /**
     * The name of the unknown of a result slot.
     */
    public String[] resultName(int field)
    {
        if (field == EquationField.ResultX.ordinal()) {
            return xName;
        } else if (field == EquationField.ResultY.ordinal()) {
            return yName;
        }
        return zName;
    }

    /**
     * W, W_x, W_y or W_z.
     */
    public String[] determinantName(int part)
    {
        if (part == Part.Main.ordinal()) {
            return new String[]{"W"};
        }
        return new String[]{"W", Algebra.SUBSCRIPT_START, resultName(part - 1)[0], Algebra.SUBSCRIPT_END};
    }

    /**
     * W = |a₁ b₁; a₂ b₂|, the constants in place of the column of the determinant's unknown.
     */
    public String[] determinantDefinition2(int part)
    {
        return equation(determinantName(part), matrix(symbols(part, 2)));
    }

    /**
     * W = a₁·b₂ - a₂·b₁ in symbols.
     */
    public String[] determinantFormula2(int part)
    {
        return equation(determinantName(part), expansion2(symbols(part, 2)));
    }

    public String[] determinantDefinition3(int part)
    {
        return equation(determinantName(part), matrix(symbols(part, 3)));
    }

    public String[] determinantFormula3(int part)
    {
        return equation(determinantName(part), expansion3(symbols(part, 3)));
    }

    /**
     * The determinant with values, row by row.
     */
    public String[] determinant2(int part, Expression a11, Expression a12, Expression a21, Expression a22)
    {
        return equation(determinantName(part), matrix(values(2, a11, a12, a21, a22)));
    }

    public String[] determinantExpansion2(int part, Expression a11, Expression a12, Expression a21, Expression a22)
    {
        return equation(determinantName(part), expansion2(factors(2, a11, a12, a21, a22)));
    }

    public String[] determinant3(int part, Expression a11, Expression a12, Expression a13,
                                 Expression a21, Expression a22, Expression a23,
                                 Expression a31, Expression a32, Expression a33)
    {
        return equation(determinantName(part), matrix(values(3, a11, a12, a13, a21, a22, a23, a31, a32, a33)));
    }

    /**
     * The Sarrus expansion with values.
     */
    public String[] determinantExpansion3(int part, Expression a11, Expression a12, Expression a13,
                                          Expression a21, Expression a22, Expression a23,
                                          Expression a31, Expression a32, Expression a33)
    {
        return equation(determinantName(part), expansion3(factors(3, a11, a12, a13, a21, a22, a23, a31, a32, a33)));
    }

    /**
     * x = W_x / W.
     */
    public String[] resultFormula(int field)
    {
        return equation(resultName(field), fraction(determinantName(field + 1), determinantName(Part.Main.ordinal())));
    }

    public String[] resultQuotient(int field, Expression numerator, Expression denominator)
    {
        // A negative quotient is written as its value is, the minus before the fraction.
        if (MathUtil.isLess(numerator.getValue(), 0.0) && MathUtil.isGreater(denominator.getValue(), 0.0)) {
            return equation(resultName(field), join("-", fraction(Operation.negate(numerator.clone()).simplify().format(),
                    denominator.format())));
        }
        return equation(resultName(field), fraction(numerator.format(), denominator.format()));
    }

    /**
     * W = 0 ∧ (W_x ≠ 0 ∨ W_y ≠ 0 [∨ W_z ≠ 0]).
     */
    public String[] noSolutionCondition(boolean three)
    {
        String[] tokens = join(determinantName(Part.Main.ordinal()), "=", "0", "∧", "(");
        int parts = three ? 3 : 2;

        for (int part = 1; part <= parts; part++) {
            tokens = join(tokens, part > 1 ? "∨" : new String[0], determinantName(part), "≠", "0");
        }
        return join(tokens, ")");
    }

    /**
     * W = 0 ∧ W_x = 0 ∧ W_y = 0 [∧ W_z = 0].
     */
    public String[] infiniteSolutionsCondition(boolean three)
    {
        String[] tokens = join(determinantName(Part.Main.ordinal()), "=", "0");
        int parts = three ? 3 : 2;

        for (int part = 1; part <= parts; part++) {
            tokens = join(tokens, "∧", determinantName(part), "=", "0");
        }
        return tokens;
    }

    /**
     * An equation row with its operation.
     */
    public static class Line
    {
        private final String[] tokens;

        public Line(String[] tokens)
        {
            this.tokens = tokens;
        }

        public String[] toStrings()
        {
            return tokens;
        }
    }

    private static int coefficientX(int equation)
    {
        return EquationField.CoefficientX1.ordinal() + 4 * (equation - 1);
    }

    private static int constant(int equation)
    {
        return coefficientX(equation) + 3;
    }

    /**
     * Symbols of the matrix cells; the constants replace the column of the determinant's unknown.
     */
    private static String[][][] symbols(int part, int size)
    {
        String[][][] cells = new String[size][size][];

        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                int field = column == part - 1 ? constant(row + 1) : coefficientX(row + 1) + column;
                cells[row][column] = Format.getFieldName(field);
            }
        }
        return cells;
    }

    private static String[][][] values(int size, Expression... values)
    {
        String[][][] cells = new String[size][size][];

        for (int i = 0; i < values.length; i++) {
            cells[i / size][i % size] = values[i].format();
        }
        return cells;
    }

    private static String[][][] factors(int size, Expression... values)
    {
        String[][][] cells = new String[size][size][];

        for (int i = 0; i < values.length; i++) {
            cells[i / size][i % size] = factor(values[i]);
        }
        return cells;
    }

    /**
     * A factor of a product; a negative or compound one in brackets.
     */
    private static String[] factor(Expression value)
    {
        String[] tokens = value.format();
        boolean compound = value instanceof Operation &&
                (Arrays.asList(tokens).contains("+") || Arrays.asList(tokens).contains("-"));

        if (value.getValue() < 0 || compound) {
            return join("(", tokens, ")");
        }
        return tokens;
    }

    private static String[] matrix(String[][][] cells)
    {
        return join("|", table(cells), "|");
    }

    /**
     * Equations one under the other, after a brace or a plus sign.
     */
    private static String[] system(String sign, String[]... equations)
    {
        String[][][] rows = new String[equations.length][][];

        for (int i = 0; i < equations.length; i++) {
            rows[i] = new String[][]{equations[i]};
        }
        return join(sign, table(rows));
    }

    private static String[] table(String[][][] cells)
    {
        ArrayList<String> tokens = new ArrayList<>();
        tokens.add("<table>");
        for (String[][] row : cells) {
            tokens.add("<row>");
            for (String[] cell : row) {
                tokens.add("<col>");
                Collections.addAll(tokens, cell);
                tokens.add("<\\col>");
            }
            tokens.add("<\\row>");
        }
        tokens.add("<\\table>");
        return tokens.toArray(new String[0]);
    }

    /**
     * m11·m22 - m21·m12.
     */
    private static String[] expansion2(String[][][] m)
    {
        return join(m[0][0], "·", m[1][1], "-", m[1][0], "·", m[0][1]);
    }

    /**
     * Sarrus: m11m22m33 + m31m12m23 + m21m32m13 - m31m22m13 - m11m32m23 - m21m12m33, in the order
     * of the products of LinearSystemSolver.solveDeterminants3.
     */
    private static String[] expansion3(String[][][] m)
    {
        return join(m[0][0], "·", m[1][1], "·", m[2][2], "+",
                m[2][0], "·", m[0][1], "·", m[1][2], "+",
                m[1][0], "·", m[2][1], "·", m[0][2], "-",
                m[2][0], "·", m[1][1], "·", m[0][2], "-",
                m[0][0], "·", m[2][1], "·", m[1][2], "-",
                m[1][0], "·", m[0][1], "·", m[2][2]);
    }

    private static String[] fraction(String[] numerator, String[] denominator)
    {
        return join("<frac>", numerator, "<over>", denominator, "<\\frac>");
    }

    private static String symbol(Relation relation)
    {
        switch (relation) {
            case NotEqual:
                return "≠";
            case LessThan:
                return "<";
            case GreaterThan:
                return ">";
            default:
                return "=";
        }
    }

    /**
     * Joins strings and string arrays into one row.
     */
}
