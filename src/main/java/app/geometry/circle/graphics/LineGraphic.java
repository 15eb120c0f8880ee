package app.geometry.circle.graphics;

import app.circle.GraphItem;

/**
 * A point drawn with the labels of its two coordinates at the ends of its projections on the
 * axes.
 */
public class LineGraphic extends Graphic {
    public final GraphItem item;
    public final String[] start;
    public final String[] end;

    public LineGraphic(GraphItem item, String[] start, String[] end) {
        this.item = item;
        this.start = start;
        this.end = end;
    }
}
