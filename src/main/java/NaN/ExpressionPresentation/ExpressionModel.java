package NaN.ExpressionPresentation;

import app.core.ObjectKind;
import app.text.Messages;

import java.util.ArrayList;

/**
 * The entry typed into a cell with the keypad, kept as a row of expression tokens. A key sends a
 * digit, the decimal comma, an operator or "=", a name, a bracket, an opening "<frac>" or "<sqrt>", NEXT
 * (closes the innermost open part: numerator, denominator, root, point coordinate) or DELETE. A
 * key that does not fit is refused and leaves an error message until the next key.
 */
public class ExpressionModel {

    public static final String NEXT = "next";
    public static final String DELETE = "del";

    private final ArrayList<String> tokens = new ArrayList<>();
    private boolean editable;
    private ObjectKind valueType;
    // A point "(a;b)" or vector "[a;b]": its opening bracket is the first token.
    private String pairClose;
    private String errorMessage;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setValueType(ObjectKind valueType) {
        this.valueType = valueType;
    }

    /**
     * Applies one key value. "" changes nothing; "twoPoints" and "vector2D" turn what was typed
     * into the first coordinate of a point or vector.
     */
    public void addInput(String value) {
        this.errorMessage = null;
        if (value.equals("twoPoints") || value.equals("vector2D")) {
            this.pairClose = value.equals("twoPoints") ? ")" : "]";
            this.tokens.add(0, value.equals("twoPoints") ? "(" : "[");
            return;
        }
        if (value.isEmpty()) {
            return;
        }
        if (!this.editable) {
            this.refuse(Messages.translate("Tej wartości nie można zmienić"));
            return;
        }
        String last = this.tokens.isEmpty() ? null : this.tokens.get(this.tokens.size() - 1);
        ArrayList<String> open = this.pending();
        String innermost = open.isEmpty() ? null : open.get(open.size() - 1);

        if (value.equals(DELETE)) {
            if (last == null || (this.pairClose != null && this.tokens.size() == 1)) {
                return;
            }
            this.tokens.remove(this.tokens.size() - 1);
            if (isNumber(last) && last.length() > 1) {
                this.tokens.add(last.substring(0, last.length() - 1));
            }
        } else if (value.equals(NEXT) || value.equals(")")) {
            if (innermost == null || !endsValue(last) || (value.equals(")") && !innermost.equals(")"))) {
                this.refuse(Messages.translate("Niepoprawne wyrażenie"));
            } else {
                this.tokens.add(innermost);
            }
        } else if (Character.isDigit(value.charAt(0))) {
            if (isNumber(last)) {
                this.tokens.set(this.tokens.size() - 1, last + value);
            } else if (endsValue(last)) {
                this.refuse(Messages.translate("Niepoprawne wyrażenie"));
            } else {
                this.tokens.add(value);
            }
        } else if (value.equals(",")) {
            if (isNumber(last) && !last.contains(",")) {
                this.tokens.set(this.tokens.size() - 1, last + value);
            } else {
                this.refuse(Messages.translate("Niepoprawna liczba"));
            }
        } else if (value.equals("+") || value.equals("·") || value.equals("-") || value.equals("=")) {
            // A minus may also open a value; another operator needs a value before it.
            if (value.equals("-") ? isOperator(last) || (last != null && last.endsWith(",")) : !endsValue(last)) {
                this.refuse(Messages.translate("Niepoprawne wyrażenie"));
            } else {
                this.tokens.add(value);
            }
        } else {
            // Names and openers; after a value they read as a product.
            if (last != null && last.endsWith(",")) {
                this.refuse(Messages.translate("Niepoprawna liczba"));
            } else {
                this.tokens.add(value);
            }
        }
    }

    private void refuse(String message) {
        this.errorMessage = message;
    }

    // The closing tokens still due, the innermost last.
    private ArrayList<String> pending() {
        ArrayList<String> open = new ArrayList<>();
        for (int i = 0; i < this.tokens.size(); i++) {
            String token = this.tokens.get(i);
            if (i == 0 && this.pairClose != null) {
                open.add(this.pairClose);
                open.add(";");
            } else if (token.equals("(")) {
                open.add(")");
            } else if (token.equals("<frac>")) {
                open.add("<\\frac>");
                open.add("<over>");
            } else if (token.equals("<sqrt>")) {
                open.add("<\\sqrt>");
            } else if (!open.isEmpty() && token.equals(open.get(open.size() - 1))) {
                open.remove(open.size() - 1);
            }
        }
        return open;
    }

    private static boolean isNumber(String token) {
        return token != null && Character.isDigit(token.charAt(0));
    }

    private static boolean isOperator(String token) {
        return token != null && (token.equals("+") || token.equals("-") || token.equals("·"));
    }

    // A token after which a value is whole: any but an operator, an opening, a separator and a
    // number ending in a comma.
    private static boolean endsValue(String token) {
        return token != null && !token.endsWith(",") && !isOperator(token) && !token.equals("=")
                && !token.equals("(") && !token.equals("[") && !token.equals("<frac>")
                && !token.equals("<sqrt>") && !token.equals("<over>") && !token.equals(";");
    }

    /**
     * The tokens typed so far; an empty entry gives one empty token.
     */
    public String[] getValues() {
        return this.tokens.isEmpty() ? new String[]{""} : this.tokens.toArray(new String[0]);
    }

    /**
     * True when the entry is a whole expression: nothing left open and a value at its end.
     */
    public boolean isComplete() {
        return !this.tokens.isEmpty() && this.pending().isEmpty()
                && endsValue(this.tokens.get(this.tokens.size() - 1));
    }

    public boolean hasError() {
        return this.errorMessage != null;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
