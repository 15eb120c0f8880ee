package app.core;

/** Relation between the two sides of an equation or condition. */
public enum Relation {
    Equal,
    NotEqual,
    LessThan,
    GreaterThan
}
