package app.triangle;

/**
 * The auxiliary triangle a derivation goes through: a height or inradius splits off a right
 * triangle, a median or the base height halves an isosceles one.
 */
public enum ConstructionType {
    TriangleByHeightASideBAndGamma,
    TriangleByHeightASideCAndBeta,
    TriangleByHeightBSideAAndGamma,
    TriangleByHeightBSideCAndAlpha,
    TriangleByHeightCSideAAndBeta,
    TriangleByHeightCSideBAndAlpha,
    RightTriangleByHeightAndAlpha,
    RightTriangleByHeightAndBeta,
    RightTriangleByInradiusAndAlpha,
    RightTriangleByInradiusAndBeta,
    RightTriangleByMedianA,
    RightTriangleByMedianB,
    IsoscelesByHalfTriangle,
    IsoscelesByMediaAndHeight,
    IsoscelesTriangleByHeightBAndAlpha,
    IsoscelesTriangleByHeightBAndBeta,
    NotSupported
}
