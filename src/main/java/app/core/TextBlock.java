package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One named symbol: its token row, e.g. {"x", "<sub>", "A", "<\\sub>"}, whose plain tokens make
 * its name ("xA"). A Buffer holds one per quantity, with the quantity's title, the quantities it
 * was derived from, and whether it is shown.
 */
public class TextBlock {

    String[] text;
    String title;
    Object format;
    boolean visible = true;
    final ArrayList<Integer> sources = new ArrayList<>();

    public void setText(String[] text) {
        this.text = text;
    }

    public void setNames(String[] text) { setText(text); }

    public void setVariables(String[] text) { setText(text); }

    public void setIndex(String[] text) { setText(text); }

    /** The plain tokens joined, markup tokens such as "<sub>" left out. */
    public String getName() {
        if (text == null)
            return null;
        StringBuilder name = new StringBuilder();
        for (String token : text)
            if (!(token.length() > 2 && token.startsWith("<") && token.endsWith(">")))
                name.append(token);
        return name.toString();
    }

    /** The whole token row, used as a Variable's label. */
    public String[] getSubscript() {
        return text;
    }

    public String[] getIndex() { return getSubscript(); }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Integer> getSources() {
        return sources;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
