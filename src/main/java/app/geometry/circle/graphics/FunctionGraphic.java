package app.geometry.circle.graphics;

import app.circle.PlaneVector;

/**
 * A vector drawn as an arrow between the points named by its start and end labels.
 */
public class FunctionGraphic extends Graphic {
    public final PlaneVector vector;
    public final String[] start;
    public final String[] end;

    public FunctionGraphic(PlaneVector vector, String[] start, String[] end) {
        this.vector = vector;
        this.start = start;
        this.end = end;
    }
}
