package app.geometry.circle;

/**
 * The type of a field that GeometryConstruction declares and never uses.
 */
public class Factory {
}
