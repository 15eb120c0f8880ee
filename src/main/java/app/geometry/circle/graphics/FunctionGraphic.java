package app.geometry.circle.graphics;

import app.circle.Factory2;

/**
 * A vector drawn as an arrow between the points named by its start and end labels.
 */
public class FunctionGraphic extends Graphic {
    public final Factory2 vector;
    public final String[] start;
    public final String[] end;

    public FunctionGraphic(Factory2 vector, String[] start, String[] end) {
        this.vector = vector;
        this.start = start;
        this.end = end;
    }
}
