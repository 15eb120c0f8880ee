package app.tools.view;

import android.content.Context;

import app.drawing.style.ToolInput;
import app.geometry.construction.Session;
import engine.core.tool.ToolStore;

/**
 * Keeps the input and the selection of a figure in memory; a new figure starts with the sample
 * layout and nothing selected.
 */
public class ToolStateStore implements ToolStore {

    public ToolStateStore(Session session, Context context) {
    }

    @Override
    public ToolInput getInput() {
        return input;
    }

    @Override
    public void setInput(ToolInput input) {
        this.input = input;
    }

    @Override
    public int getSelected() {
        return selected;
    }

    @Override
    public void setSelected(int id) {
        selected = id;
    }

    private ToolInput input;
    private int selected = -1;
}
