package app.geometry;

import android.content.Context;

import app.drawing.style.ConstructionTool;
import app.geometry.construction.Session;

/**
 * Gives each exercise the tool that draws its figure.
 */
public final class ToolSpecFactory {

    /**
     * Null for the exercises no tool draws: a translated point and the exercises on two lines
     * (their lines LineAC and LineAngleBisector are not drawn by any tool).
     */
    public static ConstructionTool create(Session session, Context context) {
        switch (session) {
            case Segment:
                return new SegmentTool(context);
            case TwoPoints:
                return new LineConstruction(context);
            case DistanceFromPointToLine:
                return new DistanceLocusTool(context);
            case ReflectPointAboutLine:
                return new AngleBisectorTool(context);
            case ReflectPointAboutPoint:
                return new MidpointTool(context);
            case TranslateLineByVector:
                return new VectorTool(context);
            case ReflectLineAboutLine:
                return new ParallelLinesTool(context);
            case ReflectLineAboutPoint:
                return new ReflectedLineTool(context);
            // The angle at vertex A of the points A, B and C.
            case AngleValue:
            case AngleBisector:
            case ThreePointsLocation:
                return new AngleTool(context);
            case PointLineLocation:
                return new PointOnLineTool(context);
            default:
                return null;
        }
    }

    private ToolSpecFactory() {
    }
}
