package engine.core.tool;

import app.drawing.style.ToolInput;

/**
 * The state a figure view shows: the input and the selected element.
 */
public interface ToolStore {

    ToolInput getInput();

    void setInput(ToolInput input);

    int getSelected();

    void setSelected(int id);
}
