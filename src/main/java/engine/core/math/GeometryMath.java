/*
 * Returns the midpoint of two points as a new PointF, averaging each coordinate.
 */
package engine.core.math;

import android.graphics.PointF;

public final class GeometryMath {

    public static PointF midpoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    private GeometryMath() {
    }
}
