package app.core.rules;

/** The theorems and rules a step can rest on. */
public enum RuleKind {
    PythagoreanTheorem,
    TrigonometricFunction,
    CosineTheorem,
    HalfEquilateralTriangle,
    HalfSquareTriangle,
    IsoscelesTriangle,
    MediansInTriangleDivisionProperty,
    DistanceBeetweenTwoPoints
}
