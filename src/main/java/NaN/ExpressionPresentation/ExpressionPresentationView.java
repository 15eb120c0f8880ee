package NaN.ExpressionPresentation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import app.core.FontStyle;
import app.core.ScaleUtil;
import app.core.ThemeColors;

/**
 * Shows a row of expression tokens as formatted text: subscripts, exponents, fractions, roots and
 * tables become HTML.
 */
public class ExpressionPresentationView extends TextView {

    public ExpressionPresentationView(Context context) {
        super(context);
        this.setTextSize(ScaleUtil.toTextSize(ThemeColors.gridTextSize));
        this.setTextColor(ThemeColors.getTextColor());
    }

    public void setExpression(String[] tokens, FontStyle style) {
        this.setExpressionLine(tokens, style, false);
    }

    // A highlighted line is drawn in blue.
    public void setExpressionLine(String[] tokens, FontStyle style, boolean highlighted) {
        this.setText(Html.fromHtml(toHtml(tokens)));
        this.setTypeface(Typeface.defaultFromStyle(style == FontStyle.NormalBold ? Typeface.BOLD : Typeface.NORMAL));
        this.setTextColor(highlighted ? Color.rgb(21, 101, 192) : ThemeColors.getTextColor());
    }

    public static String toHtml(String[] tokens) {
        StringBuilder html = new StringBuilder();
        if (tokens != null) {
            append(html, tokens, 0, tokens.length);
        }
        return html.toString();
    }

    private static void append(StringBuilder html, String[] tokens, int from, int to) {
        for (int i = from; i < to; i++) {
            String token = tokens[i];
            if (token == null) {
                continue;
            }
            switch (token) {
                case "<sub>":
                    html.append("<sub><small>");
                    break;
                case "<sup>":
                    html.append("<sup><small>");
                    break;
                case "<\\sub>":
                    html.append("</small></sub>");
                    break;
                case "<\\sup>":
                    html.append("</small></sup>");
                    break;
                // A fraction reads as a raised numerator, a fraction slash and a lowered
                // denominator.
                case "<frac>": {
                    int over = close(tokens, i, "<over>", "<\\frac>");
                    int end = close(tokens, i, "<\\frac>", "<\\frac>");
                    html.append("<sup>");
                    group(html, tokens, i + 1, Math.min(over, end));
                    html.append("</sup>\u2044<sub>");
                    group(html, tokens, over + 1, end);
                    html.append("</sub>");
                    i = end;
                    break;
                }
                case "<sqrt>": {
                    int end = close(tokens, i, "<\\sqrt>", "<\\sqrt>");
                    html.append("\u221a");
                    group(html, tokens, i + 1, end);
                    i = end;
                    break;
                }
                // Table rows go on lines of their own, columns side by side.
                case "<table>":
                case "<row>":
                case "<col>":
                case "<\\table>":
                    break;
                case "<\\col>":
                    html.append("&nbsp;&nbsp;");
                    break;
                case "<\\row>":
                    html.append(i + 1 < to && "<\\table>".equals(tokens[i + 1]) ? "" : "<br>");
                    break;
                default:
                    html.append(TextUtils.htmlEncode(token));
            }
        }
    }

    // A part holding an operator after its start or a fraction is put in brackets.
    private static void group(StringBuilder html, String[] tokens, int from, int to) {
        boolean brackets = false;
        for (int i = from; i < to; i++) {
            brackets |= (i > from && (tokens[i].equals("+") || tokens[i].equals("-") || tokens[i].equals("\u00b7")))
                    || tokens[i].equals("<frac>");
        }
        html.append(brackets ? "(" : "");
        append(html, tokens, from, to);
        html.append(brackets ? ")" : "");
    }

    // The index of the marker of the part opened at open, past nested parts of the same kind; the
    // end of the row while the entry is still being typed.
    private static int close(String[] tokens, int open, String marker, String closer) {
        int depth = 0;
        for (int i = open + 1; i < tokens.length; i++) {
            if (tokens[open].equals(tokens[i])) {
                depth++;
            } else if (depth == 0 && marker.equals(tokens[i])) {
                return i;
            } else if (closer.equals(tokens[i])) {
                depth--;
            }
        }
        return tokens.length;
    }
}
