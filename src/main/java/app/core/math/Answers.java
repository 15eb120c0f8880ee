/*
 * Holds one shared instance that builds fixed answer rows.
 */
package app.core.math;

import app.text.Messages;

/** Fixed answer rows. */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /** The row "symbol: Brak rozwiązań". */
    public String[] noSolution(String[] symbol) {
        // Copies the symbol tokens into an array two longer, so the caller's array is left
        // unchanged; e.g. {"x"} becomes {"x", ":", translated message}.
        String[] row = java.util.Arrays.copyOf(symbol, symbol.length + 2);
        row[symbol.length] = ":";
        row[symbol.length + 1] = Messages.translate("Brak rozwiązań");
        return row;
    }
}
