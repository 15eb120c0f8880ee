package engine.core.tool;

import app.drawing.style.ToolInput;

/**
 * A view drawing the figure of a geometry exercise.
 */
public interface ToolView {

    /**
     * Redraws the figure from the input; null shows the sample figure.
     */
    void setInput(ToolInput input);

    /**
     * Highlights the shapes of an element (a PointKind ordinal, -1 for none) and shows what the
     * tool shows for it.
     */
    void select(int id);
}
