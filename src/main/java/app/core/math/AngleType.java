package app.core.math;

/** The kind of a triangle's largest angle. */
public enum AngleType {
    Acute, Right, Obtuse
}
