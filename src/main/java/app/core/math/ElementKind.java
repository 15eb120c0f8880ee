package app.core.math;

/** What a step row shows. */
public enum ElementKind {
    Result, Text, ImportantCalculation
}
