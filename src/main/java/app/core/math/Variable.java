package app.core.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named unknown. It renders as its label tokens (its name when it has none), then its
 * subscript and exponent. A label may also be a whole text row, as in
 * new Variable("2s", new String[]{"Dwa rozwiązania"}).
 */
public class Variable extends Expression {
    private final String name;
    private String[] label;
    private String[] subscript;

    public Variable(String name) {
        this(name, null);
    }

    public Variable(String name, String[] label) {
        this.name = name;
        this.label = label;
    }

    public Variable(String name, String[] label, Fraction exponent) {
        this(name, label);
        this.exponent = exponent;
    }

    /** Whether e is a lone variable, i.e. still an unknown. */
    public static boolean isVariable(Expression e) {
        Expression inner = Operation.unwrap(e);
        return inner instanceof Variable && inner.exponent.isOne();
    }

    public static boolean isUnknown(Expression e) {
        return isVariable(e);
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return getName();
    }

    public String symbol() {
        return getName();
    }

    /** Sets the display tokens shown instead of the name. */
    public void setSymbol(String[] label) {
        this.label = label;
    }

    public void setLabel(String[] label) {
        setSymbol(label);
    }

    public void setSymbols(String[] label) {
        setSymbol(label);
    }

    public void setTokens(String[] label) {
        setSymbol(label);
    }

    public void setValues(String[] label) {
        setSymbol(label);
    }

    public void setValue(String[] label) {
        setSymbol(label);
    }

    /** Tokens shown as the subscript after the label, e.g. {"1"} for a₁. */
    public void setSubscript(String[] subscript) {
        this.subscript = subscript;
    }

    // The text-row variables ("2s", "0s") are shown through these names.
    public String[] twoSolutionsStep() {
        return format();
    }

    public String[] twoSolutionsNote() {
        return format();
    }

    public String[] ambiguityNote() {
        return format();
    }

    public String[] build() {
        return format();
    }

    public String[] describe() {
        return format();
    }

    public String[] getDefinition() {
        return format();
    }

    @Override
    public double getValue() {
        return Double.NaN;
    }

    @Override
    public Variable clone() {
        Variable copy = copyFlags(new Variable(name, label));
        copy.subscript = subscript;
        return copy;
    }

    @Override
    public Expression substitute(String name, Expression value) {
        if (!this.name.equals(name)) {
            return this;
        }
        Expression result = value.clone();
        return exponent.isOne() ? result : new Operation(result, exponent);
    }

    @Override
    String[] body() {
        List<String> out = new ArrayList<>();
        if (label != null && label.length > 0) {
            out.addAll(Arrays.asList(label));
        } else {
            out.add(name);
        }
        if (subscript != null && subscript.length > 0) {
            out.add(Algebra.SUBSCRIPT_START);
            out.addAll(Arrays.asList(subscript));
            out.add(Algebra.SUBSCRIPT_END);
        }
        return out.toArray(new String[0]);
    }

    @Override
    boolean needsBrackets() {
        return false;
    }

    @Override
    String key() {
        return "v" + name + (subscript == null ? "" : "_" + String.join(",", subscript)) + "^" + exponent;
    }

    @Override
    boolean hasVariable(String name) {
        return name == null || this.name.equals(name);
    }
}
