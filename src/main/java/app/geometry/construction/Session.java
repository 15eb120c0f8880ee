package app.geometry.construction;

/**
 * The geometry exercises. ToolViewFactory takes a session by its ordinal, so the order is fixed.
 */
public enum Session {

    Segment,
    TwoPoints,
    DistanceFromPointToLine,
    ReflectPointAboutLine,
    ReflectPointAboutPoint,
    TranslatePointByVector,
    TranslateLineByVector,
    ReflectLineAboutLine,
    ReflectLineAboutPoint,
    TwoLines,
    AngleBisectorOfTwoLines,
    AngleBisector,
    AngleValue,
    TwoLinesDistance,
    ThreePointsLocation,
    PointLineLocation,
    LineLineLocation

}
