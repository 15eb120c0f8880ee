package app.circle;

import app.core.Buffer;

/**
 * Default symbols of the angle calculator's slots.
 */
public class VectorAngleSymbols
{
    /**
     * α, u_x, u_y, v_x and v_y in the slots of CoordinateKey; the calculator takes no other mode or
     * option.
     */
    public static Buffer createBuffer(VectorAngleCalculator.Mode mode, boolean spatial)
    {
        Buffer buffer = new Buffer();
        buffer.set(CoordinateKey.AngleBetweenUAndV.ordinal(), new String[]{"α"});
        buffer.set(CoordinateKey.UxCoordinate.ordinal(), new String[]{"u", "<sub>", "x", "<\\sub>"});
        buffer.set(CoordinateKey.UyCoordinate.ordinal(), new String[]{"u", "<sub>", "y", "<\\sub>"});
        buffer.set(CoordinateKey.VxCoordinate.ordinal(), new String[]{"v", "<sub>", "x", "<\\sub>"});
        buffer.set(CoordinateKey.VyCoordinate.ordinal(), new String[]{"v", "<sub>", "y", "<\\sub>"});
        return buffer;
    }
}
