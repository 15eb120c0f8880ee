/*
 * Collects the validation messages for one entered slot value together with the slot's index and
 * symbol tokens. An entry counts as refused as soon as any message has Error level.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of entering a value into a slot: the slot index, its symbol tokens and the
 * messages found while validating the value.
 */
public class Assignment {

    private int index;
    private final String[] symbols;
    private final ArrayList<ErrorMessage> messages = new ArrayList<>();

    /**
     * symbols may be null when the document creating the check has no buffer.
     */
    public Assignment(int index, String[] symbols) {
        this.index = index;
        this.symbols = symbols;
    }

    public void addMessage(ErrorMessage message) {
        messages.add(message);
    }

    public void add(ErrorMessage message) { addMessage(message); }

    /**
     * Messages below Error level do not refuse the value, and an empty list gives false.
     */
    public boolean hasErrors() {
        for (ErrorMessage message : messages)
            if (message.getLevel() == ErrorMessage.MessageLevel.Error)
                return true;
        return false;
    }

    /**
     * isError, isHandled and isComplete all return the same result as hasErrors.
     */
    public boolean isError() { return hasErrors(); }

    public boolean isHandled() { return hasErrors(); }

    public boolean isComplete() { return hasErrors(); }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String[] getSymbols() {
        return symbols;
    }

    /**
     * The live list is returned, so messages added through it also count in hasErrors.
     */
    public List<ErrorMessage> getMessages() {
        return messages;
    }
}
