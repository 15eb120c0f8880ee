package app.geometry.construction;

import app.core.TextBlock;

import java.util.function.IntFunction;

/**
 * The symbol and the label of a slot of a document, read when asked, so they follow the
 * document's buffer and texts.
 */
public class LabelFormatter {
    private final IntFunction<String> labels;
    private final IntFunction<String[]> symbols;

    public LabelFormatter(IntFunction<String> labels, IntFunction<String[]> symbols) {
        this.labels = labels;
        this.symbols = symbols;
    }

    /** The label of the slot, e.g. "Równanie prostej AB". */
    public String get(int id) {
        return labels.apply(id);
    }

    /** The symbol tokens of the slot, e.g. {"x", "<sub>", "A", "<\\sub>"}. */
    public String[] labelOf(int id) {
        return symbols.apply(id);
    }

    public String[] label(int id) { return labelOf(id); }

    public String[] labelsOf(int id) { return labelOf(id); }

    public String[] format(int id) { return labelOf(id); }

    public String[] subscriptOf(int id) { return labelOf(id); }

    public String[] symbolOf(int id) { return labelOf(id); }

    public String[] displaySymbol(int id) { return labelOf(id); }

    public String[] displayName(int id) { return labelOf(id); }

    public String[] index(int id) { return labelOf(id); }

    public String[] nameParts(int id) { return labelOf(id); }

    public String[] name(int id) { return labelOf(id); }

    public String[] nameOf(int id) { return labelOf(id); }

    /** The symbol as an unknown to solve for. */
    public TextBlock symbol(int id) {
        TextBlock block = new TextBlock();
        block.setText(labelOf(id));
        return block;
    }
}
