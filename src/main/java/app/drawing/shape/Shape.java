/*
 * Base class for the drawable items, holding the touch-area path, index, label, layer, text
 * offsets and five optional checks. Subclasses fill these fields in their own factories. Each
 * is...Active method asks its check when one is set. When a check is unset, state counts as
 * inactive, while condition, mode, constraint and filter count as active.
 */
package app.drawing.shape;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

import app.drawing.style.ConditionCheck;
import app.drawing.style.ConstraintCheck;
import app.drawing.style.FilterCheck;
import app.drawing.style.ModeCheck;
import app.drawing.style.StateCheck;

public abstract class Shape {

	public abstract ShapeType getType();

	public boolean isConditionMet() {
		return condition != null ? condition.isActive() : true;
	}

	public boolean isStateActive() {
		return state != null ? state.isActive() : false;
	}

	public boolean isModeActive() {
		return mode != null ? mode.isActive() : true;
	}

	public boolean isConstraintActive() {
		return constraint != null ? constraint.isActive() : true;
	}

	public boolean isFilterActive() {
		return filter != null ? filter.isActive() : true;
	}

	public StateCheck getState() {
		return state;
	}

	public void setState(StateCheck state) {
		this.state = state;
	}

	public ModeCheck getMode() {
		return mode;
	}

	public void setMode(ModeCheck mode) {
		this.mode = mode;
	}

	public void setCondition(ConditionCheck condition) {
		this.condition = condition;
	}

	public ConstraintCheck getConstraint() {
		return constraint;
	}

	public void setConstraint(ConstraintCheck constraint) {
		this.constraint = constraint;
	}

	public void setFilter(FilterCheck filter) {
		this.filter = filter;
	}

	public Path getPath() {
		return path;
	}

	public int getLayer() {
		return layer;
	}

	/**
	 * Works on a copy of this shape's path, keeps only the part that lies inside other, and
	 * reports whether anything remains. This needs path to be set. Before KitKat, Path.op does not
	 * exist, so the method always returns false there.
	 */
	public final boolean intersects(Path other) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Path intersection = new Path(path);
			intersection.op(other, Path.Op.INTERSECT);
			RectF bounds = new RectF();
			intersection.computeBounds(bounds, true);
			return ! intersection.isEmpty();
		} else {
			return false;
		}
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public String getLabel() {
		return label;
	}

	public int getIndex() {
		return index;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * Touch area, returned by getPath and used by intersects.
	 */
	protected Path path;

	protected int index;
	protected String label;

	protected ModeCheck mode;
	protected StateCheck state;
	protected ConditionCheck condition;
	protected ConstraintCheck constraint;
	protected FilterCheck filter;

	/**
	 * Stays 0 unless changed; points use 2 and plain segments use 1.
	 */
	protected int layer = 0;

	/**
	 * Offsets are zero unless set, except that segments start with offsetY at -5dp.
	 */
	protected int offsetX = 0;
	protected int offsetY = 0;

}
