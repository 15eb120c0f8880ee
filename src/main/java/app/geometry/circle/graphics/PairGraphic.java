package app.geometry.circle.graphics;

/**
 * Two answers of one slot drawn together.
 */
public class PairGraphic<T extends Graphic> extends Graphic {
    public final T first;
    public final T second;

    public PairGraphic(T first, T second) {
        this.first = first;
        this.second = second;
    }
}
