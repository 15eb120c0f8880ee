package engine.core.tool;

import java.util.List;

import app.drawing.shape.Shape;
import app.drawing.style.ToolInput;

/**
 * A figure tool as its view drives it: size, input and selection, then update() builds the
 * shapes.
 */
public interface Validity {

    void setSize(int width, int height);

    /**
     * Null draws the tool's sample figure.
     */
    void setInput(ToolInput input);

    /**
     * The selected element, a PointKind ordinal or -1; the shapes read it when drawn.
     */
    void select(int id);

    void update();

    /**
     * The shapes to draw, in drawing order.
     */
    List<Shape> getShapes();
}
