package app.core.rules;

import app.text.Messages;

import java.util.ArrayList;

/**
 * Builds the rule statement of a derivation. The construction ordinal and the given and wanted
 * quantity ordinals name what the equation links; the statement shows the rules and the text.
 */
public final class EquationFactory {

    private EquationFactory() {
    }

    public static Equation create(int construction, ArrayList<Integer> given, ArrayList<Integer> wanted,
            RuleKind... rules) {
        return create(construction, given, wanted, Messages.translate("otrzymujemy równanie"), rules);
    }

    public static Equation create(int construction, ArrayList<Integer> given, ArrayList<Integer> wanted,
            String text, RuleKind... rules) {
        return new Equation(text, rules);
    }

    public static Equation createWithText(int construction, ArrayList<Integer> given, ArrayList<Integer> wanted,
            String text, RuleKind... rules) { return create(construction, given, wanted, text, rules); }

    public static Equation createWithComment(int construction, ArrayList<Integer> given, ArrayList<Integer> wanted,
            String text, RuleKind... rules) { return create(construction, given, wanted, text, rules); }
}
