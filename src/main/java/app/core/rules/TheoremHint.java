package app.core.rules;

/** The hint naming the theorem a step's equation comes from. */
public final class TheoremHint {

    private TheoremHint() {
    }

    public static String forTheorem(RuleKind rule) {
        return RuleFactory.combine(rule);
    }

    /** e.g. "Korzystając z Twierdzenie cosinusów otrzymujemy równanie". */
    public static String withText(String text, RuleKind... rules) {
        return RuleFactory.combine(rules) + " " + text;
    }
}
