/*
 * Holds one problem reported for an entered value as an unchangeable pair of a level, whose only
 * constant is Error, and its text.
 */
package app.core;

/** A message reported for an entered value. */
public class ErrorMessage {

    public enum MessageLevel {
        Error
    }

    private final MessageLevel level;
    private final String text;

    public ErrorMessage(MessageLevel level, String text) {
        this.level = level;
        this.text = text;
    }

    public MessageLevel getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }
}
