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
    public static final String SUBSCRIPT_END = "<\\sub>";
    public static final String SUBSCRIPT_CLOSE = "<\\sub>";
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
        return join("<frac>", numerator, "<over>", denominator, "<\\frac>");
    }

    /** (tokens). */
    public static String[] bracket(String[] tokens) {
        return wrap("(", tokens, ")");
    }

    private static String[] wrap(String open, String[] tokens, String close) {
        return join(open, tokens, close);
    }

    /** Joins strings, token rows and expressions (rendered) into one row; null parts are left out. */
    public static String[] join(Object... parts) {
        List<String> out = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof String) {
                out.add((String) part);
            } else if (part instanceof String[]) {
                out.addAll(Arrays.asList((String[]) part));
            } else if (part instanceof Expression) {
                out.addAll(Arrays.asList(((Expression) part).format()));
            }
        }
        return out.toArray(new String[0]);
    }
}
