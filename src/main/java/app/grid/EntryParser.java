package app.grid;

import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Variable;

import java.util.Arrays;
import java.util.List;

/**
 * Reads a complete keypad entry (a row of tokens) as Expressions: sums and differences of
 * products, where a product is written with "·" or by juxtaposition, of numbers with a decimal
 * comma, names, brackets, fractions and square roots.
 */
class EntryParser {

    private final String[] tokens;
    private int pos;

    private EntryParser(String[] tokens) {
        this.tokens = tokens;
    }

    /**
     * The two parts of an entry: the coordinates of a point "(a;b)" or a vector "[a;b]", or the
     * sides of an equation "a = b"; a single value has no second part. A part "?" is unknown (null).
     */
    static Expression[] parse(String[] tokens) {
        List<String> list = Arrays.asList(tokens);
        int split = list.indexOf(";");
        if (split > 0) {
            return new Expression[]{part(list.subList(1, split)), part(list.subList(split + 1, list.size() - 1))};
        }
        split = list.indexOf("=");
        return new Expression[]{part(list.subList(0, split < 0 ? list.size() : split)),
                split < 0 ? null : part(list.subList(split + 1, list.size()))};
    }

    private static Expression part(List<String> tokens) {
        return tokens.equals(List.of("?")) ? null : new EntryParser(tokens.toArray(new String[0])).sum();
    }

    private String peek() {
        return this.pos < this.tokens.length ? this.tokens[this.pos] : "";
    }

    private Expression sum() {
        Expression result = this.product();
        while (this.peek().equals("+") || this.peek().equals("-")) {
            boolean minus = this.tokens[this.pos++].equals("-");
            Expression term = this.product();
            result = Operation.sum(result, minus ? Operation.negate(term) : term);
        }
        return result;
    }

    private Expression product() {
        Expression result = this.factor();
        while (true) {
            String next = this.peek();
            if (next.equals("·")) {
                this.pos++;
            } else if (!(next.equals("(") || next.equals("<frac>") || next.equals("<sqrt>")
                    || (!next.isEmpty() && Character.isLetterOrDigit(next.charAt(0))))) {
                return result;
            }
            result = Operation.multiply(result, this.factor());
        }
    }

    private Expression factor() {
        String token = this.tokens[this.pos++];
        switch (token) {
            case "-":
                return Operation.negate(this.factor());
            case "(": {
                Expression inner = this.sum();
                this.pos++;
                return inner;
            }
            case "<frac>": {
                Expression numerator = this.sum();
                this.pos++;
                Expression denominator = this.sum();
                this.pos++;
                return Operation.quotient(numerator, denominator);
            }
            case "<sqrt>": {
                Expression radicand = this.sum();
                this.pos++;
                return Operation.power(radicand, new Fraction(1, 2));
            }
            default:
                if (Character.isDigit(token.charAt(0))) {
                    // "12,5" is 125/10.
                    int comma = token.indexOf(',');
                    long denominator = comma < 0 ? 1 : (long) Math.pow(10, token.length() - comma - 1);
                    return new Constant(Long.parseLong(token.replace(",", "")), denominator);
                }
                return new Variable(token);
        }
    }
}
