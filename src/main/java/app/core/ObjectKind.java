package app.core;

/** Kind of value a slot holds; a cell shows ": " before functions and texts, " = " otherwise. */
public enum ObjectKind {
    TwoDimensionalPoint,
    Vector,
    Function,
    Text
}
