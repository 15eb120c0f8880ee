package app.triangle;

/**
 * The slots of an AngleCalculator: the angle in degrees, its sine and its cosine.
 */
public enum AngleUnit {
    AngleInDegrees,
    Sine,
    Cosine
}
