package app.core;

import app.core.math.Expression;
import app.core.math.Solution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * A document of an exercise: slots (fields) indexed as in its buffer, the values the user gave,
 * the values worked out from them, and their solutions step by step.
 *
 * A value enters through assign(index, value): the validate hook checks it; when it passes, the
 * document stores it and calls onValueChanged, which records the slot as given, clears the
 * results (clearResults), works them out again (buildSolutions), records every other slot that
 * now has a value as calculated, and tells the listener.
 */
public class ConstructionBase
{
    /**
     * Slot indexes stay below FIRST_KEY; keys from FIRST_KEY up name the solutions of whole
     * methods or forms (LinearSystemSolver.Method, CircleExercise.Form).
     */
    public static final int FIRST_KEY = 1000;

    /**
     * The symbols and titles of the slots.
     */
    protected Buffer buffer;
    /**
     * Texts of the document by index.
     */
    protected LinkedHashMap<Integer, String> texts;
    /**
     * The titled solutions of the whole document, made by buildSolutions.
     */
    protected ArrayList<Solution> solutions = new ArrayList<>();
    /**
     * Slots whose value the user gave.
     */
    protected final ArrayList<Integer> given = new ArrayList<>();
    /**
     * Slots whose value was worked out.
     */
    protected final ArrayList<Integer> derived = new ArrayList<>();
    protected final ArrayList<Integer> calculatedFields = derived;

    private final HashMap<Integer, Solution> keyedSolutions = new HashMap<>();
    private final HashMap<Integer, Integer> openSolutions = new HashMap<>();
    private final HashMap<Integer, Assignment> fieldMessages = new HashMap<>();
    private final HashMap<Integer, Expression> userValues = new HashMap<>();
    private final HashSet<Integer> hidden = new HashSet<>();
    private ConstructionListener listener;

    public String getTitle()
    {
        return "";
    }

    public Buffer getBuffer()
    {
        return buffer;
    }

    public void setListener(ConstructionListener listener)
    {
        this.listener = listener;
    }

    // Slots

    /**
     * The slot indexes of the document, ascending: those with a symbol in the buffer.
     */
    public ArrayList<Integer> getFields()
    {
        ArrayList<Integer> fields = new ArrayList<>();

        for (int index = 0; buffer != null && index < FIRST_KEY; index++) {
            if (buffer.get(index) != null && !buffer.isExcluded(index)) {
                fields.add(index);
            }
        }
        return fields;
    }

    /**
     * The value of the slot, given or worked out; null when it is empty.
     */
    public Expression getExpression(int index)
    {
        return null;
    }

    /**
     * Stores the value of the slot without checking it and without telling anyone.
     */
    public void setExpression(int index, Expression expression)
    {
    }

    /**
     * The second value of the slot, when there are two.
     */
    public Expression getResultAt(int index)
    {
        return null;
    }

    public boolean hasResultAt(int index)
    {
        return getResultAt(index) != null;
    }

    public boolean isCalculated(int index)
    {
        return derived.contains(index);
    }

    public boolean isHidden(int index)
    {
        return hidden.contains(index);
    }

    public void setHidden(int index, boolean hide)
    {
        if (hide) {
            hidden.add(index);
        } else {
            hidden.remove(index);
        }
    }

    /**
     * True when everything the solution needs was given.
     */
    public boolean isComplete()
    {
        return false;
    }

    // Input

    /**
     * Checks the value and stores it in the slot when it passes. Returns the check with its
     * messages when the value was refused, null when it was stored.
     */
    public Assignment assign(int index, Expression expression)
    {
        clearFieldMessages(index);
        Assignment assignment = checkValue(index, expression);

        if (assignment.hasErrors()) {
            return assignment;
        }
        Expression old = getExpression(index);
        setExpression(index, expression);
        onValueChanged(index, expression, old);
        return null;
    }

    /**
     * Checks a value of the slot; a check without messages lets it pass.
     */
    protected Assignment validate(int index, Expression expression)
    {
        return new Assignment(index, buffer == null ? null : buffer.getSymbols(index));
    }

    /**
     * Checks the value through validate; a refused value stays with its slot until the slot is
     * assigned again.
     */
    protected Assignment checkValue(int index, Expression expression)
    {
        Assignment assignment = validate(index, expression);

        if (assignment.hasErrors()) {
            fieldMessages.put(index, assignment);
        }
        return assignment;
    }

    protected void clearFieldMessages(int index)
    {
        fieldMessages.remove(index);
    }

    /**
     * The last refused value of the slot with its messages, or null.
     */
    public Assignment getFieldMessages(int index)
    {
        return fieldMessages.get(index);
    }

    /**
     * The user changed the slot: the results are worked out again and the listener is told.
     */
    protected void onValueChanged(int index, Expression value, Expression old)
    {
        given.remove(Integer.valueOf(index));
        derived.remove(Integer.valueOf(index));
        if (value != null) {
            given.add(index);
        }

        clearResults();
        buildSolutions();
        for (int field : getFields()) {
            if (!given.contains(field) && !derived.contains(field) && getExpression(field) != null) {
                derived.add(field);
            }
        }

        if (listener != null) {
            listener.onConstructionChanged(this, index);
        }
    }

    protected Expression getUserValue(int index)
    {
        return userValues.get(index);
    }

    protected void setUserValue(int index, Expression value)
    {
        if (value == null) {
            userValues.remove(index);
        } else {
            userValues.put(index, value);
        }
    }

    // Results

    /**
     * Works out the results and their solutions from the given values.
     */
    protected void buildSolutions()
    {
    }

    /**
     * Forgets the calculated values.
     */
    public void clearResults()
    {
        derived.clear();
    }

    /**
     * Forgets all values and solutions.
     */
    public void clear()
    {
        given.clear();
        derived.clear();
        fieldMessages.clear();
        userValues.clear();
        resetSolutions();
        solutions = new ArrayList<>();
    }

    /**
     * Formulas and definitions to read, whatever the values.
     */
    public ArrayList<Solution> buildStepList()
    {
        return new ArrayList<>();
    }

    /**
     * The solutions of the slot: its own, or for a calculated slot without one, those of the whole
     * document.
     */
    public ArrayList<Solution> getSolutions(int index)
    {
        ArrayList<Solution> list = new ArrayList<>();

        if (keyedSolutions.containsKey(index)) {
            list.add(keyedSolutions.get(index));
        } else if (isCalculated(index)) {
            list.addAll(solutions);
        }
        return list;
    }

    // Solutions kept by key: a slot index or a code from FIRST_KEY up

    /**
     * Opens an empty solution under the key. A key opened again before it is finished keeps its
     * steps.
     */
    protected void startSolution(int key)
    {
        Integer depth = openSolutions.get(key);

        if (depth == null) {
            keyedSolutions.put(key, new Solution());
            openSolutions.put(key, 1);
        } else {
            openSolutions.put(key, depth + 1);
        }
    }

    protected void finishSolution(int key)
    {
        Integer depth = openSolutions.get(key);

        if (depth != null && depth > 1) {
            openSolutions.put(key, depth - 1);
        } else {
            openSolutions.remove(key);
        }
    }

    public Solution getSolution(int key)
    {
        return keyedSolutions.get(key);
    }

    /**
     * Appends the steps of another solution, from its step first on, to the solution under the
     * key; as a group when grouped.
     */
    protected void insertSolution(int key, Solution solution, int first, boolean grouped)
    {
        Solution target = keyedSolutions.get(key);
        Solution part = new Solution();
        part.appendSolution(solution);
        for (int i = 0; i < first; i++) {
            part.removeStep(0);
        }

        if (grouped) {
            target.beginGroup();
        }
        target.appendSolution(part);
        if (grouped) {
            target.endGroup();
        }
    }

    protected void resetSolutions()
    {
        keyedSolutions.clear();
        openSolutions.clear();
    }
}
