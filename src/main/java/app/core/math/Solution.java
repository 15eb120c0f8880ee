package app.core.math;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of steps. Layout marks (groups, indents, line ends, separators, level changes)
 * are kept in order between the steps; step indexes count steps only.
 */
public class Solution {

    /** A layout mark among the items; a level change is kept as an Integer item. */
    public enum Layout {
        BeginGroup,
        EndGroup,
        Indent,
        Unindent,
        EndLine,
        Separator
    }

    private String title;
    private final ArrayList<Object> items = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Steps, Layout marks and Integer levels, in order. */
    public List<Object> getItems() {
        return items;
    }

    public void addStep(Step step) {
        items.add(step);
    }

    public void add(Step step) { addStep(step); }

    public void addFormula(Step step) { addStep(step); }

    public void appendStep(Step step) { addStep(step); }

    public void addLine(Step step) { addStep(step); }

    public void insertStep(Step step) { addStep(step); }

    public void append(Step step) { addStep(step); }

    /** Puts the step before the step now at index; an index of size() appends. */
    public void insert(int index, Step step) {
        items.add(itemIndex(index), step);
    }

    public void insertStep(int index, Step step) { insert(index, step); }

    /** Adds the other solution's steps and marks at the end; its title is not taken. */
    public void appendSolution(Solution other) {
        items.addAll(other.items);
    }

    public void append(Solution other) { appendSolution(other); }

    public void appendSteps(Solution other) { appendSolution(other); }

    public void addSteps(Solution other) { appendSolution(other); }

    public void addSubSolution(Solution other) { appendSolution(other); }

    public void addSolution(Solution other) { appendSolution(other); }

    public void addAll(Solution other) { appendSolution(other); }

    /** Appends the other solution's steps and marks from its step firstStep on. */
    public void addSolution(Solution other, int firstStep) {
        items.addAll(other.items.subList(other.itemIndex(firstStep), other.items.size()));
    }

    /** Replaces the steps by the other solution's; the title stays. */
    public void copyFrom(Solution other) {
        items.clear();
        items.addAll(other.items);
    }

    public void setContent(Solution other) { copyFrom(other); }

    public Step getStep(int index) {
        return (Step) items.get(itemIndex(index));
    }

    public Step stepAt(int index) { return getStep(index); }

    public Step getRow(int index) { return getStep(index); }

    public Step getItem(int index) { return getStep(index); }

    public Step step(int index) { return getStep(index); }

    /** The last step, or null when there is none. */
    public Step lastStep() {
        return size() == 0 ? null : getStep(size() - 1);
    }

    public Step getLastStep() { return lastStep(); }

    public Step getLast() { return lastStep(); }

    public Step getStyle() { return lastStep(); }

    public Step getSettings() { return lastStep(); }

    public List<Step> getSteps() {
        ArrayList<Step> steps = new ArrayList<>();
        for (Object item : items)
            if (item instanceof Step)
                steps.add((Step) item);
        return steps;
    }

    public int size() {
        return getSteps().size();
    }

    public int getStepCount() { return size(); }

    /** The index of the last step. */
    public int lastIndex() {
        return size() - 1;
    }

    public void removeStep(int index) {
        items.remove(itemIndex(index));
    }

    public void beginGroup() {
        items.add(Layout.BeginGroup);
    }

    public void openSection() { beginGroup(); }

    public void endGroup() {
        items.add(Layout.EndGroup);
    }

    public void closeSection() { endGroup(); }

    public void indent() {
        items.add(Layout.Indent);
    }

    public void unindent() {
        items.add(Layout.Unindent);
    }

    public void endLine() {
        items.add(Layout.EndLine);
    }

    public void addSeparator() {
        items.add(Layout.Separator);
    }

    /** The steps from here on are shown at this level. */
    public void setLevel(int level) {
        items.add(level);
    }

    public void markStep(int level) { setLevel(level); }

    /** The item position of the step at index, or the end when index is size(). */
    private int itemIndex(int index) {
        int steps = 0;
        for (int i = 0; i < items.size(); i++)
            if (items.get(i) instanceof Step && steps++ == index)
                return i;
        if (index == steps)
            return items.size();
        throw new IndexOutOfBoundsException("Step " + index + " of " + steps);
    }
}
