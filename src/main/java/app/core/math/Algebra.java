package app.core.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Markup tokens of a rendered row and helpers that wrap token rows. The markers are
 * compile-time constants: GridCell compares the subscript ones with ==.
 */
public class Algebra {
    public static final String SUBSCRIPT_START = "<sub>";
    public static final String SUBSCRIPT_OPEN = "<sub>";
    public static final String yVariable = "<sub>";
    public static final String SUBSCRIPT_END = "<\\sub>";
    public static final String SUBSCRIPT_CLOSE = "<\\sub>";
    public static final String zVariable = "<\\sub>";
    public static final String EXPONENT_START = "<sup>";
    public static final String EXPONENT_END = "<\\sup>";

    public static final String SIN = "sin";
    public static final String SINE = SIN;
    public static final String COS = "cos";
    public static final String COSINE = COS;
    public static final String TANGENT = "tg";

    /** |tokens|. */
    public static String[] abs(String[] tokens) {
        return wrap("|", tokens, "|");
    }

    public static String[] absolute(String[] tokens) {
        return abs(tokens);
    }

    public static String[] absoluteValue(String[] tokens) {
        return abs(tokens);
    }

    public static String[] fraction(String[] numerator, String[] denominator) {
        List<String> out = new ArrayList<>();
        out.add("<frac>");
        out.addAll(Arrays.asList(numerator));
        out.add("<over>");
        out.addAll(Arrays.asList(denominator));
        out.add("<\\frac>");
        return out.toArray(new String[0]);
    }

    /** (tokens). */
    public static String[] bracket(String[] tokens) {
        return wrap("(", tokens, ")");
    }

    private static String[] wrap(String open, String[] tokens, String close) {
        List<String> out = new ArrayList<>();
        out.add(open);
        out.addAll(Arrays.asList(tokens));
        out.add(close);
        return out.toArray(new String[0]);
    }
}
