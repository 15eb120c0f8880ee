package app.drawing.style;

import android.util.Pair;

import app.core.math.Expression;

/**
 * What a figure tool reads from its exercise; ids are PointKind ordinals. The tools ask under
 * several names; each extra name calls the one implementation.
 */
public interface ToolInput {

	/**
	 * The value of an element, or null while it is not known.
	 */
	Expression findInput(int id);

	/**
	 * A line at x: for a non-vertical line (null, y); for a vertical one (its x, null).
	 */
	Pair<Double, Double> evaluateAt(int lineId, double x);

	/**
	 * Whether the figure shows the second answer at an element: Z on both sides of AB, or the
	 * second segment from a fixed end point.
	 */
	boolean isFlagged(int id);

	/**
	 * Whether an end point of the segment can be fixed.
	 */
	boolean isFixable(int id);

	default Expression getParameter(int id) {
		return findInput(id);
	}

	default Expression getMeasure(int id) {
		return findInput(id);
	}

	default Pair<Double, Double> evaluateLine(int lineId, double x) {
		return evaluateAt(lineId, x);
	}

	default boolean isOnLine(int id) {
		return isFlagged(id);
	}

	default boolean isFixed(int id) {
		return isFlagged(id);
	}

}
