/*
 * Provides a ToolInput set by hand from three maps keyed by PointKind ordinal. values supply
 * findInput, lines hold the slope and intercept that evaluateAt uses, and flagged holds the ids
 * for which isFlagged is true. The setters return this, so a test can chain them. A test can also
 * keep the object and change it after the tool has drawn.
 */
package app.geometry;

import android.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.core.math.Constant;
import app.core.math.Expression;
import app.drawing.style.ToolInput;
import app.geometry.construction.PointKind;

/**
 * The values of an exercise as a figure tool reads them, set by hand.
 */
public class FigureValues implements ToolInput {

    public FigureValues value(PointKind kind, long value) {
        // A second call for the same kind replaces the earlier value.
        values.put(kind.ordinal(), new Constant(value));
        return this;
    }

    /**
     * The line y = slope·x + intercept.
     */
    public FigureValues line(PointKind kind, double slope, double intercept) {
        // The line also stores Constant 0 under its id, so findInput finds an entry for it.
        values.put(kind.ordinal(), new Constant(0));
        lines.put(kind.ordinal(), new double[] {slope, intercept});
        return this;
    }

    public FigureValues flag(PointKind kind, boolean on) {
        if (on) {
            flagged.add(kind.ordinal());
        } else {
            // Removing an id that is not flagged changes nothing.
            flagged.remove(kind.ordinal());
        }
        return this;
    }

    @Override
    public Expression findInput(int id) {
        // Ids never set give null.
        return values.get(id);
    }

    @Override
    public Pair<Double, Double> evaluateAt(int lineId, double x) {
        double[] line = lines.get(lineId);
        // The id must have been set with line(), or line is null here. The first element of the
        // pair is null; for example slope 0.5 and intercept 3 at x = 2 give 0.5·2 + 3 = 4.
        return new Pair<>(null, line[0] * x + line[1]);
    }

    @Override
    public boolean isFlagged(int id) {
        return flagged.contains(id);
    }

    @Override
    public boolean isFixable(int id) {
        // Every id is fixable here.
        return true;
    }

    private final Map<Integer, Expression> values = new HashMap<>();
    private final Map<Integer, double[]> lines = new HashMap<>();
    private final Set<Integer> flagged = new HashSet<>();
}
