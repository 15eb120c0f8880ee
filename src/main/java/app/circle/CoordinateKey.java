package app.circle;

/**
 * Slots of the angle calculator: the angle between vectors u and v and their coordinates.
 */
public enum CoordinateKey
{
    AngleBetweenUAndV,
    UxCoordinate,
    UyCoordinate,
    VxCoordinate,
    VyCoordinate
}
