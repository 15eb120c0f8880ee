/*
 * Immutable holder of an offset, an axis and a length. Half the length is worked out on request,
 * so a length of 30 gives 15.
 */
package app.drawing.style;

public class AxisValue {

	public AxisValue(float offset, Axis axis, float length) {
		this.offset = offset;
		this.axis = axis;
		this.length = length;
	}

	public Axis getAxis() {
		return axis;
	}

	public float getHalfLength() {
		return getLength() / 2;
	}

	public float getLength() {
		return length;
	}

	public float getOffset() {
		return offset;
	}

	private final float offset;
	private final Axis axis;
	private final float length;

}
