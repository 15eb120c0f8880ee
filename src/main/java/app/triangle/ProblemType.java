package app.triangle;

/**
 * The triangle exercises; each fixes the figure and the preset angles of a TriangleSolver.
 */
public enum ProblemType {
    Triangle,
    RightTriangle,
    PythagoreanTheorem,
    EquilateralTriangle,
    IsoscelesTriangle,
    HalfEquilateralTriangle,
    HalfSquareTriangle,
    SineTheorem,
    CosineTheorem
}
