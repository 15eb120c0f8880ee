package app.core.rules;

/**
 * The statement that heads a derivation: which rules give the equation that follows, e.g.
 * "Korzystając z Twierdzenie Pitagorasa otrzymujemy równanie".
 */
public class Equation {

    private final RuleKind[] rules;
    private final String text;

    Equation(String text, RuleKind... rules) {
        this.rules = rules;
        this.text = text;
    }

    /** The statement as a token row for a Step. */
    public String[] render() {
        return new String[]{TheoremHint.withText(text, rules)};
    }
}
