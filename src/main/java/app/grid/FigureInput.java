package app.grid;

import android.util.Pair;

import app.core.ConstructionBase;
import app.core.math.Expression;
import app.drawing.style.ToolInput;
import app.geometry.construction.PointKind;

/**
 * The values of a geometry exercise as its figure reads them.
 */
class FigureInput implements ToolInput {

    private final ConstructionBase document;

    FigureInput(ConstructionBase document) {
        this.document = document;
    }

    @Override
    public Expression findInput(int id) {
        return this.document.getValue(id);
    }

    @Override
    public Pair<Double, Double> evaluateAt(int lineId, double x) {
        return this.document.solveLineAt(lineId, x);
    }

    // A point with a second answer is drawn twice: Z on both sides of the line, or A or B at both
    // ends of the segment (its x is the slot after it).
    @Override
    public boolean isFlagged(int id) {
        return (id == PointKind.PointA.ordinal() || id == PointKind.PointB.ordinal() || id == PointKind.PointZ.ordinal())
                && this.document.getPoint(id + 1) != null;
    }

    @Override
    public boolean isFixable(int id) {
        return this.isFlagged(id);
    }
}
