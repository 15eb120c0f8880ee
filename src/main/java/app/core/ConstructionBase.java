package app.core;

import android.util.Pair;

import app.circle.Construction;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.Variable;
import app.core.shape.Numeric;
import app.geometry.Sign;
import app.geometry.circle.graphics.Graphic;
import app.text.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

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
    private boolean stepsEnabled = true;
    /**
     * The value checkValue is checking, for setBounds.
     */
    private Expression checked;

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
            if (buffer.get(index) != null && !buffer.isExcluded(index) && !isExcluded(index)) {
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
        return getProperty(index);
    }

    public Expression getProperty(int index)
    {
        return valueAt(index);
    }

    public Expression valueAt(int index)
    {
        return null;
    }

    /**
     * Stores the value of the slot without checking it and without telling anyone.
     */
    public void setExpression(int index, Expression expression)
    {
        setPropertyValue(index, expression);
    }

    public void setPropertyValue(int index, Expression expression)
    {
        setProperty(index, expression);
    }

    public void setProperty(int index, Expression expression)
    {
    }

    /**
     * The second value of the slot, when there are two.
     */
    public Expression getResultAt(int index)
    {
        return getHint(index);
    }

    public Expression getHint(int index)
    {
        return valueAt2(index);
    }

    public Expression valueAt2(int index)
    {
        return null;
    }

    public boolean hasResultAt(int index)
    {
        return hasHint(index);
    }

    public boolean hasHint(int index)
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
        return isSolvable();
    }

    public boolean isSolvable()
    {
        return false;
    }

    /**
     * True when the given values are enough to draw the figure.
     */
    public boolean isDrawable()
    {
        return false;
    }

    /**
     * True when the value of the slot is a symbol rather than a number (e.g. no solution).
     */
    public boolean isFixed(int index)
    {
        return false;
    }

    public boolean isEnabled()
    {
        return true;
    }

    // Input

    /**
     * Checks the value and stores it in the slot when it passes. Returns the check with its
     * messages when the value was refused, null when it was stored.
     */
    public Assignment assign(int index, Expression expression)
    {
        return computeProperty(index, expression);
    }

    public Assignment computeProperty(int index, Expression expression)
    {
        return assignProperty(index, expression);
    }

    public Assignment assignProperty(int index, Expression expression)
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
        return validateValue(index, expression);
    }

    protected Assignment validateValue(int index, Expression expression)
    {
        return createCell(index, expression);
    }

    protected Assignment createCell(int index, Expression expression)
    {
        return new Assignment(index, buffer == null ? null : buffer.getSymbols(index));
    }

    /**
     * Checks the value through validate; a refused value stays with its slot until the slot is
     * assigned again.
     */
    protected Assignment checkValue(int index, Expression expression)
    {
        checked = expression;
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

    protected void resetProperty(int index)
    {
        clearFieldMessages(index);
    }

    /**
     * The bounds the validate hook found for the value being checked: a value at or beyond a set
     * bound is refused.
     */
    protected void setBounds(Assignment assignment, double minimum, boolean hasMinimum, double maximum,
            boolean hasMaximum)
    {
        double value = checked == null ? Double.NaN : checked.getValue();

        if (hasMinimum && value <= minimum) {
            assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error,
                    String.format(Messages.translate("Wartość musi być większa od %s"), number(minimum))));
        }
        if (hasMaximum && value >= maximum) {
            assignment.addMessage(new ErrorMessage(ErrorMessage.MessageLevel.Error,
                    String.format(Messages.translate("Wartość musi być mniejsza od %s"), number(maximum))));
        }
    }

    private static String number(double value)
    {
        return String.join("", Constant.fromValue(value).render());
    }

    /**
     * True when the entry carries a value; an empty entry clears the slot unchecked.
     */
    protected boolean hasValue(Expression expression)
    {
        return expression != null;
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
    protected void onPropertyChanged(int index, Expression value, Expression old)
    {
        onValueChanged(index, value, old);
    }

    protected void onValueChanged(int index, Expression value, Expression old)
    {
        given.remove(Integer.valueOf(index));
        derived.remove(Integer.valueOf(index));
        if (value != null) {
            given.add(index);
        }
        if (!stepsEnabled) {
            return;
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

    protected Expression getAnnotation(int index)
    {
        return getUserValue(index);
    }

    protected void setAnnotation(int index, Expression value)
    {
        setUserValue(index, value);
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
        computeSolution();
    }

    protected void computeSolution()
    {
    }

    /**
     * Forgets the solutions before they are worked out again.
     */
    protected void prepare()
    {
        resetSolutions();
        solutions = new ArrayList<>();
    }

    protected void markDerived(int index)
    {
        if (!derived.contains(index)) {
            derived.add(index);
        }
    }

    /**
     * Works out the slot with its solution.
     */
    public void computeProperty(int index)
    {
    }

    /**
     * Forgets the calculated values.
     */
    public void clearResults()
    {
        clearDerived();
    }

    public void clearDerived()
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
        return getTheory();
    }

    public ArrayList<Solution> getTheory()
    {
        return buildPages();
    }

    public ArrayList<Solution> buildPages()
    {
        return new ArrayList<>();
    }

    /**
     * The equation of the document with the given values, or null when it has none.
     */
    public String[] getEquation()
    {
        return null;
    }

    /**
     * A formula as symbol = value, the quantities it is worked out from written with their
     * symbols in the buffer.
     */
    protected String[] formatFormula(Numeric.Formula formula, Buffer buffer)
    {
        Expression value = formula.getValue().clone();

        for (int source : formula.getSources()) {
            value = value.substitute(String.valueOf(source),
                    new Variable(String.valueOf(source), buffer.getSymbols(source)));
        }
        ArrayList<String> tokens = new ArrayList<>(Arrays.asList(buffer.getSymbols(formula.getIndex())));
        tokens.add("=");
        tokens.addAll(Arrays.asList(value.render()));
        return tokens.toArray(new String[0]);
    }

    /**
     * The solutions of the slot: its own, or for a calculated slot without one, those of the whole
     * document; index -1 (the document's equation) gives those of the whole document.
     */
    public ArrayList<Solution> getSolutions(int index)
    {
        ArrayList<Solution> list = new ArrayList<>();

        if (keyedSolutions.containsKey(index)) {
            list.add(keyedSolutions.get(index));
        } else if (index < 0 || isCalculated(index)) {
            list.addAll(solutions);
        }
        return list;
    }

    // Solutions kept by key: a slot index or a code from FIRST_KEY up

    /**
     * Opens an empty solution under the key. A key opened again before it is finished keeps its
     * steps.
     */
    protected Solution startSolution(int key)
    {
        Integer depth = openSolutions.get(key);

        if (depth == null) {
            keyedSolutions.put(key, new Solution());
            openSolutions.put(key, 1);
        } else {
            openSolutions.put(key, depth + 1);
        }
        return keyedSolutions.get(key);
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

    protected void appendSteps(int key, Solution solution)
    {
        insertSolution(key, solution, 0, false);
    }

    protected void addSubSolution(int key, Solution solution, int first)
    {
        insertSolution(key, solution, first, true);
    }

    public Solution getSteps(int key)
    {
        return getSolution(key);
    }

    /**
     * Records in the buffer the slots the slot index was worked out from.
     */
    protected void setDependencies(int index, int[] sources)
    {
        TextBlock block = buffer.get(index);

        if (block != null) {
            block.getSources().clear();
            for (int source : sources) {
                block.getSources().add(source);
            }
        }
    }

    protected void resetSolutions()
    {
        keyedSolutions.clear();
        openSolutions.clear();
    }

    // Members that geometry documents (GeometryConstruction) use, with the names they call

    private final HashMap<Integer, ObjectKind> kinds = new HashMap<>();
    private final HashSet<Integer> leftOut = new HashSet<>();
    private final HashSet<Integer> outputs = new HashSet<>();
    private final HashMap<Integer, Construction> startConstraints = new HashMap<>();

    /**
     * The kind of object a slot holds: a point, a vector, a line (Function) or a text.
     */
    protected void addKind(int index, ObjectKind kind)
    {
        kinds.put(index, kind);
    }

    public ObjectKind getKind(int index)
    {
        return kinds.get(index);
    }

    /**
     * A geometry exercise sets "enabled" the slots it leaves out: they get no cell and are not
     * worked out; false takes a slot back in.
     */
    protected void setEnabled(int index, boolean leaveOut)
    {
        if (leaveOut) {
            leftOut.add(index);
        } else {
            leftOut.remove(index);
        }
    }

    public boolean isExcluded(int index)
    {
        return leftOut.contains(index);
    }

    /**
     * A derived slot only shows a result; the user does not fill it in.
     */
    protected void setDerived(int index, boolean output)
    {
        if (output) {
            outputs.add(index);
        } else {
            outputs.remove(index);
        }
    }

    public boolean isDerived(int index)
    {
        return outputs.contains(index);
    }

    // Values

    /**
     * The value of a slot as the document answers it (geometry documents override this one).
     */
    public Expression getValue(int index)
    {
        return getExpression(index);
    }

    public Expression getQuantity(int index) { return getValue(index); }

    public Expression getInputValue(int index) { return getValue(index); }

    public Expression getResultValue(int index) { return getValue(index); }

    public boolean hasValue(int index)
    {
        return getValue(index) != null;
    }

    /**
     * A point slot has a value when one of its coordinates has; other slots when they have one.
     */
    public boolean hasPointValue(int index)
    {
        return hasValue(index);
    }

    public boolean hasCoordinateValue(int index)
    {
        return hasValue(index);
    }

    /**
     * Stores a value without checking it and without telling anyone.
     */
    public void setValue(int index, Expression expression)
    {
        setExpression(index, expression);
    }

    public void setPointValue(int index, Expression expression) { setValue(index, expression); }

    public void setResult(int index, Expression expression) { setValue(index, expression); }

    public void setResultValue(int index, Expression expression) { setValue(index, expression); }

    public void setStepValue(int index, Expression expression) { setValue(index, expression); }

    public void setElementValue(int index, Expression expression) { setValue(index, expression); }

    /**
     * A verdict, such as "the lines are parallel", stored as the value of the slot.
     */
    public void setConclusion(int index, Variable verdict) { setValue(index, verdict); }

    /**
     * The second answer of a slot (e.g. the other root), as getResultAt.
     */
    public Expression getPoint(int index)
    {
        return getResultAt(index);
    }

    protected void notifyValueChanged(int index, Expression value, Expression old) { onValueChanged(index, value, old); }

    protected void notifyChanged(int index, Expression value, Expression old) { onValueChanged(index, value, old); }

    protected void notifyPointChanged(int index, Expression value, Expression old) { onValueChanged(index, value, old); }

    protected void fireChange(int index, Expression value, Expression old) { onValueChanged(index, value, old); }

    // Input

    /**
     * A value entered into a slot: the rejected assignment, or null when it was taken. The
     * calculated values are cleared first, so the value is checked against the given ones only;
     * after a refusal they are worked out again from the values kept, with their marks.
     */
    public Assignment createAssignment(int index, Expression value)
    {
        ArrayList<Integer> kept = new ArrayList<>(derived);
        clearResults();
        Assignment assignment = enterValue(index, value);
        if (assignment != null) {
            if (stepsEnabled) {
                buildSolutions();
            }
            derived.clear();
            derived.addAll(kept);
        }
        return assignment;
    }

    public Assignment enterValue(int index, Expression value)
    {
        return assign(index, value);
    }

    /**
     * The check of an entered value (the validate hook under the name geometry documents use).
     */
    protected Assignment createStep(int index, Expression value)
    {
        return validate(index, value);
    }

    /**
     * Values of lines and texts are not numbers, so they skip the number checks.
     */
    protected boolean isNonNumeric(int index)
    {
        return kinds.get(index) == ObjectKind.Function || kinds.get(index) == ObjectKind.Text;
    }

    protected boolean isAcceptableFigure(Expression expression)
    {
        return expression != null;
    }

    /**
     * Reports that the value is out of the allowed range, e.g. "Wartość musi być większa od 0".
     */
    protected void applyBounds(Assignment assignment, double minimum, boolean minimumInclusive, double maximum, boolean maximumInclusive)
    {
        String text;
        if (minimum == maximum) {
            text = String.format(Messages.translate("Wartość musi być równa %s"), boundText(minimum));
        } else if (Double.isInfinite(maximum)) {
            text = String.format(Messages.translate(minimumInclusive ? "Wartość musi być większa lub równa %s" : "Wartość musi być większa od %s"), boundText(minimum));
        } else if (Double.isInfinite(minimum)) {
            text = String.format(Messages.translate(maximumInclusive ? "Wartość musi być mniejsza lub równa %s" : "Wartość musi być mniejsza od %s"), boundText(maximum));
        } else {
            text = String.format(Messages.translate("Wartość musi należeć do przedziału %s"), (minimumInclusive ? "<" : "(")
                    + boundText(minimum) + "; " + boundText(maximum) + (maximumInclusive ? ">" : ")"));
        }
        assignment.add(new ErrorMessage(ErrorMessage.MessageLevel.Error, text));
    }

    private static String boundText(double value)
    {
        return String.join("", Constant.of(value).format());
    }

    /**
     * A point entered as its two coordinates.
     */
    public Assignment updatePointCoordinates(int index, Expression x, Expression y)
    {
        return null;
    }

    /**
     * An equation entered into a slot, such as a line: its two sides and their relation.
     */
    public Assignment startConstruction(int index, Expression left, Expression right, Relation relation)
    {
        return null;
    }

    public void setConstraint(int index, Construction constraint)
    {
        setStartConstraint(index, constraint);
    }

    /**
     * The equation a point is bound to, e.g. a line it lies on.
     */
    protected void setStartConstraint(int index, Construction constraint)
    {
        startConstraints.put(index, constraint);
    }

    public Construction getStepData(int index)
    {
        return null;
    }

    /** The second line of a slot, where a line has two answers. */
    public Construction getComputedLine(int index)
    {
        return null;
    }

    /**
     * Drawing: the point of a line at x, as (x, y), or (x, null) for a vertical line.
     */
    public Pair<Double, Double> solveLineAt(int index, double x)
    {
        return null;
    }

    /**
     * The keys the keypad offers besides digits.
     */
    public ArrayList<Sign> getAvailableSigns()
    {
        return new ArrayList<>();
    }

    public boolean isVisible(int index)
    {
        return false;
    }

    public boolean isLocked()
    {
        return false;
    }

    public boolean isFinished()
    {
        return false;
    }

    public boolean isRandomized()
    {
        return false;
    }

    protected void clearLineResult() { clearDerived(); }

    /**
     * Forgets the calculated slots and the solutions before they are worked out again.
     */
    public void reset()
    {
        derived.clear();
        resetSolutions();
    }

    // Deduction

    /**
     * Works out, one after another, every slot that follows from the known ones.
     */
    protected void collectDependents()
    {
    }

    protected void markDeduced(int index) { markDerived(index); }

    protected void clearDeduced()
    {
        derived.clear();
    }

    /**
     * After the deduction: no solution stays open.
     */
    protected void refreshDependents()
    {
        openSolutions.clear();
    }

    // Solutions under the names geometry documents use

    protected Solution beginStep(int key) { return startSolution(key); }

    protected Solution beginSolution(int key) { return startSolution(key); }

    protected Solution startStep(int key) { return startSolution(key); }

    protected Solution clearSolution(int key) { return startSolution(key); }

    /**
     * Drops the solution under the key, so the next start begins an empty one.
     */
    protected void clearElement(int key)
    {
        keyedSolutions.remove(key);
        openSolutions.remove(key);
    }

    protected void prepareStep(int key) { clearElement(key); }

    protected void endStep(int key) { finishSolution(key); }

    protected void endSolution(int key) { finishSolution(key); }

    protected void finishStep(int key) { finishSolution(key); }

    protected void finishElement(int key) { finishSolution(key); }

    public Solution solutionFor(int key) { return getSolution(key); }

    public Solution solutionOf(int key) { return getSolution(key); }

    public Solution stepAt(int key) { return getSolution(key); }

    public Solution currentSolution(int key) { return getSolution(key); }

    public Solution stepsOf(int key) { return getSolution(key); }

    protected void appendSolution(int key, Solution solution, int first, boolean grouped) { insertSolution(key, solution, first, grouped); }

    protected void appendInput(int key, Solution solution, int first, boolean grouped) { insertSolution(key, solution, first, grouped); }

    /**
     * Adds a step to the solution under the key.
     */
    protected void setEquationStep(int key, Step step)
    {
        Solution solution = keyedSolutions.get(key);
        if (solution == null) {
            solution = startSolution(key);
            finishSolution(key);
        }
        solution.addStep(step);
    }

    protected void insertStep(int key, Step step) { setEquationStep(key, step); }

    protected void addProofLine(int key, Step step) { setEquationStep(key, step); }

    /**
     * A text row in the solution under the key, telling what the next steps do.
     */
    protected void addDescription(int key, CharSequence description)
    {
        setEquationStep(key, new Step(new String[0], description, false));
    }

    protected void setDescription(int key, CharSequence description) { addDescription(key, description); }

    protected void setHeader(int key, CharSequence description) { addDescription(key, description); }

    protected void setStepComment(int key, CharSequence description) { addDescription(key, description); }

    protected void setElementDescription(int key, CharSequence description) { addDescription(key, description); }

    protected void addComment(int key, CharSequence description) { addDescription(key, description); }

    protected void addConclusion(int key, CharSequence description) { addDescription(key, description); }

    protected void addSubstitution(int key, CharSequence description) { addDescription(key, description); }

    protected void addNote(int key, CharSequence description) { addDescription(key, description); }

    protected void setNote(int key, CharSequence description) { addDescription(key, description); }

    protected void addText(int key, CharSequence description) { addDescription(key, description); }

    protected void setExplanation(int key, CharSequence description) { addDescription(key, description); }

    protected void setRule(int key, CharSequence rule) { addDescription(key, rule); }

    protected void addReference(int key, CharSequence rule) { addDescription(key, rule); }

    protected void addDependencies(int key, int[] sources) { setDependencies(key, sources); }

    protected void setSourcePoints(int key, int[] sources) { setDependencies(key, sources); }

    protected void addUsedValues(int key, int[] sources) { setDependencies(key, sources); }

    protected void setUsedVariables(int key, int[] sources) { setDependencies(key, sources); }

    protected void addInputs(int key, int[] sources) { setDependencies(key, sources); }

    protected void linkDependencies(int key, int[] sources, boolean shown) { setDependencies(key, sources); }

    protected void listUsedValues(int key, int[] sources, boolean shown) { setDependencies(key, sources); }

    /**
     * While steps are off, entered values are only recorded; nothing is worked out.
     */
    public void setStepsEnabled(boolean enabled)
    {
        stepsEnabled = enabled;
    }

    /**
     * Puts before the steps of the result under the key the steps of the calculated results it
     * was worked out from, each once, sources first.
     */
    public void completeSolution(int key)
    {
        Solution complete = new Solution();
        collectSteps(key, complete, new HashSet<>());
        keyedSolutions.put(key, complete);
    }

    private void collectSteps(int key, Solution target, HashSet<Integer> done)
    {
        if (!done.add(key) || !keyedSolutions.containsKey(key)) {
            return;
        }
        TextBlock block = buffer.get(key);
        if (block != null) {
            for (int source : block.getSources()) {
                if (!given.contains(source)) {
                    collectSteps(source, target, done);
                }
            }
        }
        target.appendSolution(keyedSolutions.get(key));
    }

    // Figure

    protected boolean isPair(int index)
    {
        return kinds.get(index) == ObjectKind.TwoDimensionalPoint;
    }

    protected boolean isLine(int index)
    {
        return kinds.get(index) == ObjectKind.Function;
    }

    protected boolean isVector(int index)
    {
        return kinds.get(index) == ObjectKind.Vector;
    }

    /**
     * A value drawn as a label, such as a length or a verdict.
     */
    protected boolean isPoint(int index)
    {
        return kinds.get(index) == null || kinds.get(index) == ObjectKind.Text;
    }

    /**
     * The label drawn for a slot: its symbol.
     */
    protected String[] toScreen(int index)
    {
        return buffer.getSymbols(index);
    }

    /**
     * What the figure draws for the slot; null when nothing.
     */
    public Graphic createGraphic(int index, boolean axis)
    {
        return null;
    }

    // Members that triangle documents (TriangleSolver) use, with the names they call

    /**
     * The area and the perimeter of the figure, when the document has them.
     */
    protected Expression area;
    protected Expression perimeter;

    private final HashMap<Integer, List<Integer>> markers = new HashMap<>();
    private final HashMap<Integer, CharSequence> rules = new HashMap<>();

    public void setArea(Expression area)
    {
        this.area = area;
    }

    public void setValue(Expression perimeter)
    {
        this.perimeter = perimeter;
    }

    public boolean hasTerm(int index) { return hasResultAt(index); }

    protected boolean isDefined(Expression expression) { return hasValue(expression); }

    /**
     * True when the exercise fixes the shape of its figure.
     */
    public boolean isSpecialTriangle()
    {
        return false;
    }

    /**
     * The kind of exercise, for a document that has several.
     */
    public Object getRuleSet()
    {
        return null;
    }

    public void setAutoCompute(boolean enabled) { setStepsEnabled(enabled); }

    public void setSolvingEnabled(boolean enabled) { setStepsEnabled(enabled); }

    public void setSolveOnInput(boolean enabled) { setStepsEnabled(enabled); }

    protected void calculate(int index) { markDerived(index); }

    protected void addDerived(int index) { markDerived(index); }

    protected void markKnown(int index) { markDerived(index); }

    protected void notifyChange(int index, Expression value, Expression old) { onValueChanged(index, value, old); }

    protected void propertyChanged(int index, Expression value, Expression old) { onValueChanged(index, value, old); }

    protected Assignment tryAssign(int index, Expression expression) { return checkValue(index, expression); }

    /** Before a slot's new value is checked: its messages and the values worked out from the old one go. */
    protected void resetElement(int index)
    {
        clearFieldMessages(index);
        clearResults();
    }

    /**
     * Refuses the value being checked when it lies outside the range the check found; an
     * inclusive end belongs to the range.
     */
    protected void reportBounds(Assignment assignment, double lower, boolean lowerInclusive, double upper,
            boolean upperInclusive)
    {
        double value = checked == null ? Double.NaN : checked.getValue();

        if (value < lower || value == lower && !lowerInclusive || value > upper || value == upper && !upperInclusive) {
            applyBounds(assignment, lower, lowerInclusive, upper, upperInclusive);
        }
    }

    protected Solution prepareSolution(int key) { return startSolution(key); }

    protected Solution resetSolution(int key) { return startSolution(key); }

    protected Solution beginDerivation(int key) { return startSolution(key); }

    protected Solution resetSteps(int key) { return startSolution(key); }

    public Solution stepsFor(int key) { return getSolution(key); }

    public Solution solutionAt(int key) { return getSolution(key); }

    protected void markComputed(int key) { finishSolution(key); }

    protected void endDerivation(int key) { finishSolution(key); }

    protected void insertSolution(int key, Solution solution, int first) { insertSolution(key, solution, first, false); }

    protected void mergeSolution(int key, Solution solution, int first) { insertSolution(key, solution, first, false); }

    protected void mergeSolution(int key, Solution solution) { insertSolution(key, solution, 0, false); }

    protected void insertSteps(int key, Solution solution, int first) { insertSolution(key, solution, first, false); }

    protected void appendSolution(int key, Solution solution) { insertSolution(key, solution, 0, false); }

    protected void setSolution(int key, Solution solution) { insertSolution(key, solution, 0, false); }

    /**
     * Appends the steps of the solution under from, from its step first on, to that under key.
     */
    protected void copySolution(int key, int from, int first) { insertSolution(key, getSolution(from), first, false); }

    protected void insertSolutionOf(int key, int from, int first) { copySolution(key, from, first); }

    /**
     * Two results worked out together: the key shows the solution of from.
     */
    protected void linkSolution(int key, int from)
    {
        keyedSolutions.put(key, keyedSolutions.get(from));
    }

    protected void linkSolutions(int key, int from) { linkSolution(key, from); }

    protected void addRelation(int key, int from) { linkSolution(key, from); }

    /**
     * The rows that open the solution under the key, such as the formulas it starts from.
     */
    protected Solution getPreamble(int key) { return getSolution(key); }

    /**
     * The step indexes of the solution under the key that are shown highlighted; adding an index
     * highlights its step.
     */
    protected List<Integer> getStepMarkers(final int key)
    {
        List<Integer> list = markers.get(key);
        if (list == null) {
            list = new ArrayList<Integer>()
            {
                @Override
                public boolean add(Integer step)
                {
                    getSolution(key).getStep(step).setHighlighted(true);
                    return super.add(step);
                }
            };
            markers.put(key, list);
        }
        return list;
    }

    protected List<Integer> getHighlightedSteps(int key) { return getStepMarkers(key); }

    protected void setPrerequisites(int key, int[] sources) { setDependencies(key, sources); }

    protected void recordDependencies(int key, int[] sources) { setDependencies(key, sources); }

    protected void setSources(int key, int[] sources) { setDependencies(key, sources); }

    protected void addSources(int key, int[] sources) { setDependencies(key, sources); }

    protected void setInputs(int key, int[] sources) { setDependencies(key, sources); }

    protected void setRuleInputs(int key, int[] sources) { setDependencies(key, sources); }

    protected void addSources(int key, int[] sources, boolean shown) { setDependencies(key, sources); }

    protected void addInputReferences(int key, int[] sources, boolean shown) { setDependencies(key, sources); }

    protected void setDerivedInputs(int key, int[] sources, boolean shown) { setDependencies(key, sources); }

    /**
     * The slots the slot index was worked out from.
     */
    public int[] dependenciesOf(int index)
    {
        TextBlock block = buffer == null ? null : buffer.get(index);
        List<Integer> sources = block == null ? new ArrayList<Integer>() : block.getSources();
        int[] result = new int[sources.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = sources.get(i);
        }
        return result;
    }

    /**
     * Keeps the rule the result under the key was found by: the text of its first step, e.g. the
     * theorem it is marked with. Another document takes it with auxiliaryDataFor.
     */
    public void completeValue(int key)
    {
        Solution solution = getSolution(key);
        rules.put(key, solution == null || solution.size() == 0 ? "" : solution.getStep(0).getText());
    }

    public void markSolved(int key) { completeValue(key); }

    public void resolve(int key) { completeValue(key); }

    public void buildRule(int key) { completeValue(key); }

    public void collectRules(int key) { completeValue(key); }

    public CharSequence auxiliaryDataFor(int key)
    {
        return rules.containsKey(key) ? rules.get(key) : "";
    }

    public CharSequence getRule(int key) { return auxiliaryDataFor(key); }

    public CharSequence getRules(int key) { return auxiliaryDataFor(key); }

    public CharSequence getDescription(int key) { return auxiliaryDataFor(key); }

    /**
     * Adds the rule another document found a result by to the solution under the key.
     */
    protected void attachAuxiliaryData(int key, CharSequence rule) { addDescription(key, rule); }

    protected void setRules(int key, CharSequence rule) { addDescription(key, rule); }
}
