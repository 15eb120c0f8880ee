/*
 * A recursive-descent parser over a cleaned token list. sum handles + and -, product handles ·, /
 * and side-by-side factors, unary handles leading signs, and power handles exponent groups. atom
 * handles brackets, absolute bars, fractions, roots, numbers and names. All these methods share
 * one position index, which only next moves forward; peek returns "" past the end so the loops
 * stop without an index check.
 */
package app.circle;

import app.core.math.Algebra;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a token row of an equation, as the rows of the steps show it, back into its two sides:
 * sums, products ("·" or side by side), "-", brackets, |...|, fractions, roots, powers, numbers
 * with a decimal comma and names, a name with a subscript being one variable.
 */
class EquationParser
{
    private final List<String> tokens;
    private int position;

    private EquationParser(List<String> tokens)
    {
        this.tokens = tokens;
    }

    /**
     * The left and the right side of the equation; a row without "=" is its left side, with 0 on
     * the right.
     */
    static Expression[] parse(String[] row)
    {
        List<String> tokens = new ArrayList<>();
        for (String token : row) {
            // Degree signs, ≈ and blank tokens are dropped and the rest are trimmed before any
            // parsing, so none of them reaches the grammar.
            if (!token.equals("°") && !token.equals("≈") && !token.trim().isEmpty()) {
                tokens.add(token.trim());
            }
        }
        // Only the first = splits the row; each side gets its own parser with its own position.
        int equals = tokens.indexOf("=");
        if (equals < 0) {
            return new Expression[]{new EquationParser(tokens).sum(), new Constant(0L)};
        }
        return new Expression[]{new EquationParser(tokens.subList(0, equals)).sum(),
                new EquationParser(tokens.subList(equals + 1, tokens.size())).sum()};
    }

    private String peek()
    {
        return position < tokens.size() ? tokens.get(position) : "";
    }

    private String next()
    {
        return tokens.get(position++);
    }

    private Expression sum()
    {
        Expression first = product();
        Operation sum = null;
        while (peek().equals("+") || peek().equals("-")) {
            boolean minus = next().equals("-");
            Expression term = product();
            if (sum == null) {
                sum = Operation.sum(first);
            }
            // A subtracted term is stored as a negated operand, so a - b becomes sum(a, -b). The
            // sum is only built once a second term appears, so a single term comes back unwrapped.
            sum.addOperand(minus ? Operation.negate(term) : term);
        }
        return sum == null ? first : sum;
    }

    private boolean startsFactor(String token)
    {
        return token.equals("(") || token.equals("|") || token.equals("<frac>") || token.equals("<sqrt>")
                || !token.isEmpty() && (Character.isLetterOrDigit(token.charAt(0)) || token.charAt(0) == '\'');
    }

    private Expression product()
    {
        Expression result = unary();
        // A factor right after another, as in 2x, reads as a product. A bar never starts an
        // implied factor here, so a bar after a factor ends the loop and can close an enclosing
        // |...|.
        while (peek().equals("·") || peek().equals("/") || startsFactor(peek()) && !peek().equals("|")) {
            String operator = peek();
            // Explicit operators are consumed here; for an implied product the token is left for
            // unary to read.
            if (operator.equals("·") || operator.equals("/")) {
                next();
            }
            Expression factor = unary();
            result = operator.equals("/") ? Operation.quotient(result, factor) : Operation.multiply(result, factor);
        }
        return result;
    }

    private Expression unary()
    {
        if (peek().equals("-")) {
            next();
            return Operation.negate(unary());
        }
        if (peek().equals("+")) {
            next();
        }
        return power();
    }

    private Expression power()
    {
        Expression base = atom();
        while (peek().equals(Algebra.EXPONENT_START)) {
            next();
            Expression exponent = sum();
            // Skips the token that closes the exponent group.
            next();
            base = Operation.power(base, fraction(exponent));
        }
        return base;
    }

    // A whole or fractional exponent such as 2 or 1/2.
    private static Fraction fraction(Expression exponent)
    {
        double value = exponent.getValue();
        // Tries denominators 1 to 12. For 0.5, the product with 1 is not whole but 0.5·2 = 1 is,
        // giving 1/2. A value like 1/13 matches none and is rounded to the whole number 0.
        for (long denominator = 1; denominator <= 12; denominator++) {
            double numerator = value * denominator;
            if (Math.abs(numerator - Math.round(numerator)) < 1e-9) {
                return new Fraction(Math.round(numerator), denominator);
            }
        }
        return new Fraction(Math.round(value));
    }

    private Expression atom()
    {
        String token = next();
        switch (token) {
            case "(": {
                Expression inner = sum();
                // The next calls in this and the following cases skip the closing token: ), the
                // second |, the fraction's <over> and end, or the root's end.
                next();
                return inner;
            }
            case "|": {
                Expression inner = sum();
                next();
                // The rows hold |...| only around a number or a sign known at the time.
                return inner.getValue() < 0 ? Operation.negate(inner) : inner;
            }
            case "<frac>": {
                Expression numerator = sum();
                next();
                Expression denominator = sum();
                next();
                return Operation.quotient(numerator, denominator);
            }
            case "<sqrt>": {
                Expression radicand = sum();
                next();
                return Operation.power(radicand, new Fraction(1L, 2L));
            }
            default:
                if (Character.isDigit(token.charAt(0))) {
                    return number(token);
                }
                return name(token);
        }
    }

    // "12,5" is 125/10.
    private static Expression number(String token)
    {
        int comma = token.indexOf(',');
        if (comma < 0) {
            return new Constant(Long.parseLong(token));
        }
        // For "12,5", the comma is at 2 and the length is 4, so the digits "125" go over
        // 10^(4-2-1) = 10.
        String digits = token.substring(0, comma) + token.substring(comma + 1);
        long denominator = (long) Math.pow(10, token.length() - comma - 1);
        return new Constant(Long.parseLong(digits), denominator);
    }

    private Expression name(String token)
    {
        if (!peek().equals(Algebra.SUBSCRIPT_START)) {
            return new Variable(token);
        }
        // The variable's name joins the base with the tokens inside the subscript, while label
        // keeps every token, markers included, for display.
        List<String> label = new ArrayList<>(Arrays.asList(token, next()));
        StringBuilder name = new StringBuilder(token);
        while (!peek().equals(Algebra.SUBSCRIPT_END)) {
            name.append(peek());
            label.add(next());
        }
        label.add(next());
        return new Variable(name.toString(), label.toArray(new String[0]));
    }
}
