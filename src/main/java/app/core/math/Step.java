/*
 * Holds one row of a worked solution: a token row plus optional texts (label, title, subtitle,
 * rule, hint, reference, description, comment), its layout (indent, level, font style), a rule
 * index, a highlight flag and a kind. Each constructor chains either to the tokens-only one or to
 * the nine-argument one, and setters fill in the texts afterwards. getText joins the non-empty
 * texts one per line. equals and hashCode both compare the snapshot built by content(), so two
 * steps are equal exactly when all of those fields match.
 */
package app.core.math;

import app.core.FontStyle;
import app.core.rules.Equation;

import java.util.Arrays;
import java.util.Objects;

/**
 * One row of a solution: a token row (a rendered formula, or a rule statement) with the texts
 * shown beside it and its layout. Two steps are equal when they show the same.
 */
public class Step {

    /**
     * Kept as passed: getTokens hands back this same array, and content() reads it on every equals
     * or hashCode call.
     */
    private final String[] tokens;
    private int indent;
    private int level;
    private FontStyle fontStyle = FontStyle.Normal;
    private int ruleIndex = -1;
    private String label;
    private String title;
    private String subtitle;
    /**
     * Texts are CharSequence so that a StepDescription can stand here; equality compares them only
     * by their string form.
     */
    private CharSequence description;
    private CharSequence comment;
    private CharSequence rule;
    private CharSequence hint;
    private CharSequence reference;
    private boolean highlighted;
    private ElementKind kind;

    public Step(String[] tokens) {
        this.tokens = tokens;
    }

    public Step(Equation equation) {
        // A step built this way shows the rule statement as its only token.
        this(equation.render());
    }

    public Step(String[] tokens, ElementKind kind) {
        this(tokens);
        this.kind = kind;
    }

    public Step(String[] tokens, int level) {
        this(tokens, 0, level);
    }

    public Step(String[] tokens, StepDescription description) {
        this(tokens);
        this.description = description;
    }

    public Step(String[] tokens, String label) {
        this(tokens);
        this.label = label;
    }

    public Step(String[] tokens, int indent, int level) {
        this(tokens, indent, level, FontStyle.Normal);
    }

    public Step(String[] tokens, int level, String description) {
        this(tokens, 0, level);
        // The chained constructor leaves description null, so it is set here afterwards.
        this.description = description;
    }

    public Step(String[] tokens, CharSequence description, boolean highlighted) {
        this(tokens, description, highlighted, null);
    }

    public Step(String[] tokens, CharSequence description, boolean highlighted, ElementKind kind) {
        this(tokens, 0, 0, FontStyle.Normal, -1, description, null, highlighted, kind);
    }

    public Step(String[] tokens, int indent, int level, FontStyle fontStyle) {
        // No rule (-1), no description or comment, not highlighted and no kind; the other texts
        // stay null until their setters run.
        this(tokens, indent, level, fontStyle, -1, null, null, false, null);
    }

    public Step(String[] tokens, int indent, int level, FontStyle fontStyle, int ruleIndex,
            CharSequence description, CharSequence comment, boolean highlighted) {
        this(tokens, indent, level, fontStyle, ruleIndex, description, comment, highlighted, null);
    }

    /** ruleIndex is -1 when the step refers to no rule; highlighted marks a result. */
    public Step(String[] tokens, int indent, int level, FontStyle fontStyle, int ruleIndex,
            CharSequence description, CharSequence comment, boolean highlighted, ElementKind kind) {
        this.tokens = tokens;
        this.indent = indent;
        this.level = level;
        this.fontStyle = fontStyle;
        this.ruleIndex = ruleIndex;
        this.description = description;
        this.comment = comment;
        this.highlighted = highlighted;
        this.kind = kind;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public void setComment(CharSequence comment) {
        this.comment = comment;
    }

    public void setRule(CharSequence rule) {
        this.rule = rule;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    public void setReference(CharSequence reference) {
        this.reference = reference;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Writes the same flag as setHighlighted, so an expanded step reports isHighlighted() as true.
     */
    public void setExpanded(boolean expanded) { setHighlighted(expanded); }

    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setKind(ElementKind kind) {
        this.kind = kind;
    }

    public String[] getTokens() {
        return tokens;
    }

    public String getLabel() {
        return label;
    }

    /** The texts shown with the row, one a line: label, title, subtitle, rule, hint, reference, description, comment. */
    public String getText() {
        StringBuilder text = new StringBuilder();
        // This order fixes the line order; a null or empty part is skipped and a newline goes only
        // between parts, e.g. label "a)" with comment "x = 2" gives "a)\nx = 2".
        for (Object part : new Object[]{label, title, subtitle, rule, hint, reference, description, comment})
            if (part != null && part.toString().length() > 0)
                text.append(text.length() > 0 ? "\n" : "").append(part);
        return text.toString();
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public ElementKind getKind() {
        return kind;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public int getIndent() {
        return indent;
    }

    public int getLevel() {
        return level;
    }

    private static String text(CharSequence text) {
        // Turns a StepDescription and a String with the same characters into equal strings, which
        // their own equals methods would not treat as equal.
        return text == null ? null : text.toString();
    }

    private Object[] content() {
        // Arrays.asList makes the token row compare element by element; the extra tokens == null
        // flag keeps a null row apart from an empty one, since both give an empty list.
        return new Object[]{Arrays.asList(tokens == null ? new String[0] : tokens), tokens == null, indent, level,
                fontStyle, ruleIndex, label, title, subtitle, text(description), text(comment), text(rule),
                text(hint), text(reference), highlighted, kind};
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Step && Arrays.equals(content(), ((Step) other).content());
    }

    @Override
    public int hashCode() {
        // The array goes in as the varargs array itself, so this hashes the same elements that
        // equals compares.
        return Objects.hash(content());
    }
}
