package app.geometry.circle.graphics;

/**
 * What the figure of an exercise draws for one slot.
 */
public abstract class Graphic {
}
