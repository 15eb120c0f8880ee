/*
 * Maps each RuleKind to its translated display name, and joins several names into the single
 * "Korzystając z …" phrase that TheoremHint uses in rule statements.
 */
package app.core.rules;

import app.text.Messages;

/** Polish names of the rules, as shown with the steps that use them. */
public final class RuleFactory {

    private RuleFactory() {
    }

    public static String create(RuleKind rule) {
        switch (rule) {
            case PythagoreanTheorem:
                return Messages.translate("Twierdzenie Pitagorasa");
            case TrigonometricFunction:
                return Messages.translate("Funkcje trygonometryczne w trójkącie prostokątnym");
            case CosineTheorem:
                return Messages.translate("Twierdzenie cosinusów");
            case HalfEquilateralTriangle:
                return Messages.translate("Własności połowy trójkąta równobocznego");
            case HalfSquareTriangle:
                return Messages.translate("Własności połowy kwadratu");
            case IsoscelesTriangle:
                return Messages.translate("Własności trójkąta równoramiennego");
            case MediansInTriangleDivisionProperty:
                return Messages.translate("Punkt przecięcia środkowych dzieli każdą z nich w stosunku 2:1");
            // Any kind without a case lands here; among the declared constants that is only
            // DistanceBeetweenTwoPoints.
            default:
                return Messages.translate("Wzór na odległość dwóch punktów");
        }
    }

    public static String describe(RuleKind rule) { return create(rule); }

    /** "Korzystając z A i B", the way TriangleSolver writes which rules a step uses. */
    public static String combine(RuleKind... rules) {
        StringBuilder text = new StringBuilder(Messages.translate("Korzystając z "));
        for (int i = 0; i < rules.length; i++) {
            // The joiner goes only between names: one rule gives "Korzystając z Twierdzenie
            // cosinusów", two give "… A i B", and an empty call leaves just the prefix.
            if (i > 0)
                text.append(Messages.translate(" i "));
            text.append(create(rules[i]));
        }
        return text.toString();
    }
}
