package app.triangle;

import app.core.Buffer;
import app.core.TextBlock;
import app.core.math.Algebra;
import app.text.Messages;

/**
 * The symbols and titles of the triangle's quantities, by Quantity ordinal: the default ones
 * (statics), or those of a document's buffer where it has its own (an instance).
 */
public class ElementLabel {

    private static final String[][] SYMBOLS = {
            {"a"}, {"b"}, {"c"}, {"Obw"}, {"P"},
            sub("h", "a"), sub("h", "b"), sub("h", "c"),
            {"α"}, {"β"}, {"γ"}, {"p"}, {"r"}, {"R"},
            {"sin α"}, {"sin β"}, {"sin γ"}, {"cos α"}, {"cos β"}, {"cos γ"},
            sub("m", "a"), sub("m", "b"), sub("m", "c"),
            sub("c", "a"), sub("c", "b")};

    private static final String[] TITLES = {
            "Bok a", "Bok b", "Bok c", "Obwód", "Pole",
            "Wysokość opuszczona na bok a", "Wysokość opuszczona na bok b", "Wysokość opuszczona na bok c",
            "Kąt α", "Kąt β", "Kąt γ", "Połowa obwodu",
            "Promień okręgu wpisanego", "Promień okręgu opisanego",
            "Sinus kąta α", "Sinus kąta β", "Sinus kąta γ",
            "Cosinus kąta α", "Cosinus kąta β", "Cosinus kąta γ",
            "Środkowa boku a", "Środkowa boku b", "Środkowa boku c",
            "Odcinek boku c przy boku a", "Odcinek boku c przy boku b"};

    private final Buffer buffer;

    public ElementLabel(Buffer buffer) {
        this.buffer = buffer;
    }

    private static String[] sub(String name, String index) {
        return new String[]{name, Algebra.SUBSCRIPT_START, index, Algebra.SUBSCRIPT_END};
    }

    /** The default symbol tokens of quantity i, e.g. {"h", "<sub>", "a", "<\\sub>"}. */
    public static String[] of(int i) {
        return SYMBOLS[i].clone();
    }

    public static String[] ref(int i) { return of(i); }

    public static String[] labelOf(int i) { return of(i); }

    public static String[] symbolOf(int i) { return of(i); }

    public static String[] nameOf(int i) { return of(i); }

    public static String[] symbol(int i) { return of(i); }

    public static String[] labels(int i) { return of(i); }

    /** The Polish title of quantity i. */
    public static String titleOf(int i) {
        return Messages.translate(TITLES[i]);
    }

    /** The symbol tokens of quantity i in the buffer, the default ones where it has none. */
    public String[] getSymbols(int i) {
        String[] text = buffer == null ? null : buffer.getText(i);
        return text != null ? text : of(i);
    }

    public String[] getDescriptions(int i) { return getSymbols(i); }

    /** The plain name of quantity i, markup left out: "ha" for h with subscript a. */
    public String getVariableName(int i) {
        TextBlock block = new TextBlock();
        block.setText(getSymbols(i));
        return block.getName();
    }
}
