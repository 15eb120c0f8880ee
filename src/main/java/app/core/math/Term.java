package app.core.math;

/** A term of an expression; TriangleSolver keeps a field of this type that it never uses. */
public class Term {
}
