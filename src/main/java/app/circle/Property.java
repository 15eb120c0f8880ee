package app.circle;

/**
 * Wielkości ćwiczenia z okręgiem. The ordinals index the exercise's buffer, its given and
 * derived lists and its solutions, so they stay below the Form keys (1000); each Y follows its X.
 */
public enum Property
{
    CoefficientA,
    CoefficientB,
    MidpointX,
    MidpointY,
    Midpoint,
    Root0,
    Root1,
    Root2,
    PointX,
    PointY,
    PointAX,
    PointAY,
    PointBX,
    PointBY,
    CoefficientGeneralA,
    CoefficientGeneralB,
    CoefficientGeneralC,
    Radius,
    Diameter,
    Perimeter,
    Area
}
