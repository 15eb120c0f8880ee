package app.triangle;

/**
 * The quantities of a triangle. The ordinals are buffer slots and solution keys, and
 * TriangleSolver.tryDeduce switches on them: keep this order.
 */
public enum Quantity {
    SideA,
    SideB,
    SideC,
    Perimeter,
    Area,
    HeightA,
    HeightB,
    HeightC,
    Alpha,
    Beta,
    Gamma,
    HalfPerimeter,
    Inradius,
    Circumradius,
    SineAlpha,
    SineBeta,
    SineGamma,
    CosineAlpha,
    CosineBeta,
    CosineGamma,
    MedianA,
    MedianB,
    MedianC,
    SideCSegmentToSideA,
    SideCSegmentToSideB
}
