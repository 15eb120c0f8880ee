package app.core;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The quantities of a document indexed by ordinal: each slot holds a TextBlock with the
 * quantity's symbol tokens, title and sources. An empty slot reads as null.
 */
public class Buffer {

    private final HashMap<Integer, TextBlock> entries = new HashMap<>();
    private final HashSet<Integer> excluded = new HashSet<>();

    private TextBlock entry(int index) {
        TextBlock block = entries.get(index);
        if (block == null) {
            block = new TextBlock();
            entries.put(index, block);
        }
        return block;
    }

    public void set(int index, String[] text) {
        entry(index).setText(text);
    }

    public void put(int index, String[] text) { set(index, text); }

    public void setText(int index, String[] text) { set(index, text); }

    public void setLabel(int index, String[] text) { set(index, text); }

    public void setName(int index, String[] name) { set(index, name); }

    /** Puts an entry of another buffer (or a figure) into this slot. */
    public void set(int index, TextBlock block) {
        entries.put(index, block);
    }

    public void add(int index, TextBlock block) { set(index, block); }

    /** The slot's text is worked out from the quantities at the source indexes. */
    public void setDerived(int index, String[] text, int... sources) {
        TextBlock block = entry(index);
        block.setText(text);
        block.sources.clear();
        for (int source : sources)
            block.sources.add(source);
    }

    // The flag is false at every call site and nothing reads it.
    public void setFormula(int index, String[] text, boolean flag, int source) {
        setDerived(index, text, source);
    }

    public void putWithSource(int index, String[] text, boolean flag, int source) { setFormula(index, text, flag, source); }

    /** The symbol with the display format of its slot (an object or a value). */
    public void setSymbol(int index, String[] text, Object format) {
        set(index, text);
        entry(index).format = format;
    }

    public void setTitle(int index, String title) {
        entry(index).setTitle(title);
    }

    /** The slot takes no part in the document. */
    public void exclude(int index) {
        excluded.add(index);
    }

    public boolean isExcluded(int index) {
        return excluded.contains(index);
    }

    public TextBlock get(int index) {
        return entries.get(index);
    }

    public TextBlock symbolAt(int index) { return get(index); }

    public String[] getText(int index) {
        TextBlock block = entries.get(index);
        return block == null ? null : block.text;
    }

    public String[] getSymbols(int index) { return getText(index); }

    public String[] getLabel(int index) { return getText(index); }

    public String getTitle(int index) {
        TextBlock block = entries.get(index);
        return block == null ? null : block.title;
    }
}
