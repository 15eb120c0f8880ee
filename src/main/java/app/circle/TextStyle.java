package app.circle;

/**
 * Wielkości prostej stycznej (FontWeight); the ordinals index its buffer. Each Y follows its X.
 */
public enum TextStyle
{
    CoefficientA,
    CoefficientB,
    PointX,
    PointY,
    PointAX,
    PointAY,
    MidpointX,
    MidpointY,
    CoefficientGeneralA,
    CoefficientGeneralB,
    CoefficientGeneralC
}
