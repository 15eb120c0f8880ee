package app.geometry.construction;

/**
 * The elements of a geometry exercise. Their ordinals are the ids of the document's values and
 * of the figure's shapes.
 */
public enum PointKind {

    // points and their coordinates
    PointA, PointAX, PointAY,
    PointB, PointBX, PointBY,
    PointC, PointCX, PointCY,
    Midpoint, MidpointX, MidpointY,
    PointZ, PointZX, PointZY,
    PointAReflected, PointAXReflected, PointAYReflected,

    // vectors and their coordinates
    VectorU, VectorUX, VectorUY,
    VectorV, VectorVX, VectorVY,

    // lines
    LineAB,
    BisectorAB,
    PerpendicularLineAB,
    ParallelLineAB,
    LineABReflected,
    LineAC,
    LineAngleBisector,

    // coefficients of the lines
    LineABCoefficientA,
    LineABGeneralCoefficientA, LineABGeneralCoefficientB, LineABGeneralCoefficientC,
    BisectorABCoefficientA,
    ParallelLLineABCoefficientA,
    PerpendicularLineABCoefficientA,
    LineABReflectedCoefficientA,
    LineACCoefficientA,
    LineACGeneralCoefficientA, LineACGeneralCoefficientB, LineACGeneralCoefficientC,
    LineAngleBisectorCoefficientA,

    // values
    LengthAB,
    DistanceFromPointZToLineAB,
    DistanceBetweenLines,
    DescriptiveCondition,
    AngleBetweenLines,

    // segments and their lengths
    SegmentAB,
    LengthAS, SegmentAS,
    LengthBS, SegmentBS,
    LengthAC, SegmentAC

}
